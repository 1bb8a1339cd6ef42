package com.obvovan.mfc.brprint.v2.ui.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.obvovan.mfc.edittor.preview.TouchPreviewView;

/**
 * The panel over a print preview with a "select all" check box: it shows whether every page is
 * checked, and checking or unchecking it is handed to the listener.
 */
public class PreviewViewControlPanel extends AnimateFrameLayout {

    /**
     * Told when the "select all" box is clicked, with its new state.
     */
    public interface OnClickCheckButtonListener {
        void onCheckButtonClick(boolean isChecked);
    }

    private final CheckBox checkAllButton;
    private TouchPreviewView touchPreviewView = null;
    private OnClickCheckButtonListener listener = null;

    public PreviewViewControlPanel(Context context) {
        this(context, null);
    }

    public PreviewViewControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkAllButton = new CheckBox(context);
        checkAllButton.setText(android.R.string.selectAll);
        addView(checkAllButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.START));
        // A click listener, not a check-change one, so that setChecked() in refresh() never
        // reaches the listener.
        checkAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // By now the click has toggled the box, so this is the state the user chose.
                    listener.onCheckButtonClick(checkAllButton.isChecked());
                }
            }
        });
    }

    public void setTouchPreviewView(TouchPreviewView touchPreviewView) {
        this.touchPreviewView = touchPreviewView;
        // The box is matched to the new preview at once.
        refresh();
    }

    public void setOnClickCheckButtonLister(OnClickCheckButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the box when the preview has pages and all of them are checked.
     */
    public void refresh() {
        // Until a preview is set, the box keeps whatever state it has.
        TouchPreviewView preview = touchPreviewView;
        if (preview == null) {
            return;
        }
        int count = preview.getItemInfoList().size();
        // An empty preview leaves the box unchecked: 0 of 0 pages is not "all". With 3 of 3 pages
        // checked, the box is checked.
        checkAllButton.setChecked(count > 0 && TouchPreviewView.countChecked(preview) == count);
    }

    /**
     * Hiding the box leaves its checked state as it is.
     */
    public void setVisibilityCheckButtons(int visibility) {
        checkAllButton.setVisibility(visibility);
    }

    public void showCheckButtons() {
        setVisibilityCheckButtons(View.VISIBLE);
        refresh();
    }
}
