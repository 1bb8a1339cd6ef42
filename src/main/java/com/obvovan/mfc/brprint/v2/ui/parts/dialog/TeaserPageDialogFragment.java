/*
 * Shows a web page inside a dialog, with zero, one or two buttons below it depending on Style.
 * Builder copies the URL, style, context and listeners straight into a new fragment. onCreateView
 * then inflates the layout, sets the buttons for the style, sets up the WebView client and wires
 * the click and back-key handlers. onActivityCreated applies the outside-touch setting and loads
 * the URL, and onResume sizes the window from the screen metrics. Only url and style survive
 * re-creation, through onSaveInstanceState, and context is taken from the activity at that point.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.TeaserPageHelper;
import com.obvovan.mfc.brprint.v2.ui.webprint.CustomWebView;

import java.util.HashMap;
import java.util.Map;

import R.AppVersionHelper;
import lombok.Getter;

/**
 * Both button clicks and the back key end in dismiss(), so each of them also reaches onDismiss and
 * the DismissListener.
 */
public class TeaserPageDialogFragment extends ManagedDialogFragment {

    private Button leftButton;
    private Button rightButton;

    private View buttonBar;
    private View buttonDivider;

    private DismissListener dismissListener;
    private ButtonListener buttonListener;

    private CustomWebView webView;
    /**
     * Read only in onActivityCreated, so setCanceledOnTouchOutside2 has an effect only if it is
     * called before then.
     */
    private boolean canceledOnTouchOutside = false;

    /**
     * URL String
     */
    private String url;
    @Getter
    private Style style = Style.TwoButtons;
    /**
     * Set by Builder.build, or by onCreateView from the activity after re-creation, and used for
     * the version string, intents and the helper call.
     */
    private Context context;

    public TeaserPageDialogFragment() {
        super();
    }

    /**
     * Does nothing until onCreateView has assigned webView, and does nothing for a null or empty
     * url. The User-Agent header is "iPrintScan/" followed by the app's version name.
     */
    private void loadUrl() {
        if (webView != null && !TextUtils.isEmpty(url)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", String.format("iPrintScan/%s", AppVersionHelper.getVersionName(context)));
            webView.loadUrl(url, headers);
        }
    }

