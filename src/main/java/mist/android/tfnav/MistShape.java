/*
 * Paints a raised-looking panel in several passes over the shape's bounds: a rounded rectangle
 * filled in mainColor, a horizontal gradient band that shades the left and right edges, a vertical
 * band that shades the top and bottom, and finally the rounded outline stroked in frameColor. The
 * public fields are read on every draw, so they can be changed before the shape is drawn.
 */
package mist.android.tfnav;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.shapes.RectShape;

public class MistShape extends RectShape 
	{
	public int mainColor=Color.GRAY;
	public int sideShadeColor=Color.DKGRAY;
	public int topShadeColor=Color.WHITE;
	public int bottomShadeColor=Color.DKGRAY;
	public int frameColor=Color.BLUE;

	public int strokeWidth=2;
	public int lh=6;		// shading depth for top/bottom
	public int lw=6;
	public int cornerRadius=10;

	private static Path path=new Path();

	@Override
	public void draw(Canvas cv,Paint paint)
		{
		int w=(int) getWidth();
		int h=(int) getHeight();

		RectF rc=new RectF(0,0,w,h);
		path.reset();
		path.addRoundRect(rc,cornerRadius,cornerRadius,Path.Direction.CW);
		path.close();
		
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mainColor);
        cv.drawPath(path, paint);

        // Fraction of the width given to each side shade. Example: w=100, lw=6 gives f=0.06, so
        // the gradient stops are 0, 0.06, 0.94, 1.
        float f=(float)lw/(float)w;
        float ps[]=
        	{
        	0f,f,1-f,1f
        	};
        int cs[]=
    		{
    		sideShadeColor,mainColor,mainColor,sideShadeColor
    		};
        LinearGradient sh=new LinearGradient(0,0,w,0,cs,ps,Shader.TileMode.REPEAT);
        paint.setShader(sh);
    	cv.drawRect(0,lh,w,h-lh,paint);

    	// The top stop is placed at 1.5*f, so the top shade runs deeper than the bottom one.
    	// Example: h=40, lh=6 gives f=0.15 and stops 0, 0.225, 0.85, 1.
    	f=(float)lh/(float)h;
        float ps2[]=
        	{
        	0,1.5f*f,1-f,1
        	};
        int cs2[]=
    		{
    		topShadeColor,mainColor,mainColor,bottomShadeColor
    		};
    	sh=new LinearGradient(0,0,0,h,cs2,ps2,Shader.TileMode.REPEAT);
		paint.setShader(sh);
    	cv.drawRect(lw,0,w-lw,h,paint);

    	// The shader is cleared so the frame is stroked in a solid frameColor. The caller's paint
    	// is left in STROKE style with that color and width.
    	paint.setShader(null);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setColor(frameColor);
    	paint.setStrokeWidth(strokeWidth);
    	cv.drawPath(path,paint);
		}

	}
