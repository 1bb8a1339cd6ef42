/*
 * Turns a list of FileInfo entries into rows for a list, a grid or a path-headed file view of a
 * file browser. setResults copies the entries into the adapter's own list, which getCount, getItem
 * and getView all read. getView picks the row builder from the mode flags given through the
 * setters. In search mode, list rows color every occurrence of the keyword in the name. Rows at a
 * position past the highest one built so far get an entry animation.
 */
package com.obvovan.mfc.brprint.v2.ui.filer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.generic.CustomEllipsizeTextview;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Adapter
public class FileExplorerAdapter extends BaseAdapter {
    
    private final LayoutInflater mLayoutInflater;

    /**
     * Owned by the adapter and filled only by copying in setResults, so later changes to the
     * caller's list do not reach the rows.
     */
    private List<FileInfo> results = new ArrayList<FileInfo>();

    private boolean showListView; // list view

    private boolean showGridView; // grid view

    private boolean showFileOnly; // only list the file, not show the file path

    private boolean showSearchResult; // to show the searchResult

    private String keyWord; // keyword

    /**
     * Highest position animated so far; starting at -1 lets row 0 animate. It only grows, so
     * scrolling back to rows already shown plays no animation.
     */
    private int positionNow = -1; // now position

    private final Activity activity;

    private final Context context;

    /*
     * Init 
     */
    public FileExplorerAdapter(Activity activity) {

        this.activity = activity;
        this.context = activity;
        mLayoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Clears and refills the same list; a null argument leaves it empty. Observers are not
     * notified here, so the list refreshes only when the caller triggers it.
     */
    public void setResults(List<FileInfo> results) {

        if (this.results == null) {

            this.results = new ArrayList<FileInfo>();

        }

        this.results.clear();

        if (results != null) {

            this.results.addAll(results);

        }

    }


    @Override
    public int getCount() {

        return results.size();

    }


    @Override
    public Object getItem(int position) {

        return results.get(position);

    }


    /**
     * The id is the position itself, so an id names a different entry after setResults changes the
     * order.
     */
    @Override
    public long getItemId(int position) {

        return position;

    }


    @Override
    // new convertView
    public View getView(int position, View convertView, ViewGroup parent) {
        // each mode is given the original convertView
        View view = convertView;
        // Each enabled builder gets the original convertView, and a later flag overwrites the view
        // of an earlier one. With list and file-only both true, the file-only row is returned.
        // With no flag true, view stays convertView, which may be null.
        if (showListView) {
            // listview
            view = showListView(position, convertView, parent);
        }

        if (showGridView) {
            // gridview
            view = showGridView(position, convertView, parent);
        }

        if (showFileOnly) {
            // only show file, not show the path
            view = showFileOnly(position, convertView, parent);

        }

        // new item anim
        if (position > positionNow) {
            // Runs only for positions above positionNow: after rows 0 to 5 were built, row 6
            // animates but row 3 does not.
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fileexplorer_main_view_item_anim);
            view.setAnimation(anim);
            positionNow = position;
        }

        return view;
    }


