/*
 * Builds a Toast and paints its view red when the toast has one. The toast is returned unshown, so
 * the caller must call show(), which is why the ShowToast lint warning is suppressed.
 */
package com.obvovan.mfc.brprint.generic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    @SuppressLint("ShowToast")
    public static Toast makeRedToast(Context context, CharSequence text, int duration)
    {
        Toast toast = Toast.makeText(context, text, duration);
        View view = toast.getView();
        if(view != null) {
            view.setBackgroundColor(Color.RED);
        }
        return toast;
    }
}
