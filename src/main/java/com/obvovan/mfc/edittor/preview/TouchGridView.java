/*
 * A GridView that turns a two-finger pinch into a change of column count. During the pinch, the
 * item under the pinch focus is scaled live. When the pinch ends, all items go back to normal
 * size, and the total scale factor picks one column fewer, one more, or no change. An optional
 * listener may veto the new count, and the grid then scrolls back to the pinched item. The view
 * registers itself as its own scroll listener so that scrolling and idle states reach the
 * adapter's setPaused. Each touch event also shows or hides a text label on every child.
 */
package com.obvovan.mfc.edittor.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.obvovan.mfc.edittor.R;

public class TouchGridView extends GridView implements ScaleGestureDetector.OnScaleGestureListener, AbsListView.OnScrollListener {
	public TouchGridView(Context context){
		super(context);
		initDetectors();
	}

	public TouchGridView(Context context,AttributeSet paramAttributeSet){
		super(context, paramAttributeSet);
		initDetectors();
	}

	/**
	 * Asked only when the pinch would change the count; the count is applied only if this returns
	 * true. With no listener set, every candidate count is applied.
	 */
	public interface OnColumnCountListener {
		/**
		 * OnColumnCountListener self 指定されたカラム数の変更を受け入れるかどうか
		 */
		public boolean acceptColumnCount(TouchGridView view , int size);
	}

	private OnColumnCountListener listener = null;
	
	public OnColumnCountListener getTouchGridViewListener(){
		return listener;
	}
	public void setTouchGridViewListener(OnColumnCountListener listener){
		this.listener = listener;
	}
	
	// item under the pinch focus
	private View focusedView;
	
	private ScaleGestureDetector scaleDetector;
	private float scaleFactor = 1.f;
	private boolean scaling = false;

	private void initDetectors(){
		// Gesture detection
		scaleDetector = new ScaleGestureDetector(getContext(), this);

		// Goes through super because this class's own setOnScrollListener override throws.
		super.setOnScrollListener(this);	//  setOnScrollListenerを設定させないためのルーチン
	}

    /**
     * Builds the view's bounds in window coordinates from its window position plus its layout
     * width and height.
     */
    private Rect getViewRect(View view){

		int[] windowPos = new int[2];

		view.getLocationInWindow(windowPos);

		Rect rect = new Rect();

		rect.left = windowPos[0];
		rect.top = windowPos[1];
		rect.right = rect.left + view.getWidth();
		rect.bottom = rect.top + view.getHeight();

		return rect;
	}

	/**
	 * Expects window coordinates. Tests a 1x1 rect at the point against each child tagged with an
	 * ItemHolder and returns the first hit, or null when the point falls between items or outside
	 * the grid.
	 */
	private View findItemAt(int x,int y){

		Rect viewRect = new Rect( x,y,x + 1 , y + 1 );

		int c = getChildCount();

		for( int i = 0 ; i < c ; i ++ ){

			View current = getChildAt( i );

			if( current != null ){

				Object tag = current.getTag();

				if( tag != null && tag instanceof TouchGridAdapter.ItemHolder ){

					if( getViewRect(current).intersect(viewRect) ){
						return current;
					}
				}
			}
		}

		return null;
	}


	/**
	 * Gives the adapter position stored in the ItemHolder tag, or INVALID_POSITION for null or
	 * untagged views.
	 */
	private int getItemPosition(final View view){

		if( view == null ){
			return GridView.INVALID_POSITION;
		}

		Object tag = view.getTag();

		if( tag != null && tag instanceof TouchGridAdapter.ItemHolder ){
			return ((TouchGridAdapter.ItemHolder)tag).getPosition();
		}

		return GridView.INVALID_POSITION;
	}

	/**
	 * Holds an adapter position, not an id; onScaleEnd scrolls back to it after the column change.
	 */
	private int startItemId = GridView.INVALID_POSITION;

	public int getStartItemId(){
		return startItemId;
	}

	public void setStartItemId( int value ){
		startItemId = value;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		// Multiplies the per-event factor into a running total since onScaleBegin, e.g. 1.2 then
		// 1.3 gives 1.56.
		scaleFactor *= detector.getScaleFactor();

		scaleView(focusedView,scaleFactor, scaleFactor);

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {

		scaleFactor = 1.0f;

		scaling = true;

		TouchGridAdapter adapter = getTouchGridAdapter();

		if( adapter != null ){
			adapter.retainBitmaps( this , true );
		}

		// The detector's focus is relative to this view, so adding the grid's window position
		// makes it comparable with getViewRect, e.g. grid at (0,200) with focus (150,300) probes
		// (150,500).
		int[] selfPos = new int[2];
		getLocationInWindow(selfPos);
		focusedView = findItemAt( selfPos[0] + (int)detector.getFocusX() , selfPos[1] + (int)detector.getFocusY() );
		// Becomes INVALID_POSITION when no item lies under the focus.
		startItemId = getItemPosition( focusedView );

		return true;
	}

    private int getNumColumnsWrap(){
        return getNumColumns();
    }
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

		// Resets every visible child, not only the focused one, before the layout changes.
		scaleAllItems(1.0f,1.0f);

		scaling = false;
		int current = getNumColumnsWrap();
		int acceptCol = current;
		// Example with 3 columns: a total of 1.56 asks for 2, 1.0 keeps 3, and 0.6 asks for 4. The
		// candidate is not clamped here, so the listener is the place to reject out-of-range
		// counts.
		if( scaleFactor > 1.5f ){
			acceptCol--;
		}
		else if( scaleFactor > .7f ){
			// keep;
		}
		else {
			acceptCol++;
		}
		
		if(acceptCol != current) {
			if( listener == null || listener.acceptColumnCount(this, acceptCol)) {
				int startItemId = getStartItemId();
				setNumColumns( acceptCol );
				// Runs after setNumColumns so the item pinched at the start stays in view under
				// the new layout.
				setSelection( startItemId );
			}
		}
		
		TouchGridAdapter adapter = getTouchGridAdapter();

		if( adapter != null ){
			// Pairs with the retainBitmaps(this, true) call in onScaleBegin.
			adapter.retainBitmaps( this , false );
		}

		focusedView = null;

	}