    private void installKeyListener() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false means the event is not consumed, so the dialog's own back
                // handling still runs after dismiss().
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    TeaserPageDialogFragment.this.dismiss();
                }
                return false;
            }
        });
    }

    private void bindButtonListeners() {
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onFirstButtonClick();
                    }
                    // Runs even when no ButtonListener is set, so both buttons always close the
                    // dialog.
                    dismiss();
                }
            });
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onSecondButtonClick();
                    }
                    dismiss();
                }
            });
        }
    }

    private void updateButtons() {
        // Expects buttonBar and buttonDivider to exist whenever both buttons do, because they are
        // used here without a null check. Only the right button's label changes with the style,
        // and NoButton hides all four views.
        if (leftButton != null && rightButton != null) {
            switch (style) {
                case NoButton:
                    buttonBar.setVisibility(View.GONE);
                    leftButton.setVisibility(View.GONE);
                    buttonDivider.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    break;
                case SingleButton:
                    buttonBar.setVisibility(View.GONE);
                    leftButton.setVisibility(View.GONE);
                    buttonDivider.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(getResources().getString(R.string.settings_close));
                    break;
                default:
                    buttonBar.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    buttonDivider.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(getResources().getString(R.string.free_print_no_thanks));
                    break;
            }
        }
    }

    private void setupWebView() {
        if (webView != null && context != null) {
            WebViewClient cli = new WebViewClient() {

                @Override
                public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading the link; a null or empty URL
                    // and every other link go to the default handling.
                    if (TextUtils.isEmpty(url)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // Store links open as an ACTION_VIEW intent started from the dialog's context
                    // rather than inside the page.
                    if ("market".equals(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        context.startActivity(intent);
                        return true;
                    } else if (url.startsWith("printerproplus://") ||
                            url.startsWith("brothermysupplies://")
                    ) {
                        TeaserPageHelper.openTeaserSettings(context, url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            };
            webView.setWebViewClient(cli);

            if (webView.getSettings() != null) {
                webView.getSettings().setJavaScriptEnabled(true);
            }
        }
    }

    private int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 48 dp at density 2.625 is 126.0 + 0.5, which truncates to
        // 126.
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public void resizeDialog(Style style) {

        Dialog dialog = getDialog();
        if (dialog == null) return;

        // ダイアログのサイズを取得する
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        int buttonCount = 0;
        // Each button adds one 48 dp row to the height below; a null style would throw here.
        switch (style) {
            case NoButton:
                buttonCount = 0;
                break;
            case SingleButton:
                buttonCount = 1;
                break;
            case TwoButtons:
                buttonCount = 2;
                break;
            default:
                break;
        }

        int width = (int) (screenWidth * 0.73);
        int height;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // integer division: the ratio is truncated to a whole number
            float aspectRatio = (screenHeight - dpToPx(getActivity(), 48)) / screenWidth;

            // In portrait the truncated ratio is 1 or less on most screens, and then the width is
            // the same 73% of the screen width. Example: 1080x2340 px at density 3 gives (2340 -
            // 144) / 1080 = 2, so the width is 788. The height is 788 / 2 * 3 = 1182, plus 144 per
            // button, so 1470 with two buttons.
            if (aspectRatio < 2) {
                width = (int) (screenWidth * 0.73 * aspectRatio);
            } else {
                width = (int) (screenWidth * 0.73);
            }
            // width / 2 is integer division, so an odd width loses one pixel before the 3/2
            // scaling.
            height = width / 2 * 3 + dpToPx(getActivity(), 48) * buttonCount;

        } else {
            // Example: in landscape at 2340x1080 px and density 3, the ratio is 1080 / 2196 ≈
            // 0.492. The width is then 1080 * 0.73 * 0.492 ≈ 387, and the height is 193 * 3 + 288
            // = 867 with two buttons.
            float aspectRatio = screenHeight * 1.0f / (screenWidth - dpToPx(getActivity(), 48));
            width = (int) (screenHeight * 0.73 * aspectRatio);
            height = width / 2 * 3 + dpToPx(getActivity(), 48) * buttonCount;
        }

        lp.width = width;
        lp.height = height;

        dialog.getWindow().setAttributes(lp);
    }

    public void setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Brother_Dialog);

        // getDialog() is null when the fragment is used without a dialog window, so the setting is
        // skipped then.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        }

        loadUrl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Brother_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores the url and style saved in onSaveInstanceState, and takes the activity as
        // context. The listeners are not restored, so they stay null after re-creation.
        if (savedInstanceState != null) {
            // The keys must match the ones written in onSaveInstanceState.
            url = savedInstanceState.getString("bundle_id_teaser_page_url");
            style = (Style) savedInstanceState.get("bundle_id_teaser_page_style");
            context = getActivity();
        }
        View view = inflater.inflate(R.layout.dialog_teaser_page, container, false);
        webView = (CustomWebView) view.findViewById(R.id.teaserPageWebView);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);

        buttonBar = view.findViewById(R.id.button_bar);
        buttonDivider = view.findViewById(R.id.button_divider);

        // All four calls need the views found above, so they must stay after the inflate and
        // findViewById calls.
        updateButtons();
        setupWebView();
        bindButtonListeners();
        installKeyListener();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the size is worked out again from the current orientation and
        // metrics.
        resizeDialog(style);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bundle_id_teaser_page_url", url);
        outState.putSerializable("bundle_id_teaser_page_style", style);

        super.onSaveInstanceState(outState);
    }

    public interface ButtonListener {
        /**
         * 1つ目のボタンが押された
         */
        public void onFirstButtonClick();

        /**
         * 2つ目のボタンが押された
         */
        public void onSecondButtonClick();
    }

    public interface DismissListener {
        /**
         * ダイアログが閉じられた
         */
        public void onDismiss();
    }

    public static class Builder {

        private Context context;
        private ButtonListener buttonListener;
        private DismissListener dismissListener;
        private Style style = Style.TwoButtons;
        private String url;

        public Builder(Context context) {
            this.context = context;
        }

        public TeaserPageDialogFragment build() {
            final TeaserPageDialogFragment fragment = new TeaserPageDialogFragment();
            fragment.context = context;
            fragment.url = url;
            // style stays TwoButtons, the fragment's own default, unless setStyle2 was called.
            fragment.style = style;
            fragment.buttonListener = buttonListener;
            fragment.dismissListener = dismissListener;
            // On API level 36 and above, the back key and cancel are allowed but touching outside
            // does not close the dialog. On older versions the dialog is not cancelable at all.
            if (Build.VERSION.SDK_INT >= 36) {
                fragment.setCancelable(true);
                fragment.setCanceledOnTouchOutside2(false);
            } else {
                fragment.setCancelable(false);
            }
            return fragment;
        }

        public Builder setButtonListener(ButtonListener buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        public Builder setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setStyle2(Style style) {
            this.style = style;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

    }

    public enum Style {
        TwoButtons, SingleButton, NoButton,
    }

}
