/*
 * Supplies the rows of a cloud storage browser, drawing photos, files, notes and folders as list
 * rows or grid cells. getView picks a branch for each object through its visitor, first making
 * sure the row view carries a ViewHolder tag (inflating a layout when there is none) and then
 * filling title, date or parent path, size and icon from that holder. The row being built is
 * passed between getView and the helpers only through the field mView, so each helper must run
 * after the matching cache method in the same getView call. In grid mode with the load-more footer
 * on, getCount pads the last row with blank cells and adds one footer cell, using sizes that
 * getAddNum computes from the display and stores for getViewWhenOverSize. In search mode, query
 * matches in titles are painted blue and the parent folder is shown in place of the date or size.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageFile;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageFileType;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageFolder;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageNote;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageObj;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StoragePhoto;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleDriveUtility;
import com.obvovan.mfc.brprint.v2.ui.generic.CustomEllipsizeTextview;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudFileExplorerAdapter  extends BaseAdapter {

    /**
     * Kept by reference from the constructor, so later changes to the caller's list are what
     * getCount and getView see.
     */
    private List<StorageObj> mStorageObjs = new ArrayList<StorageObj>();
    private boolean mIsGridViewShow = false;

	public boolean mIsSearchedFiles = false;
	public boolean mIsEvernoteService = false;
	private Context mContext = null;
	private String mQueryStr = "";
	private int mStorageServiceid = 0;


    private static final int GRIDVIEW_COLUMNWIDTH = 74; // dp
    private static final int GRIDVIEW_COLUMNHEIGHT = 114; // dp
    private static final int GRIDVIEW_HOR_SPACING = 14; // dp
	private boolean mGridLoadMore = false;
	/**
	 * Item count from the last getCount call, including any padding and footer; getView relies on
	 * it for its bounds check and to locate the footer cell.
	 */
	private int mCount= 0;
	private GridView mGrid;
	/**
	 * Cell size and full row width in pixels, filled by getAddNum and read when the padding and
	 * footer views are built; they stay 0 until getAddNum has run with a grid set.
	 */
	private int mItemWidth=0;
	private int mItemHeight=0;
	private int mContentWidth=0;

    /**
     * Row view being built by the current getView call; cache methods swap in a newly inflated
     * view, and the fill helpers read its ViewHolder tag.
     */
    private View mView;

	public CloudFileExplorerAdapter(Context context,
			List<StorageObj> storageObjs, int serviceid) {
        super();
        mContext = context;
        mStorageObjs = storageObjs;
		mStorageServiceid = serviceid;
        // Starts at the plain item count; getCount adds padding and footer once load-more is on.
        mCount = storageObjs.size();
    }

    public final void setGridViewShow(boolean isShow) {
        mIsGridViewShow = isShow;
    }

    public final void setSearchedFiles(final boolean isSearched) {
        mIsSearchedFiles = isSearched;
    }

	public final void setIsEvernoteService(final boolean isEvernoteService) {
		mIsEvernoteService = isEvernoteService;
	}

	@Override
	public final int getCount() {
		// Recomputed on every call so mCount matches the list and the load-more flag before
		// getView reads it.
		mCount = mStorageObjs.size();
		if(mGridLoadMore){
			int addNum = getAddNum();
			// The extra 1 is the footer cell. For example, 14 items in a 6-column grid give 4
			// blank cells, so the count is 14 + 4 + 1 = 19.
			mCount += addNum + 1;
		}
		return mCount;
	}

	public final void setGridView(GridView grid){
		mGrid = grid;
	}

	/**
	 * Returns how many blank cells fill the last grid row, and as a side effect stores the cell
	 * size and row width used by the padding and footer views. With no grid set it returns 0 and
	 * leaves those sizes as they were.
	 */
	private int getAddNum(){
		if (mGrid == null){
			return 0;
		}
        DisplayMetrics metrics = new DisplayMetrics();

        ((Activity)mContext).getWindowManager()
            .getDefaultDisplay().getMetrics(metrics);

		// The dp constants are scaled by density and floored to whole pixels.
		float density = metrics.density;
		int colWidth = (int) Math.floor(GRIDVIEW_COLUMNWIDTH * density);

		mItemWidth = colWidth;
		mItemHeight = (int) Math.floor(GRIDVIEW_COLUMNHEIGHT *density);

		int horSpacing = (int) Math.floor(GRIDVIEW_HOR_SPACING * density);

		Rect rect = new Rect();
		mGrid.getSelector().getPadding(rect);
		int paddings = rect.left + rect.right;

		// Calculate the number of columns
		final float colWidthFloat = 1.0f * (metrics.widthPixels  + horSpacing - paddings) / (colWidth + horSpacing);
		int col = (int)Math.floor(colWidthFloat);

		int count = mStorageObjs.size();
		// Items in the incomplete last row; 14 items in 6 columns leave 2, so 6 - 2 = 4 blank
		// cells are returned below.
		int addNum = count % col;

		// Width of a full row: 6 * 148 + 5 * 28 + 0 = 1028 px in the example above, which lets the
		// footer span the whole grid.
		mContentWidth = mItemWidth* col;
		mContentWidth += (col - 1) * horSpacing;
		mContentWidth += paddings;

		return addNum == 0 ? addNum : col - addNum;
	}

	@Override
	public final StorageObj getItem(final int position) {
		return mStorageObjs.get(position);
	}

	public final void setGridFootView(boolean isGridLoadMore){
		mGridLoadMore = isGridLoadMore;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/**
	 * Builds an empty centered container that is used as a placeholder cell padding out the last
	 * grid row.
	 */
	private static View createBlankView(Context context) {

		LinearLayout inner = new LinearLayout(context);

		LinearLayout blank = new LinearLayout(context);
		blank.setOrientation(LinearLayout.HORIZONTAL);

		inner.addView(blank, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		inner.setGravity(Gravity.CENTER);
		return inner;

	}

	/**
	 * Views for positions past the real items: the last position is the load-more footer sized to
	 * the full row width, the other padding positions are blank cells the size of one item, and
	 * any other position gets a bare empty View.
	 */
	private View getViewWhenOverSize(int position){

		if (mGridLoadMore && position == mCount - 1){
			LayoutInflater	inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layoutView = inflater.inflate(R.layout.v2_print_cloudservice_load_more_data_item, null);
			final GridView.LayoutParams lps = new GridView.LayoutParams(mContentWidth, GridView.LayoutParams.WRAP_CONTENT);
			layoutView.setLayoutParams(lps);
			return layoutView;
		}
		else if (mGridLoadMore && (position >= mStorageObjs.size())){
			View blankView = createBlankView(mContext);
			final GridView.LayoutParams lps = new GridView.LayoutParams(mItemWidth, mItemHeight);
			blankView.setLayoutParams(lps);
			return blankView;
		}
		return new View(mContext);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Positions beyond the count from the last getCount call get no new view.
        if (position >= mCount) {
            return convertView;
        }

		if (position >= mStorageObjs.size()) {
			return getViewWhenOverSize(position);
        }

        final StorageObj storageObj = mStorageObjs.get(position);
        // The cache methods below replace mView only when convertView is null or came from a
        // different layout.
        mView = convertView;

		// Each branch first makes sure of a row view and its ViewHolder, then fills it; the fill
		// helpers read the holder from mView, so this order is required.
		storageObj.accept(new StorageObj.Visitor() {
			@Override
			public void visit(StoragePhoto photo) {
				if (mIsGridViewShow) {
                    setStorageObjectGridCache(mView, parent);
                    setObjectTitle(photo);
                } else {
					setFileListCache(mView, parent);
					setFileProperty(photo);
                }
                setImageThumbIcon(photo.getLocalFilePath(), R.drawable.document_ic_img_selector);
            }

            @Override
            public void visit(StorageFile file) {
                if (mIsGridViewShow) {
                    setStorageObjectGridCache(mView, parent);
                    setObjectTitle(file);
				} else {
					setFileListCache(mView, parent);
                    setFileProperty(file);
                }
                setFileImageId(file);
            }

            @Override
            public void visit(StorageNote note) {
                if (mIsGridViewShow) {
                    setStorageObjectGridCache(mView, parent);
                    setObjectTitle(note);
				} else {
					setFileListCache(mView, parent);
					setFileProperty(note);
                }
                setImageThumbIcon(note.getLocalFilePath(), R.drawable.document_ic_txt);
            }

            @Override
            public void visit(StorageFolder folder) {
                // Grid cells use one layout for every kind; in list mode shared folders get their
                // own layout, except for the Evernote service.
                if (mIsGridViewShow) {
                    setStorageObjectGridCache(mView, parent);
                } else if (folder.isSharedFolder() && !mIsEvernoteService) {
                    setSharedFolderListCache(mView, parent);
                } else {
					setFolderListCache(mView, parent);
                }
                if (folder.isSharedFolder() && !mIsEvernoteService) {
                    setIcon(R.drawable.document_ic_folder_share_selector);
                } else {
                    setIcon(R.drawable.document_ic_folder_selector);
                }
                // Called after setIcon because it may stop early in grid mode or on an unparseable
                // date, which would otherwise skip the icon.
                setFolderTitles(folder);
            }
        });

        return mView;
	}

    /**
     * Chooses the fallback icon from the MIME type. Google Docs types share the icon of their
     * Office counterpart. Any type not listed here shows its thumbnail, or no icon when there is none.
     */
    private void setFileImageId(StorageFile file) {
        if ("application/vnd.ms-excel".equals(file.getObjectType()) ||
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                .equals(file.getObjectType()) ||
                "application/vnd.google-apps.spreadsheet".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_xls_selector);
        } else if ("application/msword".equals(file.getObjectType()) ||
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    .equals(file.getObjectType()) ||
                "application/vnd.google-apps.document".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_doc_selector);
        } else if ("text/plain".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_txt_select);
        } else if ("application/vnd.ms-powerpoint".equals(file.getObjectType()) ||
                "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                    .equals(file.getObjectType()) ||
                "application/vnd.google-apps.presentation".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_ppt_selector);
        } else if ("application/pdf".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_pdf_select);
        } else if ("image/jpeg".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_img_selector);
        } else if ("image/png".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_img_selector);
        } else if ("image/bmp".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_img_selector);
        } else if ("image/gif".equals(file.getObjectType())) {
            setFileThumbIcon(file.getLocalFilePath(), R.drawable.document_ic_img_selector);
        } else {
            setFileThumbIcon(file.getLocalFilePath(), 0);
        }
    }

    /**
     * Fills a folder's title and, in list mode, its second line: the parent folder when searching,
     * otherwise the modified date. In grid mode it stops after the title, because the grid holder
     * has no size or time views.
     */
    private void setFolderTitles(StorageObj folder) {
        String filename = "";
        ViewHolder viewCache = getViewCache(mView);
        if (viewCache == null) {
            return;
        }
        filename = folder.getTitle(mStorageServiceid);
        if (mIsSearchedFiles == true) {
            if (viewCache.mTitle instanceof CustomEllipsizeTextview) {
                ((CustomEllipsizeTextview)viewCache.mTitle).setSearchKey(
                    mQueryStr.toLowerCase(Locale.getDefault()));
            }
            viewCache.mTitle.setText(getColorFileName(filename));
        } else {
            viewCache.mTitle.setText(filename);
		}
		if (mIsGridViewShow) {
            return;
        }
        // The size slot is hidden for folders; it stays INVISIBLE when the date fallback below
        // returns early, and becomes GONE otherwise.
        viewCache.mSize.setVisibility(View.INVISIBLE);
		if (mIsSearchedFiles) {
			String parentPath = "";
			if (mIsEvernoteService) {
				parentPath = File.separator;
			} else if (4 == mStorageServiceid) {
				parentPath = GoogleDriveUtility.getParentFolderName(folder.getParentPath());
			} else {
				parentPath = BrStorageServiceGeneric.getFileName(folder.getParentPath());
			}
			// A parent of the root separator, which is also what every Evernote folder gets,
			// leaves the line empty.
			if (File.separator.equals(parentPath)) {
				viewCache.mCreatedTime.setText("");
            } else {
                viewCache.mCreatedTime.setText(parentPath);
            }
        } else {
            String dateString = folder.getModifiedTime();
            Date date = BrStorageServiceGeneric.stringtoDate(dateString);
            if (date == null) {
                // When the service's own format does not parse, the deprecated Date(String) parser
                // is tried; it throws IllegalArgumentException when it cannot parse either.
                try {
                    date = new Date(folder.getModifiedTime());
                } catch (IllegalArgumentException e) {
                    // Shows the current time instead and returns, skipping the visibility settings
                    // below.
                    setTimeTextVisibility(viewCache, folder);
					return;
                }
            }
            viewCache.mCreatedTime.setText(BrStorageServiceGeneric.toLocaleString(date));
        }
        // Shared folders hide the time line, except on Evernote, where sharing is ignored.
        if (folder.isSharedFolder() && !mIsEvernoteService) {
            viewCache.mCreatedTime.setVisibility(View.GONE);
		} else {
			viewCache.mCreatedTime.setVisibility(View.VISIBLE);
        }
        viewCache.mSize.setVisibility(View.GONE);
    }

    /**
     * Fills a file, photo or note row in list mode. When searching, the time line is hidden and
     * the size slot shows the parent folder (the note's name on Evernote); otherwise it shows the
     * formatted size and the modified date.
     */
    private void setFileProperty(StorageObj object) {
        String filename = "";
        ViewHolder viewCache = getViewCache(mView);
        if (viewCache == null) {
            return;
        }
        if (mIsSearchedFiles == true) {
            filename = object.getTitle(mStorageServiceid);
            StorageFileType.getExtByFilename(filename);
            SpannableString colorTitle = getColorFileName(filename);

            if (viewCache.mTitle instanceof CustomEllipsizeTextview) {
                ((CustomEllipsizeTextview)viewCache.mTitle).setSearchKey(
                        mQueryStr.toLowerCase(Locale.getDefault()));
            }
            viewCache.mTitle.setText(colorTitle);
            viewCache.mCreatedTime.setVisibility(View.GONE);
            String parentPath = "";
            if (mIsEvernoteService) {
                parentPath = BrStorageServiceGeneric.getEvernoteNotename(object.getParentPath());
            } else if (4 == mStorageServiceid) {
                parentPath = GoogleDriveUtility.getParentFolderName(object.getParentPath());
            } else {
                parentPath = BrStorageServiceGeneric.getFileName(object.getParentPath());
            }
            if (File.separator.equals(parentPath)) {
                viewCache.mSize.setText("");
            } else {
                viewCache.mSize.setText(parentPath);
            }
            viewCache.mSize.setVisibility(View.VISIBLE);
        } else {
            filename = object.getTitle(mStorageServiceid);
            StorageFileType.getExtByFilename(filename);
            viewCache.mTitle.setText(filename);
            viewCache.mCreatedTime.setVisibility(View.VISIBLE);
            viewCache.mSize.setVisibility(View.VISIBLE);
            // formatFileSize gives a short human-readable size in units suited to the context's
            // locale.
            String fileSize = Formatter.formatFileSize(mContext, object.getFileSize());
            viewCache.mSize.setText(fileSize);
            String dateString = object.getModifiedTime();
            Date date = BrStorageServiceGeneric.stringtoDate(dateString);
            // Same two-step date parse as for folders; on failure the current time is shown and
            // the method returns.
            if (date == null) {
                try {
                    date = new Date(object.getModifiedTime());
                } catch (IllegalArgumentException e) {
                    setTimeTextVisibility(viewCache, object);
                    return;
                }
            }
            viewCache.mCreatedTime.setText(BrStorageServiceGeneric.toLocaleString(date));
        }
    }

    /**
     * Shows a fixed resource icon for folders: the placeholder image gets the icon and becomes
     * visible, and the thumbnail view is hidden.
     */
    private void setIcon(int i) {
        ViewHolder viewCache = getViewCache(mView);
        if (viewCache == null) {
            return;
        }
		viewCache.mNoImageView.setImageResource(i);
        viewCache.mImageView.setVisibility(View.INVISIBLE);
		// Both views are tagged with the resource id, the placeholder with a suffix so the two
		// tags differ.
		viewCache.mImageView.setTag(i);
		viewCache.mNoImageView.setTag( i + "mNoImageView");
		viewCache.mNoImageView.setVisibility(View.VISIBLE);
	}

    /**
     * Grid-mode title only; the grid holder has no size or time views to fill.
     */
    private void setObjectTitle(StorageObj object) {
        String filename = "";
        ViewHolder viewCache = getViewCache(mView);
        if (viewCache == null) {
            return;
        }
        filename = object.getTitle(mStorageServiceid);
        StorageFileType.getExtByFilename(filename);
        if (mIsSearchedFiles == true) {
            if (viewCache.mTitle instanceof CustomEllipsizeTextview) {
                ((CustomEllipsizeTextview)viewCache.mTitle).setSearchKey(
                    mQueryStr.toLowerCase(Locale.getDefault()));
            }
            viewCache.mTitle.setText(getColorFileName(filename));
        } else {
            viewCache.mTitle.setText(filename);
        }
    }

    /**
     * Shows a decoded local copy of the object as its thumbnail, or the given default icon when
     * there is no path, no file, or decoding yields null.
     */
    private void setImageThumbIcon(String localFilePath, int defaultIcon) {
        Bitmap photoBmp = null;

        ViewHolder viewCache = getViewCache(mView);
        if (viewCache == null) {
            return;
        }
        if (localFilePath != null) {
            File photoFile = new File(localFilePath);
            // The tags record which file these views were last set up for.
            viewCache.mImageView.setTag(photoFile.getName());
            viewCache.mNoImageView.setTag(photoFile.toURI());
            if (photoFile.exists()) {
                try {
                    photoBmp =  BitmapFactory.decodeFile(photoFile.toString());
                } catch (OutOfMemoryError e) {

                }
            }
        }
        if (photoBmp != null) {
            viewCache.mImageView.setImageBitmap(photoBmp);
            viewCache.mImageView.setVisibility(View.VISIBLE);
            viewCache.mNoImageView.setVisibility(View.INVISIBLE);
        } else {
            viewCache.mNoImageView.setImageResource(defaultIcon);
            viewCache.mImageView.setVisibility(View.INVISIBLE);
            viewCache.mNoImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same thumbnail-or-icon logic as setImageThumbIcon, used for files by setFileImageId; a
     * default of 0 is passed for types it does not list.
     */
    private void setFileThumbIcon(String localFilePath, int defaultIcon) {
        Bitmap photoBmp = null;

        ViewHolder viewCache = getViewCache(mView);
        if (viewCache == null) {
            return;
        }
        if (localFilePath != null) {
            File photoFile = new File(localFilePath);
            viewCache.mImageView.setTag(photoFile.getName());
            viewCache.mNoImageView.setTag(photoFile.toURI());
            if (photoFile.exists()) {
                try {
                    photoBmp =  BitmapFactory.decodeFile(photoFile.toString());
                } catch (OutOfMemoryError e) {

                }
            }
        }
        if (photoBmp != null) {
            viewCache.mImageView.setImageBitmap(photoBmp);
            viewCache.mImageView.setVisibility(View.VISIBLE);
            viewCache.mNoImageView.setVisibility(View.INVISIBLE);
        } else {
            viewCache.mNoImageView.setImageResource(defaultIcon);
            viewCache.mImageView.setVisibility(View.INVISIBLE);
            viewCache.mNoImageView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Row views held in the row's tag. Grid cells fill only the two images and the title, so mSize
	 * and mCreatedTime are null there and must not be touched in grid mode.
	 */
	private static final class ViewHolder {
		private ImageView mImageView;
		private ImageView mNoImageView;
		private TextView  mTitle;
		private TextView  mSize;
		private TextView  mCreatedTime;
	}

	/**
	 * Inflates the file list layout unless the view already holds a view with the file placeholder
	 * id, in which case its existing holder is reused. The view parameter is local, so the new
	 * view reaches getView only through mView.
	 */
	private void setFileListCache(View view, ViewGroup parent) {
		ViewHolder viewCache = new ViewHolder();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (view == null ||
			view.findViewById(R.id.storage_file_noimage) == null) {
            view = inflater.inflate(R.layout.v2_print_cloudservice_storage_file_list_item,
				parent, false);
			viewCache.mImageView = (ImageView)view.findViewById(
				R.id.storage_file_thumbnail);
			viewCache.mNoImageView = (ImageView)view.findViewById(
				R.id.storage_file_noimage);
			viewCache.mTitle = (CustomEllipsizeTextview)view.findViewById(
				R.id.storage_file_title);
			viewCache.mSize  = (TextView)view.findViewById(
				R.id.storage_file_size);
            viewCache.mCreatedTime = (TextView)view.findViewById(
                R.id.storage_file_time);
            view.setTag(viewCache);
            mView = view;
        }
    }

    private void setSharedFolderListCache(View view, ViewGroup parent) {
		ViewHolder viewCache = new ViewHolder();

		LayoutInflater inflater = LayoutInflater.from(mContext);

		// The marker id tells a shared folder row apart from the plain list layout, which lacks
		// it.
		if (view == null ||
			view.findViewById(R.id.storage_shared_folder_icon) == null) {
            view = inflater.inflate(
                R.layout.v2_print_cloudservice_storage_list_sharedfolder_item, parent, false);
                viewCache.mImageView = (ImageView)view.findViewById(
                    R.id.storage_shared_folder_icon);
                viewCache.mNoImageView = (ImageView)view.findViewById(
                    R.id.storage_shared_folder_noimage);
                viewCache.mTitle = (TextView)view.findViewById(
                    R.id.storage_shared_folder_title);
                viewCache.mCreatedTime = (TextView)view.findViewById(
                    R.id.storage_shared_folder_time);
                viewCache.mSize  = (TextView)view.findViewById(
                    R.id.storage_shared_folder_size);
                view.setTag(viewCache);
                mView = view;
        }
    }

    /**
     * Uses the same layout as file rows but checks for the size view as its marker; either marker
     * makes a file row reusable here.
     */
    private void setFolderListCache(View view, ViewGroup parent) {
		ViewHolder viewCache = new ViewHolder();

		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (view == null ||
			view.findViewById(R.id.storage_file_size) == null) {
            view = inflater.inflate(R.layout.v2_print_cloudservice_storage_file_list_item,
				parent, false);
			viewCache.mImageView = (ImageView)view.findViewById(
				R.id.storage_file_thumbnail);
			viewCache.mNoImageView = (ImageView)view.findViewById(
				R.id.storage_file_noimage);
			viewCache.mTitle = (CustomEllipsizeTextview)view.findViewById(
				R.id.storage_file_title);
            viewCache.mCreatedTime = (TextView)view.findViewById(
                R.id.storage_file_time);
			viewCache.mSize	 = (TextView)view.findViewById(
				R.id.storage_file_size);
            view.setTag(viewCache);
            mView = view;
        }
    }

    private void setStorageObjectGridCache(View view, ViewGroup parent) {
        ViewHolder viewCache = new ViewHolder();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // The title id marks a grid cell; a list row passed in as convertView lacks it and causes
        // a fresh inflate.
        if (view == null ||
                view.findViewById(R.id.storage_object_title) == null) {
                view = inflater.inflate(R.layout.v2_print_cloudservice_storage_file_grid_item,
                    parent, false);
                viewCache.mImageView = (ImageView)view.findViewById(
                        R.id.storage_itemImage);
                viewCache.mNoImageView = (ImageView)view.findViewById(
                    R.id.storage_item_noimages);
                viewCache.mTitle = (TextView)view.findViewById(
                    R.id.storage_object_title);
                view.setTag(viewCache);
                mView = view;
        }
    }


	/**
	 * Returns null only for a null view, which makes every fill helper do nothing.
	 */
	private ViewHolder getViewCache(View view) {
		if (view == null) {
			return null;
		}
		return (ViewHolder)view.getTag();
	}

	/**
	 * Fallback for an unparseable modified time: the current time is shown, hidden for shared
	 * folders.
	 */
	private void setTimeTextVisibility(ViewHolder viewCache, StorageObj mo) {
		String dateString = BrStorageServiceGeneric.toLocaleString(
			new Date(System.currentTimeMillis()));

        viewCache.mCreatedTime.setText(dateString);
        if (mo.isSharedFolder()) {
            viewCache.mCreatedTime.setVisibility(View.GONE);
        } else {
            viewCache.mCreatedTime.setVisibility(View.VISIBLE);
		}
	}

    public final void setQuerStr(String query) {
        // A null query is kept as the empty string, so the highlight and search-key code never
        // sees null.
        mQueryStr = "";
        if (query == null) {
            return;
        }
        mQueryStr = query;
    }


	/**
	 * Paints every case-insensitive match of the query in blue. For query "ab" and name "Abcab",
	 * matches start at 0 and 3, giving spans [0,2) and [3,5). Overlapping matches each get their
	 * own span.
	 */
	private SpannableString getColorFileName(String filename) {

		SpannableString s = new SpannableString(filename);

		String strConstant = mQueryStr.toLowerCase(Locale.getDefault());
		int constantLength = strConstant.length();

		for (int i = 0 ; i < filename.length(); i++) {
			// The query is lowercased above and regionMatches ignores case, so "AB" and "ab" find
			// the same matches.
			if (filename.regionMatches(true, i, strConstant, 0,
				 constantLength)) {
				s.setSpan(new ForegroundColorSpan(Color.BLUE),
						  i, (i + constantLength),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		return s;
	}
}
