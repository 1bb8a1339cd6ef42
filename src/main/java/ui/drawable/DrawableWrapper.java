/*
 * Wraps another Drawable and forwards drawing, sizing, state, level, alpha, color filter, tint and
 * hotspot calls to it, so a subclass can change one behavior while all the rest is delegated. It
 * registers itself as the wrapped drawable's callback, so invalidate and schedule requests from
 * the inner drawable are reissued as its own and reach whatever holds the wrapper. Tint, hotspot,
 * auto-mirroring and jumpToCurrentState go through DrawableCompat instead of calling the inner
 * drawable directly.
 */
package ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * setWrapped accepts null, after which every forwarding method throws NullPointerException, so
     * this must be non-null whenever the wrapper is drawn or queried.
     */
    private Drawable wrapped;

    public DrawableWrapper(Drawable drawable) {
        // Goes through setWrapped so the inner drawable's callback points at this wrapper from the
        // start.
        setWrapped(drawable);
    }

    public Drawable getWrapped() {
        return this.wrapped;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        // Draws using the inner drawable's bounds, which onBoundsChange keeps equal to the
        // wrapper's.
        this.wrapped.draw(canvas);
    }

    @Override // android.graphics.drawable.Drawable
    public int getChangingConfigurations() {
        return this.wrapped.getChangingConfigurations();
    }

    @Override // android.graphics.drawable.Drawable
    public Drawable getCurrent() {
        // Returns the inner drawable's current drawable, not this wrapper.
        return this.wrapped.getCurrent();
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicHeight() {
        return this.wrapped.getIntrinsicHeight();
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicWidth() {
        return this.wrapped.getIntrinsicWidth();
    }

    @Override // android.graphics.drawable.Drawable
    public int getMinimumHeight() {
        return this.wrapped.getMinimumHeight();
    }

    @Override // android.graphics.drawable.Drawable
    public int getMinimumWidth() {
        return this.wrapped.getMinimumWidth();
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // Opacity comes entirely from the inner drawable, so a subclass that changes how it draws
        // may need to override this too.
        return this.wrapped.getOpacity();
    }

    @Override // android.graphics.drawable.Drawable
    public boolean getPadding(Rect rect) {
        return this.wrapped.getPadding(rect);
    }

    @Override // android.graphics.drawable.Drawable
    public int[] getState() {
        return this.wrapped.getState();
    }

    @Override // android.graphics.drawable.Drawable
    public Region getTransparentRegion() {
        return this.wrapped.getTransparentRegion();
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public void invalidateDrawable(Drawable drawable) {
        // Ignores which drawable asked and invalidates the wrapper itself, so the host redraws the
        // wrapper and through it the inner drawable.
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(this.wrapped);
    }

    @Override // android.graphics.drawable.Drawable
    public boolean isStateful() {
        return this.wrapped.isStateful();
    }

    @Override // android.graphics.drawable.Drawable
    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(this.wrapped);
    }

    @Override // android.graphics.drawable.Drawable
    protected void onBoundsChange(Rect rect) {
        // Without this the inner drawable would keep its old bounds and draw at the wrong place or
        // size after the wrapper is resized.
        this.wrapped.setBounds(rect);
    }

    @Override // android.graphics.drawable.Drawable
    protected boolean onLevelChange(int level) {
        // The returned flag tells Drawable.setLevel whether the appearance changed, which decides
        // whether the wrapper invalidates itself.
        return this.wrapped.setLevel(level);
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        // The runnable is posted through the wrapper's own callback at the given uptime, so
        // animations of the inner drawable run through the host of the wrapper.
        scheduleSelf(runnable, when);
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
        this.wrapped.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(this.wrapped, mirrored);
    }

    @Override // android.graphics.drawable.Drawable
    public void setChangingConfigurations(int configs) {
        this.wrapped.setChangingConfigurations(configs);
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        this.wrapped.setColorFilter(colorFilter);
    }

    @Override // android.graphics.drawable.Drawable
    public void setDither(boolean dither) {
        this.wrapped.setDither(dither);
    }

    @Override // android.graphics.drawable.Drawable
    public void setFilterBitmap(boolean filter) {
        this.wrapped.setFilterBitmap(filter);
    }

    @Override // android.graphics.drawable.Drawable
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(this.wrapped, x, y);
    }

    @Override // android.graphics.drawable.Drawable
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(this.wrapped, left, top, right, bottom);
    }

    @Override // android.graphics.drawable.Drawable
    public boolean setState(int[] stateSet) {
        // The state set goes only to the inner drawable; the wrapper's own stored state and
        // onStateChange are not touched, and getState reads it back from the inner drawable.
        return this.wrapped.setState(stateSet);
    }

    @Override // android.graphics.drawable.Drawable
    public void setTint(int tintColor) {
        DrawableCompat.setTint(this.wrapped, tintColor);
    }

    @Override // android.graphics.drawable.Drawable
    public void setTintList(ColorStateList colorStateList) {
        DrawableCompat.setTintList(this.wrapped, colorStateList);
    }

    @Override // android.graphics.drawable.Drawable
    public void setTintMode(PorterDuff.Mode mode) {
        DrawableCompat.setTintMode(this.wrapped, mode);
    }

    @Override // android.graphics.drawable.Drawable
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || this.wrapped.setVisible(visible, restart);
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        // Removal goes through the wrapper's callback, matching how scheduleDrawable posted it.
        unscheduleSelf(runnable);
    }

    public void setWrapped(Drawable drawable) {
        // The old drawable's callback is cleared first so it stops invalidating or scheduling
        // through this wrapper; setting the same drawable again just clears and reattaches its
        // callback.
        Drawable previous = this.wrapped;
        if (previous != null) {
            previous.setCallback(null);
        }
        this.wrapped = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }
}
