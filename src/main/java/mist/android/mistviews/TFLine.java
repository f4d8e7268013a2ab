/*
 * Draws one vertical line down the left edge of the view in lineColor, which the two-argument
 * constructor reads from the TFLine styled attribute, defaulting to yellow.
 */
package mist.android.mistviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TFLine extends View {
  
  Paint p = new Paint();
  public int lineColor = Color.YELLOW;
  public TFLine(Context context) {
    super(context);
  }
  
  public TFLine(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, 
        R.styleable.TFLine, 0, 0);
    try {
      // The OR forces full opacity, so a color given without alpha, such as 0x00FF00, still shows.
      lineColor = a.getInt(R.styleable.TFLine_lineColor, Color.YELLOW) | 0xFF000000;
    } finally {
        a.recycle();
    }
  }

  public TFLine(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    p.setColor(lineColor);
    canvas.drawLine(0, 0, 0, this.getHeight(), p);
  }
}