	/**
	 * Masked action of the previous event, so a move can be told apart from the move that directly
	 * follows a down.
	 */
	private int lastAction = 0;
	
	private void updateItemTextVisibility(MotionEvent ev){
		int childCount = getChildCount();
		
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		
		// One animation instance is loaded per event and shared by every child hidden in that
		// pass.
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.number_inout_anim);
		
		for( int i = 0 ; i < childCount ; i ++ ){
			
			View view = getChildAt( i );
			// Every child must contain touchgrid_item_text; the result is dereferenced without a
			// null check.
			TextView textView = (TextView)(view.findViewById(R.id.touchgrid_item_text));
			
			switch( action ){
			case MotionEvent.ACTION_MOVE:
				// A move right after a down leaves the labels alone; only later moves show them.
				if( lastAction != MotionEvent.ACTION_DOWN ){
					textView.setVisibility(View.VISIBLE);
				}
				break;
				
			default:
				// Only labels that are visible get the animation, so repeated non-move events do
				// not restart it.
				if( textView.getVisibility() == View.VISIBLE ){
					textView.startAnimation(anim);
					textView.setVisibility(View.GONE);
				}
				break;
			}
		}
		
		lastAction = action;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		
		updateItemTextVisibility( ev );
		
		// Only multi-pointer events reach the scale detector; when it consumes one, the grid's own
		// scrolling is skipped for that event.
		if( ev.getPointerCount() > 1){

			if( scaleDetector.onTouchEvent(ev)){
				// consume
				return true;
			}
		}

		return super.onTouchEvent(ev);
	}

	@SuppressLint("DrawAllocation") @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// notify scroll or not.
		TouchGridAdapter adapter = getTouchGridAdapter();

		if( adapter != null ){
			// The adapter is paused while the grid is dragged or flinging, and unpaused once it is
			// idle.
			adapter.setPaused(scrollState != OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override @Deprecated
	public void setOnScrollListener(OnScrollListener l) {
		throw new IllegalArgumentException( "already internal use, sorry" );
	}

	private void scaleAllItems(float factorX,float factorY){
		int count = getChildCount();

		for( int i = 0 ; i < count ; i ++ ){

			View view = getChildAt(i);

			if( view != null ){
				scaleView( view , factorX , factorY );
			}
		}
	}

	/**
	 * Leaves unchanged any view without an ItemHolder tag or whose holder has a null thumbnail.
	 */
	private void scaleView(View view , float x , float y ){

		if( view == null ){
			return;
		}

		Object tag = view.getTag();

		if( tag == null || !( tag instanceof TouchGridAdapter.ItemHolder) ){
			return;
		}

		TouchGridAdapter.ItemHolder holder = (TouchGridAdapter.ItemHolder)tag;

		if( holder.thumbnail == null ){
			return;
		}

		view.setScaleX(x);
		view.setScaleY(y);

		view.invalidate();
	}

	/**
	 * Returns null when there is no adapter or it is another type, and callers then skip adapter
	 * work.
	 */
	private TouchGridAdapter getTouchGridAdapter(){
		ListAdapter adapter = super.getAdapter();

		if( adapter != null ){
			if( adapter instanceof TouchGridAdapter ){
				return (TouchGridAdapter)adapter;
			}
		}

		return null;
	}

	/**
	 * release resources of the children and the adapter.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Children that implement DestroyableView are notified first, then the adapter.
		int childCount = getChildCount();

		for( int i = 0 ; i < childCount ; i ++ ){

			View child = getChildAt(i);

			if (child != null && child instanceof DestroyableView) {
				((DestroyableView) child).onDestroyView();
			}
		}

		ListAdapter adapter = getAdapter();
		if( adapter != null && adapter instanceof DestroyableView){
			((DestroyableView)adapter).onDestroyView();
		}
	}

	public void setAdapter(TouchGridAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be non-null because it is dereferenced here; it starts unpaused.
		adapter.setPaused(false);
	}
}
