/*
 * A ViewPager whose touch listener sends events to a tap detector and, when zoom is on, to a pinch
 * detector that scales the current page. A single tap is reported to the click listener. At the
 * end of a pinch, the total scale maps to a ScaleMode; the page keeps its scale only if the
 * listener accepts that mode, and otherwise snaps back to 1. Between pinch begin and end,
 * gestureMode is Multi: the tap detector is skipped, and the listener consumes events so the pager
 * does not page. Pages use a negative margin so neighbours overlap. IllegalArgumentExceptions from
 * the pager's touch handling are logged and swallowed.
 */
package com.obvovan.mfc.edittor.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import com.obvovan.mfc.edittor.R;
import com.obvovan.mfc.brprint.generic.AppLog;

public class TouchPagerView extends ViewPager implements ScaleGestureDetector.OnScaleGestureListener ,DestroyableView {
	private static final String TAG = TouchPagerView.class.getSimpleName();

	/**
	 * Returning false, or setting no listener, resets the page to scale 1 after the pinch.
	 */
	public interface OnScaleModeListener {

		public boolean acceptScaleMode(TouchPagerView view , ScaleMode newMode);

	}

	public TouchPagerView(Context context){
		super(context);
		initViews();
	}
	
	public TouchPagerView(Context context, AttributeSet paramAttributeSet){
		super(context , paramAttributeSet );
		initViews();

		// Only XML-inflated views read touchZoom, which defaults to false; views created in code
		// keep the field default of true.
		TypedArray a = super.getContext().obtainStyledAttributes( paramAttributeSet,
				R.styleable.TouchPagerView, 0, 0 );

		try {
			final boolean enableZoom = a.getBoolean( R.styleable.TouchPagerView_touchZoom, false );
			setEnableZoom( enableZoom );
		}
		finally {
			a.recycle();
		}

	}

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Not reset when a pinch begins, so an accepted scale carries into the next pinch, e.g. an
	 * accepted 1.5 followed by a further 1.2 gives 1.8.
	 */
	private float scaleFactor = 1.f;

	/**
	 * Kept separately because taps are detected by gestureDetector and forwarded here.
	 */
	private OnClickListener clickListener;

	private OnScaleModeListener listener = null;

	public void setTouchPagerViewListener(OnScaleModeListener listener){
		this.listener = listener;
	}

	private boolean zoomEnableted = true;

	public void setEnableZoom( boolean b ){
		zoomEnableted = b;
	}

	private boolean isEnableZoom(){
		return zoomEnableted;
	}

	private enum GestureDetectMode {
		None ,
		Multi ,
	}
	private GestureDetectMode gestureMode = GestureDetectMode.None;

	private void initViews(){
		int pageMargin = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
						.getDisplayMetrics());
		// A negative margin pulls pages 80 dp closer, so adjacent pages overlap by that much.
		setPageMargin(-pageMargin);

