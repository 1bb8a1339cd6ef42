package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.ui.parts.FragmentUtils;
import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.SaveInstance;

import lombok.Generated;
import validation.Checks;

/**
 * {@link android.app.AlertDialog.Builder} をラップしたクラス。
 */
public class AlertDialogFragment extends ManagedDialogFragment
        implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
    private static final String LOG_TAG = AlertDialogFragment.class.getSimpleName();

    /**
     * ダイアログの生成を通知するリスナー。
     */
    public interface DialogSetupListener {
        /**
         * アタッチ時に生成済みのダイアログを通知する。
         */
        void onDialogCreated(AlertDialog dialog, Bundle arguments);

        /**
         * ダイアログを開くアクティビティに、ダイアログ生成前の{@link android.app.AlertDialog.Builder}を通知する。
         */
        void onBuilderSetup(AlertDialog.Builder builder, Bundle arguments);
    }

    /**
     * アイテムまたはボタンがクリックされた。
     */
    public interface ItemClickListener {
        void onItemClick2(AlertDialogFragment dialog, int which);
    }

    /**
     * アイテムのチェック状態が変わった。
     */
    public interface ItemCheckListener {
        void onItemCheckChanged(AlertDialogFragment dialog, int which, boolean checked);
    }

    /**
     * ダイアログが閉じた。
     */
    public interface DismissListener {
        void onDismissed(AlertDialogFragment dialog);
    }

    public interface CancelListener {
        void onCancelled3(AlertDialogFragment dialog);
    }

    /*
     * 状態復帰
     */

    @SaveInstance
    private int checkedItem;

    @SaveInstance
    private boolean[] checkedItems = null;

    private AlertDialog alertDialog = null;

    /**
     * リスナーにクリックされたことを通知。
     *
     * @param listener リスナー
     * @param item アイテムのインデックス、またはボタン
     */
    private void dispatchItemClick(Object listener, int item) {
        if (listener instanceof ItemClickListener) {
            ((ItemClickListener) listener).onItemClick2(this, item);
        }
    }

    private void dispatchItemCheck(Object listener, int item, boolean checked) {
        if (listener instanceof ItemCheckListener) {
            ((ItemCheckListener) listener).onItemCheckChanged(this, item, checked);
        }
    }

    private void dispatchDismiss(Object listener) {
        if (listener instanceof DismissListener) {
            ((DismissListener) listener).onDismissed(this);
        }
    }

    private void dispatchSetup(Object listener, AlertDialog dialog, Bundle arguments) {
        if (listener instanceof DialogSetupListener) {
            ((DialogSetupListener) listener).onDialogCreated(dialog, arguments);
        }
    }

    private void dispatchCancel(Object listener) {
        if (listener instanceof CancelListener) {
            ((CancelListener) listener).onCancelled3(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final FragmentActivity fragmentActivity = getActivity();
        final Bundle arguments = getArguments();

        if (arguments.getBoolean("setAttachListener", false) && this.alertDialog != null && fragmentActivity != null) {
            final AlertDialog dialog = this.alertDialog;
            FragmentUtils.forEachFragment(fragmentActivity, new FragmentUtils.FragmentVisitor() {
                @Override
                public void visit(Fragment f) {
                    dispatchSetup(f, dialog, arguments);
                }
            });

            dispatchSetup(fragmentActivity, dialog, arguments);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        FragmentUtils.forEachFragment(a, new FragmentUtils.FragmentVisitor() {
            @Override
            public void visit(Fragment f) {
                dispatchCancel(f);
            }
        });
        dispatchCancel(a);
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        this.checkedItem = which;

        final int item = which;
        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        FragmentUtils.forEachFragment(a, new FragmentUtils.FragmentVisitor() {
            @Override
            public void visit(Fragment f) {
                dispatchItemClick(f, item);
            }
        });
        dispatchItemClick(a, item);
    }

    @Override
    public void onClick(final DialogInterface dialog, int which, boolean isChecked) {
        FragmentActivity a = getActivity();

        boolean[] cis = this.checkedItems;
        if (0 <= which && cis != null && which < cis.length) {
            cis[which] = isChecked;
        }

        if (a == null) {
            return;
        }

        final boolean checked = isChecked;
        final int item = which;
        FragmentUtils.forEachFragment(a, new FragmentUtils.FragmentVisitor() {
            @Override
            public void visit(Fragment f) {
                dispatchItemCheck(f, item, checked);
            }
        });
        dispatchItemCheck(a, item, checked);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AndroidAutowire.loadFieldsFromBundle(savedInstanceState, this, AlertDialogFragment.class);

        Activity activity = getActivity();
        Bundle arguments = getArguments();

        int theme;
        theme = arguments.getInt("theme", -1);
        AlertDialog.Builder builder = theme != -1 ? new AlertDialog.Builder(activity, theme) : new AlertDialog.Builder(activity);

        if (arguments.getBoolean("setCancelable", false)) {
            builder.setCancelable(true);
        } else {
            // can't cancel
            builder.setCancelable(false);
        }

        theme = arguments.getInt("setIcon", -1);
        if (theme != -1) {
            builder.setIcon(theme);
        }

        theme = arguments.getInt("setIconAttribute", -1);
        if (theme != -1) {
            builder.setIconAttribute(theme);
        }

        if (arguments.getBoolean("setInverseBackgroundForced", false)) {
            builder.setInverseBackgroundForced(true);
        }

        CharSequence[] theArray;
        theArray = arguments.getCharSequenceArray("setItems.CharSequence");
        if (theArray != null) {
            builder.setItems(theArray, this);
        }

        theme = arguments.getInt("setItems.int", -1);
        if (theme != -1) {
            builder.setItems(theme, this);
        }

        CharSequence theText;
        theText = arguments.getCharSequence("setMessage.CharSequence", null);
        if (theText != null) {
            builder.setMessage(theText);
        }

        theme = arguments.getInt("setMessage.int", -1);
        if (theme != -1) {
            builder.setMessage(theme);
        }

        theText = arguments.getCharSequence("setTitle.CharSequence", null);
        if (theText != null) {
            builder.setTitle(theText);
        }

        theme = arguments.getInt("setTitle.int", -1);
        if (theme != -1) {
            builder.setTitle(theme);
        }

        theText = arguments.getCharSequence("setNegativeButton.CharSequence", null);
        if (theText != null) {
            builder.setNegativeButton(theText, this);
        }

        theme = arguments.getInt("setNegativeButton.int", -1);
        if (theme != -1) {
            builder.setNegativeButton(theme, this);
        }

        theText = arguments.getCharSequence("setNeutralButton.CharSequence", null);
        if (theText != null) {
            builder.setNeutralButton(theText, this);
        }

        theme = arguments.getInt("setNeutralButton.int", -1);
        if (theme != -1) {
            builder.setNeutralButton(theme, this);
        }

        theText = arguments.getCharSequence("setPositiveButton.CharSequence", null);
        if (theText != null) {
            builder.setPositiveButton(theText, this);
        }

        theme = arguments.getInt("setPositiveButton.int", -1);
        if (theme != -1) {
            builder.setPositiveButton(theme, this);
        }

        theArray = arguments.getCharSequenceArray("setMultiChoiceItems@1s");
        if (theArray != null) {
            if (savedInstanceState == null) {
                checkedItems = arguments.getBooleanArray("setMultiChoiceItems.1.checkedItems.boolean");
            }
            builder.setMultiChoiceItems(theArray, checkedItems, this);
        }

        theme = arguments.getInt("setMultiChoiceItems.2.itemsId.int", -1);
        if (theme != -1) {
            if (savedInstanceState == null) {
                checkedItems = arguments.getBooleanArray("setMultiChoiceItems.2.checkedItems.boolean");
            }
            builder.setMultiChoiceItems(theme, checkedItems, this);
        }

        if (savedInstanceState == null) {
            checkedItem = arguments.getInt("setSingleChoiceItems.1.checkedItem.int", -1);
        }
        theArray = arguments.getCharSequenceArray("setSingleChoiceItems.1.items.CharSequence");
        if (theArray != null) {
            builder.setSingleChoiceItems(theArray, checkedItem, this);
        }

        if (savedInstanceState == null && arguments.containsKey("setSingleChoiceItems.2.checkedItem.int")) {
            checkedItem = arguments.getInt("setSingleChoiceItems.2.checkedItem.int");
        }
        theme = arguments.getInt("setSingleChoiceItems.2.itemsId.int", -1);
        if (theme != -1) {
            builder.setSingleChoiceItems(theme, checkedItem, this);
        }

        theme = arguments.getInt("setCustomViewId", -1);
        if (theme != -1) {
            LayoutInflater inflater = LayoutInflater.from(super.getActivity());
            View view = inflater.inflate(theme, null);
            builder.setView(view);
        }

        theme = arguments.getInt("neutralButton", -1);
        if (theme != -1) {
            builder.setNeutralButton(theme, this);
        }

        // for cancel listener
        builder.setOnCancelListener(this);

        // for listener on create dialog
        if (arguments.getBoolean("setAttachListener", false) && activity instanceof AlertDialogFragment.DialogSetupListener) {
            ((AlertDialogFragment.DialogSetupListener) activity).onBuilderSetup(builder, arguments);
        }

        this.alertDialog = Checks.requireNonNull(builder.create());
        this.alertDialog.setOnDismissListener(this);
        this.alertDialog.setCanceledOnTouchOutside(false);

        if (arguments.containsKey("setCancelable")) {
            setCancelable(arguments.getBoolean("setCancelable"));
        }

        return this.alertDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        FragmentUtils.forEachFragment(a, new FragmentUtils.FragmentVisitor() {
            @Override
            public void visit(Fragment f) {
                dispatchDismiss(f);
            }
        });
        dispatchDismiss(a);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AndroidAutowire.saveFieldsToBundle(outState, this, AlertDialogFragment.class);
    }

    @Override
    @Generated
    public AlertDialog getDialog() {
        return this.alertDialog;
    }

    /**
     * 表示する{@link android.app.AlertDialog.Builder}をラップするクラス。
     */
    public static class AlertDialogBuilder extends AlertDialog.Builder {

        private final Bundle arguments = new Bundle();

        public AlertDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setCancelable(boolean cancelable) {
            arguments.putBoolean("setCancelable", cancelable);
            return this;
        }

        @Override
        public AlertDialog create() {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setCustomTitle(View customTitleView) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setIcon(int iconId) {
            arguments.putInt("setIcon", iconId);
            return this;
        }

        @Override
        public AlertDialogBuilder setIcon(Drawable icon) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setIconAttribute(int attrId) {
            arguments.putInt("setIconAttribute", attrId);
            return this;
        }

        @Override
        public AlertDialogBuilder setInverseBackgroundForced(boolean useInverseBackground) {
            arguments.putBoolean("setInverseBackgroundForced", useInverseBackground);
            return this;
        }

        @Override
        public AlertDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        public AlertDialogBuilder setItemTexts(CharSequence[] items) {
            arguments.putCharSequenceArray("setItems.CharSequence", items);
            return this;
        }

        @Override
        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setMessage(int messageId) {
            arguments.putInt("setMessage.int", messageId);
            return this;
        }

        @Override
        public AlertDialogBuilder setMessage(CharSequence message) {
            arguments.putCharSequence("setMessage.CharSequence", message);
            return this;
        }

        @Override
        public AlertDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialog show() {
            throw new UnsupportedOperationException("method deprecated");
        }

        public AlertDialogBuilder setNegativeButtonResId(int id) {
            this.arguments.putInt("setNegativeButton.int", id);
            return this;
        }

        public AlertDialogBuilder setNegativeButtonText(CharSequence text) {
            this.arguments.putCharSequence("setNegativeButton.CharSequence", text);
            return this;
        }

        @Override
        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        public AlertDialogBuilder setNeutralButtonResId(int id) {
            this.arguments.putInt("setNeutralButton.int", id);
            return this;
        }

        @Override
        public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        public AlertDialogBuilder setPositiveButtonResId(int id) {
            this.arguments.putInt("setPositiveButton.int", id);
            return this;
        }

        @Override
        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        public AlertDialogBuilder setPositiveButtonText(CharSequence text) {
            this.arguments.putCharSequence("setPositiveButton.CharSequence", text);
            return this;
        }

        @Override
        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        public AlertDialogBuilder setSingleChoiceItemsChecked(CharSequence[] items, int checkedItem) {
            this.arguments.putCharSequenceArray("setSingleChoiceItems.1.items.CharSequence", items);
            this.arguments.putInt("setSingleChoiceItems.1.checkedItem.int", checkedItem);
            return this;
        }

        @Override
        public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            throw new UnsupportedOperationException("method deprecated");
        }

        @Override
        public AlertDialogBuilder setTitle(int titleId) {
            this.arguments.putInt("setTitle.int", titleId);
            return this;
        }

        @Override
        public AlertDialogBuilder setTitle(CharSequence title) {
            this.arguments.putCharSequence("setTitle.CharSequence", title);
            return this;
        }

        @Override
        public AlertDialogBuilder setView(View view) {
            throw new UnsupportedOperationException("method deprecated");
        }

        public AlertDialogFragment build() {
            final AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setArguments(this.arguments);
            return dialog;
        }

        public AlertDialogFragment showLater(final FragmentManager manager, final String tag) {
            final AlertDialogFragment dialog = this.build();
            new Handler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.show(manager, tag);
                            } catch (IllegalStateException e) {
                                AppLog.error(LOG_TAG, "AlertDialogFragment#show error", e);
                            }
                        }
                    }
            );

            return dialog;
        }
    }
}
