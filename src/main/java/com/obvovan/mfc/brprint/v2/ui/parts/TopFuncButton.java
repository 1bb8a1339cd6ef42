/*
 * Displays one device function on the top screen as a tile: a press-linked button that holds the
 * function's icon and name, plus a warning icon and a text badge filled from the function when it
 * is a BadgeProvider. Clicks pass guard checks and stop the function's address updates, then go to
 * an outside listener if one is set, or else to the function itself. On each changed layout, the
 * badge and warning views are positioned from namePosition, offsetPercent and, for some function
 * types, drawable widths, and the badge is refreshed after that layout pass. The button also
 * observes its function, so badge changes reported from any thread are applied on the UI thread.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import validation.Checks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.AppStyleables;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PluginFunc;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ItemCheckListener;
import com.obvovan.mfc.edittor.preview.AspectFrameLayout;
import com.obvovan.mfc.edittor.util.BitmapUtils;

import java.util.Observable;
import java.util.Observer;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class TopFuncButton extends AspectFrameLayout implements Observer {

    /**
     * Where the label sits relative to the icon; the namePosition XML value is used as the ordinal
     * (0 Left, 1 Top, 2 Right, 3 Bottom).
     */
    private enum NamePosition {
        Left, Top, Right, Bottom
    }

    private static final String TAG = TopFuncButton.class.getSimpleName();

    /**
     * Null until setFunc; clicks and badge updates do nothing while it is null.
     */
    @Getter
    private FuncBase func;
    private PressLinkedButton button;
    private ImageView warningView;
    private TextView badgeView;

    private static final NamePosition DEFAULT_NAME_POSITION = NamePosition.Bottom;
    /**
     * Read by setIcon and layoutLabel; changing it after setFunc does not move the icon that is
     * already placed.
     */
    @Getter
    @Setter
    @NonNull
    private NamePosition namePosition = DEFAULT_NAME_POSITION;

    // %
    @Getter
    @Setter
    private int offsetPercent = 30;

    /**
     * Three guards end the click with no effect: no function, a function with no entry activity,
     * or a click that ActivityBase judges as chattering. The function's address updates are
     * stopped only after all three pass, and before either action runs.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FuncBase func = TopFuncButton.this.func;
            if (func == null) {
                return;
            }

            if (!func.hasEntryActivityClass()) {
                return;
            }

            if (ActivityBase.checkChattering()) {
                return;
            }

            // The listener is copied once, so the null check and the call use the same value.
            final View.OnClickListener l = onTopFuncButtonListener;

            func.stopUpdateInetAddress();

            // An outside listener replaces the function's own click handling entirely.
            if (l != null) {
                l.onClick(TopFuncButton.this);
                return;
            }

            func.onClickTopFuncButton(Checks.requireNonNull(getContext()));
        }
    };

    /**
     * When set, receives the click with this button as the view, in place of onClickTopFuncButton.
     */
    @Getter
    @Setter
    private View.OnClickListener onTopFuncButtonListener = null;

    /**
     * Kept for the resource lookups in getDrawableWidth, computeOffset and setIcon.
     */
    private Context context;

    /**
     * When built from code, only the field defaults apply, because initFromAttributes runs only in
     * the XML constructor.
     */
    public TopFuncButton(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public TopFuncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initFromAttributes(context, attrs, 0);
    }

    /**
     * Called first in both constructors, because the other methods use the views it looks up. The
     * warning view copies the frame's current clickable and enabled state and mirrors the button's
     * pressed state.
     */
    private void readAttributes(AttributeSet attrs) {
        View.inflate(super.getContext(), R.layout.top_func_button, this);

        PressLinkedButton button = Checks.checkNotNull(findViewById(R.id.button), "not found button view");
        this.button = button;

        ImageView warning = Checks.checkNotNull(findViewById(R.id.warning_view), "not found warning view");
        this.warningView = warning;

        button.setPressLinkedListener(new ItemCheckListener() {
            @Override
            public void onCheckChanged(View v, boolean isPressed) {
                warning.setPressed(isPressed);
            }
        });

        this.badgeView = Checks.checkNotNull(findViewById(R.id.badge_view), "not found badge view");

        button.setOnClickListener(buttonClickListener);
        warning.setClickable(super.isClickable());
        warning.setEnabled(super.isEnabled());
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        // attrs is read against the app's TopFuncButton styleable; only the attributes actually
        // set are visited, by their index.
        final TypedArray sa = context.obtainStyledAttributes(attrs,
                AppStyleables.TopFuncButton, defStyleAttr, 0);
        final int indexCount = sa.getIndexCount();

        for (int i = 0; i < indexCount; ++i) {
            final int attribute = sa.getIndex(i);

            // attribute indexes: 0 clickable, 1 enabled, 2 focusable, 3 namePosition, 4 offsetPercent
            switch (attribute) {
                case 0:
                    this.setClickable(sa.getBoolean(attribute, super.isClickable()));
                    Checks.requireNonNull(this.button).setClickable(super.isClickable());
                    break;
                case 1:
                    this.setEnabled(sa.getBoolean(attribute, super.isEnabled()));
                    Checks.requireNonNull(this.button).setEnabled(super.isEnabled());
                    break;
                case 2:
                    this.setFocusable(sa.getBoolean(attribute, super.isFocusable()));
                    break;
                case 3:
                    // The stored value indexes NamePosition.values(), so it must be from 0 to 3.
                    final int ordinal = sa.getInt(attribute, DEFAULT_NAME_POSITION.ordinal());
                    this.setNamePosition(Checks.requireNonNull(NamePosition.values()[ordinal]));
                    break;
                case 4:
                    this.setOffsetPercent(sa.getInteger(attribute, 30));
                    break;
                default:
                    AppLog.w(TAG, "initFromAttributes unknown R.styleable.xxx=" + attribute + " ignored.");
                    break;
            }
        }

        // The TypedArray is handed back after the loop and must not be read after this.
        sa.recycle();
    }

    /**
     * The warning icon is hidden first, so only an IntValue badge shows it. NONE hides the text
     * badge; an IntValue shows the warning image from its resource id and hides the text; a
     * non-empty StringValue shows its text and an empty one hides it. Any other value leaves the
     * text badge as it was.
     */
    private void updateBadge(BadgeProvider funcWithBadge) {
        ImageView warningView = Checks.requireNonNull(this.warningView);
        TextView badgeView = Checks.requireNonNull(this.badgeView);

        warningView.setVisibility(INVISIBLE);

        BadgeValues value = funcWithBadge.onGetBadge();

        if (BadgeProvider.NONE.equals(value)) {
            badgeView.setVisibility(INVISIBLE);
            return;
        }

        if (value instanceof BadgeValues.IntValue) {
            final BadgeValues.IntValue intValue = (BadgeValues.IntValue) value;
            final int resId = intValue.getResId();
            warningView.setVisibility(VISIBLE);

            badgeView.setVisibility(INVISIBLE);

            warningView.setImageResource(resId);
            // Not clickable, so taps on the warning image are not handled by it.
            warningView.setClickable(false);
            return;
        }

        if (value instanceof BadgeValues.StringValue) {
            String text = ((BadgeValues.StringValue) value).getText();

            if (text.length() == 0) {
                badgeView.setVisibility(INVISIBLE);
                return;
            }

            badgeView.setText(text);
            badgeView.setVisibility(VISIBLE);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void layoutLabel(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }

        final int h = b - t;
        final int w = r - l;

        final TextView badgeView = Checks.requireNonNull(this.badgeView);
        final ImageView warningView = Checks.requireNonNull(this.warningView);

        switch (namePosition) {
            case Left:
            case Right: {
                final FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) badgeView.getLayoutParams();
                // With the label beside the icon, the margin comes from the height: h 200 with
                // offsetPercent 30 gives 200 - 60 = 140 px. The badge goes top-left when the label
                // is on the Right and top-right when it is on the Left.
                final int d = h - offsetPercent * h / 100;
                lps.gravity = NamePosition.Right.equals(this.getNamePosition()) ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
                lps.setMargins(d, 0, 0, 0);
                badgeView.setLayoutParams(lps);
                warningView.setLayoutParams(lps);

                invalidate();
                badgeView.invalidate();
            }
            break;

            case Bottom:
            case Top:
            default: {
                final FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) badgeView.getLayoutParams();
                // For Top and Bottom the default margin comes from the width: w 300 with 30 gives
                // 300 - 90 = 210 px, and the chain below overrides it for the listed function
                // types, tested in this order. Gravity is top-left for Bottom and bottom-left for
                // Top.
                final int d = w - offsetPercent * w / 100;
                lps.gravity = NamePosition.Bottom.equals(this.getNamePosition()) ? Gravity.LEFT | Gravity.TOP : Gravity.LEFT | Gravity.BOTTOM;
                if (func instanceof CopyFunc) {
                    lps.setMargins(computeOffset(R.drawable.top_02_copy_ic_n, w, getDrawableWidth(R.drawable.top_02_copy_badge)), 0, 0, 0);
                } else if (func instanceof PluginFunc) {
                    lps.setMargins(computeOffset(R.drawable.top_02_copy_ic_n, w, getDrawableWidth(R.drawable.top_03_plugin_badge)), 0, 0, 0);
                } else if (func instanceof SettingFunc) {
                    lps.setMargins(computeOffset(R.drawable.top_06_setting_ic_n, w, getDrawableWidth(R.drawable.top_06_setting_badge)), 0, 0, 0);
                } else if (func instanceof FaxFunc) {
                    lps.setMargins(computeOffset(R.drawable.top_06_setting_ic_n, w, getDrawableWidth(R.drawable.top_04_fax_badge)), 0, 0, 0);
                } else {
                    lps.setMargins(d, 0, 0, 0);
                }

                // Second layout to reflect new margin
                post(new Runnable() {
                    @Override
                    public void run() {
                        badgeView.setLayoutParams(lps);
                        warningView.setLayoutParams(lps);
                        invalidate();
                        badgeView.invalidate();
                        warningView.invalidate();

                        // Runs after the params are applied, so every BadgeProvider gets a fresh
                        // badge after each changed layout, not only the fax functions refreshed in
                        // setFunc.
                        if (func instanceof BadgeProvider) {
                            updateBadge((BadgeProvider) func);
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Returns the pixel width of the drawable's bitmap; id must name a bitmap drawable, since the
     * drawable is cast to BitmapDrawable.
     */
    public int getDrawableWidth(int id) {
        final Drawable drawable =  context.getResources().getDrawable(id);
        final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap mBitmap = bitmapDrawable.getBitmap();
        return mBitmap.getWidth();
    }

    /**
     * Left margin computed as half of w, plus half the badge width, plus 3 converted by
     * BitmapUtils.pxToDp and truncated, minus the icon's bitmap width. Example: w 300, badge 40,
     * icon 100 and a converted gap g give 150 + 20 + g - 100 = 70 + g.
     */
    public int computeOffset(int id, int w, int drawableWidth) {
        int offsetted = getDrawableWidth(id);
        return w / 2 + drawableWidth / 2 + ((int) BitmapUtils.pxToDp(context, 3)) - offsetted;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after super, so the children already have their bounds when the badge margins are
        // changed.
        layoutLabel(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Passes the same clickable state to each direct child, so the inflated views follow the
     * frame.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        final int n = this.getChildCount();
        for (int i = 0; i < n; i++) {
            this.getChildAt(i).setClickable(clickable);
        }
    }

    /**
     * Passes the same enabled state to each direct child.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int n = this.getChildCount();
        for (int i = 0; i < n; i++) {
            this.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * functor must be non-null, and the icon is placed using the current namePosition. A
     * BadgeProvider gets this button added as an observer, so later changes arrive through update.
     * Fax send and receive functions have their badge shown at once, while the others wait for the
     * next changed layout or notification.
     */
    public void setFunc(FuncBase functor) {
        this.func = functor;

        setIcon(functor.getButtonIcon());
        setText(functor.getFuncString());
        invalidate();

        if (functor instanceof BadgeProvider) {
            functor.addObserver(this);
            if (functor instanceof FaxTxFunc || functor instanceof FaxRxFunc) {
                updateBadge((BadgeProvider) functor);
            }
        }
    }

    /**
     * Places the icon on the side opposite the label: a Left label puts it on the right, Right
     * puts it on the left with extra padding, Top puts it below, and Bottom (the default) puts it
     * above. The badge background differs only for Right.
     */
    public void setIcon(Drawable icon) {
        Button button = Checks.requireNonNull(this.button);
        TextView textView = Checks.requireNonNull(this.badgeView);

        switch (namePosition) {
            case Left: {
                ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                textView.setBackgroundResource(R.drawable.badge_tilt);
                break;
            }
            case Right: {
                ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                ((TextView) button).setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.top_func_button_icon_padding));
                textView.setBackgroundResource(R.drawable.badge_status_fax);
                break;
            }
            case Top: {
                ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
                textView.setBackgroundResource(R.drawable.badge_tilt);
                break;
            }
            default: {
                ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                textView.setBackgroundResource(R.drawable.badge_tilt);
            }
            break;
        }
    }

    /**
     * Null or empty text hides the whole button, icon included, with INVISIBLE, which keeps its
     * space in the layout.
     */
    public void setText(String text) {
        final Button v = this.button;
        // The button is null only if this is called before the views are inflated.
        if (v == null) {
            return;
        }
        if (text != null && text.length() != 0) {
            v.setText(text);
            v.setVisibility(VISIBLE);
        } else {
            v.setText(null);
            v.setVisibility(INVISIBLE);
        }
    }

    /**
     * May be called on any thread; the badge work is posted to the UI thread through the hosting
     * Activity, so the view's context must be an Activity. The function is read once, so a later
     * setFunc does not change which provider is refreshed.
     */
    @Override
    public void update(Observable o, Object arg) {
        AppLog.d(TAG, "update(" + (o != null ? o.getClass().getSimpleName() : "??"));
        final FuncBase functor = this.func;
        if (functor != null && functor instanceof BadgeProvider) {
            ((Activity) super.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBadge((BadgeProvider) functor);
                }
            });
        }
    }


}
