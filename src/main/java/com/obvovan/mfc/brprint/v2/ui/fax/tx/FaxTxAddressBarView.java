/*
 * Shows the fax destination bar: a title listing the chosen numbers, an edit field for typing a
 * number, a dropdown button, and a popup list of the numbers. The numbers live in the send list of
 * the FaxTxFunc taken from the host FaxTxActivity. initViews must run first; until then the view
 * and popup fields stay null and most methods return without effect. A typed number reaches
 * addTypedNumber from the Enter key or the dropdown button, then the title is refreshed and the
 * popup opened. The popup's dismiss listener stamps lastDismissTime, and handleClick uses
 * isDebouncing to drop clicks that come too soon after.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx;

import static validation.Checks.requireNonNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPhoneBookInfo;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxNumberWarningDialogs;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxTxPhoneBookListAdapter;

import java.util.UUID;

/**
 * The view for an address bar in the Fax Tx Activity.
 */
public class FaxTxAddressBarView extends RelativeLayout {

    /**
     * The list inside the popup. It shares the adapter passed to initViews and is refreshed after
     * each successful add so the popup shows the new number.
     */
    @Nullable
    ListView phoneNumsListView;

    /**
     * Created by setupPopupWindow during initViews; until then showPopup and dismissPopup do
     * nothing.
     */
    @Nullable
    PopupWindow popupWindow;

    @Nullable
    TextView titleText;

    @Nullable
    EditText inputEdit;

    @Nullable
    ImageButton dropdownButton;

    /**
     * Wall-clock millis of the latest popup dismissal, read by isDebouncing. The start value 0
     * gives a huge elapsed time, so nothing is debounced before the first dismissal.
     */
    private long lastDismissTime = 0;

    /**
     * Its send list decides both which numbers are chosen and how many there are.
     */
    @Nullable
    private final FaxTxFunc func;

    private Context context;

