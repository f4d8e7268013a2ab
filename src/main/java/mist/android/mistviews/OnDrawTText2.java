/*
 * Declares one callback that draws an object within a cell rectangle on a canvas.
 */
package mist.android.mistviews;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnDrawTText2 {
    boolean Draw(Canvas canvas, RectF cellrect, Object obj);
}
