/*
 * Draws an inline drawable centred vertically within the text line and reshapes the line's font
 * metrics around the icon's height.
 */
package R;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class IconSpan extends ImageSpan {

  public IconSpan(Drawable drawable) {
    super(drawable);
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    Drawable drawable = getDrawable();
    canvas.save();
    // Offset is (line height − icon bottom)/2. With top 0, bottom 40 and an icon bottom of 24, the
    // icon moves down 8.
    canvas.translate(x, top + ((bottom - top) - drawable.getBounds().bottom) / 2);
    drawable.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
    Rect rect = getDrawable().getBounds();
    if (fontMetricsInt != null) {
      Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
      // Centres the icon a quarter font-height above the baseline. With an icon 24 high and a font
      // 16 high, half is 12 and quarter is 4, so ascent and top become −16 and descent and bottom
      // become 8.
      int fontHeight = paintMetrics.bottom - paintMetrics.top;
      int halfIconHeight = (rect.bottom - rect.top) / 2;
      int quarterFontHeight = fontHeight / 4;
      int descent = halfIconHeight - quarterFontHeight;
      fontMetricsInt.top = fontMetricsInt.ascent = -(halfIconHeight + quarterFontHeight);
      fontMetricsInt.bottom = descent;
      fontMetricsInt.descent = descent;
    }
    // The span's width is the right edge of the bounds, which equals the icon width when the
    // bounds start at 0.
    return rect.right;
  }

}
