/*
 * Draws one candlestick within the shape's own width and height. A blue vertical wick runs through
 * the horizontal centre over the full height. A body then spans the rows between open and close;
 * it is filled white when close is greater than open and blue otherwise, and outlined in blue.
 */
package mist.android.graph1;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

public class Candle extends Shape {
	public Candle() {
		
	}
	
	/**
	 * Used directly as pixel rows of the body, so they must already be scaled to the shape's
	 * height.
	 */
	public int open = 0;
	public int close = 0;
	
	@Override
	public void draw (Canvas canvas, Paint paint) {
		float colWidth = this.getWidth();
		float boxHeight = this.getHeight();
		boolean up = ((close > open)?true:false);
		Path path = new Path();
		path.moveTo(colWidth/2.0f, 0);
		path.lineTo(colWidth/2.0f, boxHeight);
		paint.setColor(0xff0000ff);		
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
		
		Rect r = new Rect();
		r.left = 0;
		r.right = (int)colWidth;
		if (close != open) {
			r.top = (up?close:open);		
			r.bottom = (up?open:close);
		}
		else { // line it
			r.bottom = close;
			r.top =  close;	
		}

		path = new Path();
		RectF rf = new RectF(r);
		path.addRect(rf, Path.Direction.CW);
		path.close();
		
		int fillColour = (up?0xffffffff:0xff0000ff);
		
		paint.setColor(fillColour);		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		paint.setColor(0xff0000ff);		
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}	
}
