/*
 * Finds device storage roots and walks them to list folders, collect documents with the fixed
 * extensions and search names. getStorageRoots reads environment variables and falls back to a
 * reflective StorageManager lookup; listRoots, loadDocuments and search all start from it.
 * loadDocuments fills allEntries and documents in one recursive scan that searchLoaded later
 * filters without touching the disk, whereas search walks the disk each time. The documents and
 * matches fields are returned directly and cleared by the next call that fills them, and the
 * cancelled flag is checked during scans and searches so they can stop early.
 */
package app.filer;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 浏览文件系统
 */
public class StorageBrowser {
    public static final String KEYWORD_KEY = "default.keyword" + StorageBrowser.class.getSimpleName();
    /**
     * Sentinel searchPath meaning every storage root rather than one folder; the simple class name
     * is appended to the key text.
     */
    public static final String ROOT_PATH_KEY = "default.root.path" + StorageBrowser.class.getSimpleName();
    private static final String[] EXTENSIONS = new String[] {
        ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf"};
    /**
     * Modes per ExtensionFilter: 3 keeps subfolders plus documents, 1 documents only, 2 subfolders
     * only.
     */
    private static ExtensionFilter mixedFilter = new ExtensionFilter(EXTENSIONS, 3);
    private static ExtensionFilter documentFilter = new ExtensionFilter(EXTENSIONS, 1);
    private static ExtensionFilter directoryFilter = new ExtensionFilter(EXTENSIONS, 2);
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("/");
    private Context context;
    private BaseAdapter adapter;
    private String keyword = KEYWORD_KEY;
    private ArrayList<FileEntry> allEntries = new ArrayList<>();
    private ArrayList<FileEntry> documents = new ArrayList<>();
    private ArrayList<FileEntry> matches = new ArrayList<>();
    private boolean cancelled = false;
    private boolean loaded = false;
    /**
     * Puts directories before files and orders names within each group by their default-locale
     * lower case, so folder "zeta" precedes "Alpha.pdf", and "Alpha.pdf" ties with "alpha.pdf".
     */
    private final Comparator<FileEntry> comparator = new Comparator<FileEntry>() {

        @Override
        public int compare(FileEntry f1, FileEntry f2) {
            String n1 = f1.getName();
            String n2 = f2.getName();
            n1 = n1.toLowerCase(Locale.getDefault());
            n2 = n2.toLowerCase(Locale.getDefault());
            if (f1.isDirectory() && f2.isDirectory()) {
                return n1.compareTo(n2);
            } else {
                if (f1.isDirectory()) return -1;
                if (f2.isDirectory()) return 1;
            }
            return n1.compareTo(n2);
        }
    };

    public StorageBrowser(Context context, BaseAdapter adapter){
        this.context = context;
        this.adapter = adapter;
    }

    private boolean isReadable(File f){
        return f != null && f.exists() && f.canRead();
    }

    private boolean isReadableDirectory(File f){
        return f != null && f.exists() && f.isDirectory() && f.canRead();
    }

    /**
     * Reads the file's properties once, at call time, into a new entry.
     */
    private FileEntry toEntry(File f){
        String fname = f.getName();
        String fPath = f.getAbsolutePath();
        String parent = f.getParent();
        long fsize = f.length();
        boolean isDir = f.isDirectory();
        long modified = f.lastModified();
        return new FileEntry(fname, fPath, parent, fsize, isDir, modified);
    }

    /**
     * 获取设备的存储根目录(External and SDCARD)
     *
     * @return 所有存储的根目录
     */
    private String[] getStorageRoots(){
        // A HashSet drops duplicate roots, so the returned order is not defined.
        Set<String> roots = new HashSet<String>();
        //internal, aka external from the system...
        String stor_define = System.getenv("EXTERNAL_STORAGE");
        //sd card and others
        String sd_paths = System.getenv("SECONDARY_STORAGE");
        //emulated
        String stor_emulated = System.getenv("EMULATED_STORAGE_TARGET");

        //规则:
        //1. EMULATED_STORAGE_TARGET env variable
        //2. EXTERNAL_STORAGE env variable
        if(!TextUtils.isEmpty(stor_emulated)){
            String rawPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The last segment of the external storage path is kept only if numeric:
            // "/storage/emulated/0" adds "<target>/0", while a path ending in "sdcard" adds the
            // EMULATED_STORAGE_TARGET value alone.
            String[] pathTokens = SEPARATOR_PATTERN.split(rawPath);
            String userNo = pathTokens[pathTokens.length - 1];
            try{
                Integer.valueOf(userNo);
            }catch(NumberFormatException nfe){
                userNo = "";
            }
            //If we're the primary user, avoid appending the user ID.
            if(TextUtils.isEmpty(userNo)){
                roots.add(stor_emulated);
            }else{
                roots.add(stor_emulated + File.separator + userNo);
            }
            if(!TextUtils.isEmpty(sd_paths)){
                // SECONDARY_STORAGE may hold several roots joined by the path separator; each one
                // is added.
                Collections.addAll(roots, sd_paths.split(File.pathSeparator));
            } else {
                // Without it, the first removable volume found by reflection is added, if there is
                // one.
                String spareRoot = findExternalStorage(this.context, true);
                if(!TextUtils.isEmpty(spareRoot)) roots.add(spareRoot);
            }
        } else{
            //No EMULATED_STORAGE_TARGET variable.
            if(!TextUtils.isEmpty(stor_define)){
                // Without an emulated target, EXTERNAL_STORAGE is used, else a fixed fallback
                // path; secondary roots are then handled as above.
                roots.add(stor_define);
            } else {
                //No env variable
                roots.add("/storage/sdcard0");
            }
            if(!TextUtils.isEmpty(sd_paths)){
                Collections.addAll(roots, sd_paths.split(File.pathSeparator));
            } else {
                String spareRoot = findExternalStorage(this.context, true);
                if(!TextUtils.isEmpty(spareRoot)) roots.add(spareRoot);
            }
        }
        return roots.toArray(new String[roots.size()]);
    }

    /**
     * Calls StorageManager.getVolumeList, StorageVolume.getPath and StorageVolume.isRemovable by
     * reflection and returns the path of the first volume whose removable flag equals rm, or null
     * when none matches or any step throws.
     */
    private String findExternalStorage(Context context, boolean rm){
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        final String sv_fn = "android.os.storage.StorageVolume";
        final String gs_fn = "getVolumeList";
        try {
            Class<?> sclz = Class.forName(sv_fn);
            Method mvlist = sm.getClass().getMethod(gs_fn);
            Method mpath = sclz.getMethod("getPath");
            Method misrm = sclz.getMethod("isRemovable");
            Object svs = mvlist.invoke(sm);
            // The volume list arrives as a plain Object, so java.lang.reflect.Array reads its
            // length and elements.
            int size = Array.getLength(svs);
            for(int i = 0; i < size; ++i) {
                Object vol = Array.get(svs, i);
                String path = (String) mpath.invoke(vol);
                boolean isrm = ((Boolean) misrm.invoke(vol)).booleanValue();
                if(rm == isrm) return path;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Depth-first scan: each readable folder whose document listing succeeds goes into allEntries,
     * and into documents followed by its documents only when it directly holds one; then its
     * subfolders are scanned. With root R holding a.pdf and an empty folder S, allEntries becomes
     * R, a.pdf, S and documents becomes R, a.pdf.
     */
    public void scanDirectories(File[] folders) {
        for(final File folder : folders){
            if (!isReadableDirectory(folder)) continue;

            // Cancellation empties both lists and clears loaded; the check runs only when a
            // readable folder is reached.
            if (cancelled) {
                allEntries.clear();
                documents.clear();
                loaded = false;
                return;
            }

            // A null listing, as from an I/O error, skips the folder and everything below it.
            File[] files = folder.listFiles(documentFilter);
            if (files != null){
                FileEntry e = toEntry(folder);
                allEntries.add(e);
                if (files.length > 0) {
                    documents.add(e);
                    for(final File file : files){
                        if (!isReadable(file)) continue;
                        e = toEntry(file);
                        allEntries.add(e);
                        documents.add(e);
                    }
                }

                files = folder.listFiles(directoryFilter);
                if (files != null && files.length > 0) {
                    scanDirectories(files);
                }
            }
        }
        loaded = true;
    }

    /**
     * Clears documents and allEntries, so calling this again replaces the earlier scan.
     * The returned list is the internal field and changes on the next call.
     */
    public ArrayList<FileEntry> loadDocuments() {
        final ArrayList<FileEntry> nullResult = new ArrayList<>();
        documents.clear();
        allEntries.clear();
        String[] nodes = getStorageRoots();
        if(nodes.length == 0) return nullResult;
        final File[] rootFiles = new File[nodes.length];
        for(int i=0; i<rootFiles.length; ++i) rootFiles[i] = new File(nodes[i]);
        // The cancelled flag is not reset here, so after setCancelled(true) the scan stops at the
        // first readable folder with empty lists; roots go in set order and documents are not
        // sorted.
        scanDirectories(rootFiles);
        return documents;
    }

    /**
     * Lists one folder's readable subfolders and documents into a fresh list sorted by the
     * comparator, with filesOnly leaving folders out; an unreadable path or failed listing yields
     * an empty list.
     */
    public ArrayList<FileEntry> listDirectory(String path, boolean filesOnly){
        final ArrayList<FileEntry> nullResult = new ArrayList<>();
        final ArrayList<FileEntry> result = new ArrayList<>();

        File file = new File(path);
        if(!file.exists() || !file.isDirectory() || !file.canRead()) return nullResult;

        File[] files = file.listFiles(this.mixedFilter);
        if(files == null) return nullResult;

        for(final File entry : files){
            if(!entry.exists() || !entry.canRead()) continue;
            final String eName = entry.getName();
            final String ePath = entry.getAbsolutePath();
            final String eParent = entry.getParent();
            final long eSize = entry.length();
            final boolean isDir = entry.isDirectory();
            final long last_modified = entry.lastModified();
            FileEntry e = new FileEntry(eName, ePath, eParent, eSize, isDir, last_modified);
            if (filesOnly && isDir) continue;
            result.add(e);
        }
        Collections.sort(result, this.comparator);
        return result;
    }

    /**
     * Returns an entry for each storage root that exists as a readable directory, in set order and
     * unsorted.
     */
    public ArrayList<FileEntry> listRoots(){
        final ArrayList<FileEntry> nullResult = new ArrayList<>();
        final ArrayList<FileEntry> result = new ArrayList<>();

        String[] nodes = getStorageRoots();
        if(nodes.length == 0) return nullResult;
        for(String node : nodes){
            File file = new File(node);
            if(!file.exists() || !file.isDirectory() || !file.canRead()) continue;
            FileEntry e = toEntry(file);
            result.add(e);
        }
        return result;
    }

    /**
     * @param searchPath
     *            搜索的路径
     * @param key
     *            搜索的关键词
     * @return 匹配结果
     */
    public ArrayList<FileEntry> search(String searchPath,String key){
        ArrayList<FileEntry> result = new ArrayList<>();
        matches.clear();
        // Leading and trailing whitespace is stripped and the key lower-cased, so "  Report "
        // becomes "report"; an all-space key clears keyword and yields an empty list.
        String anchor = key.replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "");
        anchor = anchor.toLowerCase(Locale.getDefault());
        if(anchor.length()==0){
            this.keyword="";
            return result;
        }
        this.keyword = anchor;
        // Any searchPath other than ROOT_PATH_KEY is taken as a folder path to search.
        if(!searchPath.equals(ROOT_PATH_KEY)){
            File root = new File(searchPath);
            if(!isReadableDirectory(root)) return result;
            searchDirectory(root, anchor);
        } else {
            String[] storages = getStorageRoots();

            for(int i = 0; i < storages.length; ++i) {
                File root = new File(storages[i]);
                if(!isReadableDirectory(root)) return result;
                // Cancellation between roots clears matches and returns an empty list.
                if(cancelled){ matches.clear(); return result; }
                searchDirectory(root, anchor);
            }
        }
        // The sorted matches field itself is returned, so the next search or searchLoaded clears
        // it.
        Collections.sort(matches, this.comparator);
        return matches;
    }

    /**
     * Recursively adds to matches each listed entry whose lower-cased name contains anchor;
     * folders are descended whether or not they match, so anchor must already be lower case, and
     * because matches accumulate, callers clear the field first.
     */
    public void searchDirectory(File path, String anchor){
        File [] files = path.listFiles(this.mixedFilter);
        if(files == null) return;
        for(File f : files){
            if(!isReadable(f)) continue;
            if(cancelled) return;
            FileEntry entry = toEntry(f);
            boolean isDir = entry.isDirectory();
            String name = entry.getName();
            //folder,then search file that in this folder
            if(isDir) {
                if(name.toLowerCase(Locale.getDefault()).contains(anchor))
                    matches.add(entry);
                this.searchDirectory(f, anchor);
            } else {
                if(name.toLowerCase(Locale.getDefault()).contains(anchor))
                    matches.add(entry);
            }
        }
    }

    public ArrayList<FileEntry> searchLoaded(String searchPath, String key){
        ArrayList<FileEntry> result = new ArrayList<>();
        matches.clear();
        String anchor = key.replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "");
        anchor = anchor.toLowerCase(Locale.getDefault());
        if(anchor.length()==0) {
            this.keyword = "";
            return result;
        }
        this.keyword = anchor;
        // Only entries from the last loadDocuments scan are searched, so nothing matches before
        // one has run; those entries include folders without documents.
        for(FileEntry entry : allEntries){
            if(cancelled) { matches.clear(); return result; }
            // For ROOT_PATH_KEY the name alone decides, with no path check.
            if(searchPath.equals(ROOT_PATH_KEY)){
                String name = entry.getName().toLowerCase(Locale.getDefault());
                if(name.contains(anchor)) matches.add(entry);
            } else {
                // Only entries under the folder match, so "/a/b" does not match "/a/bc/x". The
                // folder itself is left out.
                if(entry.getPath().startsWith(searchPath.endsWith(File.separator) ? searchPath : searchPath + File.separator)
                        && !entry.getPath().equals(searchPath)
                        && entry.getName().toLowerCase(Locale.getDefault()).contains(anchor))
                    matches.add(entry);
            }

        }
        Collections.sort(matches, comparator);
        return matches;
    }

    /**
     * No method resets this flag, so it stays in effect until set to false.
     */
    public void setCancelled(boolean val) {cancelled = val;}
}
