/*
 * Feeds FileEntry rows to an Android list in one of three styles picked by flags: icon and name
 * only, a detailed row with date, size and optional search highlighting, or a compact style where
 * directories show their full path and files a detail row. getView calls the builder for each
 * enabled flag in the order detailed, name-only, compact, each starting from the same convertView,
 * so the last enabled one supplies the row. setItems copies the entries into the adapter's own
 * list, and each position past the highest one shown so far gets an enter animation.
 */
package app.filer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends BaseAdapter {

    private final Activity activity;

    private final LayoutInflater inflater;
    private List<FileEntry> items = new ArrayList<>();

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on first display.
     */
    private int lastAnimatedPosition = -1;
    private boolean nameOnly;
    private boolean detailed;
    private String searchKey;
    private boolean highlight;
    private final Context context;
    private boolean compact;

    public FileListAdapter(Activity activity) {
        this.activity = activity;
        context = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*查找相同的字符,型如: AB -> CDABE => C*AB*E*/
    private SpannableString highlightMatch(final String org, final String anchor) {
        final SpannableString spannable = new SpannableString(org);
        final String key = anchor.toLowerCase(Locale.getDefault());
        final int len = org.length();
        final int keyLen = key.length();
        // Every start index is tried with a case-insensitive regionMatches, so overlapping hits
        // are all colored: key "aa" in "Aaa" colors 0 to 2 and 1 to 3.
        for (int i = 0; i < len; ++i) {
            if (org.regionMatches(true, i, key, 0, keyLen)) {
                spannable.setSpan(new ForegroundColorSpan(Color.BLUE),
                        i, i + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannable;
    }

    private String formatSize(long sizeByte){
        // Android's Formatter turns the byte count into a short string with units, following the
        // context's locale.
        return Formatter.formatFileSize(this.context, sizeByte);
    }

    /**
     * Builds an icon-and-name row from the normal layout; date and size are not shown in this
     * style.
     */
    private View nameView(int position, View convertView, ViewGroup parent){
        final ViewHolder holder;
        View view = convertView;
        // Requiring the name id as well keeps a detail row, which carries the same holder tag,
        // from being reused here.
        if (view == null || !(view.getTag() instanceof ViewHolder)
                || view.findViewById(R.id.select_file_normal_name) == null) {
            view = this.inflater.inflate(R.layout.file_list_item_normal, parent, false);

            //Initialize the view holder
            holder = new ViewHolder();
            // The holder is only a tag. Its fields are looked up again on every bind, and a
            // recycled view from another layout or without a holder is replaced by a new one.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An exception while binding, such as a position outside items or a view of the wrong
        // type, is printed and the view is returned anyway.
        try {
            holder.icon = (ImageView) view.findViewById(R.id.select_file_normal_icon);
            holder.name = (TextView) view.findViewById(R.id.select_file_normal_name);

            //Default date and size, only relevant if in detailed mode
            holder.date = null;
            holder.size = null;

            FileEntry curItem = this.items.get(position);
            String curItemName = curItem.getName();


            // Directories get the folder icon; files get the icon FileExtensions maps from their
            // extension.
            if(curItem.isDirectory()){
                holder.icon.setImageResource(R.drawable.filer_icon_folder);
                holder.name.setText(curItemName);
            } else {
                String curItemExt = FileExtensions.getExtension(curItemName);
                holder.icon.setImageResource(FileExtensions.getIconResource(curItemExt));
                holder.name.setText(curItemName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Builds a detail row with icon, name, formatted modification time and, for files only, size;
     * with highlight on, matches of searchKey in the name are colored blue.
     */
    private View detailView(int position, View convertView, ViewGroup parent){
        final ViewHolder holder;
        View view = convertView;
        // The size id is only in the detail layout, so rows from the other layouts or without a
        // ViewHolder tag are replaced by a fresh detail row.
        if (view == null || !(view.getTag() instanceof ViewHolder)
                || view.findViewById(R.id.select_file_detail_size) == null) {
            view = this.inflater.inflate(R.layout.file_list_item_detail, parent, false);

            //Initialize the view holder
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            holder.icon = (ImageView) view.findViewById(R.id.select_file_detail_icon);
            // The name view is cast to CustomEllipsizeTextview, which receives the directory flag
            // and search key set below.
            holder.name = (CustomEllipsizeTextview) view.findViewById(R.id.select_file_detail_name);
            holder.date = (TextView) view.findViewById(R.id.select_file_detail_date);
            holder.size = (TextView) view.findViewById(R.id.select_file_detail_size);

            FileEntry curItem = this.items.get(position);
            String curItemName = curItem.getName();
            boolean isDir = curItem.isDirectory();
            // getModified is read as milliseconds since the epoch, the unit File.lastModified
            // gives when StorageBrowser builds the entries.
            String curItemModifiedDate = formatDate(new Date(curItem.getModified()));
            String curItemSize = formatSize(curItem.getSize());

            if(isDir){
                ((CustomEllipsizeTextview) holder.name).setIsDir(true);
                holder.icon.setImageResource(R.drawable.filer_icon_folder);

                // With highlight off the view's key is reset to an empty one, so a recycled row
                // does not keep the previous search key.
                if(highlight){
                    ((CustomEllipsizeTextview) holder.name).setSearchKey(searchKey);
                    holder.name.setText(highlightMatch(curItemName, searchKey));
                }else {
                    ((CustomEllipsizeTextview) holder.name).setSearchKey("");
                    holder.name.setText(curItemName);
                }
                holder.date.setText(curItemModifiedDate);
                holder.size.setVisibility(View.GONE);
            } else {
                ((CustomEllipsizeTextview) holder.name).setIsDir(false);
                String curItemExt = FileExtensions.getExtension(curItemName);
                holder.icon.setImageResource(FileExtensions.getIconResource(curItemExt));
                if(highlight){
                    ((CustomEllipsizeTextview) holder.name).setSearchKey(searchKey);
                    holder.name.setText(highlightMatch(curItemName, searchKey));
                }else{
                    ((CustomEllipsizeTextview) holder.name).setSearchKey("");
                    holder.name.setText(curItemName);
                }
                holder.date.setText(curItemModifiedDate);
                // VISIBLE is set again because a recycled row may still have size GONE from
                // showing a directory.
                holder.size.setVisibility(View.VISIBLE);
                holder.size.setText(curItemSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private String formatDate(Date d) {
        // Uses the default locale's date-time style and the device's default time zone.
        return DateFormat.getDateTimeInstance().format(d);
    }

    public void setSearchKey(String val){this.searchKey = val;}

    public void setItems (List<FileEntry> list) {
        // The entries are copied, so later changes to the caller's list are not seen, and a null
        // list leaves the adapter empty; the list view is not notified here.
        if(this.items == null) this.items = new ArrayList<>();
        this.items.clear();
        if(list != null) this.items.addAll(list);
    }

    public void setCompact(boolean val){
        this.compact = val;
    }

    public void setNameOnly(boolean val){
        this.nameOnly = val;
    }

    public void setDetailed(boolean val) {
        this.detailed = val;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to entries and change when setItems
        // reorders them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(detailed) view = detailView(position, convertView, parent);
        if(nameOnly) view = nameView(position, convertView, parent);
        if(compact) view = compactView(position, convertView, parent);
        //Animate a position the first time it is shown
        if (position > this.lastAnimatedPosition) {
            Animation anim =
                AnimationUtils.loadAnimation(this.activity, R.anim.file_filer_list_item_enter);
            view.setAnimation(anim);
            // This value only grows and setItems does not reset it, so rows reached again by
            // scrolling back, or new items at an already animated position, show without
            // animation.
            this.lastAnimatedPosition = position;
        }

        return view;
    }

    public void setHighlight(boolean val){ this.highlight = val;}

    /**
     * Builds compact-style rows with no ViewHolder, no highlighting and no catching of binding
     * errors.
     */
    public View compactView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        FileEntry curItem = this.items.get(position);
        String curItemName = curItem.getName();

        if(curItem.isDirectory()){
            // Directories become a header row from fm_header2 showing the entry's full path; a
            // recycled view is kept only if it already has that path view.
            if(view == null || view.findViewById(R.id.compact_view_current_path) == null) {
                view = this.inflater.inflate(R.layout.fm_header2, parent, false);
            }
            TextView path = (TextView) view.findViewById(R.id.compact_view_current_path);
            path.setText(curItem.getPath());
        } else {
            if(view == null || view.findViewById(2131231021) == null) {
                // Otherwise a fresh detail row is inflated; its child views are then looked up
                // directly on every bind.
                view = this.inflater.inflate(R.layout.file_list_item_detail, parent, false);
            }
            ImageView icon = (ImageView) view.findViewById(R.id.select_file_detail_icon);
            TextView name = (TextView) view.findViewById(R.id.select_file_detail_name);
            TextView date = (TextView) view.findViewById(R.id.select_file_detail_date);
            TextView size = (TextView) view.findViewById(R.id.select_file_detail_size);

            String curItemExt = FileExtensions.getExtension(curItemName);
            String curItemModifiedDate = formatDate(new Date(curItem.getModified()));
            String curItemSize = formatSize(curItem.getSize());

            icon.setImageResource(FileExtensions.getIconResource(curItemExt));
            name.setText(curItemName);
            date.setText(curItemModifiedDate);
            // Size is made visible in case a recycled row has it hidden from a directory.
            size.setVisibility(View.VISIBLE);
            size.setText(curItemSize);
        }
        return view;
    }

    /**
     * Tag left on rows built by nameView and detailView; nameView leaves date and size null.
     */
    static class ViewHolder {

        ImageView icon;

        TextView name;

        TextView date;

        TextView size;
    }
}
