/*
 * Runs after a fade-out ends to detach the faded view and clear the preview's animating flag,
 * allowing the next mode switch.
 */
package com.obvovan.mfc.edittor.preview;

class RemoveViewTask implements Runnable {

    final FadeOutListener listener;

    RemoveViewTask(final FadeOutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.preview.removeView(this.listener.view);
        this.listener.preview.animating = false;
    }
}