    /*
     * listview
     */
    private View showListView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A recycled row already carries its holder as a tag; only a newly inflated row gets a new
        // one.
        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.v2_print_fileexplorer_main_listview_item, parent, false);

            holder = new ViewHolder();

            view.setTag(holder);

        } else {

            holder = (ViewHolder)view.getTag();

        }

        // Any exception, such as a position past the end of results or a failed cast, is printed,
        // and the row is returned as far as it was filled.
        try {

            // set the item
            holder.iconView = (ImageView)view.findViewById(R.id.fileexplorer_main_listview_item_fileimage);
            holder.fileName = (CustomEllipsizeTextview)view.findViewById(R.id.fileexplorer_main_listview_item_filename);
            holder.fileDate = (TextView)view.findViewById(R.id.fileexplorer_main_listview_item_filedate);
            holder.fileSize = (TextView)view.findViewById(R.id.fileexplorer_main_listview_item_filesize);

            FileInfo fileInfo = results.get(position);

            String fileName = fileInfo.getFileName();

            boolean isDir = fileInfo.isDir();

            // The modified time in milliseconds is formatted by toLocaleString, and the byte size
            // by getFileSizeInKB.
            String fileDate = toLocaleString(new Date(fileInfo.getModifiedDate()));

            String fileSizeInKB = getFileSizeInKB(fileInfo.getFileSize());

            // Folder rows hide the size, and file rows set it VISIBLE again, because a recycled
            // row may last have shown a folder.
            if (isDir) {
                // for marquee auto start
                ((CustomEllipsizeTextview)holder.fileName).setIsDir(true);

                // dir
                holder.iconView.setImageResource(R.drawable.document_ic_folder_selector);
                // The search key is passed to the name view as well as used for coloring, and it
                // is reset to "" outside search mode so a recycled row keeps no old key.
                if (showSearchResult) {
                    // for marqueen auto start
                    ((CustomEllipsizeTextview)holder.fileName).setSearchKey(keyWord);
                    // set the color
                    holder.fileName.setText(getColorFileName(fileName, keyWord));
                } else {
                    // for marqueen auto start
                    ((CustomEllipsizeTextview)holder.fileName).setSearchKey("");
                    // show the name
                    holder.fileName.setText(fileName);
                }
                // set the date
                holder.fileDate.setText(fileDate);
                // size is gone
                holder.fileSize.setVisibility(View.GONE);

            } else {

                // for marqueen auto start
                ((CustomEllipsizeTextview)holder.fileName).setIsDir(false);
                
                // get the ext
                String ext = MimeType.getExtByFilename(fileName);
                // get the icon
                holder.iconView.setImageResource(MimeType.getIconByExt(ext));

                if (showSearchResult) {
                    // for marquee auto start
                    ((CustomEllipsizeTextview)holder.fileName).setSearchKey(keyWord);
                    // set color
                    holder.fileName.setText(getColorFileName(fileName, keyWord));
                } else {
                    // for marquee auto start
                    ((CustomEllipsizeTextview)holder.fileName).setSearchKey("");
                    // show the name
                    holder.fileName.setText(fileName);
                }

                holder.fileDate.setText(fileDate);

                holder.fileSize.setVisibility(View.VISIBLE);
                holder.fileSize.setText(fileSizeInKB);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return view;
    }


    /*
     * gridview
     */
    private View showGridView(int position, View convertView, ViewGroup parent) {
        // Grid cells show only an icon and a name, so the holder's date and size fields are set to
        // null.
        View view = convertView;
        ViewHolder holder;
        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.v2_print_fileexplorer_main_gridview_item, parent, false);

            holder = new ViewHolder();

            view.setTag(holder);

        } else {

            holder = (ViewHolder)view.getTag();

        }

        try {

            // set the item
            holder.iconView = (ImageView)view.findViewById(R.id.fileexplorer_main_gridview_item_fileiamge);
            holder.fileName = (TextView)view.findViewById(R.id.fileexplorer_main_gridview_item_filename);
            holder.fileDate = null;
            holder.fileSize = null;

            FileInfo fileInfo = results.get(position);

            String fileName = fileInfo.getFileName();

            boolean isDir = fileInfo.isDir();

            if (isDir) {

                // dir
                holder.iconView.setImageResource(R.drawable.document_ic_folder_selector);
                holder.fileName.setText(fileName);

            } else {

                // get the ext
                String ext = MimeType.getExtByFilename(fileName);
                // get the icon
                holder.iconView.setImageResource(MimeType.getIconByExt(ext));
                holder.fileName.setText(fileName);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return view;

    }


    /**
     * Folders render as a header showing their full path in a separate layout, and files use the
     * list row layout. A recycled view is reused only if it has the id of the layout needed, since
     * the list mixes both kinds.
     */
    public View showFileOnly(int position, View convertView, ViewGroup parent) {

        FileInfo fileInfo = results.get(position);
        boolean isDir = fileInfo.isDir();

        if (isDir) {
            if (convertView == null
                    || convertView.findViewById(R.id.fileexplorer_main_fileonly_item_foldername) == null)
                convertView = mLayoutInflater.inflate(R.layout.v2_print_fileexplorer_main_fileonly_item, parent, false);

            TextView folderName = (TextView)convertView.findViewById(R.id.fileexplorer_main_fileonly_item_foldername);
            folderName.setText(fileInfo.getFilePath());

        } else {
            if (convertView == null || convertView.findViewById(R.id.fileexplorer_main_listview_item) == null)
                convertView = mLayoutInflater.inflate(R.layout.v2_print_fileexplorer_main_listview_item, parent, false);

            ImageView ivThumm = (ImageView)convertView.findViewById(R.id.fileexplorer_main_listview_item_fileimage);
            TextView tvFileName = (TextView)convertView.findViewById(R.id.fileexplorer_main_listview_item_filename);
            TextView tvFileDate = (TextView)convertView.findViewById(R.id.fileexplorer_main_listview_item_filedate);
            TextView tvFileSize = (TextView)convertView.findViewById(R.id.fileexplorer_main_listview_item_filesize);

            String fileName = fileInfo.getFileName();

            String fileDate = toLocaleString(new Date(fileInfo.getModifiedDate()));

            String fileSizeInKB = getFileSizeInKB(fileInfo.getFileSize());

            String ext = MimeType.getExtByFilename(fileName);
            // get the icon
            ivThumm.setImageResource(MimeType.getIconByExt(ext));

            tvFileName.setText(fileName);
            tvFileDate.setText(fileDate);

            // Set VISIBLE because a recycled list row may have had its size hidden by showListView
            // for a folder.
            tvFileSize.setVisibility(View.VISIBLE);
            tvFileSize.setText(fileSizeInKB);

        }
        return convertView;

    }


    /**
     * MilliSeconds to the LocaleString
     */
    private String toLocaleString(Date date) {

        // Uses the default locale and style, with a new formatter built for each call.
        DateFormat df = DateFormat.getDateTimeInstance();

        String dateStr = df.format(date);

        return dateStr;

    }


    /**
     * To Make Format The FileSize
     */
    private String getFileSizeInKB(long fileSizeByte) {

        // Despite the name, Formatter.formatFileSize picks the unit from the size instead of
        // always using KB.
        return Formatter.formatFileSize(context, fileSizeByte);

    }


    /*
     * Formats a byte count with binary units.
     */
    private String readableFileSize(long size) {
        // Zero or negative gives "0". For 1536 bytes, log10(1536)/log10(1024) is about 1.06, which
        // truncates to group 1, and 1536/1024 formats as "1.5 KB".
        if (size <= 0)
            return "0";
        final String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int)(Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Make the keyword color.
     */
    private SpannableString getColorFileName(String fileName, String keyWord) {
        // lowerFileName is not lowercased, but regionMatches with ignoreCase true makes the
        // comparison case-insensitive anyway. keyWord must not be null.
        String lowerFileName = fileName;

        SpannableString s = new SpannableString(fileName);

        keyWord = keyWord.toLowerCase(Locale.getDefault());

        // Every index is tried, so overlapping and repeated hits each get a span: "Report_rep.pdf"
        // with key "REP" colors 0 to 3 and 7 to 10.
        for (int i = 0; i < lowerFileName.length(); i++) {
            // match the keyWord with file name
            if (lowerFileName.regionMatches(true, i, keyWord, 0, keyWord.length())) {
                // EXCLUSIVE_INCLUSIVE means text inserted at the end of a colored run would also
                // be colored.
                s.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + keyWord.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return s;
    }


    // whether show the gridview or not
    public void setShowGridView(boolean showGridView) {

        // The mode flags are read in every getView call, so a change affects only rows built
        // afterwards.
        this.showGridView = showGridView;
    }


    public void setShowListView(boolean showListView) {

        this.showListView = showListView;
    }


    /*
     * to make the file only show, the path not show.
     */
    public void setShowFileOnly(boolean showFileOnly) {

        this.showFileOnly = showFileOnly;

    }


    /*
     * if the searchResult will be shown, the keyWord is highlighted
     */
    public void setShowSearchResult(boolean showSearchResult) {

        // Requires setKeyWord with a non-null value first, since getColorFileName lowercases the
        // key.
        this.showSearchResult = showSearchResult;
    }


    public void setKeyWord(String keyWord) {

        // Stored as given. Lowercasing for matching happens in getColorFileName, and the raw value
        // goes to the name view as its search key.
        this.keyWord = keyWord;
    }


    /**
     * Caches a row's child views on the row through its tag. Grid rows leave fileDate and fileSize
     * null.
     */
    static class ViewHolder {

        ImageView iconView;

        TextView fileName;

        TextView fileDate;

        TextView fileSize;

    }
}
