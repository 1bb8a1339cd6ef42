/*
 * Keeps the fax send screen's page preview in step with the preview image list of the activity's
 * fax function. bind must run first: it registers an observer on that list, gives the preview view
 * parameters built from the list, and applies the activity's job ticket. After that each change to
 * the list calls refresh, which switches between the empty placeholder and the preview, reapplies
 * the ticket and updates the activity title.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.view.View;

import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.edittor.util.ObservableArrayList;
import com.obvovan.mfc.gcp.descriptor.CJT;

import validation.Checks;
import com.obvovan.mfc.brprint.v2.ui.parts.preview.CjtPreviewBitmapLoadAdapter;

import java.util.Observable;
import java.util.Observer;

public class PreviewController {
    private final FaxTxActivity activity;
    /**
     * Any notification from the image list leads to a full refresh, whatever data it carries.
     */
    private Observer observer = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            refresh();
        }
    };

    public PreviewController(FaxTxActivity activity) {
        this.activity = activity;
    }

    /**
     * Without a ticket the preview keeps its parameters and is not redrawn; with a print section,
     * images load through an adapter built from that section.
     */
    private void applyPrintTicket(TouchPreviewView preview) {
        TouchPreviewParams params = preview.getParams();
        CJT.CloudJobTicket ticket = this.activity.cloudJobTicket;
        if (ticket == null) {
            return;
        }
        CJT.PrintTicketSection section = ticket.getPrint();
        if (section != null) {
            section.getDpi();
        }
        if (section != null) {
            params.setPreviewBitmapLoadAdapter(new CjtPreviewBitmapLoadAdapter(section));
        }
        preview.setParams(params);
        preview.selectViewMode(ScaleMode.UNKNOWN);
        preview.invalidate();
    }

    public void bind() {
        ObservableArrayList previewImageList = Checks.requireNonNull(this.activity.getFaxTxFunc()).getPreviewImageList();
        TouchPreviewView preview = (TouchPreviewView) this.activity.findViewById(2131231007);
        previewImageList.addObserver(this.observer);
        preview.setParams(new TouchPreviewParams(previewImageList));
        applyPrintTicket(preview);
    }

    public void refresh() {
        // An empty image list shows the placeholder view and hides the preview; otherwise the
        // reverse happens, and the ticket is reapplied to the visible preview.
        if (Checks.requireNonNull(this.activity.getFaxTxFunc()).getPreviewImageList().size() <= 0) {
            this.activity.findViewById(2131231006).setVisibility(View.VISIBLE);
            this.activity.findViewById(2131231007).setVisibility(View.GONE);
        } else {
            this.activity.findViewById(2131231006).setVisibility(View.GONE);
            View view = this.activity.findViewById(2131231007);
            TouchPreviewView preview = (TouchPreviewView) view;
            view.setVisibility(View.VISIBLE);
            applyPrintTicket(preview);
        }
        // The title is updated in both cases.
        this.activity.updateTitle();
    }
}
