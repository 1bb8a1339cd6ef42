package com.obvovan.mfc.edittor.edit;

import AppResourceIds.IdResources;
import AppResourceIds.LayoutResources;
import AppResourceIds.StyleableResources;

import helpers.EditImageViewListener;
import com.obvovan.mfc.brprint.generic.AppLog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import bounds.CropBounds;

import cropping.CropChangeListener;

import com.obvovan.mfc.edittor.edit.cropwindow.CropOverlayView;
import com.obvovan.mfc.edittor.edit.cropwindow.handle.Handle;
import com.obvovan.mfc.edittor.edit.paper.EdittorImageMode;
import com.obvovan.mfc.edittor.edit.paper.GuideImageView;
import com.obvovan.mfc.edittor.edit.paper.PaperView;
import com.obvovan.mfc.edittor.edit.paper.PaperViewInfo;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.RectFF;
import com.obvovan.mfc.edittor.edit.paper.RectConverter;

import lombok.Generated;

/**
 * Custom view that provides cropping capabilities to an image.
 */
public class EditImageView extends FrameLayout {

    private static final String TAG = "EditImageView";

    // Private Constants ///////////////////////////////////////////////////////////////////////////

    private static final Rect emptyRect = new Rect();

    // Member Variables ////////////////////////////////////////////////////////////////////////////

    /**
     * Bitmap of the current paper view info.
     */
    private Bitmap bitmap;

    /**
     * Image view widget used to show the image for the cropping.
     */
    private PaperView paperView;

    /**
     * Rectangle used for drawing the guidelines when flipping image.
     */
    private GuideImageView guideImageView;

    /**
     * Overlay view  for drawing the bounds rectangle and guidelines.
     */
    private CropOverlayView cropOverlay;

    // Image attributes

    private int degreesRotated = 0;

    /**
     * Flags the current crop view.
     */
    private EdittorImageMode mode;

    /**
     * Instance variables for cropping attribute
     */
    private EditImageViewListener editImageViewListener = null;

    private int guidelines = 2;

    private boolean fixAspectRatio = false;

    private int aspectRatioX = 1;

    private int aspectRatioY = 1;

    /**
     * Resource for the image to be loaded into this view.
     */
    private int imageResource = 0;

    private int sdkVersion = 14;

    /**
     * Instantiate the {@link EditImageView} using the given context and attribute set.
     *
     * @param context the context context
     * @param attrs   the attribute set to use
     */
    @SuppressWarnings("ConstantConditions")
    public EditImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.mode = EdittorImageMode.View;
        this.laidOut = false;
        this.pendingMode = this.mode;

