/*
 * Keeps text from leaving or entering this field through the clipboard, in two ways. Each
 * constructor calls init, which turns off long press and installs a callback that refuses to
 * create the selection and insertion menus. onTextContextMenuItem also refuses the cut, copy,
 * paste and paste-as-plain-text actions when they reach the field by another route.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * A text field (the Wi-Fi password) whose text can be neither copied, cut nor pasted: the
 * selection menu is never shown and the clipboard actions are refused.
 */
public class ProhibitCopyAndPasteEditText extends EditText {

    /**
     * Returning false from onCreateActionMode cancels the action mode, so no floating text menu is
     * ever shown.
     */
    private static final ActionMode.Callback NO_MENU = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    public ProhibitCopyAndPasteEditText(Context context) {
        super(context);
        init();
    }

    public ProhibitCopyAndPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProhibitCopyAndPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from all three constructors, so a field created in code behaves the same as one
     * inflated from XML.
     */
    private void init() {
        setLongClickable(false);
        setCustomSelectionActionModeCallback(NO_MENU);
        setCustomInsertionActionModeCallback(NO_MENU);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning false reports the action as not handled, so neither the text nor the clipboard
        // changes. Any other id, such as select all, goes on to EditText.
        switch (id) {
            case android.R.id.cut:
            case android.R.id.copy:
            case android.R.id.paste:
            case android.R.id.pasteAsPlainText:
                return false;
            default:
                return super.onTextContextMenuItem(id);
        }
    }
}
