package com.obvovan.mfc.brprint.v2.uiparts.tipsdialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * One page of a tips or guidance pager; it builds its own view. Kept in saved state, so it is
 * Serializable.
 */
public abstract class PagerInfoBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is package-private, so only subclasses in this package can implement it. Subclass
     * fields must also be Serializable.
     */
    abstract View createView(LayoutInflater inflater, ViewGroup container, int position);
}