        // Get crop values from attributes
        final TypedArray ta =
            context.obtainStyledAttributes(attrs, StyleableResources.EditImageView, 0, 0);
        try {
            this.guidelines = ta.getInteger(StyleableResources.EditImageView_guidelines, 2);
            this.fixAspectRatio = ta.getBoolean(StyleableResources.EditImageView_fixAspectRatio,
                false);
        } finally {
            ta.recycle();
        }
        this.initViews(context);
    }

    private RectFF toLocalRect(final RectFF cropRect) {
        RectFF ff = new RectFF(cropRect);
        ff.offset(-paperView.getLayoutRect().left, -paperView.getLayoutRect().top);
        return ff;
    }

    private void rotatePaper() {
        if (EdittorImageMode.Rotate.equals(this.mode) == false) {
            return;
        }
        PaperViewInfo info = paperView.getPaperViewInfo();
        info.setCropRect(toLocalRect(cropOverlay.getCropRect()));

        info.setRotateR90();
        RectFF paper = toScreenRectF(info.getCropRect());
        cropOverlay.setCropRect(RectConverter.toRect(paper));

        guideImageView.invalidate();
        cropOverlay.invalidate();
    }

    private void initViews(Context context) {
        // Initialize this crop view
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(LayoutResources.edittor_crop_image_view, this, true);
        this.paperView = v.findViewById(IdResources.paper);

        // Initialize the Guideline rectangle
        this.guideImageView = v.findViewById(IdResources.guide_image);

        // Initialize the Overlay that draws the cropping UI
        this.cropOverlay = v.findViewById(IdResources.CropOverlayView);

        this.cropOverlay.initialize(this.guidelines, false, this.aspectRatioX, this.aspectRatioY);

        sdkVersion = Build.VERSION.SDK_INT;
    }

    private Rect toScreenRect(RectF cropRect) {
        RectF rectF = new RectF(cropRect);
        Rect result = new Rect();
        rectF.offset(paperView.getLayoutRect().left, paperView.getLayoutRect().top);
        rectF.round(result);
        return result;
    }

    private RectFF toScreenRectF(RectFF cropRect) {
        RectFF rectF = new RectFF(cropRect);
        rectF.offset(paperView.getLayoutRect().left, paperView.getLayoutRect().top);
        return rectF;
    }

    private android.graphics.Rect intersectRects(Rect rect, Rect rect2) {
        Rect l = new Rect();
        l.top = Math.max(rect.top, rect2.top);
        l.left = Math.max(rect.left, rect2.left);
        l.right = Math.min(rect.right, rect2.right);
        l.bottom = Math.min(rect.bottom, rect2.bottom);

        return l;
    }

    private void notifyCropChanged() {
        if (this.editImageViewListener != null) {
            this.editImageViewListener.onCropVisibilityChanged(isCropVisible());
        }
    }

    public boolean isCropVisible() {
        android.graphics.RectF cropRect = this.cropOverlay.getCropRect();
        android.graphics.Rect paperRect = this.paperView.getLayoutRect();
        return !(paperRect.top >= (int) cropRect.bottom)
            && !(paperRect.bottom <= (int) cropRect.top)
            && !(paperRect.left >= (int) cropRect.right)
            && !(paperRect.right <= (int) cropRect.left);
    }

    public android.graphics.Bitmap getCroppedImage() {
        return this.paperView.getDrawingCache();
    }

    public int getImageResource() {
        return this.imageResource;
    }

    public Rect getLayoutRect() {
        return new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
    }

    public PaperView getPaperView() {
        return this.paperView;
    }

    public void setAspectRatio(final int aspectRatioX, final int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.cropOverlay.setAspectRatioX(this.aspectRatioX);

        this.aspectRatioY = aspectRatioY;
        this.cropOverlay.setAspectRatioY(this.aspectRatioY);
    }

    public void applyRotation() {
        rotatePaper();

        setCropperMode(EdittorImageMode.View);
        setCropperMode(EdittorImageMode.Rotate);
        PaperViewInfo info = paperView.getPaperViewInfo();
        PaperViewParam param = info;
        param.setCropRect(toLocalRect(cropOverlay.getCropRect()));

        guideImageView.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        notifyCropChanged();
    }

    private boolean laidOut;
    private EdittorImageMode pendingMode;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        AppLog.debug(TAG, String.format("onLayout(changed=%s,left=%d,top=%d,right=%d,bottom=%d)",
            Boolean.toString(changed),
            left,
            top,
            right,
            bottom));
        super.onLayout(changed, left, top, right, bottom);

        if (changed && (sdkVersion < Build.VERSION_CODES.N)) {
            return;
        }

        this.laidOut = true;
        setCropperMode(this.pendingMode);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppLog.debug(TAG, String.format("onMeasure(%s,%s)",
            MeasureSpec.toString(widthMeasureSpec),
            MeasureSpec.toString(heightMeasureSpec)));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Handle bundle data when view is restored
     */
    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) { // has custom state

            final Bundle bundle = (Bundle) state;

            // Initialize image rotation degrees
            if (this.bitmap != null) {
                this.degreesRotated = bundle.getInt("DEGREES_ROTATED");
            }

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Handle bundle data when view is saved
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("DEGREES_ROTATED", this.degreesRotated);
        return bundle;
    }

    /**
     * Set the maximum crop window bounds. This is dependent on the bitmap being shown.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        AppLog.debug(TAG, String.format("onSizeChanged(w=%d,h=%d,oldw=%d,oldh=%d", w, h, oldw, oldh));
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.bitmap != null) {
            Rect bitmapRect = CropBounds.bitmapBounds(bitmap, this.paperView);
            cropOverlay.setCropMaxRect(bitmapRect);
        } else {
            cropOverlay.setCropMaxRect(emptyRect);
        }
    }

    public void setCropperMode(final EdittorImageMode newMode) {
        AppLog.debug(TAG, "setCropperMode(" + newMode);
        if (this.laidOut == false) {
            this.pendingMode = newMode;
            return;
        }
        PaperViewInfo info = this.paperView.getPaperViewInfo();
        if (this.mode.equals(newMode) == false) {
            if (EdittorImageMode.Crop.equals(this.mode)) {
                //Crop -> etc
                RectFF crop = this.cropOverlay.getCropRect();
                crop.offset(-this.paperView.getLayoutRect().left, -this.paperView.getLayoutRect().top);
                info.setCropRect(crop);
                guideImageView.setVisibility(GONE);
            } else if (EdittorImageMode.Resize.equals(this.mode)) {
                //Resize -> etc
                RectFF crop = this.cropOverlay.getCropRect();
                crop.offset(-this.paperView.getLayoutRect().left, -this.paperView.getLayoutRect().top);

                info.setCropRect(crop);

                guideImageView.setVisibility(GONE);
            } else if (EdittorImageMode.Rotate.equals(this.mode)) {
                //Rotate -> etc
                guideImageView.setVisibility(GONE);
            }
            this.mode = newMode;
        }

        if (EdittorImageMode.View.equals(newMode)) {
            this.cropOverlay.setCoListener(null);
            this.cropOverlay.setVisibility(INVISIBLE);

            this.paperView.setVisibilityImages(VISIBLE);

            paperView.invalidate();
        } else if (EdittorImageMode.Crop.equals(newMode)) {
            //-> Crop
            this.cropOverlay.setCoListener(null);
            this.paperView.setVisibilityImages(GONE);

            guideImageView.setPaperViewInfo(paperView.getPaperViewInfo());
            guideImageView.setPaperRect(paperView.getLayoutRect());
            guideImageView.setVisibility(VISIBLE);
            guideImageView.invalidate();

            this.cropOverlay.setCropMaxRect(paperView.getLayoutRect());
            this.cropOverlay.setCropRect(toScreenRect(info.getCropRect()));
            this.cropOverlay.setVisibility(VISIBLE);
            this.cropOverlay.setEnabled(true);
            this.cropOverlay.invalidate();

            this.cropOverlay.setGuidelines(this.guidelines);
            this.cropOverlay.setFixedAspectRatio(false);
            this.cropOverlay.setDrawingCorners(true);

        } else if (EdittorImageMode.Resize.equals(newMode)) {
            //-> Resize
            paperView.setVisibilityImages(GONE);

            guideImageView.setPaperViewInfo(paperView.getPaperViewInfo());
            guideImageView.setPaperRect(paperView.getLayoutRect());

            guideImageView.setVisibility(VISIBLE);
            guideImageView.invalidate();

            this.cropOverlay.setVisibility(VISIBLE);
            this.cropOverlay.setGuidelines(this.guidelines);
            this.cropOverlay.setEnabled(true);

            this.cropOverlay.setCropMaxRect(paperView.getLayoutRect());

            Rect cropMaxRect = intersectRects(this.paperView.getLayoutRect(), toScreenRect(info.getCropRect()));
            this.cropOverlay.setCropRect(toScreenRect(info.getCropRect()));
            this.cropOverlay.setDrawingCorners(true);
            if (fixAspectRatio) {
                this.cropOverlay.setAspectRatioX(cropMaxRect.width());
                this.cropOverlay.setAspectRatioY(cropMaxRect.height());
                this.cropOverlay.setFixedAspectRatio(true);
            } else {
                this.cropOverlay.setFixedAspectRatio(false);
            }

            this.cropOverlay.setCoListener(new CropChangeListener() {

                private PaperViewInfo viewInfo = paperView.getPaperViewInfo();

                @Override
                public void onCropChanged(Handle handle, RectFF oldRect, RectFF newRect) {
                    if (oldRect.equals(newRect)) return;

                    AppLog.debug(TAG, "" + handle);
                    if (Handle.CENTER.equals(handle)) {
                        float diffX = newRect.left - oldRect.left;
                        float diffY = newRect.top - oldRect.top;

                        RectFF bitmapRectF = viewInfo.getBitmapRect();

                        bitmapRectF.offset(diffX, diffY);

                        viewInfo.setBitmapRect(bitmapRectF);
                    } else {
                        RectFF bitmapRectF = viewInfo.getBitmapRect();

                        RectF crop = EditImageView.this.toLocalRect(oldRect);//bitmap-relative
                        float wr = newRect.width() / oldRect.width();
                        float hr = newRect.height() / oldRect.height();

                        {
                            float left = bitmapRectF.left;
                            float baseDiff = left - crop.left;
                            float newDiff = baseDiff * wr;
                            float noiseDiff = baseDiff - newDiff;
                            bitmapRectF.right = left + bitmapRectF.width() * wr;

                            float leftDiff = newRect.left - oldRect.left;
                            bitmapRectF.offset(leftDiff - noiseDiff, 0);
                        }
                        {
                            float top = bitmapRectF.top;
                            float baseDiff = top - crop.top;
                            float newDiff = baseDiff * hr;
                            float noiseDiff = baseDiff - newDiff;
                            bitmapRectF.bottom = top + bitmapRectF.height() * hr;

                            float leftDiff = newRect.top - oldRect.top;
                            bitmapRectF.offset(0, leftDiff - noiseDiff);
                        }

                        viewInfo.setBitmapRect(bitmapRectF);

                        RectFF cropRect = EditImageView.this.cropOverlay.getCropRect();
                        RectFF localCropRect = EditImageView.this.toLocalRect(cropRect);
                        viewInfo.setCropRect(localCropRect);
                    }

                    EditImageView.this.guideImageView.invalidate();

                    EditImageView.this.notifyCropChanged();
                }
            });
            this.cropOverlay.setGuidelines(2);
            this.cropOverlay.invalidate();

        } else if (EdittorImageMode.Rotate.equals(newMode)) {
            //-> Rotate
            this.paperView.setVisibilityImages(GONE);
            this.setBackgroundColor(Color.GRAY);

            this.guideImageView.setPaperViewInfo(paperView.getPaperViewInfo());
            this.guideImageView.setPaperRect(paperView.getLayoutRect());

            this.guideImageView.setVisibility(VISIBLE);
            this.guideImageView.invalidate();

            this.cropOverlay.setCropMaxRect(new Rect(0, 0, getWidth(), getHeight()));
            this.cropOverlay.setCropRect(toScreenRect(info.getCropRect()));
            this.cropOverlay.setVisibility(VISIBLE);
            this.cropOverlay.setEnabled(false);

            this.cropOverlay.setGuidelines(2);
            this.cropOverlay.setDrawingCorners(false);

            this.cropOverlay.invalidate();
        }

        this.invalidate();

        this.mode = newMode;
    }

    @Generated
    public void setEditImageViewListener(final EditImageViewListener mEditImageViewListener) {
        this.editImageViewListener = mEditImageViewListener;
    }

    public void setFixedAspectRatio(final boolean fixAspectRatio) {
        this.cropOverlay.setFixedAspectRatio(fixAspectRatio);
    }

    public void setGuidelines(final int guidelines) {
        this.cropOverlay.setGuidelines(guidelines);
    }

    public void setPaperViewInfo(PaperViewInfo imageViewInfo) {
        paperView.setPaperViewInfo(imageViewInfo);
        this.bitmap = imageViewInfo.getBitmap();
        if (this.cropOverlay != null) {
            this.cropOverlay.reset();
        }
    }

    public void setSkew(float skew) {
        if (EdittorImageMode.Rotate.equals(this.mode) == false) {
            return;
        }
        AppLog.debug(TAG, "setSkew " + skew);
        PaperViewParam param = paperView.getPaperViewInfo();
        param.setCropRect(toLocalRect(cropOverlay.getCropRect()));

        param.setSkew(skew);
        guideImageView.invalidate();
    }
}
