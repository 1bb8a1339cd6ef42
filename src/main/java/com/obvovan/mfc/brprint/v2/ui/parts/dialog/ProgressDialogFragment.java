/*
 * Progress dialog fragment whose whole dialog configuration lives in a Bundle, so an equivalent
 * dialog can be rebuilt after recreation or restyling. BundleProgressDialog applies each setting
 * and also records it under its own key. ProgressDialogBuilder collects settings that way and
 * hands the bundle to a new fragment as its arguments. onCreateDialog builds the dialog from the
 * arguments, or from saved state when there are none, and onSaveInstanceState copies the dialog's
 * bundle back out. Progress updates and the switch to horizontal style are queued on a
 * DialogFragmentManager's pause handler, and cancel and dismiss are reported to the host activity
 * and its fragments that implement the callback interfaces.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFragmentManager;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.ui.parts.FragmentUtils;
import com.cardinalsolutions.android.arch.autowire.SaveInstance;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;

import java.text.NumberFormat;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

public class ProgressDialogFragment extends ManagedDialogFragment{
    /**
     * Implemented by an activity or fragment that wants to hear about cancellation; onCancel
     * offers itself to them, so no registration is needed.
     */
    public interface CancelCallback {
        void onCancelled2(ProgressDialogFragment fragment);
    }

    public interface DismissCallback {
        void onDismissed(ProgressDialogFragment fragment);
    }

    private static final String TAG = ""+ProgressDialogFragment.class.getSimpleName();
    public static final String TITLE_ARG_KEY = "args."+BundleProgressDialog.class+".title.id";

    private FragmentManager progressFragmentManager = null;

    /**
     * Takes any object and calls back only when it implements CancelCallback, so onCancel can pass
     * every visited fragment without filtering.
     */
    private void notifyCancelled(Object caller) {
        if (caller instanceof CancelCallback) {
        ((CancelCallback)caller).onCancelled2(ProgressDialogFragment.this);
        }
        }

    private void notifyDismissed(Object caller) {
        if (caller instanceof DismissCallback) {
        ((DismissCallback)caller).onDismissed(ProgressDialogFragment.this);
        }
        }


    @Override
   public void dismiss(){
     // Sets the flag under the same lock as the queued re-show in showAfterDismiss, so a re-show
     // that runs after this point sees dismissed and does nothing.
     synchronized (ProgressDialogFragment.this) {
          dismissed = true;
            super.dismiss();
        }
    }


    /**
     * ProgressDialog that mirrors each recorded setter into the args bundle, so the bundle is
     * enough to recreate an equivalent dialog. Drawables are not recorded, so values set through
     * setIndeterminateDrawable and setProgressDrawable do not survive a rebuild.
     */
    protected static class BundleProgressDialog extends ProgressDialog{
        private static final String ARG_PREFIX = "args."+BundleProgressDialog.class+".";
        private static final String DISABLE_HORIZONTAL_KEY = ARG_PREFIX+"disableHorizontalStyle";
        private static final String INDETERMINATE_KEY = ARG_PREFIX+"setIndeterminate";
        private static final String MAX_KEY = ARG_PREFIX+"setMax";
        private static final String MESSAGE_KEY = ARG_PREFIX+"setMessage";
        private static final String MESSAGE_ID_KEY = ARG_PREFIX+"setMessage.id";
        private static final String PROGRESS_KEY = ARG_PREFIX+"setProgress";
        private static final String PROGRESS_FORMAT_KEY = ARG_PREFIX+"setProgressNumberFormat.1";
        private static final String PERCENT_FORMAT_KEY = ARG_PREFIX+"setProgressNumberFormat.2";
        private static final String STYLE_KEY = ARG_PREFIX+"setProgressStyle";
        private static final String SECONDARY_PROGRESS_KEY = ARG_PREFIX+"setSecondaryProgress";
        private static final String NEGATIVE_TEXT_KEY = ARG_PREFIX+"setNegativeText";
        private static final String TITLE_KEY = ARG_PREFIX+"title";
        private static final String TITLE_ID_KEY = ARG_PREFIX+"title.id";
        private static final String ICON_KEY = ARG_PREFIX+"setIcon";
        private static final String CANCELABLE_KEY = ARG_PREFIX+"setCancelable";

        @Getter
        private final Bundle args;

        public BundleProgressDialog(Context context){
            this(context,new Bundle());
        }

        /**
         * aArgs is kept by reference, so later setter calls write into the caller's bundle.
         * Applying it right away goes through the overridden setters, which write the same values
         * back into it.
         */
        public BundleProgressDialog(Context context, Bundle aArgs){
            super(context);
            args = aArgs;
            applyArguments(context, aArgs);
        }

        public BundleProgressDialog applyArguments(Context context, Bundle aArgs){
            if(aArgs.containsKey(TITLE_KEY)) {
                setTitle(aArgs.getCharSequence(TITLE_KEY));
            }
            // The id form is applied after the text form, so when both keys exist the resource
            // title wins; the message pair below works the same way.
            if(aArgs.containsKey(TITLE_ID_KEY)) {
                setTitle(aArgs.getInt(TITLE_ID_KEY));
            }
            if(aArgs.containsKey(MESSAGE_KEY)){
                setMessage(aArgs.getString(MESSAGE_KEY));
            }
            if(aArgs.containsKey(MESSAGE_ID_KEY)){
                setMessage(getContext().getResources().getString(aArgs.getInt(MESSAGE_ID_KEY)));
            }
            if(aArgs.containsKey(CANCELABLE_KEY)){
                setCancelable(aArgs.getBoolean(CANCELABLE_KEY));
            }
            if(aArgs.containsKey(PROGRESS_FORMAT_KEY)){
                setProgressNumberFormat(aArgs.getString(PROGRESS_FORMAT_KEY));
            }
            if(aArgs.containsKey(PERCENT_FORMAT_KEY)){
                // Read back as Serializable because setProgressPercentFormat stores the
                // NumberFormat with putSerializable.
                setProgressPercentFormat((NumberFormat) aArgs.getSerializable(PERCENT_FORMAT_KEY));
            }
            if(aArgs.containsKey(STYLE_KEY)){
                setProgressStyle(aArgs.getInt(STYLE_KEY));
            }
            if(aArgs.containsKey(INDETERMINATE_KEY)){
                setIndeterminate(aArgs.getBoolean(INDETERMINATE_KEY));
            }
            if(aArgs.containsKey(MAX_KEY)){
                setMax(aArgs.getInt(MAX_KEY));
            }
            if(aArgs.containsKey(PROGRESS_KEY)){
                setProgress(aArgs.getInt(PROGRESS_KEY));
            }
            if(aArgs.containsKey(SECONDARY_PROGRESS_KEY)){
                setSecondaryProgress(aArgs.getInt(SECONDARY_PROGRESS_KEY));
            }
            if(aArgs.containsKey(ICON_KEY)){
                setIcon(aArgs.getInt(ICON_KEY));
            }

            // Only the key's presence matters: the label always comes from the shared cancel
            // string, and the button cancels the dialog, which reaches the cancel listener set in
            // onCreateDialog.
            if(aArgs.containsKey(NEGATIVE_TEXT_KEY)){
                super.setButton(BUTTON_NEGATIVE, context.getString(R.string.cmn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BundleProgressDialog.this.cancel();
                    }
                });
            }
            return this;
        }

        /**
         * Only recorded: applyArguments ignores it, and changeHorizontalStyle reads it to decide
         * whether to skip the restyle.
         */
        public void setHorizontalStyleDisabled(boolean disabled){
            args.putBoolean(DISABLE_HORIZONTAL_KEY, disabled);
        }

        public void setMessageId(int resId){
            args.putInt(MESSAGE_ID_KEY,resId);
        }

        /**
         * A negative id removes the key and with it the cancel button; 0 or above keeps it.
         * ProgressDialogBuilder's constructor sets it by default.
         */
        public void setNegativeTextId(int resId){
            if(resId < 0){
                args.remove(NEGATIVE_TEXT_KEY);
            }else {
                args.putInt(NEGATIVE_TEXT_KEY, resId);
            }
        }

        @Override
        public void setCancelable(boolean flag) {
            super.setCancelable(flag);
            args.putBoolean(CANCELABLE_KEY, flag);

        }

        @Override
        public void setIcon(int resId) {
            super.setIcon(resId);
            args.putInt(ICON_KEY,resId);
        }


        @Override
        public void setIndeterminate(boolean indeterminate) {
            super.setIndeterminate(indeterminate);
            args.putBoolean(INDETERMINATE_KEY, indeterminate);
        }

        @Override
        public void setIndeterminateDrawable(Drawable drawable) {
            super.setIndeterminateDrawable(drawable);
        }

        @Override
        public void setMax(int max) {
            super.setMax(max);
            args.putInt(MAX_KEY, max);
        }

        @Override
        public void setMessage(CharSequence message) {
            super.setMessage(message);
            args.putCharSequence(MESSAGE_KEY, message);
        }

        @Override
        public void setProgress(int value) {
            super.setProgress(value);
            args.putInt(PROGRESS_KEY, value);
        }

        @Override
        public void setProgressDrawable(Drawable d) {
            super.setProgressDrawable(d);
        }

        @Override
        public void setProgressNumberFormat(String format) {
            super.setProgressNumberFormat(format);
            args.putString(PROGRESS_FORMAT_KEY, format);
        }

        @Override
        public void setProgressPercentFormat(NumberFormat format) {
            super.setProgressPercentFormat(format);
            args.putSerializable(PERCENT_FORMAT_KEY, format);
        }

        @Override
        public void setProgressStyle(int style) {
            super.setProgressStyle(style);
            args.putInt(STYLE_KEY,style);
        }

        @Override
        public void setSecondaryProgress(int secondaryProgress) {
            super.setSecondaryProgress(secondaryProgress);
            args.putInt(SECONDARY_PROGRESS_KEY, secondaryProgress);
        }

        @Override
        public void setTitle(CharSequence title) {
            super.setTitle(title);
            args.putCharSequence(TITLE_KEY,title);
        }

        @Override
        public void setTitle(int titleId) {
            super.setTitle(titleId);
            args.putInt(TITLE_ID_KEY,titleId);
        }

        /**
         * Routes through setMessage(CharSequence), so both MESSAGE_KEY and MESSAGE_ID_KEY end up
         * stored; on rebuild the id is applied last.
         */
        public void setMessage(int messageId) {
            setMessage(getContext().getResources().getString(messageId));
            args.putInt(MESSAGE_ID_KEY, messageId);
        }
    }


    /**
     * Returns o1 unless it is null, so firstNonNull(null, b) gives b.
     */
    protected static <T> T firstNonNull(T o1, T o2){
        return o1 != null ? o1 : o2;
    }

    @SaveInstance
    private boolean dismissed = false;

    /**
     * Configured like a dialog but not shown itself: build() passes its bundle to a new fragment,
     * which builds its own dialog from it.
     */
    public static class ProgressDialogBuilder extends BundleProgressDialog{

        public ProgressDialogBuilder(Context context) {
            super(context);
            // Runs before configure(), so a subclass can drop the cancel button with
            // setNegativeTextId(-1).
            setNegativeTextId(R.string.cmn_cancel);
            configure();
        }

        // Hook for subclasses to adjust the defaults.
        public void configure(){
        }

        public ProgressDialogFragment build(){
            ProgressDialogFragment frag = new ProgressDialogFragment();
            // The fragment receives the builder's bundle object itself, so setter calls made on
            // the builder after build() still change the fragment's arguments.
            frag.setArguments(getArgs());
            return frag;
        }
    }

    /**
     * Lombok's generated getDialog() returns this field and replaces the base getDialog() for
     * every caller in this class, including onSaveInstanceState and setProgress2.
     */
    @Getter @Setter(AccessLevel.PROTECTED)
    private ProgressDialog dialog;

    /**
     * Notify the calling fragment as well as the calling activity (if applicable) that the
     * dialog was dismissed.
     * @param dialog the dialog that was dismissed
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // Without an attached activity, neither the fragments nor the activity are notified.
        if (activity == null) return;

        // Each fragment that FragmentUtils visits is offered to notifyDismissed, then the activity
        // itself.
        FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
            @Override
            public void visit(Fragment fragment) {
                notifyDismissed(fragment);
            }
        });

        notifyDismissed(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        final FragmentActivity activity = this.getActivity();
        if (activity == null) return;
            FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
               @Override
                public void visit(Fragment fragment) {
                         notifyCancelled(fragment);
                }
            });
            notifyCancelled(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment has no activity, which supplies the dialog's context.
        final Context dialogContext = Preconditions.checkNotNull(this.getActivity());
        // Arguments take priority, then saved state, then an empty bundle. A fragment made by
        // ProgressDialogBuilder always has arguments, so saved state matters only for fragments
        // created another way.
        Bundle args = firstNonNull(this.getArguments(),firstNonNull(savedInstanceState,new Bundle()));
        ProgressDialog dialog = createProgressDialog(dialogContext,args);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        // Outside touches never cancel, whatever the cancelable flag says.
        dialog.setCanceledOnTouchOutside(false);
        // Copied onto the fragment because DialogFragment applies its own cancelable setting to
        // the dialog.
        if(args.containsKey(BundleProgressDialog.CANCELABLE_KEY)){
            this.setCancelable(args.getBoolean(BundleProgressDialog.CANCELABLE_KEY));
        }
        setDialog(dialog);
        return dialog;
    }

    @Override
    public void onDestroy (){
        super.onDestroy();
        // Clears the reference so getDialog() returns null afterwards, and progress updates still
        // queued then do nothing.
        setDialog(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on createProgressDialog having returned a BundleProgressDialog.
        BundleProgressDialog dialog = (BundleProgressDialog) this.getDialog();
        if(outState!=null && dialog!=null){
            outState.putAll(dialog.getArgs());
        }
    }


    public void changeHorizontalStyle(final FragmentManager fragmentManager ,
                                      int progress, final int maxProgress) {
        // Requires arguments, which build() always sets, and a fragmentManager that is a
        // DialogFragmentManager. If setHorizontalStyleDisabled(true) was recorded, nothing
        // happens.
        final Bundle args = getArguments();
        String tag = getTag();
        if (!args.getBoolean(BundleProgressDialog.DISABLE_HORIZONTAL_KEY, false)) {
            AppLog.debug(TAG, "changeHorizontalStyle tag=" + tag + " max=" + maxProgress);
            showAfterDismiss((DialogFragmentManager) fragmentManager, progress, maxProgress, tag);
        }
    }

    public void setProgress2(int progress){
        String tag = this.getTag();
        FragmentActivity activity = super.getActivity();
        FragmentManager fragmentManager = null;
        if(activity != null){
            fragmentManager = activity.getSupportFragmentManager();
        }
        AppLog.debug(TAG, "setProgress() " + tag);
        // With no activity, fragmentManager stays null and this check also returns.
        if(!(fragmentManager instanceof DialogFragmentManager)){
            AppLog.warn(TAG, "show() fragmentmanager not DialogFragmentManager");
            return;
        }
        final DialogFragmentManager manager = (DialogFragmentManager)fragmentManager;
        progressFragmentManager = manager;
        Handler handler = manager.getPauseHandler();
        final int percent = progress;
        final Message msg = new Message();

        msg.what = 1;
        // The dialog is looked up when the message is handled, not now, so an update handled after
        // onDestroy finds null and is skipped. The dialog's setProgress also records the value in
        // its bundle, so a later rebuild keeps it.
        msg.obj = new Runnable() {
            @Override
            public void run() {
            ProgressDialog dialog = getDialog();
            if(dialog != null) {
                dialog.setProgress(percent);
            }
            }
        };

        handler.sendMessage(msg);
    }

    /**
     * Restyles by removing the fragment and showing it again under the same tag, so the style is
     * applied when the new dialog is built from the updated arguments.
     */
    private void showAfterDismiss(DialogFragmentManager manager, int progress, int maxProgress, String tag) {

        AppLog.debug(TAG,"dismiss2() "+this.getTag());
        Handler handler = manager.getPauseHandler();
        final int max = maxProgress;
        final String progressTag = tag;
        final DialogFragmentManager fragmentManager = manager;
        final Message message = new Message();
        message.what = 1;
        message.obj = new Runnable() {
            @Override
            public void run() {
                // Shares the lock with dismiss(), so once dismiss() has run this fragment is not
                // shown again.
                synchronized (ProgressDialogFragment.this){
                    if(!dismissed) {
                        Bundle args = getArguments();
                        try {
                            // A failed removal is logged and the re-show still goes ahead.
                            fragmentManager.beginTransaction().remove(ProgressDialogFragment.this).commit();
                        } catch (Throwable t) {
                            TheApp.logThrowable(TAG, t);
                        }

                        // getArguments() returns the bundle that onCreateDialog will read, so
                        // these writes configure the new dialog. With progress 30 and max 100, the
                        // result is a horizontal bar at 30 of 100, because applyArguments sets max
                        // before progress.
                        args.putInt(BundleProgressDialog.STYLE_KEY, ProgressDialog.STYLE_HORIZONTAL);
                        args.putInt(BundleProgressDialog.PROGRESS_KEY, progress);
                        args.putInt(BundleProgressDialog.MAX_KEY, max);

                        if (TheApp.screenMode == TheApp.requiredScreenMode) {
                            // A null stored under MESSAGE_KEY still counts as present, so the
                            // rebuilt dialog clears its message unless MESSAGE_ID_KEY is also set,
                            // since that key is applied afterwards.
                            args.putString(BundleProgressDialog.MESSAGE_KEY, null);
                        }

                        // Adds this same instance back, so onCreateDialog runs again with the
                        // updated arguments.
                        show(fragmentManager, progressTag);
                    }
                }
            }
        };
        handler.sendMessage(message);
    }

    /**
     * Subclasses may override this to supply a different dialog built from args.
     */
    protected ProgressDialog createProgressDialog(Context context, Bundle args) {
        return new BundleProgressDialog(context, args);
    }
}
