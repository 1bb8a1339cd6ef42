/*
 * Shows a card-style dialog with an optional image, header icon, header text, body text and up to
 * two buttons, all set through chained setters before the dialog is shown. onCreateView reads
 * those fields and fills the card, hiding any button whose label is empty, then bindButtons and
 * bindBackKey attach the handlers. A button click reads the result code from the button's tag and
 * walks the activity's fragments through FragmentUtils; for each ImageDialogFragment it meets, it
 * passes this dialog and the code to this dialog's ResultListener. onActivityCreated sizes the
 * window once the dialog exists, and onSaveInstanceState keeps the texts and the icon id for
 * re-creation.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.parts.FragmentUtils;

public class ImageDialogFragment extends DialogFragment {

    /**
     * Bundle keys. String.valueOf on a Class yields "class " followed by the fully qualified name,
     * so each key carries the class name between "local." and the suffix.
     */
    private static final String keyTextHeader = "local."+String.valueOf(ImageDialogFragment.class)+".textheader";
    private static final String keyTextContext = "local."+String.valueOf(ImageDialogFragment.class)+".textcontext";
    private static final String keyImageId = "local."+String.valueOf(ImageDialogFragment.class)+".imageId";

    /**
     * Zero means no main image, and onCreateView sets the image only when this is non-zero. The
     * same zero rule applies to iconResId.
     */
    private int imageResId = 0;
    private String headerText = "";
    private String contextText = "";
    private int iconResId = 0;
    /**
     * An empty label hides the matching button and the cardPositiveBorder view in onCreateView.
     */
    private String positiveText = "";
    private String negativeText = "";
    /**
     * When this is false, onCreateView swaps the roles: the positive field takes the
     * cardButtonNegative view and the negative field takes cardButtonPositive.
     */
    private boolean showNegativeFirst;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Applied to the dialog in onActivityCreated, and only when SDK_INT is 36 or above.
     */
    private boolean cancelOnTouchOutside = true;

    /**
     * Called once for each ImageDialogFragment the fragment walk finds on a click; when null,
     * clicks notify nobody.
     */
    private ResultListener listener;

    /**
     * Filters the fragment walk: the listener is called only when the visited fragment is an
     * ImageDialogFragment, and it always receives this instance, not the visited one. The number
     * of calls per click therefore equals the number of ImageDialogFragment instances visited.
     */
    private void notifyResult(Object fragment, int resultcode){
        if(null!=listener && fragment instanceof ImageDialogFragment){
            listener.onDialogResult(this, resultcode);
        }
    }

    /**
     * Sets the window width to the screen size minus two 2dp margins, using the screen height
     * instead in landscape. Example: 1080px wide at density 2.0 gives 1080 - 4 - 4 = 1072px. It
     * returns without change when no dialog exists.
     */
    private void resizeDialog(){
        final Dialog dialog = getDialog();
        if(null==dialog){
            return;
        }
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int dialogWidth;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = ((metrics.widthPixels - dpToPx(getActivity(), (float) 2)) - dpToPx(getActivity(), (float) 2));
        }
        else{
            dialogWidth = ((metrics.heightPixels - dpToPx(getActivity(), (float) 2)) - dpToPx(getActivity(), (float) 2));
        }
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The negative button's listener reports the result but leaves the dialog open. The positive
     * button uses onClickListener, which reports and then dismisses. Both button fields must
     * already be assigned by onCreateView.
     */
    private void bindButtons(){
        Button.OnClickListener listener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivity activity = getActivity();
                if(null==activity){
                    return;
                }
                // The tag is the DialogInterface constant set in onCreateView; only a button with
                // a non-empty label gets one.
                final int resultcode = (int)v.getTag();
                FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
                    @Override
                    public void visit(Fragment fragment) {
                        notifyResult(fragment, resultcode);
                    }
                });
            }
        };
        negativeButton.setOnClickListener(listener);
        positiveButton.setOnClickListener(new ImageDialogFragment.onClickListener());
    }

    public ImageDialogFragment setNegativeFirst(boolean negativeFirst){
        this.showNegativeFirst = negativeFirst;
        return this;
    }

    public ImageDialogFragment setContextText(String text){
        this.contextText = text;
        return this;
    }

    public ImageDialogFragment setHeaderText(String text){
        this.headerText = text;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ImageDialogFragment);
        if(getDialog()!=null  && Build.VERSION.SDK_INT >= 36) {
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
        // The resize happens here because it needs the dialog's window, which getDialog() returns
        // only once the dialog has been created.
        resizeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ImageDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The saved values are used only where the field is unset: null or "" for the texts, 0
        // for the icon.
        if(null!=savedInstanceState){
            headerText = (null==headerText || "".equals(headerText))?savedInstanceState.getString(keyTextHeader):headerText;
            contextText = (null==contextText || "".equals(contextText))?savedInstanceState.getString(keyTextContext):contextText;
            iconResId = (0==iconResId)?savedInstanceState.getInt(keyImageId):iconResId;
        }

        View inflated = inflater.inflate(R.layout.parts_image_dialog_card, container, true);
        if(0!=imageResId) {
            ImageView image = (ImageView) inflated.findViewById(R.id.cardImage);
            image.setImageResource(imageResId);
        }
        if(null!=headerText && !"".equals(headerText)) {
            TextView header = (TextView) inflated.findViewById(R.id.cardTextHeader);
            header.setText(headerText);
        }
        if(0!=iconResId) {
            ImageView icon = (ImageView) inflated.findViewById(R.id.cardImageHeader);
            icon.setImageResource(iconResId);
        }
        if(null!=contextText && !"".equals(contextText)) {
            TextView textcontext = (TextView) inflated.findViewById(R.id.cardTextContext);
            textcontext.setText(contextText);
        }
        if(showNegativeFirst) {
            positiveButton = (Button) inflated.findViewById(R.id.cardButtonPositive);
            negativeButton = (Button) inflated.findViewById(R.id.cardButtonNegative);
        }else{
            positiveButton = (Button) inflated.findViewById(R.id.cardButtonNegative);
            negativeButton = (Button) inflated.findViewById(R.id.cardButtonPositive);
        }
        // Both empty-label branches hide the same cardPositiveBorder view, so it disappears when
        // either label is empty.
        if(!"".equals(positiveText)) {
            // The tag carries the result code that the click listeners read back and pass to the
            // ResultListener.
            positiveButton.setTag(Integer.valueOf(DialogInterface.BUTTON_POSITIVE));
            positiveButton.setText(positiveText);
        }else {
            positiveButton.setVisibility(View.GONE);
            inflated.findViewById(R.id.cardPositiveBorder).setVisibility(View.GONE);
        }
        if(!"".equals(negativeText)) {
            negativeButton.setTag(Integer.valueOf(DialogInterface.BUTTON_NEGATIVE));
            negativeButton.setText(negativeText);
        }else {
            negativeButton.setVisibility(View.GONE);
            inflated.findViewById(R.id.cardPositiveBorder).setVisibility(View.GONE);
        }
        // Binding has to follow the button lookups above, since both binders use the assigned
        // button fields and the dialog.
        bindButtons();
        bindBackKey();

        return inflated;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the header text, context text and icon id are written here; onCreateView reads them
        // back just for fields that are still unset.
        super.onSaveInstanceState(outState);
        outState.putString(keyTextHeader, headerText);
        outState.putString(keyTextContext, contextText);
        outState.putInt(keyImageId, iconResId);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 2dp at density 1.5
     * gives 3.0 + 0.5 = 3.5, which becomes 3; at density 2.75 it gives 5.5 + 0.5 = 6.0, which
     * becomes 6.
     */
    public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public ImageDialogFragment setImageResId(int resid){
        this.imageResId = resid;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public ImageDialogFragment setIconResId(int resid){
        this.iconResId = resid;
        return this;
    }

    public ImageDialogFragment setNegativeText(String text){
        this.negativeText = text;
        return this;
    }

    public ImageDialogFragment setResultListener(ResultListener listener){
        this.listener = listener;
        return this;
    }

    public ImageDialogFragment setPositiveText(String text){
        this.positiveText = text;
        return this;
    }

    /**
     * Positive-button handler: it reports the tag's result code like the negative handler and then
     * dismisses. If the activity is gone, it returns before dismissing.
     */
    private class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final FragmentActivity activity = getActivity();
            if (null == activity) {
                return;
            }
            final int resultcode = (int) v.getTag();
            FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
                @Override
                public void visit(Fragment fragment) {
                    notifyResult(fragment, resultcode);
                }
            });
            dismiss();
        }
    }

    /**
     * Dismisses on the back key but returns false, so the event is not consumed and the dialog's
     * default key handling still runs.
     */
    public void bindBackKey() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    dismiss();
                }
            return false;
            }
        });
    }

    /**
     * Receives the dialog whose button was clicked and the DialogInterface button constant taken
     * from the button's tag.
     */
    public interface ResultListener{
        void onDialogResult(ImageDialogFragment fragment, int resultcode);
    }
}
