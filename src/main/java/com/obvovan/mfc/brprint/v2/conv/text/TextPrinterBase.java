/*
 * Base for page renderers that draw an inflated form view into a bitmap the size of the paper.
 * Params holds paper size and margins in microns plus the DPI that turns them into pixels;
 * layoutPage measures and lays the view out at exactly that pixel size, and drawBitmap draws the
 * laid-out view onto a new bitmap. updateLayout scales sizes, margins and text sizes of a view
 * tree by the DPI magnifications. applyEmailHeader fills and shows the optional mail header panels
 * from EmailHeaderParams, which round-trips through Intent extras.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import static android.content.Intent.EXTRA_BCC;
import static android.content.Intent.EXTRA_CC;
import static android.content.Intent.EXTRA_EMAIL;
import static android.content.Intent.EXTRA_SUBJECT;
import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.AppLog;

import java.io.IOException;
import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

public abstract class TextPrinterBase {
    private final static String TAG = TextPrinterBase.class.getSimpleName() + "";

    private final Context context;
    private final Params params;
    /**
     * The form root; every lookup by id, every layout pass and every draw go through it.
     */
    protected final View view;

    @Getter
    @Setter
    @EqualsAndHashCode
    @Accessors(chain = true)
    public static class Params implements Serializable {
        @NonNull
        private SizeMicrons paperSize =  new SizeMicrons();
        @NonNull
        private RectMicrons margins = new RectMicrons();
        @NonNull
        private Dpi dpi = new Dpi();
        private int nin1 = 1;
        @NonNull
        private Bitmap.Config createBitmapConfig = Bitmap.Config.ARGB_8888;

        public Params() {
            super();
        }

        /**
         * Builds new size, margin and DPI objects from the source's, so changing one of them in
         * the copy does not touch the source; the bitmap config enum value is shared.
         */
        public Params(final Params params) {
            this.paperSize = new SizeMicrons(params.paperSize);
            this.margins = new RectMicrons(params.margins);
            this.dpi = new Dpi(params.dpi);
            this.nin1 = params.nin1;
            this.createBitmapConfig = params.createBitmapConfig;
        }

        /**
         * Converts the paper height from microns with the vertical DPI; the width below uses the
         * horizontal DPI.
         */
        public int getPaperHeightPixcels() {
            return paperSize.getHeightPixcels(dpi.getHeightDpi());
        }

        public int getPaperWidthPixcels() {
            return paperSize.getWidthPixcels(dpi.getWidthDpi());
        }
    }

    public TextPrinterBase(final Context context, final View view, final Params params) {
        this.params = params;
        this.view = view;
        this.context = context;
    }

    // Joins the entries with " ; ", starting a new line before an entry that makes the text wrap.
    private void appendLines(final TextView textView, final String[] lines) {
        if (lines == null) {
            return;
        }
        // Each entry is tried as the current text plus the entry, its separator and one extra
        // character, and layoutPage runs so getLineCount sees the new text. Example: if "x ; "
        // fits on one line and the probe "x ; y ; a" takes two, the result is "x ; ", a newline,
        // then "y ; ". The last separator stays; an empty array gives empty text.
        final StringBuffer text = new StringBuffer();

        String line;
        int lastLinesCount = 0;
        int linesCount;

        for (final String element : lines) {
            line = element + " ; ";
            textView.setText(text.toString() + line + "a");
            layoutPage();
            linesCount = textView.getLineCount();
            // The first entry only sets the baseline count, since lastLinesCount starts at 0.
            if ((lastLinesCount != linesCount) && (lastLinesCount != 0)) {
                text.append("\n");
                text.append(line);
            } else {
                text.append(line);
            }
            lastLinesCount = linesCount;
        }

        textView.setText(text.toString());
    }

    /**
     * FILL_PARENT and WRAP_CONTENT are negative markers, not pixel sizes, so they must pass
     * through unscaled.
     */
    private boolean isSpecialSize(final int size) {
        if (size == FrameLayout.LayoutParams.FILL_PARENT) return true;
        if (size == FrameLayout.LayoutParams.WRAP_CONTENT) return true;
        return false;
    }

    /**
     * Only ever shows the header panel; false leaves its visibility as it is.
     */
    private void showSection(boolean show) {
        if (show) {
            view.findViewById(R.id.form_mailheader_panel).setVisibility(View.VISIBLE);
            view.invalidate();
        }
    }

    /**
     * Each margin and size is multiplied by its axis magnification and narrowed back to int, so 7
     * pixels at 1.5 becomes 10. The params object is changed in place and also returned.
     */
    private ViewGroup.MarginLayoutParams scaleMargins(final ViewGroup.MarginLayoutParams params, final Dpi dpi) {
        params.bottomMargin *= dpi.getHeightMagnification();
        params.height = isSpecialSize(params.height) ? params.height : (int) (params.height * dpi.getHeightMagnification());
        params.leftMargin *= dpi.getWidthMagnification();
        params.rightMargin *= dpi.getWidthMagnification();
        params.topMargin *= dpi.getHeightMagnification();
        params.width = isSpecialSize(params.width) ? params.width : (int) (params.width * dpi.getWidthMagnification());

        return params;
    }

    /**
     * Recurses through updateLayout so every descendant is scaled; null children are skipped.
     */
    private void scaleChildren(final ViewGroup view, final Dpi dpi) {
        final int count = view.getChildCount();
        for (int i=0; i<count; i++) {
            final View child = view.getChildAt(i);
            if (child == null) continue;
            updateLayout(child, dpi);
        }
    }

    /**
     * Draws the view with its current layout, so layoutPage must have run; the bitmap is paper
     * width by height in pixels, in the configured format.
     */
    public Bitmap drawBitmap() throws IOException {
        int width = params.getPaperWidthPixcels();
        int height = params.getPaperHeightPixcels();
        AppLog.log(TAG, String.format("draw size=%d,%d", width, height));
        final Bitmap bitmap = Bitmap.createBitmap(width, height, params.getCreateBitmapConfig());

        // A null bitmap is reported as an OutOfMemoryError.
        if (bitmap == null) {
            throw new OutOfMemoryError(this.getClass().getName() + " draw() Bitmap.createBitmap returned null.");
        }
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    protected View getView() {
        return view;
    }

    /**
     * EXACTLY specs force the root to the paper's pixel size whatever its layout asks for; placing
     * it at the origin makes the drawn bitmap line up with it.
     */
    protected void layoutPage() {
        final int width = params.getPaperWidthPixcels();
        final int height = params.getPaperHeightPixcels();
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, width, height);
        view.invalidate();
    }

    /**
     * A null title hides the panel with GONE, so it takes no space; otherwise the text is set and
     * the panel shown.
     */
    protected void showTitle(final String title) {
        if (title != null) {
            final TextView titleTextView = (TextView) view.findViewById(R.id.form_title_text);
            titleTextView.setText(title);

            view.findViewById(R.id.form_title_panel).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.form_title_panel).setVisibility(View.GONE);
        }
    }

    /**
     * Lays out first so the text views have widths, then fills each field that is set. The subject
     * goes into the title panel and does not count as a header field. Lists are joined by
     * appendLines, which lays out the page again for each entry. The send date takes precedence
     * over the receive date, so only one date row is shown.
     */
    protected void applyEmailHeader(final EmailHeaderParams header) {
        final String subject = header.getEmailSubject();
        final String from = header.getEmailFrom();
        final String[] to = header.getEmailTo();
        final String[] cc = header.getEmailCc();
        final String[] bcc = header.getEmailBcc();
        final String dateTx = header.getEmailDateTx();
        final String dateRx = header.getEmailDateRx();

        boolean show_header = false;
        layoutPage();

        if (subject != null) {
            final TextView subjectTextView = (TextView) view.findViewById(R.id.form_title_text);
            subjectTextView.setText(subject);

            view.findViewById(R.id.form_title_panel).setVisibility(View.VISIBLE);
        }

        // The header panel becomes visible here whatever fields are set; the later showSection can
        // only show it.
        showSection(true);

        if (from != null) {
            show_header = true;
            view.findViewById(R.id.form_from_panel).setVisibility(View.VISIBLE);
            final TextView fromTextView = (TextView) view.findViewById(R.id.form_from_text);
            fromTextView.setText(from);
        }

        if (to != null) {
            show_header = true;
            view.findViewById(R.id.form_to_panel).setVisibility(View.VISIBLE);
            final TextView toTextView = requireNonNull(view.findViewById(R.id.form_to_text));
            appendLines(toTextView, to);
        }

        if (cc != null) {
            show_header = true;
            view.findViewById(R.id.form_cc_panel).setVisibility(View.VISIBLE);
            final TextView ccTextView = requireNonNull(view.findViewById(R.id.form_cc_text));
            appendLines(ccTextView, cc);
        }

        if (bcc != null) {
            show_header = true;
            view.findViewById(R.id.form_bcc_panel).setVisibility(View.VISIBLE);
            final TextView bccTextView = requireNonNull(view.findViewById(R.id.form_bcc_text));
            appendLines(bccTextView, bcc);
        }

        if (dateTx != null) {
            show_header = true;
            ((TextView) view.findViewById(R.id.form_datelabel_text)).setText(context.getText(R.string.text_intent_date_tx_label));
            ((TextView) view.findViewById(R.id.form_datetext_text)).setText(dateTx);
            view.findViewById(R.id.form_date_panel).setVisibility(View.VISIBLE);
        } else if (dateRx != null) {
            show_header = true;
            ((TextView) view.findViewById(R.id.form_datelabel_text)).setText(context.getText(R.string.text_intent_date_rx_label));
            ((TextView) view.findViewById(R.id.form_datetext_text)).setText(dateRx);
            view.findViewById(R.id.form_date_panel).setVisibility(View.VISIBLE);
        }
        showSection(show_header);
    }

    /**
     * Passes the lookup through checkNotNull with the id name as its message before setting the
     * number.
     */
    protected TextPrinterBase setPageNumber(final int page) {
        ((TextView) checkNotNull(view.findViewById(R.id.form_pageno_text), "R.id.form_pageno_text")).setText(String.format("%d", page));
        return this;
    }

    /**
     * Scales one view and, through scaleChildren, its whole subtree: layout size and margins by
     * the DPI magnifications, and TextView text size in pixels by the text magnification. Each
     * call multiplies again, so a tree must be scaled once. Params that are not MarginLayoutParams
     * raise ClassCastException; a view without params keeps its size.
     */
    protected void updateLayout(final View view, final Dpi dpi) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params instanceof ViewGroup.MarginLayoutParams) {
                view.setLayoutParams(scaleMargins((ViewGroup.MarginLayoutParams)params, dpi));
            } else {
                throw new ClassCastException("updateLayout:unsupported layout" + params.getClass());
            }
        }
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    textView.getTextSize() * dpi.getTextSizeMagnification()
            );
        } else if (view instanceof ViewGroup) {
            scaleChildren((ViewGroup) view, dpi);
        }
    }

    /**
     * Mail header fields; the array accessors below replace the Lombok ones and clone, so the
     * stored arrays are never the caller's arrays.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @Accessors(chain = true)
    public static class EmailHeaderParams implements Serializable {
        /**
         * Keys for fields that have no standard Intent extra; subject and recipients use Intent's
         * EXTRA_SUBJECT, EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC.
         */
        public static final String EXTRA_FROM = "com.obvovan.mfc.brprint.intent.extra.FROM";
        public static final String EXTRA_DATE_TX = "com.obvovan.mfc.brprint.intent.extra.DATE_TX";
        public static final String EXTRA_DATE_RX = "com.obvovan.mfc.brprint.intent.extra.DATE_RX";

        private String emailSubject;
        private String emailFrom;
        private String emailTo[];
        private String emailCc[];
        private String emailBcc[];
        private String emailDateTx;
        private String emailDateRx;

        /**
         * Missing keys give null fields, which applyEmailHeader skips.
         */
        public static EmailHeaderParams fromBundle(final Bundle bundle) {
            final EmailHeaderParams params = new EmailHeaderParams();
            params.setEmailSubject(bundle.getString(EXTRA_SUBJECT));
            params.setEmailFrom(bundle.getString(EXTRA_FROM));
            params.setEmailTo(bundle.getStringArray(EXTRA_EMAIL));
            params.setEmailCc(bundle.getStringArray(EXTRA_CC));
            params.setEmailBcc(bundle.getStringArray(EXTRA_BCC));
            params.setEmailDateTx(bundle.getString(EXTRA_DATE_TX));
            params.setEmailDateRx(bundle.getString(EXTRA_DATE_RX));

            return params;
        }

        /**
         * The intent must carry extras; a null bundle goes to checkNotNull with a message.
         */
        public static EmailHeaderParams fromIntent(final Intent intent) {
            return fromBundle(checkNotNull(intent.getExtras(), "bundle not found"));
        }

        public String[] getEmailBcc() {
            return emailBcc != null ? emailBcc.clone() : null;
        }

        public String[] getEmailCc() {
            return emailCc != null ? emailCc.clone() : null;
        }

        public String[] getEmailTo() {
            return emailTo != null ? emailTo.clone() : null;
        }

        public EmailHeaderParams setEmailBcc(final String[] emailBcc) {
            this.emailBcc = emailBcc != null ? emailBcc.clone() : null;

            return this;
        }

        public EmailHeaderParams setEmailCc(final String[] emailCc) {
            this.emailCc = emailCc != null ? emailCc.clone() : null;

            return this;
        }

        public EmailHeaderParams setEmailTo(final String[] emailTo) {
            this.emailTo = emailTo != null ? emailTo.clone() : null;

            return this;
        }

        /**
         * Writes every field under the keys fromBundle reads, null ones included, so fromIntent on
         * the result gives back equal values.
         */
        public Intent setToIntent(final Intent intent) {
            intent.putExtra(EXTRA_SUBJECT, getEmailSubject());
            intent.putExtra(EXTRA_FROM, getEmailFrom());
            intent.putExtra(EXTRA_EMAIL, getEmailTo());
            intent.putExtra(EXTRA_CC, getEmailCc());
            intent.putExtra(EXTRA_BCC, getEmailBcc());
            intent.putExtra(EXTRA_DATE_TX, getEmailDateTx());
            intent.putExtra(EXTRA_DATE_RX, getEmailDateRx());

            return intent;
        }
    }
}
