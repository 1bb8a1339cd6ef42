package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.DocumentItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.FolderItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.ImageItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.MimeMap;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.NoteItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleDriveService;
import com.obvovan.mfc.brprint.v2.ui.generic.CustomEllipsizeTextview;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A class to do mapping from data to view.
 * It has some special logic for GridView, so you must call {@link #setGridView(GridView)}
 * if you use the instance with GridView.
 */
public class FileListAdapter extends BaseAdapter {
    /** list item inside this adapter */
    private List<CloudFileItem> items;
    /** service type of the listed items */
    private int serviceType;
    /** visiting context */
    private Context context;
    /** is list view mode or not */
    private boolean listMode = false;
    /** is filtering/searching on or not */
    public boolean filtering = false;
    /** is folder path should be shown */
    public boolean showFolderPath = false;
    /** key for filterring */
    private String searchKey = "";

    /**
     * indicates last item may need some padding.
     * if this flag set and mGridView was set, then {@link #getView(int, View, ViewGroup)}
     * may return a filler/empty view, too.
     */
    private boolean paddingEnabled = false;

    /** "virtual" items count */
    private int itemCount = 0;

    /* for mGridView */

    /** GridView */
    private GridView gridView;
    /** cell width */
    private int cellWidth = 0;
    /** cell height */
    private int cellHeight = 0;
    /** total width for a row */
    private int totalWidth = 0;

    /**
     * current row view,
     * used/accessed in in-place visitor in {@link #getView(int, View, ViewGroup)}
     */
    private View currentView;

    /**
     * Constructor.
     * @param context operator context.
     * @param items items to display.
     * @param serviceType service type of the items.
     */
    public FileListAdapter(Context context, List<CloudFileItem> items, int serviceType) {
        super();
        this.context = context;
        this.items = items;
        this.serviceType = serviceType;
        // items must be non-null. Until getCount() runs, the count equals the real item count.
        this.itemCount = this.items.size();
    }

    /**
     * Set a no image icon.
     * @param id resource id.
     */
    private void showIcon(int id) {
        ViewHolder holder = getHolder(currentView);
        if (holder == null) {
            return;
        }
        holder.iconView.setImageResource(id);
        holder.thumbnailView.setVisibility(View.INVISIBLE);
        // The tags are set here as in the thumbnail path, so a recycled view does not keep its
        // previous item's tags.
        holder.thumbnailView.setTag(id);
        holder.iconView.setTag(id + "mNoImageView");
        holder.iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Set a thumbnail/icon.
     * If the file doesn't exist then a no image icon will be set.
     * @param path file path.
     * @param iconId resource id.
     */
    private void bindThumbnailOrIcon(final String path, final int iconId) {
        ViewHolder holder = getHolder(currentView);
        if (holder == null) {
            return;
        }
        Bitmap myBitmap = null;
        if (path != null) {
            File file = new File(path);
            holder.thumbnailView.setTag(file.getName());
            holder.iconView.setTag(file.toURI());
            if (file.exists()) {
                try {
                    // decodeFile() returns null for an unreadable image. That case, and an
                    // OutOfMemoryError, both fall back to the resource icon below.
                    myBitmap = BitmapFactory.decodeFile(file.toString());
                } catch (OutOfMemoryError e) {
                    // ignore OOM, put a no thumb icon instead
                }
            }
        }
        // Exactly one of the two image views is left visible. This matters because recycled views
        // keep the visibility of their previous item.
        if (myBitmap != null) {
            holder.thumbnailView.setImageBitmap(myBitmap);
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);
        } else {
            holder.iconView.setImageResource(iconId);
            holder.thumbnailView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set name text, and "grep" the keys for filtering.
     * @param file the {@link CloudFileItem} which holds text there.
     */
    private void bindNameText(CloudFileItem file) {
        ViewHolder holder = getHolder(currentView);
        if (holder == null) {
            return;
        }
        String name = file.getLabel(serviceType);
        MimeMap.logName(name);
        if (filtering) {
            // The same lowercased key used by highlightMatches() is handed to the custom view.
            if(holder.nameView instanceof CustomEllipsizeTextview) {// pass the search key to the view
                String key = searchKey.toLowerCase(Locale.getDefault());
                CustomEllipsizeTextview textView = (CustomEllipsizeTextview)holder.nameView;
                textView.setSearchKey(key);
            }
            holder.nameView.setText(highlightMatches(name));
        } else {// no color of text
            holder.nameView.setText(name);
        }
    }

    /**
     * Do inflate grid item, maybe reused.
     * @param convertView reuse object or null.
     * @param parent parent view.
     */
    private void inflateGridItem(View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Reuse is decided by the presence of a view id unique to this layout. The holder built
        // above is used only when a new view is inflated.
        if(convertView != null && convertView.findViewById(R.id.grid_thumbnail_image) != null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.document_item_grid, parent, false);
        holder.thumbnailView = (ImageView) view.findViewById(R.id.grid_thumbnail_image);
        holder.iconView = (ImageView) view.findViewById(R.id.grid_icon_image);
        holder.nameView = (TextView) view.findViewById(R.id.grid_name_text);
        holder.dateView = (TextView) view.findViewById(R.id.order_text);
        holder.detailView = (TextView) view.findViewById(R.id.detail_text);
        view.setTag(holder);
        currentView = view;
    }

    /**
     * Do inflate a simple item, maybe reused.
     * @param convertView reuse object or null.
     * @param parent parent view.
     */
    private void inflateSimpleItem(View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A recycled view counts as reusable only if it has the list layout's name view.
        if(convertView != null && convertView.findViewById(R.id.list_name_text) != null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.document_item_list, parent, false);
        holder.thumbnailView = (ImageView) view.findViewById(R.id.list_thumbnail_image);
        holder.iconView = (ImageView) view.findViewById(R.id.list_icon_image);
        holder.nameView = (TextView) view.findViewById(R.id.list_name_text);
        view.setTag(holder);
        currentView = view;
    }

    /**
     * Set a date/time of now if got an exception while parsing date.
     * @param holder view holder.
     * @param file file object.
     */
    private void bindCurrentDate(ViewHolder holder, CloudFileItem file) {
        // The current time stands in for a description that could not be parsed as a date.
        Date now = new Date(System.currentTimeMillis());
        holder.dateView.setText(BrStorageServiceGeneric.formatDateTime(now));
        // Selected items hide the date even when it falls back to now.
        if (file.isSelected()) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Create a container in which you can center a filler view.
     * @param context {@link Context}
     * @return a view.
     */
    private static View createEmptyCell(Context context) {
        // The outer layout centers a full-size inner layout. The caller sets the cell size on the
        // outer one.
        LinearLayout ll = new LinearLayout(context);
        LinearLayout llIn = new LinearLayout(context);
        llIn.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(llIn, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER);
        return ll;
    }

    /**
     * Get filler item count.
     * @return filler item count.
     */
    private int computeFillerCount() {
        if(gridView == null) {
            return 0;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // cell width, cell height and horizontal spacing in dp
        final int cellWidth2 = (int)Math.floor(displayMetrics.density * 74.0f);
        // The cell sizes are cached here for createPlaceholderView(). They stay 0 until a GridView
        // has been set and getCount() has run.
        cellWidth = cellWidth2;
        cellHeight = (int)Math.floor(displayMetrics.density * 114.0f);
        final int spacingH = (int)Math.floor(displayMetrics.density * 14.0f);

        final Rect padding = new Rect();
        // The selector's left and right padding is taken out of the width available for cells.
        final Drawable drawable = gridView.getSelector();
        drawable.getPadding(padding);
        final int paddingH = padding.left+padding.right;

        final int totalWidth = displayMetrics.widthPixels + spacingH;
        final int remainWidth = totalWidth - paddingH;
        // This packs the most cells into a row. n cells have only n - 1 gaps, so n * cell + (n -
        // 1) * spacing <= width becomes n * (cell + spacing) <= width + spacing, which is why
        // spacingH was added to the display width above. For example, at density 2.0 and
        // 1080 px wide with no selector padding: cell 148, spacing 28, floor(1108 / 176) = 6
        // columns.
        final int count = (int)Math.floor((1.0f*remainWidth)/(cellWidth2+spacingH));
        final int remain = items.size()%count;
        // This is the width actually used by one row, and the margin view is given this width. In
        // the example it is 148 * 6 + 5 * 28 = 1028 px.
        this.totalWidth = cellWidth2*count+(count-1)*spacingH+paddingH;
        // Fillers complete the last row. Continuing the example, 10 items leave 10 % 6 = 4 in the
        // last row, so 2 fillers are needed. A full last row needs none.
        return remain == 0 ? remain : (count - remain);
    }

    /**
     * Hightlight searching keys.
     * @param text source text.
     * @return SpannableString.
     */
    private SpannableString highlightMatches(String text) {
        int i = 0;
        // The key is lowercased and matched case-insensitively against the original text, so each
        // match's indices place a span on that same text.
        String str = text;
        final SpannableString sb = new SpannableString(text);
        String key = searchKey.toLowerCase(Locale.getDefault());
        while (i < str.length()) {
            // Every start index is tested, so overlapping matches each get their own span. For
            // example, "aaa" with key "aa" is colored at 0-2 and at 1-3.
            if (str.regionMatches(true, i, key, 0, key.length())) {
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
                sb.setSpan(fcs, i, i + key.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            i++;
        }
        return sb;
    }

    /**
     * Get view holder safely.
     * @param view view passed by Android.
     * @return {@link ViewHolder} or null if can't be retrived.
     */
    private ViewHolder getHolder(View view) {
        // A view without a holder tag yields null, and the bind helpers then do nothing.
        return view == null ? null : (ViewHolder)view.getTag();
    }

    /**
     * Create a view.
     * Return a margin for a gridview, an empty cell for gridview, and a view for listview.
     * @param position position to access the view.
     * @return view.
     */
    private View createPlaceholderView(final int position) {
        // Without padding mode every placeholder is a bare View.
        if(!paddingEnabled) {
            return new View(context);
        }

        // The last virtual position is the bottom margin, sized to the row width from
        // computeFillerCount().
        if(position == (itemCount - 1)) {// a filler return a view that will take all left width
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewTemp = inflater.inflate(R.layout.margin_bottom, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(totalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewTemp.setLayoutParams(layoutParams);
            return viewTemp;
        } else if(position >= items.size()) {// another filler return an empty cell
            View viewTemp = createEmptyCell(context);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(cellWidth, cellHeight);
            viewTemp.setLayoutParams(layoutParams);
            return viewTemp;
        } else {
            return new View(context);
        }
    }

    /**
     * Set the mimetype logo.
     * @param item document item of the file.
     */
    private void setFileTypeIcon(DocumentItem item) {
        // Google Apps types map to the same icons as their Office counterparts. For example, a
        // spreadsheet uses the generic document icon.
        if ("application/vnd.ms-excel".equals(item.getType())
                || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(item.getType())
                || "application/vnd.google-apps.spreadsheet".equals(item.getType())) {// xls/xlsx/gs
            setThumbnail(item.getCustomName(), R.drawable.document_genaric_icon);
        } else if ("application/msword".equals(item.getType())
                || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(item.getType())
                || "application/vnd.google-apps.document".equals(item.getType())) {// doc/docx/gd
            setThumbnail(item.getCustomName(), R.drawable.document_doc_icon);
        } else if ("text/plain".equals(item.getType())) {// txt
            setThumbnail(item.getCustomName(), R.drawable.document_txt_icon);
        } else if ("application/vnd.ms-powerpoint".equals(item.getType())
                || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(item.getType())
                || "application/vnd.google-apps.presentation".equals(item.getType())) {// ppt/pptx/gp
            setThumbnail(item.getCustomName(), R.drawable.document_ppt_icon);
        } else if ("application/pdf".equals(item.getType())) {// pdf
            setThumbnail(item.getCustomName(), R.drawable.document_pdf_icon);
        } else if ("image/jpeg".equals(item.getType())) {
            setThumbnail(item.getCustomName(), R.drawable.document_image_icon);
        } else if ("image/png".equals(item.getType())) {
            setThumbnail(item.getCustomName(), R.drawable.document_image_icon);
        } else if ("image/bmp".equals(item.getType())) {
            setThumbnail(item.getCustomName(), R.drawable.document_image_icon);
        } else if ("image/gif".equals(item.getType())) {
            setThumbnail(item.getCustomName(), R.drawable.document_image_icon);
        } else {
            setThumbnail(item.getCustomName(), R.drawable.document_genaric_icon);
        }
    }

    /**
     * Do inflate a detail item, maybe be reused.
     * @param convertView reuse object or null.
     * @param parent parent view.
     */
    private void inflateDetailItem(View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Both detail inflaters use document_item_detail but check different ids. A view from
        // either one can therefore be reused by the other.
        if(convertView != null && convertView.findViewById(R.id.icon_image) != null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.document_item_detail, parent, false);
        holder.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail_image);
        holder.iconView = (ImageView) view.findViewById(R.id.icon_image);
        holder.nameView = (CustomEllipsizeTextview) view.findViewById(R.id.name_text);
        holder.detailView = (TextView) view.findViewById(R.id.size_text);
        holder.dateView = (TextView) view.findViewById(R.id.date_text);
        view.setTag(holder);
        currentView = view;
    }

    /**
     * Set a detail item, w/ thumbnail, name, size, date...
     * @param file file item.
     */
    private void bindDetailItem(CloudFileItem file) {
        ViewHolder holder = getHolder(currentView);
        if (holder == null) {
            return;
        }

        if (filtering) {
            String name = file.getLabel(serviceType);
            MimeMap.logName(name);
            SpannableString span = highlightMatches(name);
            // The custom text view receives the same lowercased key that the highlight spans are
            // built from.
            if(holder.nameView instanceof CustomEllipsizeTextview) {
                String key = searchKey.toLowerCase(Locale.getDefault());
                CustomEllipsizeTextview textView = (CustomEllipsizeTextview)holder.nameView;
                textView.setSearchKey(key);
            }
            holder.nameView.setText(span);
            holder.dateView.setVisibility(View.GONE);
            // While filtering, the detail line shows a location instead of the size. That is the
            // folder path when showFolderPath is set. For service type 4 it is
            // GoogleDriveService's cached title. Otherwise it is the last segment of the display
            // id.
            String id = showFolderPath ? BrStorageServiceGeneric.parentPath(file.getDisplayId()) : ( serviceType == 4 ?
                    GoogleDriveService.getCachedTitle(file.getDisplayId()) : BrStorageServiceGeneric.lastSegment(file.getDisplayId())
                    );
            // A location that is just the separator (the root) is shown as blank.
            if (File.separator.equals(id)) {
                holder.detailView.setText("");
            } else {
                holder.detailView.setText(id);
            }
            holder.detailView.setVisibility(View.VISIBLE);
            return;
        }
        String name = file.getLabel(serviceType);
        MimeMap.logName(name);
        holder.nameView.setText(name);
        holder.dateView.setVisibility(View.VISIBLE);
        holder.detailView.setVisibility(View.VISIBLE);
        // format file size
        String fs = Formatter.formatFileSize(context, file.getSize());
        holder.detailView.setText(fs);
        // format time
        Date date = BrStorageServiceGeneric.parseIsoDate(file.getDescription());
        // If the description is not an ISO date, the legacy Date(String) parser is tried next.
        // When that parser rejects the text too, the current time is shown instead of leaving the
        // date empty.
        if (date == null) {
            try {
                date = new Date(file.getDescription());
            } catch (IllegalArgumentException ex) {
                // The return skips the formatting below, because bindCurrentDate() has already set
                // the text.
                bindCurrentDate(holder, file);
                return;
            }
        }
        holder.dateView.setText(BrStorageServiceGeneric.formatDateTime(date));
    }

    /**
     * Set a thumbnail.
     * If the file doesn't exist then a no image icon will be set.
     * @param tag thumbnail file path or url.
     * @param iconId resource id.
     */
    private void setThumbnail(String tag, final int iconId) {
        ViewHolder holder = getHolder(currentView);
        if(holder == null) {
            return;
        }

        Bitmap myBitmap = null;
        if(tag != null) {
            final File file = new File(tag);
            holder.thumbnailView.setTag(file.getName());
            holder.iconView.setTag(file.toURI());
            if (file.exists()) {
                try {
                    // Same fallback as bindThumbnailOrIcon(): on a null result or out of memory,
                    // the resource icon is shown.
                    myBitmap = BitmapFactory.decodeFile(file.toString());
                } catch (OutOfMemoryError e) {
                    // ignore OOM, put a no thumb icon instead
                }
            }
        }
        if(myBitmap != null) {
            holder.thumbnailView.setImageBitmap(myBitmap);
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);
        } else {
            holder.iconView.setImageResource(iconId);
            holder.thumbnailView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Do inflate info item, maybe reused.
     * It's detail item without size text.
     * @param convertView reuse object or null.
     * @param parent parent view.
     */
    private void inflateDetailItemWithDate(View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if(convertView != null && convertView.findViewById(R.id.size_text) != null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.document_item_detail, parent, false);
        holder.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail_image);
        holder.iconView = (ImageView) view.findViewById(R.id.icon_image);
        holder.nameView = (CustomEllipsizeTextview) view.findViewById(R.id.name_text);
        holder.dateView = (TextView) view.findViewById(R.id.date_text);
        holder.detailView = (TextView) view.findViewById(R.id.size_text);
        view.setTag(holder);
        currentView = view;
    }

    /**
     * Set data for info item.
     * It's detail item without size text.
     * @param file file item.
     */
    private void bindInfoItem(CloudFileItem file) {
        ViewHolder holder = getHolder(currentView);
        if(holder == null) {
            return;
        }
        String name = file.getLabel(serviceType);
        if (filtering) {
            if(holder.nameView instanceof CustomEllipsizeTextview) {
                String key = searchKey.toLowerCase(Locale.getDefault());
                CustomEllipsizeTextview textView = (CustomEllipsizeTextview)holder.nameView;
                textView.setSearchKey(key);
            }
            holder.nameView.setText(highlightMatches(name));
        } else {
            holder.nameView.setText(name);
        }

        // The simple list layout has no date or detail views. inflateSimpleItem() leaves those
        // holder fields null, so binding stops after the name.
        if (listMode) {
            return;
        }

        // change detail text to date visibility
        holder.detailView.setVisibility(View.INVISIBLE);
        if (filtering) {
            // With showFolderPath set, id is always the separator, so the date line is blanked
            // just below.
            String id = showFolderPath ? File.separator : ( serviceType == 4 ?
                    GoogleDriveService.getCachedTitle(file.getDisplayId()) : BrStorageServiceGeneric.lastSegment(file.getDisplayId())
                    );
            if (File.separator.equals(id)) {
                holder.dateView.setText("");
            } else {
                holder.dateView.setText(id);
            }
        } else {
            Date date = BrStorageServiceGeneric.parseIsoDate(file.getDescription());
            if (date == null) {
                try {
                    date = new Date(file.getDescription());
                } catch (IllegalArgumentException ex) {
                    bindCurrentDate(holder, file);
                    return;
                }
            }
            holder.dateView.setText(BrStorageServiceGeneric.formatDateTime(date));
        }

        // setting after reuse
        if (file.isSelected() && !showFolderPath) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
        }
        // This overrides the INVISIBLE set above, so the detail view takes no space in the final
        // layout.
        holder.detailView.setVisibility(View.GONE);
    }

    /**
     * Set List mode.
     * @param listMode is list mode on or not.
     */
    public final void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    /**
     * Set boolean show folder path.
     * @param showFolderPath is SuperFolder or not.
     */
    public final void setShowFolderPath(boolean showFolderPath) {
        this.showFolderPath = showFolderPath;
    }

    /**
     * Set the key for filtering.
     * @param key key for filtering, null clears it.
     */
    public final void setSearchKey(final String key) {
        // The key is reset first, so null leaves an empty key rather than the previous one.
        searchKey = "";
        if(key == null) {
            return;
        }
        searchKey = key;
    }

    /**
     * Set filtering mode.
     * @param filtering is filtering on or not.
     */
    public final void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    @Override
    public final int getCount() {
        itemCount = items.size();
        if(paddingEnabled) {
            final int fillerCount = computeFillerCount();
            // The + 1 is the trailing margin view. It comes after the filler cells, at position
            // itemCount - 1.
            itemCount += fillerCount + 1;
        }
        return itemCount;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // itemCount is refreshed only in getCount(), so this guards against positions past the
        // count the list last asked for. Such a position gets the convertView back unchanged,
        // which may be null.
        if(position >= itemCount) {
            return convertView;
        }

        // Positions from items.size() up to itemCount - 1 are the virtual filler and margin slots
        // added in getCount(). They have no backing item.
        if(position >= items.size()) {
            return createPlaceholderView(position);
        }
        final CloudFileItem file = items.get(position);

        // The inflate helpers replace currentView only when they inflate a new layout. When
        // convertView already has the matching layout they return early, so it must already be in
        // currentView for the bind helpers to find its holder.
        currentView = convertView;
        // apply visitor pattern for efficient
        file.accept(new CloudFileItem.CloudFileItemVisitor() {
            @Override
            public void visitNote(NoteItem note) {
                if(listMode) {
                    inflateSimpleItem(currentView, parent);
                    bindNameText(note);
                } else {
                    inflateDetailItem(currentView, parent);
                    bindDetailItem(note);
                }
                bindThumbnailOrIcon(note.getCustomName(), R.drawable.document_note_icon);
            }

            @Override
            public void visitImage(ImageItem image) {
                if(listMode) {
                    inflateSimpleItem(currentView, parent);
                    bindNameText(image);
                } else {
                    inflateDetailItem(currentView, parent);
                    bindDetailItem(image);
                }
                bindThumbnailOrIcon(image.getCustomName(), R.drawable.document_image_icon);
            }

            @Override
            public void visitFolder(FolderItem folder) {
                if(listMode) {
                    inflateSimpleItem(currentView, parent);
                } else {
                    // A selected folder uses the grid cell layout, unless folder paths are shown.
                    // Every other case uses the detail layout with a date.
                    if(!folder.isSelected() || showFolderPath) {// un-selected or super folder
                        inflateDetailItemWithDate(currentView, parent);
                    } else {
                        inflateGridItem(currentView, parent);
                    }
                }
                // The icon is set before bindInfoItem(), which only touches the name and date
                // views.
                if(folder.isSelected() && !showFolderPath) {
                    showIcon(R.drawable.folder_selected_icon);
                } else {
                    showIcon(R.drawable.folder_icon);
                }
                bindInfoItem(folder);
            }

            @Override
            public void visitDocument(DocumentItem document) {
                if(listMode) {
                    inflateSimpleItem(currentView, parent);
                    bindNameText(document);
                } else {
                    inflateDetailItem(currentView, parent);
                    bindDetailItem(document);
                }
                setFileTypeIcon(document);
            }
        });
        return currentView;
    }

    @Override
    public final CloudFileItem getItem(int position) {
        // Valid only for positions below items.size(). The filler and margin slots have no item.
        return items.get(position);
    }

    /**
     * Sets padding mode. Filler views are only created when a GridView was set with
     * {@link #setGridView(GridView)}.
     * @param paddingEnabled enable or disable padding mode.
     */
    public final void setPaddingEnabled(boolean paddingEnabled) {
        this.paddingEnabled = paddingEnabled;
    }

    /**
     * Sets gridview.
     * @param gridView gridview to set.
     */
    public final void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * View holder to reduce view inflating.
     */
    private static final class ViewHolder {
        /** thumbnail image view */
        private ImageView thumbnailView;
        /** name text view */
        private TextView nameView;
        /** detail text view */
        private TextView detailView;
        /** date text view */
        private TextView dateView;
        /** image-resource icon view */
        private ImageView iconView;
    }
}
