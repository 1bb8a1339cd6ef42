/*
 * Stands in for a PaperViewParam and ignores every change made to it. Every overridden setter has
 * an empty body, and the three setDpi variants return this unchanged, so chained calls still work.
 * Its state therefore stays as the superclass constructor left it.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import android.graphics.BitmapFactory;

import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.edit.paper.RectFF;

/**
 * PaperViewParamのNULL実装クラス。<br>
 */
public class NullPaperViewParam extends PaperViewParam {
    public NullPaperViewParam() {
        super();
    }

    /**
     * The synchronized modifier matches the overridden setDpi methods, though these bodies touch
     * no state.
     */
    @Override
    public synchronized PaperViewParam setDpi(PointFF dpi) {
        return this;
    }

    @Override
    public synchronized PaperViewParam setDpi(float dpi) {
        return this;
    }

    @Override
    public synchronized PaperViewParam setDpiByMaxPx(int maxWidthPx, int maxHeightPx) {
        return this;
    }


    /**
     * Paper size, rotation, layout, scale, skew and crop changes are all dropped, so later reads
     * see the constructor's values.
     */
    @Override
    public void setPaperSize(EdittorPaperSize paperSize) {
    }

    @Override
    public void setRotateR90() {
    }

    @Override
    public void setBitmapRotate(float degree) {
    }

    @Override
    public void setBitmapRotateOffset(PointFF offset) {
    }

    @Override
    public void setBitmapAutoLayout(RectFF paperRect) {
    }

    @Override
    public void setBitmapAutoLayout(int width, int height, FitInMode mode) {
    }

    @Override
    public void setBitmapAutoLayout(BitmapFactory.Options opt, FitInMode mode) {
    }

    @Override
    public void setBitmapScale(float scaleX, float scaleY) {
    }

    @Override
    public void setSkew(float skew) {
    }

    @Override
    public void setCropRect(RectFF rect) {
    }

    @Override
    public void setBitmapRect(RectFF rect) {
    }
}
