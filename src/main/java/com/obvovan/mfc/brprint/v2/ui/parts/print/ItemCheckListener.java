/*
 * Callback reporting that the check state of a view changed.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import android.view.View;

import androidx.annotation.NonNull;

public interface ItemCheckListener {

    public void onCheckChanged(@NonNull View view, boolean select);

}
