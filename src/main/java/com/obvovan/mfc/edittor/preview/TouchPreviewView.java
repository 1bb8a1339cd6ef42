/*
 * Shows one of three interchangeable children over a shared TouchPreviewParams item list: a
 * thumbnail grid, a page-by-page pager, or a single full image. The ViewMode constants build each
 * child and map pinch directions to the next mode. setViewMode carries the current position
 * across, fades the old child out and adds the new one. While a fade runs, the animating flag
 * blocks further switches until RemoveViewTask clears it. Check changes passed to onItemChecked go
 * to an optional listener, and invalidate refreshes the active child and notifies registered
 * observers.
 */
package com.obvovan.mfc.edittor.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PrintItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import com.obvovan.mfc.brprint.generic.AppLog;
import lombok.Getter;
import lombok.Setter;
import com.obvovan.mfc.edittor.R;

public class TouchPreviewView extends FrameLayout
        implements TouchGridView.OnColumnCountListener, TouchPagerView.OnScaleModeListener, CheckedChangeListener {

    private static final String LOG_TAG = "" + TouchPreviewView.class.getSimpleName();

    /**
     * Copied once when the class initializes, so later changes to AnimationConfig.durationMs do
     * not reach it.
     */
    private static final long ANIMATION_DURATION = AnimationConfig.durationMs;

    /**
     * 表示モードの変更通知を行う
     */
    public interface ViewModeChangeListener {
        void onViewModeChanged(ViewMode viewMode);
    }

    /**
     * Each mode builds its own child and maps a pinch direction to the next mode: pinching out
     * goes grid to pager to image, and pinching in goes back. hasNext reports true exactly where
     * toViewMode leads to a different mode.
     */
    public enum ViewMode {

        GridView {
            // Builds the grid with the preview's margins and spacing and an adapter over the
            // shared params. The column count is reset to 3 in portrait and 5 in landscape, so the
            // XML value survives only for other orientations. The count is stored back into the
            // preview, where acceptColumnCount compares against it.
            @Override
            View createView(final TouchPreviewView preview, int startItemId) {
                TouchGridView gridView;
                try {
                    // The preview's XML attributes are tried first; if that constructor throws, a
                    // grid without attributes is used.
                    gridView = new TouchGridView(preview.context, preview.attrs);
                } catch (final Exception ex) {
                    gridView = new TouchGridView(preview.context);
                }
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.leftMargin = preview.marginLeft;
                lp.topMargin = preview.marginTop;
                lp.rightMargin = preview.marginRight;
                lp.bottomMargin = preview.marginBottom;
                gridView.setLayoutParams(lp);

                final TouchGridAdapter adapter = new TouchGridAdapter(preview.context, preview.getParams());
                adapter.setListener(preview);

                gridView.setHorizontalSpacing(preview.horizontalSpacing); // 列間隔
                gridView.setVerticalSpacing(preview.verticalSpacing); // 行間隔
                // Pinches on the grid call back into acceptColumnCount, which decides whether to
                // open the pager.
                gridView.setTouchGridViewListener(preview);
                if (preview.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) { // 縦
                    preview.numColumns = 3; // 列数
                } else if (preview.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) { // 横
                    preview.numColumns = 5; // 列数
                }
                gridView.setNumColumns(preview.numColumns); // 列数
                gridView.setAdapter(adapter);
                // A negative position leaves the grid at its default scroll.
                if (0 <= startItemId) {
                    gridView.setSelection(startItemId);
                }
                final TouchGridView grid = gridView;
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
                        // Records the tapped position before the switch, because setViewMode
                        // reads it back through getCurrentPos.
                        grid.setStartItemId(position);
                        preview.setViewMode(ViewMode.PagerView);
                    }
                });

                return gridView;
            }
            @Override
            Class<? extends View> getViewClass() {
                return TouchGridView.class;
            }
            @Override
            public boolean hasNext(ScaleMode scaleMode) {
                switch (scaleMode) {
                case Larged:
                    return true;
                case Smalled:
                default:
                    return false;
                }
            }
            // Nothing to do here: TouchPreviewView.invalidate refreshes the grid through its
            // adapter and calls this hook only when the image view is showing.
            @Override
            void invalidate(TouchPreviewView tpv) {
                return;
            }
            // Hands the new params to the existing grid adapter instead of rebuilding the grid.
            @Override
            void setTouchPreviewParams(View gridView, TouchPreviewParams itemSource) {
                TouchGridAdapter adapter = (TouchGridAdapter) ((TouchGridView) gridView).getAdapter();
                adapter.setItemSource(itemSource);
            }
            @Override
            public ViewMode toViewMode(ScaleMode scaleMode) {
                switch (scaleMode) {
                case Larged:
                    return ViewMode.PagerView;
                case Smalled:
                default:
                    return this;
                }
            }
        },

        PagerView {
            // Builds a pager whose adapter shares the preview's params. Page check changes and
            // pinches are routed back to the preview, and a tap opens the image view.
            @Override
            View createView(final TouchPreviewView preview, int startItemId) {
                final TouchPagerView pager = new TouchPagerView(preview.context);
                pager.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                List<? extends PrintItem> items = preview.getParams().getItemInfoList();
                PreviewPagerAdapter adapter;
                // The bounds checks keep a negative or past-the-end position from indexing the
                // list. A CD-label start item gets layout params sized to the preview in pixels,
                // which the adapter turns into 5% side margins, e.g. 54px for a 1080px-wide
                // preview. Other items get the default 50dp margins. The choice is made once from
                // the start item and applies to every page of this pager.
                if (items.size() > 0 && startItemId >= 0 && startItemId < items.size()  && items.get(startItemId) != null && items.get(startItemId).isCdLabelImage()) {
                    adapter = new PreviewPagerAdapter(preview.context, new FrameLayout.LayoutParams(preview.getWidth(), preview.getHeight()), preview.getParams());
                } else {
                    adapter = new PreviewPagerAdapter(preview.context, preview.getParams());
                }
                adapter.setPreviewOnCheckedChangeListener(preview);
                pager.setTouchPagerViewListener(preview);
                pager.setAdapter(adapter);
                if (0 <= startItemId) {
                    pager.setCurrentItem(startItemId);
                }
                pager.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof TouchPagerView) {
                            preview.onPagerClick((TouchPagerView) view);
                        }
                    }
                });
                return pager;
            }
            @Override
            Class<? extends View> getViewClass() {
                return TouchPagerView.class;
            }
            @Override
            public boolean hasNext(ScaleMode scaleMode) {
                switch (scaleMode) {
                case Larged:
                case Smalled:
                    return true;
                default:
                    return false;
                }
            }
            @Override
            void invalidate(TouchPreviewView tpv) {
                return;
            }
            // Swaps the params into the live adapter; pages keep their old content until
            // invalidate calls notifyDataSetChanged.
            @Override
            void setTouchPreviewParams(View pagerView, TouchPreviewParams itemSource) {
                PreviewPagerAdapter adapter = (PreviewPagerAdapter) ((TouchPagerView) pagerView).getAdapter();
                adapter.setParams(itemSource);
            }
            @Override
            public ViewMode toViewMode(ScaleMode scaleMode) {
                switch (scaleMode) {
                case Larged:
                    return ViewMode.ImageView;
                case Smalled:
                    return ViewMode.GridView;
                default:
                    return this;
                }
            }
        },
        ImageView {
            @Override
            View createView(final TouchPreviewView preview, int startItemId) {
                // Both requested dimensions use the preview's longer side, so the bitmap fits
                // either orientation; e.g. a 720x1280 preview asks for 1280x1280. A position past
                // the end passes a null item to the loader, and an IOException shows
                // BitmapUtils.EMPTY_BITMAP instead.
                int max = Math.max(preview.getWidth(), preview.getHeight());
                TouchImageView imageView = new TouchImageView(preview.context);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                List<? extends PrintItem> items = preview.getParams().getItemInfoList();
                PrintItem item = (startItemId < items.size()) ? items.get(startItemId) : null;
                Bitmap bitmap;
                try {
                    bitmap = preview.getParams().getPreviewBitmapLoadAdapter().loadBitmap(
                            preview.getContext(), item, max, max, new BitmapFactory.Options());
                } catch (IOException e) {
                    bitmap = BitmapUtils.EMPTY_BITMAP;
                }
                imageView.setImageBitmap(bitmap);
                // The position lives in the tag, where getCurrentPos and this mode's invalidate
                // read it back.
                imageView.setTag(Integer.valueOf(startItemId));

                // Tapping the image goes back to the pager.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preview.onImageClick(view);
                    }
                });

                return imageView;
            }
            @Override
            Class<? extends View> getViewClass() {
                return TouchImageView.class;
            }
            @Override
            public boolean hasNext(ScaleMode scaleMode) {
                switch (scaleMode) {
                case Smalled:
                    return true;
                case Larged:
                default:
                    return false;
                }
            }
            // Reloads the bitmap for the tagged position at the preview's current size, so a
            // resize or a list change gets a matching image. If loading throws IOException, the
            // previous bitmap stays.
            @Override
            void invalidate(TouchPreviewView tpv) {

                if (tpv.currentView instanceof TouchImageView) {
                    TouchImageView imageView = (TouchImageView) tpv.currentView;
                    Integer startItemId = (Integer) imageView.getTag();

                    if (startItemId != null) {

                        int max = Math.max(tpv.getWidth(), tpv.getHeight());
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        List<? extends PrintItem> items = tpv.getParams().getItemInfoList();
                        PrintItem item = (startItemId < items.size()) ? items.get(startItemId) : null;
                        Bitmap bitmap;
                        try {
                            bitmap = tpv.getParams().getPreviewBitmapLoadAdapter().loadBitmap(
                                    tpv.getContext(), item, max, max, new BitmapFactory.Options());
                        } catch (IOException e) {
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
            // Nothing to hand over: the image view has no adapter, and its invalidate reads params
            // from the preview each time.
            @Override
            void setTouchPreviewParams(View imageView, TouchPreviewParams itemSource) {
                return;
            }
            @Override
            public ViewMode toViewMode(ScaleMode scaleMode) {
                switch (scaleMode) {
                case Smalled:
                    return ViewMode.PagerView;
                case Larged:
                default:
                    return this;
                }
            }
        },
        ;

        abstract View createView(final TouchPreviewView preview, int startItemId);
        abstract Class<? extends View> getViewClass();
        public abstract boolean hasNext(ScaleMode scaleMode);
        abstract void invalidate(TouchPreviewView tpv);
        abstract void setTouchPreviewParams(View view, TouchPreviewParams itemSource);
        public abstract ViewMode toViewMode(ScaleMode scaleMode);
    }

    private final Context context;

    /**
     * Kept so a new grid can be created with the same XML attributes.
     */
    private final AttributeSet attrs;

    /**
     * The one child showing now; null before the first setViewMode and briefly during a grid
     * rebuild on rotation. getCurrentPos reads the position from it.
     */
    private View currentView;

    /**
     * Starts with an empty list so lookups work before items are set. setParams replaces the
     * object, while setItemInfoList and setCheckboxVisiblity change it in place.
     */
    @Getter
    private TouchPreviewParams params = new TouchPreviewParams(new ArrayList<PrintItem>());

    @Setter
    private CheckedChangeListener previewOnCheckedChangeListener = null;

    private ViewModeChangeListener viewModeChangeListener = null;

    /**
     * java.util.Observable only notifies after setChanged, so each notify call marks the
     * observable changed first; without that, observers would never be called.
     */
    private final Observable observable = new Observable() {
        @Override
        public void notifyObservers() {
            super.setChanged();
            super.notifyObservers();
        }
        @Override
        public void notifyObservers(Object arg) {
            super.setChanged();
            super.notifyObservers(arg);
        }
    };

    /**
     * Starts as GridView, but since currentView is null, the first setViewMode builds a child even
     * when asked for GridView.
     */
    @Getter
    private ViewMode viewMode = ViewMode.GridView;

    /**
     * Defaults for the grid's look; readAttributes replaces them when XML attributes are present.
     */
    private int horizontalSpacing = 10;

    private int verticalSpacing = 10;

    private int numColumns = 3;

    private int marginLeft = 0;

    private int marginTop = 0;

    private int marginRight = 0;

    private int marginBottom = 0;

    /**
     * Set when a fade-out starts and cleared by RemoveViewTask once the old child is removed.
     * While true, setViewMode ignores requests and the gesture handlers do not switch.
     * Package-private so the task can reset it.
     */
    boolean animating = false;

    public TouchPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        readAttributes();
    }

    /**
     * A null preview or null params counts as zero checked items.
     */
    public static int countChecked(final TouchPreviewView preview) {
        final List<? extends PrintItem> items = preview != null && preview.getParams() != null ? preview.getParams().getItemInfoList() : null;
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (final PrintItem info : items) {
            if (info.isChecked()) {
                count++;
            }
        }
        return count;
    }

    private void readAttributes() {
        if (this.attrs == null) {
            return;
        }
        TypedArray a = this.context.obtainStyledAttributes(this.attrs, R.styleable.TouchPreviewView, 0, 0);
        try {
            // Spacing and column count are read as plain integers; the four margins below are
            // dimensions converted to pixels.
            this.horizontalSpacing = a.getInteger(R.styleable.TouchPreviewView_gridHorizontalSpacing, 10);
            this.verticalSpacing = a.getInteger(R.styleable.TouchPreviewView_gridVerticalSpacing, 10);
            this.numColumns = a.getInteger(R.styleable.TouchPreviewView_gridNumColumns, 3);

            this.marginLeft = a.getDimensionPixelSize(R.styleable.TouchPreviewView_gridMarginLeft, 0);
            this.marginTop = a.getDimensionPixelSize(R.styleable.TouchPreviewView_gridMarginTop, 0);
            this.marginRight = a.getDimensionPixelSize(R.styleable.TouchPreviewView_gridMarginRight, 0);
            this.marginBottom = a.getDimensionPixelSize(R.styleable.TouchPreviewView_gridMarginBottom, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
    }

    /**
     * Invalidates only if some item actually changed state, e.g. checking all of three items where
     * two are already checked sets one and refreshes once. This method sends no onItemChecked
     * notification.
     */
    public static void setAllChecked(final TouchPreviewView preview, final boolean checked) {
        final List<? extends PrintItem> items = preview != null && preview.getParams() != null ? preview.getParams().getItemInfoList() : null;
        if (items != null) {
            boolean modified = false;
            for (final PrintItem info : items) {
                if (info.isChecked() != checked) {
                    info.setChecked(checked);
                    modified = true;
                }
            }
            if (modified) {
                preview.invalidate();
            }
        }
    }

    /**
     * Sets animating before starting the fade so any switch requested meanwhile is refused. The
     * view is disabled so it stops taking touches; FadeOutListener removes it and clears the flag
     * once the animation ends.
     */
    private void fadeOutAndRemove(View view) {
        animating = true;
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new FadeOutListener(this, view));
        view.setEnabled(false);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Lets callers forward check changes without testing for a missing listener.
     */
    static void notifyChecked(CheckedChangeListener checkedListener, PrintItem item, boolean isChecked) {
        if (checkedListener == null) {
            return;
        }
        checkedListener.onItemChecked(item, isChecked);
    }

    /**
     * Pinching in on the pager goes back to the grid unless a fade is running. The pager's
     * listener is dropped first so the outgoing pager sends no more scale callbacks. Returns true
     * when it starts the switch, false otherwise.
     */
    @Override
    public boolean acceptScaleMode(TouchPagerView pager, ScaleMode mode) {
        if (ScaleMode.Smalled.equals(mode)) {
            if (!animating) {
                pager.setTouchPagerViewListener(null);
                setViewMode(ViewMode.GridView);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the requested column count with the configured one: more columns are refused, the
     * same count is accepted, and fewer opens the pager. E.g. with 3 columns, a request for 2
     * detaches this listener, switches to the pager and returns false.
     */
    @Override
    public boolean acceptColumnCount(TouchGridView gridView, int columns) {
        if (columns > numColumns) {
            return false;
        } else if (columns < numColumns) {
            gridView.setTouchGridViewListener(null);
            setViewMode(ViewMode.PagerView);
        } else {
            return true;
        }
        return false;
    }

    public int getCheckboxVisiblity() {
        return params.getCheckboxVisibility();
    }

    /**
     * Returns null when the list is empty or the position falls outside it.
     */
    public PrintItem getCurrentItem() {
        List<? extends PrintItem> items = getParams().getItemInfoList();
        if (items.isEmpty()) {
            return null;
        }
        int sid = getCurrentPos();
        if (0 <= sid && sid < items.size()) {
            return items.get(sid);
        }
        return null;
    }

    /**
     * Asks whichever child is showing: the grid's recorded start item, the pager's page or the
     * image's tag. With no child, or a child of another kind, the result is 0.
     */
    public int getCurrentPos() {
        if (this.currentView == null) {
            return 0;
        }
        if (this.currentView instanceof TouchGridView) {
            return ((TouchGridView) currentView).getStartItemId();
        }
        else if (this.currentView instanceof TouchPagerView) {
            return ((TouchPagerView) currentView).getCurrentItem();
        } else if (this.currentView instanceof TouchImageView) {
            return (Integer) currentView.getTag();
        }
        return 0;
    }

    public List<? extends PrintItem> getItemInfoList() {
        return params.getItemInfoList();
    }

    @Override
    public void onItemChecked(PrintItem item, boolean isChecked) {
        notifyChecked(previewOnCheckedChangeListener, item, isChecked);
    }

    /**
     * Refreshes the active child before the normal redraw. Adapter-backed children are refreshed
     * through notifyDataSetChanged, and the image view reloads its bitmap through
     * ViewMode.invalidate. Observers are then notified with this view.
     */
    @Override
    public void invalidate() {
        if (this.currentView != null) {
            if (this.currentView instanceof TouchGridView) {
                final ListAdapter adapter = ((TouchGridView) this.currentView).getAdapter();
                if (adapter != null && adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            } else if (this.currentView instanceof TouchPagerView) {
                final PagerAdapter adapter = ((TouchPagerView) this.currentView).getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (this.currentView instanceof TouchImageView) {
                this.currentView.invalidate();
                this.viewMode.invalidate(this);
            } else {
                this.currentView.invalidate();
            }
        }
        super.invalidate();

        // Runs on every invalidate, including the one at the end of setViewMode, which has already
        // notified once.
        this.observable.notifyObservers(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only grid mode reacts to a configuration change; the pager and image view keep their
        // child.
        if (this.viewMode == ViewMode.GridView) {
            // Clearing currentView makes setViewMode skip the fade-out and the same-mode early
            // return. getCurrentPos then reports 0 for the rebuilt grid.
            if (!this.animating) {
                super.removeView(currentView);
                this.currentView = null;
                setViewMode(ViewMode.GridView);
            }
            // Reapplies 3 or 5 columns. The cast holds because setViewMode sets viewMode and
            // currentView together, so GridView mode means a grid is showing.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 縦
                ((TouchGridView) this.currentView).setNumColumns(3); // 列数
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横
                ((TouchGridView) this.currentView).setNumColumns(5); // 列数
            }
        }
    }

    public void addObserver(Observer observer) {
        this.observable.addObserver(observer);
    }

    public void onImageClick(View view) {
        this.setViewMode(ViewMode.PagerView);
    }

    public void setCheckboxVisiblity(int visibility) {
        params.setCheckboxVisibility(visibility);
    }

    /**
     * Replaces the list inside the current params; nothing is redrawn until invalidate is called.
     */
    public void setItemInfoList(List<? extends PrintItem> items) {
        params.setItemInfoList(items);
    }

    /**
     * Replaces the params and hands them to the live child through its mode, so a grid or pager
     * adapter reads the new items.
     */
    public void setParams(TouchPreviewParams itemSource) {
        this.params = itemSource; // update params
        final View currentView = this.currentView;
        if (currentView != null) {
            this.viewMode.setTouchPreviewParams(currentView, itemSource);
        }
    }

    /**
     * Tells the listener about a mode without switching to it. A listener must have been set
     * first, since there is no null check.
     */
    public void setViewModeChange(ViewMode mode) {
        viewModeChangeListener.onViewModeChanged(mode);
    }

    public void setViewModeChangeListener(ViewModeChangeListener viewModeChangeListener) {
        this.viewModeChangeListener = viewModeChangeListener;
    }

    /**
     * The pager's listener is dropped only when no fade is running. During a fade the pager keeps
     * its listener and setViewMode ignores the request.
     */
    public void onPagerClick(TouchPagerView pager) {
        if (!animating) {
            pager.setTouchPagerViewListener(null);
        }
        this.setViewMode(ViewMode.ImageView);
    }

    /**
     * Larged and Smalled step from the current mode through toViewMode. Any other value picks a
     * starting mode by item count: fewer than 2 items open the pager, e.g. a single photo skips
     * the grid.
     */
    public ViewMode selectViewMode(ScaleMode mode) {
        switch (mode) {
        case Larged:
            return setViewMode(getViewMode().toViewMode(ScaleMode.Larged));
        case Smalled:
            return setViewMode(getViewMode().toViewMode(ScaleMode.Smalled));
        default:
            return setViewMode(getParams().getItemInfoList().size() < 2 ? ViewMode.PagerView : ViewMode.GridView);
        }
    }

    /**
     * Returns the mode in effect afterwards: the current one when a fade is running or the mode is
     * unchanged, otherwise newMode. The listener and observers are told of the switch before the
     * refresh.
     */
    public ViewMode setViewMode(ViewMode newMode) {
        if (this.animating) {
            AppLog.error(LOG_TAG, "setViewMode() now animation newMode=" + newMode
                    + " ignored. curMode returned.");
            return this.viewMode;
        }
        // Read before the old child is replaced, because getCurrentPos asks that child; the new
        // view then opens at the same item.
        final int currentPos = getCurrentPos();
        if (this.currentView != null) {
            if (newMode.equals(this.viewMode)) {
                return newMode;
            }
            // The old child stays attached while it fades; RemoveViewTask detaches it later.
            fadeOutAndRemove(this.currentView);
        }
        View view = newMode.createView(this, currentPos);
        super.addView(view);
        this.viewMode = newMode;
        this.currentView = view;

        if (this.viewModeChangeListener != null) {
            this.viewModeChangeListener.onViewModeChanged(newMode);
        }

        this.observable.notifyObservers(this);

        invalidate();
        return newMode;
    }
}