    public FaxTxAddressBarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view works only inside a FaxTxActivity; any other host throws
        // ClassCastException when the view is constructed.
        func = ((FaxTxActivity) getContext()).getFaxTxFunc();
        this.context = context;
    }

    /**
     * An empty entry adds nothing: if numbers already exist it returns the bar to title mode and
     * opens the popup, otherwise it leaves the field alone. A non-empty entry is checked against
     * the count cap and sendability, then added as a hand-input entry. The field is cleared in
     * every non-empty case.
     */
    private void addTypedNumber(final String typedNumber) {

        final FaxTxFunc func = requireNonNull(this.func);

        if ((typedNumber == null) || typedNumber.equals("")) {
            if (func.getSendFaxNumList().hasNumbers()) {
                resetInputField();
                showPopup();
            }
        } else {
            // The cap counts numbers already in the list. With 11 entries, a twelfth is refused,
            // the error dialog is shown and the typed text is discarded.
            if (func.getSendFaxNumList().size() >= 11) {
                new FaxNumberWarningDialogs(context).showOver10Error();
                resetInputField();
                return;
            }
            // A number that fails this check is dropped with no message; the field is still
            // cleared below.
            if (FaxTxPhoneBookInfo.judgeFaxNumIsSendable(typedNumber)) {
                final FaxTxPhoneBookInfo faxTxPhoneBookInfo = new FaxTxPhoneBookInfo(func.getDialPrefixMode(), "", typedNumber, "", ",");
                faxTxPhoneBookInfo.setType(FaxTxPhoneBookInfo.FaxTxPhoneType.HandInput);
                // The display and popup update only when add returns true; a false result leaves
                // them as they are.
                if (func.getSendFaxNumList().add(faxTxPhoneBookInfo)) {
                    updateDisplay(func.getSendFaxNumList().getDispName(context), false);
                    if (phoneNumsListView != null) {
                        ((FaxTxPhoneBookListAdapter)phoneNumsListView.getAdapter()).notifyDataSetChanged();
                        if (Build.VERSION.SDK_INT >= 28) {
                            phoneNumsListView.forceLayout();
                        }
                    }
                    showPopup();
                }
            }
            // Runs whether the number was added or rejected, so typed text never stays in the
            // field.
            resetInputField();
        }
    }

    /**
     * Tapping outside closes the popup. The dismiss listener then picks the dropdown icon for the
     * current mode.
     */
    private void setupPopupWindow(final LinearLayout contentView) {
        final PopupWindow window = new PopupWindow(getContext());

        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setTouchable(true);
        window.setOutsideTouchable(true);

        window.setContentView(contentView);
        window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_list_border));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final ImageView dropdownButton = FaxTxAddressBarView.this.dropdownButton;
                // The dismiss time below is recorded only when the dropdown button exists. Without
                // the button, clicks are never debounced.
                if (dropdownButton != null) {
                    if (getEditViewVisibility() == View.VISIBLE) {
                        dropdownButton.setImageResource(R.drawable.arrow_drop_down_black);
                    } else {
                        if ((FaxTxAddressBarView.this.func != null)
                                && FaxTxAddressBarView.this.func.getSendFaxNumList().hasNumbers()) {
                            dropdownButton.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp_on);
                        } else {
                            dropdownButton.setImageResource(R.drawable.arrow_drop_down_black);
                        }
                    }
                    // Do not open popup on screen after popup window dismissed.
                    // Ignore onClick event on dropdownButton within 0.5 sec from dismissed.
                    lastDismissTime = System.currentTimeMillis();
                }
            }
        });

        popupWindow = window;
    }

    /**
     * Unlike showPopup, this opens only when the send list has entries and both the button and the
     * popup exist, so an empty list never shows an empty popup.
     */
    private void showPopupIfNumbers() {
        if ((func != null) && func.getSendFaxNumList().hasNumbers()) {
            final ImageView dropdownButton = this.dropdownButton;
            final PopupWindow popupWindow = this.popupWindow;
            if ((dropdownButton != null) && (popupWindow != null)) {
                popupWindow.showAsDropDown(FaxTxAddressBarView.this, 0, 2);
                dropdownButton.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp_on);
            }
        }
    }

    public void dismissPopup() {
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Opens without checking the list, 2 px below this bar at its left edge, and switches the icon
     * to the up arrow.
     */
    public void showPopup() {
        PopupWindow popupWindow = this.popupWindow;

        if (popupWindow != null) {
            popupWindow.showAsDropDown(FaxTxAddressBarView.this, 0, 2);
            final ImageView dropdownButton = this.dropdownButton;
            if (dropdownButton != null) {
                dropdownButton.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp_on);
            }
        }
    }

    /**
     * Returns GONE before initViews has found the field, so callers then act as if the bar were in
     * title mode.
     */
    public int getEditViewVisibility() {
        View inputEdit = this.inputEdit;
        if (inputEdit != null) {
            return inputEdit.getVisibility();
        } else {
            return View.GONE;
        }
    }

    // Initialization

    @SuppressLint("InflateParams")
    private void setPhoneNumsListPopupWindow(FaxTxPhoneBookListAdapter adapter) {
        // Inflated with no parent, which is why the layout params are set by hand and the lint
        // warning is suppressed.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout)inflater.inflate(R.layout.fax_tx_phone_numbers_list_fragment, null);

        if (contentView != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(params);
            phoneNumsListView = contentView.findViewById(R.id.list);
            if (phoneNumsListView != null) {
                phoneNumsListView.setAdapter(adapter);
            }
            // If inflation gave no content, no popup is built and popupWindow stays null.
            setupPopupWindow(contentView);
        }
    }

    /**
     * After clearing the text, the bar switches to title mode only when numbers exist. With an
     * empty list the field stays visible and just loses focus, and the focus listener then hides
     * the keyboard.
     */
    public void resetInputField() {
        final EditText inputEdit = this.inputEdit;
        final TextView titleText = this.titleText;
        if ((inputEdit == null) || (titleText == null)) {
            return;
        }

        inputEdit.setText("");
        final FaxTxFunc func = this.func;

        if ((func != null) && func.getSendFaxNumList().hasNumbers()) {
            inputEdit.setVisibility(GONE);
            titleText.setVisibility(VISIBLE);
            titleText.requestFocus();
        } else {
            inputEdit.clearFocus();
        }
    }

    /**
     * Must run after this view's children are inflated, since it looks them up by id. The popup is
     * built first so later adds can refresh its list. The bar always starts in typing mode, with
     * the edit field shown and the title hidden, whatever the list holds.
     */
    public void initViews(FaxTxPhoneBookListAdapter adapter) {
        setPhoneNumsListPopupWindow(adapter);

        final TextView titleText = this.titleText = findViewById(R.id.fax_address_send_num);
        final EditText inputEdit = this.inputEdit = findViewById(R.id.fax_address_input);
        if ((titleText != null) && (inputEdit != null)) {
            // Set clickable on titleTextView.
            titleText.setClickable(true);
            titleText.setVisibility(GONE);
            inputEdit.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                    // Only the key-down of Enter is consumed. Its key-up and every other key fall
                    // through to the field's default handling.
                    if ((v == null) || (event == null)) {
                        return false;
                    }
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // hide soft keyboard
                        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        final String typedNumber = inputEdit.getText().toString();
                        addTypedNumber(typedNumber);
                        return true;
                    }
                    return false;
                }
            });
            // Leaving the field while numbers are present returns the bar to title mode and
            // highlights the arrow. With no numbers the field stays visible.
            inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (hasFocus) {
                        imm.showSoftInput(inputEdit, 0);  // show soft keyboard
                    } else {
                        imm.hideSoftInputFromWindow(FaxTxAddressBarView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // hide soft keyboard

                        if ((func != null) && func.getSendFaxNumList().hasNumbers()) {
                            resetInputField();
                            ImageButton dropdownButton = FaxTxAddressBarView.this.dropdownButton;
                            if (dropdownButton != null) {
                                dropdownButton.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp_on);
                            }
                        }
                    }
                }
            });
            InputFilter inputFilter = new InputFilter() {
                // Only the inserted chunk src is checked, not the resulting text. A chunk that
                // fails is replaced by nothing, so unsendable typed or pasted characters never
                // reach the field.
                public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                    String inputEditTxt = src.toString();

                    if (FaxTxPhoneBookInfo.judgeFaxNumIsSendable(inputEditTxt)) {
                        return src;
                    } else {
                        return "";
                    }
                }
            };
            InputFilter[] filters = new InputFilter[1];
            filters[0] = inputFilter;
            // setFilters replaces the whole filter array, so any filters set in the layout are
            // dropped.
            inputEdit.setFilters(filters);
            inputEdit.setHint(R.string.fax_tx_address_bar_text_label);
            inputEdit.setVisibility(VISIBLE);
        }

        final ImageButton dropdownButton = this.dropdownButton = findViewById(R.id.fax_address_add);
        if (dropdownButton != null) {
            // A missing func gets the highlighted arrow, the same as a list that has numbers.
            if ((this.func == null) || this.func.getSendFaxNumList().hasNumbers()) {
                dropdownButton.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp_on);
            } else {
                dropdownButton.setImageResource(R.drawable.arrow_drop_down_black);
            }
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
    }

    /**
     * A title click opens the popup if there are numbers. A dropdown click in typing mode adds the
     * text if there is any. With an empty field, the same click opens FaxTxPhoneNumbersActivity
     * for result with request code 211. In title mode, a dropdown click opens the popup.
     */
    public void handleClick(View v, UUID uuid) {
        if (isDebouncing()) {
            // Skip onClick event because popup window was recently disappeared.
            return;
        }
        if (v == titleText) {
            showPopupIfNumbers();
        } else if (v == dropdownButton) {
            String typedNumber = "";

            if (inputEdit != null) {
                typedNumber += inputEdit.getText().toString();
            }
            if ((getEditViewVisibility() == View.VISIBLE) && !typedNumber.equals("")) {
                addTypedNumber(typedNumber);
            } else if ((getEditViewVisibility() == View.VISIBLE) && typedNumber.equals("")) {
                // The same 11-entry cap as addTypedNumber, checked before the picker starts, so a
                // full list never opens it.
                if ((func != null) && func.getSendFaxNumList().size() >= 11) {
                    new FaxNumberWarningDialogs(context).showOver10Error();
                    resetInputField();
                    return;
                }
                Context mContext = getContext();
                // The host context must be a FragmentActivity; the picker's result is delivered to
                // that activity, not to this view.
                FragmentActivity mActivity = (FragmentActivity) mContext;
                Intent intent = new Intent(mContext, FaxTxPhoneNumbersActivity.class);
                intent.putExtra("extra.uuid", uuid);
                // func must be non-null here, or requireNonNull throws before the picker starts.
                intent.putExtra(FaxTxPhoneNumbersActivity.EXTRA_SEND_NUMBER, requireNonNull(func).getSendFaxNumList().size());
                mActivity.startActivityForResult(intent, 211);
            } else {
                showPopupIfNumbers();
            }
        }
    }

    /**
     * Example: a dismissal at 10,000 ms and a click at 10,300 give 300, so the click is ignored; a
     * click at 10,600 gives 600 and is handled. An elapsed time of 0 or less is not treated as
     * debouncing.
     */
    public boolean isDebouncing() {
        long elapsed = System.currentTimeMillis() - lastDismissTime;
        return (elapsed > 0) && (elapsed < 500);
    }

    /**
     * All three views must exist, or nothing changes. The title text is set in both modes so it is
     * current whenever title mode shows. In title mode, more than two numbers ellipsize in the
     * middle and fewer at the end; three numbers, for example, give MIDDLE.
     */
    public void updateDisplay(@NonNull final String text, boolean isTypingMode) {
        final TextView titleText = this.titleText;
        final View inputEdit = this.inputEdit;
        final ImageButton dropdownButton = this.dropdownButton;
        if ((titleText == null) || (inputEdit == null) || (dropdownButton == null)) {
            return;
        }

        titleText.setText(text);
        titleText.requestFocus();
        if (isTypingMode) {
            inputEdit.setVisibility(VISIBLE);
            titleText.setVisibility(GONE);
            dropdownButton.setImageResource(R.drawable.arrow_drop_down_black);
        } else {
            inputEdit.setVisibility(GONE);
            titleText.setVisibility(VISIBLE);
            // Throws if func is null.
            if (requireNonNull(func).getSendFaxNumList().size() > 2) {
                titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                titleText.setEllipsize(TextUtils.TruncateAt.END);
            }
            
        }
    }
}
