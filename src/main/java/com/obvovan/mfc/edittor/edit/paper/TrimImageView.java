/*
 * Shows a page's image as it will be trimmed. onDraw clips to the PaperViewInfo's crop rectangle
 * and draws its bitmap through a matrix built from that info's bitmap rectangle, rotation and
 * rotation offset. setPaperViewInfo must be called before drawing. The matrix is reset and the
 * values are reread on each draw.
 */
package com.obvovan.mfc.edittor.edit.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvovan.mfc.brprint.generic.AppLog;

public class TrimImageView extends View {
    private static final String TAG = TrimImageView.class.getSimpleName();
    private PaperViewInfo paperViewInfo;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private Bitmap bitmap = null;


    public TrimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The recycle check uses the field set by setImageBitmap, while the drawing below always
        // uses paperViewInfo.getBitmap().
        if (paperViewInfo == null || matrix == null || bitmap.isRecycled()) return;
        RectFF boardRect = paperViewInfo.getCropRect();

        // save and restore keep the clip to this drawing only.
        canvas.save();
        canvas.clipRect(boardRect);
        matrix.reset();
        RectF renderingRect = paperViewInfo.getBitmapRect();
        Bitmap templateBitmap = paperViewInfo.getBitmap();
        float xs = renderingRect.width() / templateBitmap.getWidth();
        float ys = renderingRect.height() / templateBitmap.getHeight();
        // Post-concatenation applies the steps in call order. First the bitmap is scaled to
        // bitmapRect's size (a 500 px bitmap in a 1000 px rectangle gives 2). It is then tilted
        // about the offset, which is measured from bitmapRect's top-left, and finally moved to
        // that top-left.
        matrix.postScale(xs, ys);
        float rx = paperViewInfo.getBitmapRotateOffset().x;
        float ry = paperViewInfo.getBitmapRotateOffset().y;
        // Only the skew is applied: a bitmapRotate of 100 minus an orientation of 90 turns the
        // bitmap by 10°.
        matrix.postRotate(paperViewInfo.getBitmapRotate() - paperViewInfo.getBitmapOrientation(), rx, ry);
        matrix.postTranslate(paperViewInfo.getBitmapRect().left, paperViewInfo.getBitmapRect().top);
        canvas.drawBitmap(templateBitmap, matrix, paint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        AppLog.debug(TAG, String.format("onLayout( changed=%s, left=%d, top=%d, right=%d, bottom=%d )", Boolean.toString(changed), left, top, right, bottom));
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppLog.debug(TAG, "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageBitmap(Bitmap bitmap) {
        AppLog.debug(TAG, "setImageBitmap " + bitmap);
        this.bitmap = bitmap;
    }


    public void setPaperViewInfo(PaperViewInfo templateInfo) {
        AppLog.debug(TAG, "setPaperViewInfo");
        this.paperViewInfo = templateInfo;
        setImageBitmap(templateInfo.getBitmap());
    }
}
