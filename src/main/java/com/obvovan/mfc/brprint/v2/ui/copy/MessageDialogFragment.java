/*
 * Shows a frameless message dialog with optional header text, body text and image, plus a close
 * button. Callers set the content through the chaining setters before show; onSaveInstanceState
 * stores it and onCreateView restores it when the fragment is recreated. When the dialog closes,
 * onDismiss calls onDismissed on each visited fragment and then on the hosting activity, skipping
 * any that do not implement DismissListener.
 */
package com.obvovan.mfc.brprint.v2.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.parts.FragmentUtils;

/**
 * <h1>BR-Printアプリ用のダイアログフラグメント</h1>
 *
 * @see DialogFragment
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * <h1>ダイアログを閉じたことを通知するインターフェース</h1>
     * <p>
     * <p>
     * MessageDialogを表示したアクティビティ、またはフラグメントが、
     * 当インターフェースを実装することによって、
     * ダイアログを閉じたことをうけとることができる。
     * オーバーライドしたメソッドはonDismissedが呼ばれる。
     *
     */
    public interface DismissListener {
        /**
         * ダイアログが閉じたときに呼ばれる
         *
         * @param source 閉じたダイアログ
         */
        void onDismissed(@NonNull MessageDialogFragment source);
    }

    /**
     * The keys embed the class's toString, which is "class " plus the full class name, keeping
     * them apart from keys of other classes.
     */
    private static final String KEY_TEXT_HEADER = "local." + MessageDialogFragment.class + ".textheader";
    private static final String KEY_TEXT_CONTEXT = "local." + MessageDialogFragment.class + ".textcontext";
    private static final String KEY_IMAGE_ID = "local." + MessageDialogFragment.class + ".imageId";


    /**
     * An empty string or 0 means not set: onCreateView leaves the matching view at its layout
     * default and may fill the field from saved state.
     */
    private String headerText = "";
    private String contextText = "";
    private int imageResId = 0;

    /**
     * Objects that do not implement DismissListener are ignored.
     */
    private void notifyListener(@NonNull Object source) {
        if (source instanceof DismissListener) {
            ((DismissListener) source).onDismissed(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        // Sizing runs after super.onActivityCreated, once the fragment's dialog exists.
        super.onActivityCreated(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 2131689649);
        applyDialogSize();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because setStyle only affects a dialog created after the call.
        setStyle(STYLE_NO_FRAME, 2131689649);

    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, 2131689649);
        // savedInstanceState is non-null only on recreation; values given through the setters
        // after recreation take priority over saved ones.
        if (savedInstanceState != null) {
            // The saved values are used when a field is still null or an empty string.
            headerText = null != headerText && !"".equals(headerText) ? headerText : savedInstanceState.getString(KEY_TEXT_HEADER);
            contextText = null != contextText && !"".equals(contextText) ? contextText : savedInstanceState.getString(KEY_TEXT_CONTEXT);
            imageResId = 0 != imageResId ? imageResId : savedInstanceState.getInt(KEY_IMAGE_ID);
        }

        View view = inflater.inflate(2131361911, container, true);

        if (null != headerText && !"".equals(headerText)) {
            ((TextView) view.findViewById(R.id.messagedialog_header_text)).setText(headerText);
        }

        ((ImageButton) view.findViewById(R.id.messagedialog_header_closebutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss leads to onDismiss, which notifies the listeners.
                MessageDialogFragment.this.dismiss();
            }
        });

        if (0 != imageResId) {
            ((ImageView) view.findViewById(R.id.messagedialog_context_img)).setImageResource(imageResId);
        }

        if (null != contextText && !"".equals(contextText)) {
            ((TextView) view.findViewById(R.id.messagedialog_context_text)).setText(contextText);
        }

        return view;
    }

    @CallSuper
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // Without an activity no listener can be reached, so nobody is notified.
        if (null == activity) {
            return;
        }
        // Fragments are notified first and the activity last, each through notifyListener.
        FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
            @Override
            public void visit(@NonNull Fragment fragment) {
                notifyListener(fragment);
            }
        });
        notifyListener(activity);
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the current fields, empty ones included, so onCreateView can restore them into a
        // recreated instance.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TEXT_HEADER, headerText);
        outState.putString(KEY_TEXT_CONTEXT, contextText);
        outState.putInt(KEY_IMAGE_ID, imageResId);
    }

    /**
     * ダイアログ幅を調整する
     * 基本的にonActivityCreated時に適用する
     */
    public void applyDialogSize() {
        // Returns early when there is no dialog, e.g. when the fragment is shown embedded instead
        // of as a dialog.
        Dialog dialog = getDialog();
        if (null == dialog) {
            return;
        }


        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // 98% of the screen width, truncated to int; e.g. 1080 px gives 1058.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setAttributes(lp);
        // A touch outside the dialog no longer cancels it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Setters return this for chaining and only take effect if called before onCreateView; 0 means
     * no image.
     */
    public MessageDialogFragment setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public MessageDialogFragment setContextText(String contextText) {
        this.contextText = contextText;
        return this;
    }

    public MessageDialogFragment setHeaderText(String headerText) {
        this.headerText = headerText;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Delegates to DialogFragment.show unchanged.
        super.show(manager, tag);
    }
}
