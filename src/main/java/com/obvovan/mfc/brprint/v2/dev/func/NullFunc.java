package com.obvovan.mfc.brprint.v2.dev.func;

import android.view.View;

import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;

/**
 * The function that stands for "none": the default of a function list, never shown.
 */
@SerializeOption(serialize = false)
public class NullFunc extends FuncBase {

    public NullFunc() {
        // Hidden from construction; nothing in this class shows it again.
        super.setVisibility(View.GONE);
    }
}
