/*
 * Draws a file or folder name on one line, shortening it with "..." when it is wider than the
 * view, and can tint matches of a search key blue. onDraw measures the current text with its own
 * Paint, which the constructor builds from the layout's size and color; if the text fits, normal
 * TextView drawing is used. Otherwise a tail is split off, made of the last four characters plus
 * the extension for files, and ellipsize trims the head until head, ellipsis and tail fit. The
 * fitted string is drawn directly, or, when a search key is set, highlighted and set back as the
 * view's text.
 */
package com.obvovan.mfc.brprint.v2.ui.generic;

import app.filer.FileExtensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * ellipsize textview which specially to ellipsize file name.
 * default text size is 16 and color used black
 */
public class CustomEllipsizeTextview extends TextView {

    private boolean isDir = false;
    private String searchKey = "";
    private String fullText = null;
    /**
     * availableWidth is refreshed at the start of each onDraw and read by ellipsize, so ellipsize
     * only gives meaningful results during a draw.
     */
    private float textSizePx = 0.0f,  availableWidth = 0f;
    private int textColor = Color.BLACK;
    /**
     * Separate from the TextView's own paint; the shortened string is measured and drawn with it,
     * so later setTextSize or setTextColor calls do not reach it.
     */
    private Paint paint = new Paint();
    private String ellipsis = "...";

    public CustomEllipsizeTextview(Context context, AttributeSet attrs) {
        super(context, attrs);

        fullText = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "text");
        // When the layout sets textSize, the size the TextView already parsed is used in pixels;
        // only the fallback goes through dpToPx.
        textSizePx = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "textSize") != null
                ? getTextSize() : dpToPx(context, 16);

        textColor = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android", "textColor", Color.BLACK);

        paint.setTextSize(textSizePx);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
    }

    /**
     * true when the text is a directory name, so no file extension is kept apart
     */
    public void setIsDir(boolean isDir) {
        this.isDir = isDir;
    }

    public void setSearchKey(String sKey) {
        searchKey = sKey;
    }

    /**
     * Recursively drops the last two characters of text until text + "..." + suffix measures
     * narrower than availableWidth. Text of three characters or fewer is returned with the
     * ellipsis without measuring, so the result may still be wider than the view. Example:
     * "abcdefgh" with suffix "wxyz" tries "abcdef...wxyz", then "abcd...wxyz", then "ab...wxyz",
     * which is returned whatever its width.
     */
    private String ellipsize(String text, String suffix) {

        if(text.length() <= 3) {
            return text + ellipsis + suffix;
        }

        String newText = text.substring(0, text.length() - 2);
        String result = newText + ellipsis + suffix;

        if(paint.measureText(result.toCharArray(), 0, result.toCharArray().length) < availableWidth) {
            return result;
        } else {
            return ellipsize(newText, suffix);
        }

    }

    /**
     * Marks every case-insensitive occurrence of filterString in target, overlapping ones
     * included, by testing for a match at each index; for example, the key "aa" in "aaa" spans 0
     * to 2 and 1 to 3.
     */
    private SpannableString highlightMatches(String target, String filterString) {
        SpannableString text = new SpannableString(target);
        filterString = filterString.toLowerCase(Locale.getDefault());
        // find and span all words that match each filtered keyword
        for (int i = 0; i < target.length(); i++) {
            if (target.regionMatches(true, i, filterString, 0, filterString.length())) {
                text.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + filterString.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return text;
    }

    /**
     * Returns the name lowercased and cut before its last dot, or "" for null or empty input; for
     * example "Report.v2.PDF" gives "report.v2", "README" gives "readme", and ".profile" gives "".
     */
    public static String stripExtension(String str) {

        if (str == null || str.equals("")) {
            return "";
        }

        String lowerName = str.toLowerCase(Locale.getDefault());

        int pos = lowerName.lastIndexOf(".");

        if (pos < 0) {
            return lowerName;
        }

        return lowerName.substring(0, pos);
    }

    /**
     * Uses scaledDensity, so the size follows the user's font scale, and adding 0.5 before the
     * cast rounds to the nearest value; for example 16 at scale 2.0 gives 32.5, which is cast to
     * 32.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Before layout the width is 0, and nothing is drawn, not even the default text.
        availableWidth = getWidth();
        if (availableWidth == 0) return;

        // Reading the current text on each draw picks up setText calls, including the highlighted
        // text set below.
        fullText = getText().toString();

        char[] cars = fullText.toCharArray();
        float fullLen = paint.measureText(cars, 0, cars.length);
        // The comparison is strictly less-than, so text exactly as wide as the view is still
        // shortened.
        if (fullLen < availableWidth) {
            super.onDraw(canvas);
            return;
        }

        String toDraw;

        // Names of five characters or fewer (counted without the extension for files) are drawn
        // whole even when too wide; for files the head and tail come from the lowercased stripped
        // name.
        if (isDir) {
            if (fullText.length() > 5) {
                toDraw = ellipsize(fullText.substring(0, fullText.length() - 5), fullText.substring(fullText.length() - 4, fullText.length()));
            } else {
                toDraw = fullText;
            }
        } else {
            String strName = stripExtension(fullText);
            if (strName.length() > 5) {
                String extensionName = FileExtensions.getExtension(fullText);
                toDraw = ellipsize(strName.substring(0, strName.length() - 5), strName.substring(strName.length() - 4, strName.length()) + extensionName);
            } else {
                toDraw = fullText;
            }
        }

        if (searchKey == null || searchKey.equals("")) {
            // Drawn at x 0 with the baseline at the text size, so the view's padding and gravity
            // are not applied.
            canvas.drawText(toDraw, 0, textSizePx, paint);
        } else {
            SpannableString s = highlightMatches(toDraw, searchKey);
            // The key is cleared before setText, so later draws take the plain drawText branch
            // until setSearchKey is called again.
            searchKey = "";
            setText(s);
            super.onDraw(canvas);
        }
    }
}
