/*
 * Waits for a fade-out animation to end, then hands the preview and the faded view to a
 * RemoveViewTask.
 */
package com.obvovan.mfc.edittor.preview;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
    final TouchPreviewView preview;
    final View view;

    FadeOutListener(TouchPreviewView preview, View view) {
        this.preview = preview;
        this.view = view;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting runs the removal in a later message, after this animation callback has returned.
        preview.post(new RemoveViewTask(this));
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
