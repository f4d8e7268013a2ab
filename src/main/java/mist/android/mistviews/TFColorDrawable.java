/*
 * Fills its color only inside a right-pointing triangle, from the top-left corner to the middle of
 * the right edge to the bottom-left, by clipping the canvas before the plain fill.
 */
package mist.android.mistviews;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

public class TFColorDrawable extends ColorDrawable {

  private Path p = new Path();

  public TFColorDrawable(int color) {
    super(color);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    p.reset();
    p.moveTo(0, 0);
    p.lineTo(bounds.right, bounds.bottom/2);
    p.lineTo(0, bounds.bottom);
    p.close();
    canvas.clipPath(p);

    super.draw(canvas);
  }
  
}
