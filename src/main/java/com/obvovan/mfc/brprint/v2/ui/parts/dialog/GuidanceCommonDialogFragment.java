/*
 * Shows a guidance dialog with an optional attention image, header text, content image, content
 * text and up to two buttons, configured through chained setters before it is shown. onCreateView
 * restores the header, content and image from saved state when those fields are unset. It then
 * fills the layout, hides buttons whose text is unset, and wires the buttons and back key. Button
 * presses walk the activity's fragments and call the stored listener for each one that is a
 * GuidanceCommonDialogFragment; only the positive button then dismisses. resize sets the window
 * width once the activity exists.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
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

public class GuidanceCommonDialogFragment extends DialogFragment {
	public interface OnClickListener {
		void onClick(GuidanceCommonDialogFragment dialog, int which);
	}
	/**
	 * Marks an unset text field; a button whose text still equals it is hidden.
	 */
	private final static String NO_CHARE = "";
	private final static String EXTRA_TEXT_HEADER = "local." + String.valueOf(GuidanceCommonDialogFragment.class)
			+ ".textheader";
	private final static String EXTRA_TEXT_CONTEXT = "local." + String.valueOf(GuidanceCommonDialogFragment.class)
			+ ".textcontext";
	private final static String EXTRA_CONTENT_IMAGE = "local." + String.valueOf(GuidanceCommonDialogFragment.class)
			+ ".imageId";
	private boolean mPositiveButtonRight;
	private int mAttentionImageResId = 0;
	private String mTextTitleString = NO_CHARE;
	private String mTextContentString = NO_CHARE;
	private int mResImageId = 0;
	private String mPositiveText = NO_CHARE;
	private String mNegativeText = NO_CHARE;
	private Button positiveButton;
	private Button negativeButton;
	/**
	 * Set only through setOnButtonClckListener and held only in this field, so it is gone after
	 * the fragment is recreated.
	 */
	private OnClickListener mListener;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.DialogFragmentNoTitle);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Only header, content text and content image are saved; button texts, attention image,
		// button order and listener are kept in fields alone.
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_TEXT_HEADER, mTextTitleString);
		outState.putString(EXTRA_TEXT_CONTEXT, mTextContentString);
		outState.putInt(EXTRA_CONTENT_IMAGE, mResImageId);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Saved values are used only when the field is null, empty or 0; these keys are only read
		// in this class.
		if (null != savedInstanceState) {
			mTextTitleString = null == mTextTitleString || NO_CHARE.equals(mTextTitleString)
					? savedInstanceState.getString(EXTRA_TEXT_HEADER) : mTextTitleString;
			mTextContentString = null == mTextContentString || NO_CHARE.equals(mTextContentString)
					? savedInstanceState.getString(EXTRA_TEXT_CONTEXT) : mTextContentString;
			mResImageId = 0 == mResImageId ? savedInstanceState.getInt(EXTRA_CONTENT_IMAGE) : mResImageId;
		}
		final View view = inflater.inflate(R.layout.guidance_common_dialog_layout, container, true);

		if (0 != mAttentionImageResId) {
			((ImageView) view.findViewById(R.id.title_attention_image)).setImageResource(mAttentionImageResId);
		}

		if (mTextTitleString != null && !NO_CHARE.equals(mTextTitleString)) {
			((TextView) view.findViewById(R.id.dialog_title_text)).setText(mTextTitleString);
		}

		if (mResImageId != 0) {
			((ImageView) view.findViewById(R.id.dialog_content_image)).setImageResource(mResImageId);
		}
		if (mTextContentString != null && !NO_CHARE.equals(mTextContentString)) {
			((TextView) view.findViewById(R.id.dialog_content_text)).setText(mTextContentString);
		}

		// With mPositiveButtonRight the fields swap views: the positive text and BUTTON_POSITIVE
		// tag go on the view with id negativeButton, and the negative ones on positiveButton.
		if (mPositiveButtonRight) {
			positiveButton = ((Button) view.findViewById(R.id.negativeButton));
			negativeButton = ((Button) view.findViewById(R.id.positiveButton));

		} else {
			positiveButton = ((Button) view.findViewById(R.id.positiveButton));
			negativeButton = ((Button) view.findViewById(R.id.negativeButton));
		}
		// Hiding either button also hides the dividing line, so a single-button dialog shows no
		// divider.
		if (!NO_CHARE.equals(mPositiveText)) {
			positiveButton.setTag(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setText(mPositiveText);
		} else {
			positiveButton.setVisibility(View.GONE);
			view.findViewById(R.id.dividing_line).setVisibility(View.GONE);
		}
		if (!NO_CHARE.equals(mNegativeText)) {
			negativeButton.setTag(DialogInterface.BUTTON_NEGATIVE);
			negativeButton.setText(mNegativeText);
		} else {
			negativeButton.setVisibility(View.GONE);
			view.findViewById(R.id.dividing_line).setVisibility(View.GONE);
		}

		setOnButtonClickListener();
		onBackKeyListener();
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.DialogFragmentNoTitle);
		resize();
	}

	private void resize() {
		final Dialog dialog = getDialog();
		// Without a dialog, as when the fragment is embedded rather than shown as a dialog, the
		// width is left alone.
		if (null == dialog) {
			return;
		}
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		final int orientation = getResources().getConfiguration().orientation;
		// Portrait uses the screen width and other orientations the screen height, minus 2dp on
		// each side; at density 3.0 each margin is 6px, so a 1080px width gives 1068.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			params.width = dm.widthPixels - dip2px(getActivity(), 2) - dip2px(getActivity(), 2);
		} else {
			params.width = dm.heightPixels - dip2px(getActivity(), 2) - dip2px(getActivity(), 2);
		}
		dialog.getWindow().setAttributes(params);
	}

	public void onBackKeyListener() {
		// Every back-key event, down and up alike, calls dismiss; returning false still lets the
		// dialog handle the key itself.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					dismiss();
				}
				return false;
			}
		});
	}

	private void setOnButtonClickListener() {
		// The negative button reports and leaves the dialog open; only the positive button
		// dismisses after reporting.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				// The tag set in onCreateView carries the DialogInterface button code reported as
				// which.
				final int which = (Integer) v.getTag();
				FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
					@Override
					public void visit(final Fragment fragment) {
						tryCallOnClick(fragment, which);
					}
				});
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				final int which = (Integer) v.getTag();
				FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
					@Override
					public void visit(final Fragment fragment) {
						tryCallOnClick(fragment, which);
					}
				});
				dismiss();
			}
		});
	}

	/**
	 * Rounds to the nearest pixel for positive values: 2dp at density 2.625 gives 5.25 + 0.5 =
	 * 5.75, truncated to 5.
	 */
	public int dip2px(final Context context, final float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Every setter stores its value and returns this for chaining; values take effect only in the
	 * next onCreateView, so they must be set before the view is built.
	 */
	public GuidanceCommonDialogFragment setOnButtonClckListener(final OnClickListener listener) {
		this.mListener = listener;
		return this;
	}

	public GuidanceCommonDialogFragment setTextHeader(final String strID) {
		this.mTextTitleString = strID;
		return this;
	}

	public GuidanceCommonDialogFragment setTextContext(final String strID) {
		this.mTextContentString = strID;
		return this;
	}

	public GuidanceCommonDialogFragment setContentImage(final int resImageId) {
		this.mResImageId = resImageId;
		return this;
	}

	public GuidanceCommonDialogFragment setPositiveButtonRight(final boolean positiveButtonRight) {
		this.mPositiveButtonRight = positiveButtonRight;
		return this;
	}

	public GuidanceCommonDialogFragment setAttentionImage(final int attentionImageResId) {
		this.mAttentionImageResId = attentionImageResId;
		return this;
	}

	public GuidanceCommonDialogFragment setPositiveButton(final String strID) {
		this.mPositiveText = strID;
		return this;
	}

	public GuidanceCommonDialogFragment setNegativeButton(final String strID) {
		this.mNegativeText = strID;
		return this;
	}
	
	/**
	 * The check is on the visited fragment, not this one, so the listener fires once for each
	 * GuidanceCommonDialogFragment found among the visited fragments, always passing this dialog.
	 */
	private void tryCallOnClick(final Object target, final int which) {
		if (mListener != null && target instanceof GuidanceCommonDialogFragment) {
			mListener.onClick(this, which);
		}
	}
}
