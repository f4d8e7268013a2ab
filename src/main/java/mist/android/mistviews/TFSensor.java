/*
 * A TextView that passes single-finger touches to a sensorMove listener: down and move report the
 * touch point through move(), while up and every other action call end().
 */
package mist.android.mistviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TFSensor extends TextView {

  private Paint p = new Paint();
  public sensorMove listener = null;
  
  public TFSensor(Context context) {
    super(context);
  }

  public TFSensor(Context context, AttributeSet attrs)  {
    super(context, attrs);
  }

  public TFSensor(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false with no listener or with several pointers leaves the event unconsumed.
    if(listener == null) return false;
    if(event.getPointerCount() > 1)
      return false;
    int action = event.getAction();
    MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
    event.getPointerCoords(0, c);
    // Coordinates are relative to this view and truncated to whole pixels.
    Point point = new Point((int)c.x, (int)c.y);
    switch(action) {
      case MotionEvent.ACTION_DOWN:
        listener.move(point);
        break;
      case MotionEvent.ACTION_UP:
        listener.end();
        break;
      case MotionEvent.ACTION_MOVE:
        listener.move(point);
        break;
      // Covers cancel among others, so an interrupted gesture still reaches end().
      default:
        listener.end();
    }
    // Consuming the event keeps the rest of the gesture coming to this view.
    return true;
  }

  public interface sensorMove {
    public void move(Point point);
    public void end();
  }
}
