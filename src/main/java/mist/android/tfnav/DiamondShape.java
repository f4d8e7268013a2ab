/*
 * Fills the shape's bounds with an eight-sided figure whose corners are cut off at a quarter of
 * the width and height, using the caller's paint.
 */
package mist.android.tfnav;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.RectShape;

public class DiamondShape extends RectShape 
	{
	/**
	 * One Path is shared by every instance and is reset at the start of each draw.
	 */
	private static Path path=new Path();

	public void draw(Canvas cv,Paint paint) 
		{
		int w=(int) getWidth();
		int h=(int) getHeight();

		path.reset();
		path.moveTo(w/4,0);
		path.lineTo(3*w/4,0);
		path.lineTo(w,h/4);
		path.lineTo(w,3*h/4);
		path.lineTo(3*w/4,h);
		path.lineTo(w/4,h);
		path.lineTo(0,3*h/4);
		path.lineTo(0,h/4);
		path.close();
		
        paint.setStyle(Paint.Style.FILL);
        cv.drawPath(path, paint);
		}
	}
