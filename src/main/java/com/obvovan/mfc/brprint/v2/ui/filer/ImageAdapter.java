/*
 * Supplies a GridView with photo thumbnails drawn from a list of ImageInfo and tracks which grid
 * positions the user has checked. The constructor looks up the photo grid in the given activity,
 * so that activity must already hold the view. getView loads each thumbnail through the shared
 * ImageLoader, keyed by image id, and picks the check icon from the selected-position list.
 * onClickGridView toggles a position in that list and repaints only the check icon of the visible
 * cell.
 */
package com.obvovan.mfc.brprint.v2.ui.filer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
    private static final String TAG = "print.ImageAdapter";
    private final Activity mActivity;
    private final Context mContext;
    private final ArrayList<Map<String,Object>>  mItemsList = new ArrayList<Map<String,Object>>();
    private List<ImageInfo> mImageInfoList = new ArrayList<ImageInfo>();
    private ArrayList<String> mSelectedUriList = new ArrayList<String>();
    /**
     * Holds adapter positions, not image ids, so a checked mark stays on a position even if the
     * image list is swapped for another one.
     */
    private List<Integer> mSelectedFlagList = new ArrayList<Integer>();
    private GridView mGridView;
    private final LayoutInflater mLayoutInflater;
    private ImageLoader imageLoader=ImageLoader.getInstance(); 
    
    public static class ViewHolder {
        ImageView thumb_imageView;
        ImageView check_imageView;
    }
    
    public ArrayList<Map<String, Object>> getItemsList() {
        return mItemsList;
    }
    
    public List<ImageInfo> getImageInfoList(){
    	return mImageInfoList;
    }
    
    public ArrayList<String> getSelectedUriList() {
        return mSelectedUriList;
    }
    
    public List<Integer> getSelectedFlagList(){
        return mSelectedFlagList;
    }
    
    /**
     * Swaps in the caller's list by reference, so later changes the caller makes to it show
     * through getCount and getView; the grid is not notified here.
     */
    public void setImageInfoList(List<ImageInfo> list){
    	synchronized (this) {
    		mImageInfoList=list;
    	}		
    }
    
    
    public ImageAdapter(Activity activity) {
    	mSelectedFlagList.clear();
    	mSelectedUriList.clear();

    	mActivity = activity;
    	mContext = mActivity;
    	mGridView =  Preconditions.checkNotNull((GridView) activity.findViewById(R.id.photo_gridview), "gridview is null");
    	
    	// A ColorDrawable of color 0 is fully transparent, so pressing a cell shows no selector
    	// highlight.
    	ColorDrawable color = new ColorDrawable(0);
    	Preconditions.checkNotNull(mGridView).setSelector(color);
    	mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {
		return mImageInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageInfoList.get(position);
	}

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

        if (convertView == null) {
            convertView = Preconditions.checkNotNull(mLayoutInflater).inflate(R.layout.v2_print_photo_thumbitem, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If the list is replaced by a shorter one while the grid still asks for old positions,
        // get throws; the catch then shows the loading image and an unchecked box instead of
        // crashing.
        try{
	        holder.thumb_imageView =  Preconditions.checkNotNull((ImageView) convertView.findViewById(R.id.photo_thumb_image), "can not get thumbnail imageview");
	        holder.check_imageView =  Preconditions.checkNotNull((ImageView) convertView.findViewById(R.id.photo_check_image), "can not get check imageview");
	        ImageInfo imageInfo =mImageInfoList.get(position);
	        // The id is passed to the loader as its URI string, e.g. id 42 is requested as "42".
	        imageLoader.displayImage(String.valueOf(imageInfo.getId()), holder.thumb_imageView);
		        if(mSelectedFlagList.contains(position)){
		            holder.check_imageView.setImageResource(R.drawable.document_ic_check);
		        }else{
		            holder.check_imageView.setImageResource(R.drawable.document_ic_uncheck);
		        }
		    }catch(IndexOutOfBoundsException e){
		        e.printStackTrace();
		        Log.d(TAG, "getView index out of bounds exception");
		        holder.thumb_imageView.setImageResource(R.drawable.print_photo_nowloading);
		        holder.check_imageView.setImageResource(R.drawable.document_ic_uncheck);
		    }
	return convertView;
	}
	
	
	
	public void onClickGridView(int position) {
        if(mSelectedFlagList.contains(position)){
            // Removing by Integer object deletes the entry equal to position; remove(int) would
            // instead drop whatever sits at that index of the list.
            mSelectedFlagList.remove(Integer.valueOf(position));
        }else{
            mSelectedFlagList.add(Integer.valueOf(position));
        }
        
        int firstPosition = Preconditions.checkNotNull(mGridView).getFirstVisiblePosition();
        // Grid children hold only visible cells, so the position is shifted by the first visible
        // one: with first visible 12, position 15 is child 3.
        View view = Preconditions.checkNotNull(mGridView).getChildAt(position - firstPosition);
        ImageView imageView = (ImageView) view.findViewById(R.id.photo_check_image);  
        // Only the check icon is repainted here instead of notifying the adapter, so the thumbnail
        // is not reloaded.
        if(mSelectedFlagList.contains(position)){
            imageView.setImageResource(R.drawable.document_ic_check);
        }else{
            imageView.setImageResource(R.drawable.document_ic_uncheck);
        }
    }
	
	

}
