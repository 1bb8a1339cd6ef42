/*
 * Shows ImageInfo thumbnails in the activity's grid, each with a check mark, and tracks the
 * checked positions. The constructor looks up the grid once in the activity's current view, so the
 * adapter has to be created after that layout is set. getView loads each thumbnail through the
 * shared ImageLoader and draws the mark from checkedPositions, while toggleChecked flips one
 * position and repaints the mark of its visible cell directly.
 */
package app.filer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.filer.ImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import validation.Checks;

public class ImageGridAdapter extends BaseAdapter {

	private final Context context;
	private final Activity activity;
	private final LayoutInflater inflater;
	private final ArrayList<Map<String,Object>> entries = new ArrayList<Map<String,Object>>();
	@Getter
	private List<ImageInfo> images = new ArrayList<ImageInfo>();
	private ArrayList<String> paths = new ArrayList<String>();
	private GridView gridView;
	/**
	 * Checked positions are adapter indices; they are not cleared when setImages replaces the
	 * list.
	 */
	@Getter
	private List<Integer> checkedPositions = new ArrayList<Integer>();

	private ImageLoader imageLoader;

	public ImageGridAdapter(Activity activity) {
		imageLoader = ImageLoader.getInstance();
		checkedPositions.clear();
		paths.clear();
		this.activity = activity;
		this.context = this.activity;
		//get the GridView object from current activity
		gridView = Checks.checkNotNull((GridView)activity.findViewById(R.id.filerGrid), "gridview is null");
		Checks.requireNonNull(gridView).setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.inflater = (LayoutInflater) this.activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void toggleChecked(int position) {
		if (checkedPositions.contains(position)) {
			// The Integer cast calls remove(Object) and drops that value; a plain int would call
			// remove(int) and drop the element at that index.
			checkedPositions.remove((Integer) position);
		} else {
			checkedPositions.add((Integer) position);
		}
		int first = Checks.requireNonNull(gridView).getFirstVisiblePosition();
		// Grid children hold only visible cells: with first visible position 10, position 12 is
		// child 2, so the position must be on screen.
		ImageView checkBox = (ImageView)Checks.requireNonNull(gridView).getChildAt(position-first).findViewById(R.id.chkbox);
		if (checkedPositions.contains(position)) {
			checkBox.setImageResource(R.drawable.filer_icon_marked);
		} else {
			checkBox.setImageResource(R.drawable.filer_icon_not_marked);
		}
	}

	public void setImages(List<ImageInfo> images) {
		synchronized (this) {
			// The list is kept by reference and the grid is not notified here.
			this.images = images;
		}
	}
	@Override
	public int getCount() {
		return this.images.size();
	}

	@Override
	public Object getItem(int position) {
		return this.images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final GridHolder holder;

		// Any non-null convertView is reused, since this adapter only inflates photo_grid_item
		// rows tagged with a GridHolder.
		if (view == null) {
			view = Checks.requireNonNull(this.inflater).inflate(R.layout.photo_grid_item, parent, false);
			//Initialize the view holder
			holder = new GridHolder();
			view.setTag(holder);
		} else {
			holder = (GridHolder) view.getTag();
		}
		try{
			holder.thumbnail = Checks.checkNotNull((ImageView)view.findViewById(R.id.thumbnail), "can not get thumbnail imageview");
			holder.checkBox = Checks.checkNotNull((ImageView)view.findViewById(R.id.chkbox), "can not get check imageview");
			// Views are found before the item is read, so the fallback below can still set them
			// when the position is past the list.
			ImageInfo curItem = this.images.get(position);
			// The activity's decoder reads the image id from the URI string it is given.
			imageLoader.displayImage(String.valueOf(curItem.getId()), holder.thumbnail);

			if (checkedPositions.contains(position)) {
				holder.checkBox.setImageResource(R.drawable.filer_icon_marked);
			} else {
				holder.checkBox.setImageResource(R.drawable.filer_icon_not_marked);
			}
		}catch (IndexOutOfBoundsException e){
			e.printStackTrace();
			holder.thumbnail.setImageResource(R.drawable.filer_icon_bmp);
			holder.checkBox.setImageResource(R.drawable.filer_icon_not_marked);
		}

		return view;
	}

	public static class GridHolder {
		ImageView thumbnail;
		ImageView checkBox;
	}
}
