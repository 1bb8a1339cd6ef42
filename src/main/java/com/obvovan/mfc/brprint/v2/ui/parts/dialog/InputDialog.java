/*
 * Text-entry dialog fragment that is set up through its nested Builder, which copies strings,
 * resource ids, the cancelable flag, the input-enabled flag and the listener straight into a new
 * instance's fields. onCreateView inflates the layout and fills in only the parts that were given.
 * It keeps the positive button disabled until the field holds text and asks for the soft keyboard
 * after a short delay. Both buttons dismiss the dialog, then report which button was pressed and
 * the current text to the listener. A check box switches the field between masked and plain
 * display.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

import java.util.Timer;
import java.util.TimerTask;

public class InputDialog extends ManagedDialogFragment {
    private Context context;

    /**
     * -1 marks an unset resource id, and onCreateView applies an id only when it differs from -1.
     * Each id is applied after the matching string, so the resource wins when both are set.
     */
    private int titleResId = -1;
    private int messageResId = -1;
    private int inputResId = -1;
    private int negativeResId = -1;
    private int positiveResId = -1;
    private String titleText;
    private String messageText;
    private String inputText;
    private String negativeText;
    private String positiveText;
    /**
     * Copied to the input field's enabled state; when false the user cannot edit any prefilled
     * text.
     */
    private boolean inputEnabled = true;

    /**
     * May stay null; both button handlers check it before reporting.
     */
    private OnResultListener resultListener = null;

    private TextView titleView;
    private TextView messageView;
    private EditText inputView;
    private Button negativeButton;
    private Button positiveButton;
    private CheckBox showPasswordCheckBox;

    /**
     * Collects settings, and build() transfers them to a fresh InputDialog; calling build() twice
     * yields two separate instances with the same settings.
     */
    public static class Builder {
        private Context context;

        private int titleResId = -1;
        private int messageResId = -1;
        private int inputResId = -1;
        private int negativeResId = -1;
        private int positiveResId = -1;
        private String title;
        private String message;
        private String inputText;
        private String negativeText;
        private String positiveText;
        /**
         * Defaults to false, so a dialog built without setCancelable(true) is not cancelled by the
         * back key or an outside touch.
         */
        private boolean cancelable;
        private boolean inputEnabled = true;
        private OnResultListener resultListener;

        public Builder(Context context){
            this.context = context;
        }

        public InputDialog build(){
            InputDialog d = new InputDialog();
            d.context = this.context;
            d.titleText = this.title;
            d.titleResId = this.titleResId;
            d.messageResId = this.messageResId;
            d.messageText = this.message;
            d.inputText = this.inputText;
            d.inputResId = this.inputResId;
            d.negativeText = this.negativeText;
            d.negativeResId = this.negativeResId;
            d.positiveText = this.positiveText;
            d.positiveResId = this.positiveResId;
            d.resultListener = this.resultListener;
            // Goes through the fragment's own setCancelable, which DialogFragment applies to the
            // dialog it creates.
            d.setCancelable(cancelable);
            d.inputEnabled = inputEnabled;
            return d;
        }
        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setInputText(String inputText){
            this.inputText = inputText;
            return this;
        }

        public Builder setInputEnabled(boolean enable){
            this.inputEnabled = enable;
            return this;
        }
        
        public Builder setMessage(String message){
            this.message = message;
            return this;
        }

        public Builder setNegativeResId(int resId){
            this.negativeResId = resId;
            return this;
        }

        public Builder setResultListener(OnResultListener listener){
            this.resultListener = listener;
            return this;
        }

        public Builder setPositiveResId(int resId){
            this.positiveResId = resId;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
    }

    /**
     * which is DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE; inputText is the field's
     * content at the moment of the click and may be empty for the negative button.
     */
    public interface OnResultListener{
        void onResult(DialogFragment dialog, int which, String inputText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the window's title bar because the layout supplies its own title view; the
        // feature has to be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_input, container, false);

        titleView = (TextView)v.findViewById(R.id.title);
        messageView = (TextView)v.findViewById(R.id.message);
        inputView = (EditText)v.findViewById(R.id.inputEdit);
        negativeButton = (Button)v.findViewById(R.id.negativeBtn);
        positiveButton = (Button)v.findViewById(R.id.positiveBtn);
        showPasswordCheckBox = (CheckBox)v.findViewById(R.id.showPasswordCheck);

        // Starts disabled; only the text watcher below turns it on.
        positiveButton.setEnabled(false);

        //Title visibility
        if(!TextUtils.isEmpty(titleText)){
            validation.Checks.requireNonNull(titleView).setText(titleText);
            validation.Checks.requireNonNull(titleView).setVisibility(View.VISIBLE);
        }
        // Checked after the string, so with both set the resource text replaces the string:
        // titleText "Name" plus a titleResId shows the resource text.
        if(titleResId != -1){
            validation.Checks.requireNonNull(titleView).setText(titleResId);
            validation.Checks.requireNonNull(titleView).setVisibility(View.VISIBLE);
        }

        //Message visibility
        if(!TextUtils.isEmpty(messageText)){
            validation.Checks.requireNonNull(messageView).setText(messageText);
            validation.Checks.requireNonNull(messageView).setVisibility(View.VISIBLE);
        }
        if(messageResId != -1){
            validation.Checks.requireNonNull(messageView).setText(messageResId);
            validation.Checks.requireNonNull(messageView).setVisibility(View.VISIBLE);
        }

        //Input
        if(!TextUtils.isEmpty(inputText)){
            validation.Checks.requireNonNull(inputView).setText(inputText);
        }
        if(inputResId != -1){
            validation.Checks.requireNonNull(inputView).setText(inputResId);
        }
        if(inputEnabled) {
            validation.Checks.requireNonNull(inputView).setEnabled(true);
        } else {
            validation.Checks.requireNonNull(inputView).setEnabled(false);
        }
        // Puts the cursor after the last character so typing appends to prefilled text; with no
        // text the position is 0.
        validation.Checks.requireNonNull(inputView).setSelection(inputView.getText().length());

        validation.Checks.requireNonNull(inputView).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Any non-empty text, even whitespace only, enables the positive button, and
                // clearing the field disables it again.
                positiveButton.setEnabled(!TextUtils.isEmpty(text));
            }
        });
        // Without a context the keyboard is not requested. The request is made 200 ms later from
        // the Timer's own background thread rather than immediately.
        if(context!=null){
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputView,0);
                }
            }, 200);
        }

        //Negative Button visibility
        if(!TextUtils.isEmpty(negativeText)){
            validation.Checks.requireNonNull(negativeButton).setText(negativeText);
            validation.Checks.requireNonNull(negativeButton).setVisibility(View.VISIBLE);
        }
        if(negativeResId != -1){
            validation.Checks.requireNonNull(negativeButton).setText(negativeResId);
            validation.Checks.requireNonNull(negativeButton).setVisibility(View.VISIBLE);
        }

        //Positive Button visibility
        if(!TextUtils.isEmpty(positiveText)){
            validation.Checks.requireNonNull(positiveButton).setText(positiveText);
            validation.Checks.requireNonNull(positiveButton).setVisibility(View.VISIBLE);
        }
        if(positiveResId != -1){
            validation.Checks.requireNonNull(positiveButton).setText(positiveResId);
            validation.Checks.requireNonNull(positiveButton).setVisibility(View.VISIBLE);
        }

        validation.Checks.requireNonNull(negativeButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already
                // closing; the text is read from inputView at that point.
                InputDialog.this.dismiss();
                if(InputDialog.this.resultListener!=null){
                    InputDialog.this.resultListener.onResult(InputDialog.this, DialogInterface.BUTTON_NEGATIVE, validation.Checks.requireNonNull(inputView).getText().toString());
                }
            }
        });
        validation.Checks.requireNonNull(positiveButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                InputDialog.this.dismiss();
                if(InputDialog.this.resultListener!=null){
                    InputDialog.this.resultListener.onResult(InputDialog.this, DialogInterface.BUTTON_POSITIVE, validation.Checks.requireNonNull(inputView).getText().toString());
                }
            }
        });
        validation.Checks.requireNonNull(showPasswordCheckBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the characters in plain form; unchecked masks them.
            if(isChecked){
                inputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // After the transformation change the field is refocused and the cursor is put back at
            // the end of the text.
            int pos = inputView.getText().toString().length();
            inputView.requestFocus();
            inputView.setSelection(pos);
            }
        });

        return v;
    }
}