		// Gesture detection
		scaleDetector = new ScaleGestureDetector(getContext(), this);
		gestureDetector = new GestureDetector(getContext(), tapListener );
		// The touch listener runs before onTouchEvent; returning true from it stops the pager from
		// handling the event.
		setOnTouchListener(touchListener);
	}


	private int lastAction = 0;

	private void updateChildVisibility(MotionEvent ev){
		int childCount = getChildCount();

		int action = ev.getAction() & MotionEvent.ACTION_MASK;

		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.number_inout_anim);

		for( int i = 0 ; i < childCount ; i ++ ){

			View view = getChildAt( i );

			// Every child must contain R.id.text; it is dereferenced without a null check.
			TextView textView = (TextView)(view.findViewById(R.id.text));

			switch( action ){
				case MotionEvent.ACTION_MOVE:
					// With a single child, a move never shows the label.
					if( lastAction != MotionEvent.ACTION_DOWN && childCount > 1){
						textView.setVisibility(View.VISIBLE);
					}
					break;

				default:
					if( textView.getVisibility() == View.VISIBLE ){
						textView.startAnimation(anim);
						textView.setVisibility(View.GONE);
					}
					break;
			}
		}

		lastAction = action;
	}

	@SuppressLint("ClickableViewAccessibility")
	private final OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			updateChildVisibility( event );

			// While a pinch is in progress, the tap detector gets no events, so lifting fingers is
			// not read as a tap.
			if( GestureDetectMode.Multi.equals( gestureMode )){
				;
			}
			else if(gestureDetector != null) {
				gestureDetector.onTouchEvent(event);
			}


			// The scale detector sees every event when zoom is on; the result returned below is
			// true only while gestureMode is Multi.
			if( isEnableZoom()){
				scaleDetector.onTouchEvent(event);
			}
			// else consume next layer. it meaning, no event.

			return GestureDetectMode.Multi.equals( gestureMode );
		}
	};

	private final GestureDetector.SimpleOnGestureListener tapListener
			= new GestureDetector.SimpleOnGestureListener(){

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if( clickListener != null ){
				clickListener.onClick( TouchPagerView.this );
			}

			return super.onSingleTapConfirmed(e);
		}
	};

	/**
	 * Matches the page number against getCurrentItem's index and returns null when that page is
	 * not laid out or is not a TouchPreviewItemView.
	 */
	private View findPageView(int pageIndex){
		int count = getChildCount();

		for( int i = 0 ; i < count ; i ++ ){

			View child = getChildAt( i );

			if( child != null && (child instanceof TouchPreviewItemView)) {
				TouchPreviewItemView pageView = (TouchPreviewItemView)child;

				if(pageView.getPageno() == pageIndex) {
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * Example: 1.5 gives Larged, 1.0 gives UNKNOWN, and 0.6 gives Smalled; these limits differ
	 * from the grid's 1.5 and 0.7.
	 */
	private ScaleMode scaleModeOf(float scaleFactor){

		if( scaleFactor > 1.4f ){
			// 大きい方向
			return ScaleMode.Larged;
		}
		else if(scaleFactor > 0.7f ){
			// not change
			return ScaleMode.UNKNOWN;
		}

		// 小さくする方向
		return ScaleMode.Smalled;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		scaleFactor *= detector.getScaleFactor();

		// Don't let the object get too small.
		scaleFactor = scaleFactor > 0.5f ? scaleFactor : 0.5f;

		AppLog.debug(TAG , "onScale( dfactor= "  + scaleFactor);
		scaleCurrentPage( scaleFactor , scaleFactor );

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		gestureMode = GestureDetectMode.Multi;

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

		final ScaleMode newMode = scaleModeOf(scaleFactor);

		// The total factor is reset only on rejection; an accepted scale stays on the page and in
		// scaleFactor.
		if( listener == null || !listener.acceptScaleMode(this , newMode) ){
			scaleFactor = 1.f;
			// restore normal scale.
			scaleCurrentPage(1.f ,1.f);
		}

		// Cleared after the listener call, so taps resume with the next event.
		gestureMode = GestureDetectMode.None;
	}

	private void scaleCurrentPage(float x, float y){

		View view = findPageView( getCurrentItem() );

		if( view == null ){
			return;
		}

		view.setScaleX(x);
		view.setScaleY(y);

		view.invalidate();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Also passed to super so the standard click listener stays registered.
		clickListener = l;
	}


	/**
	 * notify release resource, it must be call by parent.
	 */
	@Override
	public void onDestroyView() {
		// Must be called by the parent. Notifies DestroyableView children first, then the adapter.
		int childCount = getChildCount();

		for( int i = 0 ; i < childCount ; i ++ ){

			View child = getChildAt(i);

			if (child != null && child instanceof DestroyableView) {
				((DestroyableView) child).onDestroyView();
			}
		}

		PagerAdapter adapter = getAdapter();
		if( adapter != null && adapter instanceof DestroyableView){
			((DestroyableView)adapter).onDestroyView();
		}
	}

	/**
	 * WORKAROUND for ViewPager IllegalArgumentException at onTouch().
	 */

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		try {
			// On IllegalArgumentException, the error is logged and false is returned.
			return super.onInterceptTouchEvent(ev);
		}
		catch( IllegalArgumentException ex ){
			AppLog.error(TAG, "impossible onInterceptTouchEvent() error skip. " , ex);
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		}
		catch( IllegalArgumentException ex ){
			AppLog.error(TAG, "impossible onTouchEvent() error skip. " , ex);
			return false;
		}
	}
}
