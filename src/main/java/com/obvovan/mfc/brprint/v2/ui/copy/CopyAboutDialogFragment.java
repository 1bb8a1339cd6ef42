/*
 * Shows a frameless dialog with an optional title, image and body text, plus a close button.
 * Callers chain the setters before show, and onCreateView fills the views from those fields,
 * falling back to saved state after recreation. onActivityCreated then widens the window through
 * resize. onSaveInstanceState writes the same three fields under class-specific keys. On
 * dismissal, each fragment that FragmentUtils visits, and then the host activity, receives this
 * fragment if it implements the nested OnDismissListener.
 */
package com.obvovan.mfc.brprint.v2.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.parts.FragmentUtils;

public class CopyAboutDialogFragment extends DialogFragment {

    /**
     * Empty-string marker meaning "no text". Fields start with it, and views keep their layout
     * defaults while a field holds it.
     */
    private static final String NO_CHARE = "";

    /**
     * Concatenating the Class object adds its toString, which is "class " plus the full class
     * name, so these Bundle keys can't clash with entries written by other classes.
     */
    private static final String EXTRA_TEXT_HEADER = "local." + CopyAboutDialogFragment.class + ".textheader";

    private static final String EXTRA_TEXT_CONTEXT = "local." + CopyAboutDialogFragment.class + ".textcontext";

    private static final String EXTRA_CONTENT_IMAGE = "local." + CopyAboutDialogFragment.class + ".imageId";

    private FragmentManager mFragmentManager;
    private String textHeaderString = NO_CHARE;
    private String textContentString = NO_CHARE;
    /**
     * Image resource id, where 0 means no image and the image view keeps its layout content.
     */
    private int mResImageId = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MyDialogFragmentNoFrame);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        setStyle(STYLE_NO_FRAME, R.style.MyDialogFragmentNoFrame);
        // The saved values are used when a field is still null or an empty string.
        if (savedInstanceState != null) {
            textHeaderString = has(textHeaderString, savedInstanceState.getString(EXTRA_TEXT_HEADER));
            textContentString = has(textContentString, savedInstanceState.getString(EXTRA_TEXT_CONTEXT));
            // Here 0 counts as unset, as the empty string does for the texts, so an image set
            // through the setter before showing wins over the saved one.
            mResImageId = mResImageId == 0 ? savedInstanceState.getInt(EXTRA_CONTENT_IMAGE) : mResImageId;
        }
        final View rootView = inflater.inflate(R.layout.v2_copy_about_dialog,
                container, true);

        // A null or empty header leaves the layout's own title text in place.
        if (textHeaderString != null && !NO_CHARE.equals(textHeaderString)) {
            ((TextView) rootView.findViewById(R.id.copy_about_dialog_title)).setText(textHeaderString);
        }

        ((ImageButton) rootView.findViewById(R.id.copy_about_cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (mResImageId != 0) {
            ((ImageView) rootView.findViewById(R.id.guidance_content_imageview)).setImageResource(mResImageId);
        }
        if (textContentString != null && !NO_CHARE.equals(textContentString)) {
            ((TextView) rootView.findViewById(R.id.guidance_content_text)).setText(textContentString);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogFragmentNoFrame);
        // Resizing here comes after the view is built, when getDialog() returns the dialog made
        // for this fragment.
        resize();
    }


    /**
     * Sets the dialog window to 98% of the display width and leaves the height attribute
     * untouched; for example, a 1080 px wide display gives (int) 1058.4 = 1058 px. It also stops a
     * tap outside from closing the dialog.
     */
    public void resize() {
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.width = (int) (dm.widthPixels * 0.98);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Each setter only stores its value for onCreateView to read and returns this, so calls chain,
     * as in new CopyAboutDialogFragment().setTextHeader(h).setTextContext(t).show(fm, tag); calls
     * made after the view exists do not change what is shown.
     */
    public CopyAboutDialogFragment setTextHeader(final String textHeaderString) {
        this.textHeaderString = textHeaderString;
        return this;
    }

    public CopyAboutDialogFragment setTextContext(final String textContextString) {
        this.textContentString = textContextString;
        return this;
    }

    public CopyAboutDialogFragment setContentImageContext(int imageResId) {
        this.mResImageId = imageResId;
        return this;
    }

    @Override
    public void show(final FragmentManager manager,final String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values are written even when empty, so a recreated instance, whose fields start at their
        // defaults, takes all three back from these entries in onCreateView.
        outState.putString(EXTRA_TEXT_HEADER, textHeaderString);
        outState.putString(EXTRA_TEXT_CONTEXT, textContentString);
        outState.putInt(EXTRA_CONTENT_IMAGE, mResImageId);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        final FragmentActivity activity = getActivity();
        // With no host activity, no listener is notified.
        if (activity == null) {
            return;
        }

        // Every fragment that FragmentUtils.forEachFragment visits, and then the activity, is told of the
        // dismissal if it implements OnDismissListener.
        FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
            @Override
            public void visit(final Fragment fragment) {
                tryCallOnDismiss(fragment);
            }
        });

        tryCallOnDismiss(activity);
    }

    /**
     * Any object implementing OnDismissListener is called with this fragment, and other objects,
     * null included, are ignored because instanceof is false for them.
     */
    private void tryCallOnDismiss(final Object object) {
        if (object instanceof OnDismissListener) {
            final OnDismissListener listener = (OnDismissListener) object;
            listener.onDismiss(this);
        }
    }

    /**
     * Implemented by a fragment or activity that reacts when this dialog closes, and it receives
     * the dismissed fragment.
     */
    public static interface OnDismissListener {
        public void onDismiss(
                CopyAboutDialogFragment fragment);
    }


    /**
     * Returns object unless it is null or an empty string, in which case that is returned.
     */
    static protected <T extends Object> T has(final T object, final T that) {

        // For example, has("", "Saved") gives "Saved", while has("Title", "Saved") gives "Title";
        // for types other than String only the null test can match.
        return object == null || NO_CHARE.equals(object) ? that : object;
    }
}
