/*
 * Sizes a FrameLayout so its height is a fixed multiple of its width, with the ratio taken from
 * the aspectRatioX and aspectRatioY XML attributes. onMeasure first measures normally. When a
 * ratio is set and at least one dimension is not EXACTLY, it derives the free dimension from the
 * other one. It then caps the maximum size of every direct ImageView child to that box and
 * remeasures the children with exact specs.
 */
package com.obvovan.mfc.edittor.preview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.obvovan.mfc.edittor.R;

public class AspectFrameLayout extends FrameLayout {
  private int aspectRatioX = 0;
  private int aspectRatioY = 0;

  /**
   * Created without attributes, both ratio parts stay 0, so getAspectRatio returns -1 and
   * measuring is left entirely to FrameLayout.
   */
  public AspectFrameLayout(Context context) {
    super(context);
  }

  public AspectFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.readAttributes(attrs);
  }

  private void readAttributes(AttributeSet attrs) {
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AspectFrameLayout, 0, 0);
    try {
      // A missing attribute reads as -1, which getAspectRatio treats the same as an unset ratio.
      this.aspectRatioX = typedArray.getInteger(R.styleable.AspectFrameLayout_aspectRatioX, -1);
      this.aspectRatioY = typedArray.getInteger(R.styleable.AspectFrameLayout_aspectRatioY, -1);
    } finally {
      typedArray.recycle();
    }
  }

  private void setChildImageMaxSize(int w, int h) {
    for (int i = 0, l = getChildCount(); i < l; i++) {
      View child = getChildAt(i);
      if (child instanceof ImageView) {
        ((ImageView) child).setMaxHeight(h);
        ((ImageView) child).setMaxWidth(w);
      }
    }
  }

  /**
   * Returns height divided by width, e.g. X=4 and Y=3 give 0.75; -1 means no ratio, which happens
   * when either part is zero or negative.
   */
  private float getAspectRatio() {
    if (this.aspectRatioX > 0 && this.aspectRatioY > 0) {
      return (float) this.aspectRatioY / (float) this.aspectRatioX;
    } else {
      return -1;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    float aspectRatio = getAspectRatio();
    if (aspectRatio <= 0) {
      return;
    }

    int w_mode = MeasureSpec.getMode(widthMeasureSpec);
    int h_mode = MeasureSpec.getMode(heightMeasureSpec);
    if (w_mode == MeasureSpec.EXACTLY && h_mode == MeasureSpec.EXACTLY) {
      return;
    }
    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);
    float w_limit = w > 0 ? w : Integer.MAX_VALUE;
    float h_limit = h > 0 ? h : Integer.MAX_VALUE;
    float w_exact = w_limit;
    float h_exact = h_limit;

    // With neither side exact, a tall ratio (over 1) keeps the offered height and narrows the
    // width; otherwise the offered width is kept, so X=4, Y=3 and w=800 give a height of 600.
    if (w_mode != MeasureSpec.EXACTLY && h_mode != MeasureSpec.EXACTLY) {
      if (aspectRatio > 1) {
        w_exact = h / aspectRatio;
        h_exact = h;
      } else {
        w_exact = w;
        h_exact = w * aspectRatio;
      }
    } else if (w_mode != MeasureSpec.EXACTLY) {
      // Only height can be exact on this path, so the test always holds; a ratio of 2 with h=600
      // gives a width of 300.
      if (h_mode == MeasureSpec.EXACTLY) {
        w_exact = h / aspectRatio;
        h_exact = h;
      }
    } else {
      // Width is exact here, so height follows it; X=1, Y=2 with w=300 gives 600.
      w_exact = w;
      h_exact = w * aspectRatio;
    }

    // The cast truncates any fraction, so 333.7 becomes 333.
    final int width = (int) w_exact;
    final int height = (int) h_exact;

    setChildImageMaxSize(width, height);

    // The sizes are passed as exact measure specs and then forced as the measured
    // size.
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    super.setMeasuredDimension(width, height);
  }

}
