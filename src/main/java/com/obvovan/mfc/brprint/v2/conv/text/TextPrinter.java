/*
 * Lays plain text out on one printed page. The constructor inflates a text form, scales it to the
 * DPI, sets the margins and measures the text area. printFirstPage pulls lines from a
 * PushbackLineReader, and PageFitter tries each one in the page TextView, gathers what fits and
 * closes the page once the line count reaches the area height. The rest of a cut line, or the next
 * whole line, is pushed back into the reader for a later page. drawBitmap then puts the gathered
 * text into the view and renders it through the base class.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import static validation.Checks.requireNonNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

import java.io.IOException;

public class TextPrinter extends TextPrinterBase {
    public static class Params extends TextPrinterBase.Params {
        public Params() {
            super();
        }

        public Params(final TextPrinter.Params params) {
            super(params);
        }
    }

    private final PageFitter pager;

    /**
     * Order matters: text size is scaled before PageFitter reads the line height, and pager is set
     * before layoutPage, whose override calls into it.
     */
    TextPrinter(Context context, Params params) {
        super(context, inflateView(context, R.layout.mfcl6800dw_form_text_type2, params), params);
        updateLayout(view, params.getDpi());
        applyMargins(view.findViewById(R.id.form_text_base), params);
        final TextView pageText = requireNonNull(view.findViewById(R.id.form_pagetext_text));
        pager = new PageFitter(pageText);
        layoutPage();
    }

    /**
     * With a null parent the root gets no layout params, so updateLayout leaves the root's size
     * alone and scales its descendants.
     */
    private static View inflateView(final Context context, final int id, final Params params) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return requireNonNull(inflater.inflate(id, null));
    }

    /**
     * Margins in microns become pixels per axis: left and right use the width DPI, top and bottom
     * the height DPI.
     */
    private void applyMargins(final View view, final Params params) {
        final RectMicrons margins = params.getMargins();
        final Dpi dpi = params.getDpi();
        view.setPadding(
                margins.getLeftPixcels(dpi.getWidthDpi()),
                margins.getTopPixcels(dpi.getHeightDpi()),
                margins.getRightPixcels(dpi.getWidthDpi()),
                margins.getBottomPixels(dpi.getHeightDpi())
        );
    }

    /**
     * tryText leaves the last candidate in the TextView, so the gathered text is put back before
     * drawing; applyText does this only once.
     */
    @Override
    public Bitmap drawBitmap() throws IOException {
        pager.applyText();
        return super.drawBitmap();
    }

    /**
     * Re-reads the text area height after each layout, since header panels shown later take space
     * from it.
     */
    @Override
    protected void layoutPage() {
        super.layoutPage();
        pager.measureHeight();
    }

    @Override
    protected void applyEmailHeader(final EmailHeaderParams params) {
        super.applyEmailHeader(params);
        layoutPage();
    }

    @Override
    protected TextPrinterBase setPageNumber(final int page) {
        TextView tv = requireNonNull(view.findViewById(R.id.form_pageno_text));
        tv.setText(String.format("%d", page));
        return this;
    }

    boolean printFirstPage(final PushbackLineReader stream) throws IOException, InterruptedException {
        return printLines(0, stream);
    }

    /**
     * Returns true when input remains for another page and false when the stream ends. A whole
     * line that fits is appended with a newline; a line that does not fit is cut at its longest
     * fitting prefix and the rest pushed back, or pushed back whole when no prefix fits. After the
     * page fills, the loop reads once more: that line is refused and pushed back, so the next page
     * starts with it.
     */
    private boolean printLines(final int page, final PushbackLineReader stream) throws IOException, InterruptedException {
        int count = 0;
        while (!Thread.currentThread().isInterrupted()) {
            final String line = stream.readLine();
            if (line == null) return false; // end of input
            if (fitsText(page, line)) {
                appendText(page, line + "\n");
                if (pager.isFull()) {
                    if (count == 0) {
                        count++;
                    } else {
                        return true;
                    }
                }
            } else {
                final int len = findFitLength(page, line);
                if (len > 0) {
                    appendText(page, line.substring(0, len));
                    if (line.length() != len) {
                        stream.unread(line.substring(len));
                    }
                } else {
                    stream.unread(line);
                }
                return true;
            }
        }
        // isInterrupted does not clear the thread's flag, so it stays set while the exception is
        // thrown.
        throw new InterruptedException();
    }

    // Binary search for the longest prefix of the line that still fits, at most 100 steps.
    private int findFitLength(final int page, final String line) throws InterruptedException {
        // min is the longest length known to fit, max the shortest known not to; the result is -1
        // or 0 when no non-empty prefix fits. Example, a 10-character line where 5 fit and 6 do
        // not: len 4 fits, 7 fails, 5 fits, 6 fails, leaving 5.
        int min = -1;
        int max = line.length();
        int i = 0;
        while (max - min > 1 && i++ < 100) {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            final int len = (max + min) / 2;
            if (fitsText(page, line.substring(0, len))) {
                min = len;
            } else {
                max = len;
            }
        }
        return min;
    }

    void appendText(final int page, final String text) {
        // A negative page keeps the text out of the pager.
        if (page < 0) {
            return;
        }
        pager.appendLine(text);
    }

    private boolean fitsText(final int page, final String text) {
        return pager.tryText(text);
    }

    protected boolean hasPendingText() {
        if (pager.hasText()) {
            return true;
        }
        return false;
    }

    /**
     * Only empties the buffer; done and the line counts keep their values.
     */
    public void resetPager() {
        pager.clearText();
    }

    /**
     * Collects page text and counts its lines against the measured height. Calls come in pairs:
     * tryText records a candidate's line count, and the next appendLine adds that count to the
     * total.
     */
    private static class PageFitter {
        private final TextView view;
        private final int lineHeight;
        private int pageHeight;
        /**
         * Set once the text has gone into the view; after that tryText and appendLine refuse
         * everything.
         */
        public boolean done = false;
        private StringBuffer text = new StringBuffer(8192);
        private int lineTotal = 0;
        private int lastLineCount = 0;

        PageFitter(final TextView view) {
            this.view = view;
            this.lineHeight = view.getLineHeight();
        }

        private void applyText() {
            if (done) return;
            view.setText(text.toString());
            done = true;
        }

        /**
         * The comparison is strict: with line height 40 and page height 400, 9 lines fit (360) and
         * 10 do not (400).
         */
        boolean fitsLines(final int count) {
            return (lineTotal + count) * lineHeight < pageHeight;
        }

        /**
         * Returns whether one more line still fits; text ending in a newline reserves that next
         * line, and when it does not fit applyText closes the page.
         */
        boolean appendLine(final String line) {
            if (done) return false;
            if (line != null)
                text.append(line);
            lineTotal += lastLineCount;
            final boolean fits = fitsLines((line==null || !line.endsWith("\n"))?0:1);
            if (!fits)
                applyText();
            return fits;
        }

        boolean isFull() {
            return done;
        }

        void measureHeight() {
            pageHeight = view.getHeight();
        }

        boolean hasText() {
            if (text.length() > 0)
                return true;

            return false;
        }

        void clearText() {
            text.delete(0, text.length());
        }

        boolean tryText(final String text) {
            if (done) return false;
            if (text == null) return true;
            view.setText(text);
            // A trailing newline makes the view report an extra empty line, which is not counted.
            lastLineCount = view.getLineCount() - ((text.endsWith("\n"))?1:0);
            return fitsLines(lastLineCount);
        }
    }
}
