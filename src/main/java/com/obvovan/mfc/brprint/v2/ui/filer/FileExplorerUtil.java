package com.obvovan.mfc.brprint.v2.ui.filer;

import android.content.Context;
import android.os.Build;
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

public class FileExplorerUtil {
    // the extension we want to get
    private static final String[] mExtMatch = {".txt", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf"};

    // extfilefilter
    private static ExtFileFilter mExtFileFilter = new ExtFileFilter(mExtMatch, ExtFileFilter.FILE_DIR_MODE);
    // file only
    private static ExtFileFilter mFileOnlyFilter = new ExtFileFilter(mExtMatch, ExtFileFilter.FILE_ONLY_MODE);
    // dir only
    private static ExtFileFilter mDirOnlyFilter = new ExtFileFilter(mExtMatch, ExtFileFilter.DIR_ONLY_MODE);

    // init keyword
    public static final String DEFAULT_KEYWORD = "default.keyword" + FileExplorerUtil.class.getSimpleName();
    // init path
    public static final String DEFAULT_PATH = "default.root.path" + FileExplorerUtil.class.getSimpleName();

    // DIR_SEPORATOR
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");

    /**
     * The minimum SDK_INT (Marshmallow).
     */
    private static final int MARSHMALLOW = 23;

    // private adapter
    private BaseAdapter mAdapter;

    // private context
    private Context mContext;

    // private keyword
    private String mOldKeyword = DEFAULT_KEYWORD;

    // private AllFilesAndFolder
    private ArrayList<FileInfo> allFilesAndFolder = new ArrayList<FileInfo>();

    // private AllFilesInStorage
    private ArrayList<FileInfo> allFilesInStorage = new ArrayList<FileInfo>();

    // search result
    private ArrayList<FileInfo> searchResults = new ArrayList<FileInfo>();

    // cancelled
    private boolean isCancelled = false;

    // create
    private boolean allFilesAndFoldersAlreadyCreate = false;

    private static final String REG_START_SPACE = "^[\\s]*"; // start space

    private static final String REG_END_SPACE = "[\\s]*$"; // end space

    /*
     * Init constrctor
     */
    public FileExplorerUtil(Context context, BaseAdapter adapter) {

        mContext = context;
        mAdapter = adapter;

    }


    // set the cancel flag.
    public void setIsCancelled(boolean isCancelled) {

        this.isCancelled = isCancelled;
    }


    // get the if the AllFilesAndFolder list is already create.
    public boolean getAllFilesAndFoldersIsAlreadyCreate() {

        return allFilesAndFoldersAlreadyCreate;
    }


    // get AllFilesAndFolder
    public ArrayList<FileInfo> getAllFilesAndFolderList() {

        return allFilesAndFolder;

    }


    // return depends how many storage you have.
    public ArrayList<FileInfo> getRootPaths() {
        ArrayList<FileInfo> rootFileInfo = new ArrayList<FileInfo>(); // rootFileInfo will return

        ArrayList<FileInfo> rootFileINfoBeforeCheck = new ArrayList<FileInfo>(); // rootFileInfoBeforeCheck
        String[] rootFileList = getStorageDirectories();

        // no root path
        if (rootFileList.length == 0) {
            return rootFileInfo;
        }

        /* if there're storages, then change the file to fileInfo */
        for (String path : rootFileList) {
            File file = new File(path);

            // if file exist, file can reading/storage directory
            if (file != null && file.exists() && file.isDirectory() && file.canRead()) {
                FileInfo fileInfo = createInfoByFile(file);
                rootFileINfoBeforeCheck.add(fileInfo);
            }
        }

        return rootFileINfoBeforeCheck;
    }


    /* To check if the file is ok. */
    private boolean checkFileIsOK(File file) {

        // if file exist, file can reading
        if (file == null || !file.exists() || !file.canRead()) {
            return false;
        }

        return true;
    }


    /* To check if the folder is ok. */
    private boolean checkFolderIsOK(File file) {

        // if file exist, file can reading/storage directory
        if (file == null || !file.exists() || !file.isDirectory() || !file.canRead()) {
            return false;
        }

        return true;
    }


    /**
     * Get files or folders in this folder which path is <code>path</code>.
     * 
     * @param path The path to search.
     * @param isFileOnly True will get file only, false will get both the files and folders.
     * @return The list contains the files infos, which is designated by the path.
     */
    public ArrayList<FileInfo> getFilesOrFoldersInPath(String path, boolean isFileOnly) {
        ArrayList<FileInfo> fileInfoBeforeCheck = new ArrayList<FileInfo>(); // fileInfoBeforeCheck

        File pathFile = new File(path);

        // no file exist, or file not reachable, then return.
        if (!checkFolderIsOK(pathFile)) {
            return fileInfoBeforeCheck;
        }

        // Folders and files with a listed extension are returned; null means the folder could not
        // be listed.
        File[] files = pathFile.listFiles(mExtFileFilter);

        /* no files here. */
        if (files == null) {
            return fileInfoBeforeCheck;
        }

        /* if there're files, then change the file to fileInfo */
        for (File file : files) {
            if (!checkFileIsOK(file)) {
                continue;
            }
            String fileName = file.getName();
            String filePath = file.getAbsolutePath();
            String parentPath = file.getParent();
            long fileSizeByte = file.length();
            boolean isDir = file.isDirectory();
            long modifiedDate = file.lastModified();

            FileInfo fileInfoBeforeCheckTemp = new FileInfo(fileName, filePath, parentPath, fileSizeByte, isDir,
                    modifiedDate);

            // In file-only mode folders are dropped after listing.
            if (isFileOnly) {
                if (!isDir) {
                    fileInfoBeforeCheck.add(fileInfoBeforeCheckTemp);
                } else {
                    continue;
                }
            } else {
                // get both files and folders
                fileInfoBeforeCheck.add(fileInfoBeforeCheckTemp);
            }
        }

        // Folders come first, then files, each ordered by lowercased name.
        Collections.sort(fileInfoBeforeCheck, comparator);

        return fileInfoBeforeCheck;
    }


    /**
     * Get All Files In Storage, just for scan.
     */
    public ArrayList<FileInfo> getAllFilesInStorage() {
        ArrayList<FileInfo> allFilesInStorageBeforeCheck = new ArrayList<FileInfo>();

        // Results accumulate into the field; the freshly made local list is returned only when no
        // storage root exists.
        allFilesInStorage.clear();
        allFilesAndFolder.clear();

        String[] rootFileList = getStorageDirectories();

        // there's no storage
        if (rootFileList.length == 0) {
            return allFilesInStorageBeforeCheck;
        }

        File[] rootFile = new File[rootFileList.length];

        for (int i = 0; i < rootFile.length; i++) {
            rootFile[i] = new File(rootFileList[i]);
        }

        // allFilesAndFolder is cleared first, so a second scan replaces the earlier one;
        // a cancelled scan leaves it empty.
        getAllFilesInPath(rootFile);

        return allFilesInStorage;
    }


    /**
     * Recursively get all files in the storage.
     */
    public void getAllFilesInPath(File[] files) {
        for (File file : files) {

            // go to the next page
            if (!checkFolderIsOK(file)) {
                continue;
            }

            // cancelled
            if (isCancelled) {
                // On cancel both lists are emptied and marked not created, so a partial scan is
                // never used; the flag is set true again only by a later complete pass.
                allFilesAndFolder.clear();
                allFilesInStorage.clear();

                allFilesAndFoldersAlreadyCreate = false;
                return;
            }

            // Unreadable folders return null and are skipped without being added.
            File[] cFiles = file.listFiles(mFileOnlyFilter);
            if (cFiles == null)
                continue;

            FileInfo currentDir = createInfoByFile(file);

            // Every readable folder is recorded, but allFilesInStorage gets it only when it holds
            // matching files, placed just before them.
            allFilesAndFolder.add(currentDir);

            // folder includes files, add into alldirList
            if (cFiles.length > 0) {
                allFilesInStorage.add(currentDir);

                /* if there're files, then change the file to fileInfo */
                for (File cFile : cFiles) {
                    if (!checkFileIsOK(cFile)) {
                        continue;
                    }
                    String fileName = cFile.getName();
                    String filePath = cFile.getAbsolutePath();
                    String parentPath = cFile.getParent();
                    long fileSizeByte = cFile.length();
                    boolean isDir = cFile.isDirectory();
                    long modifiedDate = cFile.lastModified();

                    FileInfo cFileInfoChild = new FileInfo(fileName, filePath, parentPath, fileSizeByte, isDir,
                            modifiedDate);

                    allFilesAndFolder.add(cFileInfoChild);

                    allFilesInStorage.add(cFileInfoChild);
                }

            }

            // get all the folders from current path
            File[] dirFiles = file.listFiles(mDirOnlyFilter);

            // loop through all the folders
            if (dirFiles != null && dirFiles.length > 0)
                getAllFilesInPath(dirFiles);
        }
        
        // Also reached by each nested call; set only while the scan is not cancelled.
        allFilesAndFoldersAlreadyCreate = !isCancelled; // create the list
    }


    /**
     * To get the Search Path's files and folders, use list.
     * 
     * @param path root path to search, but if there're keyword, the root path: DEFAULT_PATH need
     *        to be search.
     * @param keyWord the keyWord to search.
     * @return search Results
     */
    public ArrayList<FileInfo> getSearchResultsInList(String path, String keyWord) {
        ArrayList<FileInfo> returnSearchResults = new ArrayList<FileInfo>();

        searchResults.clear();

        // check if is space first.
        String checkKey = keyWord.replaceAll(REG_START_SPACE, "").replaceAll(REG_END_SPACE, "");
        keyWord = checkKey.toLowerCase(Locale.getDefault());

        // there isn't keyWord
        if (keyWord.length() == 0) {
            mOldKeyword = "";
            return returnSearchResults;
        }

        // search alldirList to get the file which match keyword
        mOldKeyword = keyWord;

        for (FileInfo file : allFilesAndFolder) {

            // cancelled
            if (isCancelled) {
                searchResults.clear();
                return returnSearchResults;
            }
            // search all the root path
            if (path.equals(DEFAULT_PATH)) {

                // match the keyWord
                if (file.getFileName().toLowerCase(Locale.getDefault()).contains(keyWord)) {

                    searchResults.add(file);

                }

            } else { // search in path
                // Only entries under the folder match, so "/a/b" does not match "/a/bc/x"; the folder
                // itself is excluded.
                if (file.getFilePath().startsWith(path.endsWith(File.separator) ? path : path + File.separator)
                        && !file.getFilePath().equals(path)) {

                    // match the keyWord
                    if (file.getFileName().toLowerCase(Locale.getDefault()).contains(keyWord)) {

                        searchResults.add(file);

                    }
                }

            }

        }

        Collections.sort(searchResults, comparator);

        // The returned list is the shared field, so it is cleared by the next search call.
        returnSearchResults = searchResults;

        return returnSearchResults;
    }


    /**
     * To get the Search Path's files and folders. (use recursion)
     * 
     * @param path root path to search, but if there're keyword, the root path: DEFAULT_PATH need
     *        to be search.
     * @param keyWord the keyWord to search.
     * @return search Results
     */
    public ArrayList<FileInfo> getSearchResults(String path, String keyWord) {
        ArrayList<FileInfo> returnSearchResults = new ArrayList<FileInfo>();

        searchResults.clear();

        // check if is space first.
        String checkKey = keyWord.replaceAll(REG_START_SPACE, "").replaceAll(REG_END_SPACE, "");
        keyWord = checkKey.toLowerCase(Locale.getDefault());

        // there isn't keyWord
        if (keyWord.length() == 0) {

            mOldKeyword = "";
            return returnSearchResults;
        }

        // search alldirList to get the file which match keyword
        mOldKeyword = keyWord;

        File searchDirFile = null;
        // to get the all root path to search
        if (path.equals(DEFAULT_PATH)) {

            String[] rootFileList = getStorageDirectories();

            for (String rootFilePath : rootFileList) {
                searchDirFile = new File(rootFilePath);

                // go to the next page
                if (!checkFolderIsOK(searchDirFile)) {

                    continue;

                }

                // cancelled
                if (isCancelled) {
                    // Cancel is only checked between roots here; a running folder search stops on
                    // its own check.
                    searchResults.clear();

                    return returnSearchResults;
                }

                // get all the files under the deepPath recursively
                getSearchResultsInFolder(searchDirFile, keyWord);
            }

        } else {
            searchDirFile = new File(path);

            // go to the next page
            if (!checkFolderIsOK(searchDirFile)) {

                return returnSearchResults;

            }
            getSearchResultsInFolder(searchDirFile, keyWord);
        }

        Collections.sort(searchResults, comparator);
        returnSearchResults = searchResults;

        return returnSearchResults;
    }


    /**
     * Recursively search the folder to get the search Results.
     */
    public void getSearchResultsInFolder(File deepPath, String keyWord) {
        // get files
        File[] deepFiles = deepPath.listFiles(mExtFileFilter);

        if (deepFiles == null) { // there isn't file

            return;
        }

        for (File file : deepFiles) {
            if (!checkFileIsOK(file)) {
                continue;
            }

            // cancelled
            if (isCancelled) {
                return;

            }

            FileInfo fileInfo = createInfoByFile(file);

            boolean isDir = fileInfo.isDir();
            String fileName = fileInfo.getFileName();

            if (isDir) {

                // match the keyWord
                if (fileName.toLowerCase(Locale.getDefault()).contains(keyWord)) {
                    searchResults.add(fileInfo);

                }

                // recursion
                getSearchResultsInFolder(file, keyWord);

            } else {
                // match the keyWord
                if (fileName.toLowerCase(Locale.getDefault()).contains(keyWord)) {
                    searchResults.add(fileInfo);

                }
            }
        }

    }


    // This comparator just sorts file and folder.
    private final Comparator<FileInfo> comparator = new Comparator<FileInfo>() {
        @Override
        public int compare(FileInfo o1, FileInfo o2) {

            String fileName1 = o1.getFileName();
            fileName1 = fileName1.toLowerCase(Locale.getDefault());

            String fileName2 = o2.getFileName();
            fileName2 = fileName2.toLowerCase(Locale.getDefault());

            // folder to folder - compare by name
            if (o1.isDir() && o2.isDir()) {
                // Names equal when lowercased compare as equal, so their relative order is kept by
                // the stable sort.
                return fileName1.compareTo(fileName2);

                // o1 is a folder and o2 is a file
            } else if (o1.isDir()) {
                // directories appear above files
                return -1;

                // o2 is a folder and o1 is a file
            } else if (o2.isDir()) {
                // files appear below directories
                return 1;

                // file to file - compare by name
            } else {
                return fileName1.compareTo(fileName2);
            }
        }
    };


    /**
     * To get All of sdcard storage path, include internal storage and external storage.
     * 
     * @return String [] The root paths.
     */
    private String[] getStorageDirectories() {
        // Final set of paths
        final Set<String> rv = new HashSet<String>();

        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");

        // Secondary physical SD-CARD(real SD card or others)(phiscal or emulated)
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        // Without an emulated target the plain external storage variable is used, with a fixed
        // fallback path when it is unset too.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                rv.add("/storage/sdcard0");
            } else {
                rv.add(rawExternalStorage);
            }
        } else {
            String rawUserId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // On builds from JELLY_BEAN_MR1, a numeric last path segment is taken as the user
                // id, e.g. ".../emulated/0" gives "0", appended to the emulated target.
                final String[] folders = DIR_SEPORATOR.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    // Any value that parses as an integer counts, including a signed one.
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,3]
            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget);
            } else {
                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            Collections.addAll(rv, rawSecondaryStoragesStr.split(File.pathSeparator));
        } else if (Build.VERSION.SDK_INT >= MARSHMALLOW) {
            // on API 23+ look up the removable volume instead
            final String secondaryStorage = getStoragePath(mContext, true);
            if (!TextUtils.isEmpty(secondaryStorage)) {
                rv.add(secondaryStorage);
            }
        }
        return rv.toArray(new String[rv.size()]);
    }


    /**
     * Looks up the path of the first storage volume whose removable flag matches
     * <code>is_removable</code>.
     * 
     * @return The path of the matching storage volume, or null.
     */
    private String getStoragePath(Context mContext, boolean is_removable) {
        StorageManager storage = (StorageManager)mContext.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;
        try {
            // read the volume list and their paths via reflection on StorageVolume
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storage.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");

            Object result = getVolumeList.invoke(storage);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String)getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean)isRemovable.invoke(storageVolumeElement);
                // Returns the first volume whose removable flag matches; null if none matches or
                // any reflective step fails.
                if (is_removable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    // create a fileInfo after check
    private FileInfo createInfoByFile(File file) {

        FileInfo fileInfoReturn = null;
        String fileName = file.getName();
        String filePath = file.getAbsolutePath();
        String parentPath = file.getParent();
        long fileSizeByte = file.length();
        boolean isDir = file.isDirectory();
        long modifiedDate = file.lastModified();

        fileInfoReturn = new FileInfo(fileName, filePath, parentPath, fileSizeByte, isDir, modifiedDate);

        return fileInfoReturn;
    }

}
