/*
 * Paints a gray panel with a rounded outline. It clips to a rounded rectangle inset by one pixel
 * and fills it gray. It then lays a white-to-light-gray highlight along the top and shades the
 * side and top-bottom edges with gradients. Last, it strokes a blue border over the same rounded
 * path. The paint, the path and the top highlight shader are built on the first onDraw from the
 * size at that moment, and every later draw reuses them.
 */
package mist.android.mistviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;

public class TFView extends View{
	private Paint paint=null;
	private Path path;
	private Shader shader;
	
	public TFView(Context context){
		super(context);
	}

	public TFView(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	public TFView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context,attrs,defStyleAttr);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		int width=this.getWidth();
		int height=this.getHeight();

		RectF rectF = new RectF(1,1,width-1,height-1);
		
		if(paint == null){
			paint = new Paint();
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setAntiAlias(false);
			float strokeWidth = 2;
			paint.setStrokeWidth(strokeWidth);

			path = new Path();
			path.addRoundRect(rectF, 5, 5, Direction.CW);//this is our view path wiche is round rectangle
			float[] positions = {0, 1};
			int[] colors = {Color.WHITE, Color.LTGRAY};//gradiant colors			
			shader = new LinearGradient(0, 0, 0, 8, colors, positions, TileMode.CLAMP);	        
		}

		canvas.clipPath(path);
		paint.setStyle(Style.FILL);//first we fill out out view with background color
		paint.setColor(Color.GRAY);//background color
		canvas.drawPath(path, paint);
		paint.setShader(shader);
		canvas.drawRect(8,1, width-8, 8, paint); //makes a gradiant
		float edge=8;
		float wd=width;
		float edgeFrac=edge/wd;
		// With width 200, edgeFrac is 0.04, so the stops 0, 0.04, 0.96 and 1 ramp dark gray to
		// gray over the first 8 pixels and back to dark gray over the last 8.
		float[] positions = {0f, edgeFrac,1-edgeFrac,1f};
		int[] colors = {Color.DKGRAY,Color.GRAY, Color.GRAY,Color.DKGRAY};//gradiant colors	
		Shader shader1 = new LinearGradient(0, 0, width,0, colors, positions, TileMode.REPEAT);
		
		paint.setShader(shader1);
		canvas.drawRect(0,edge,width, height-8, paint);
		// === top - bottom strips
		float h1=height;

		edgeFrac=edge/h1;
		float[] positions1 = {0, edgeFrac,1-edgeFrac,1};
		int[] colors1 = {Color.LTGRAY,Color.GRAY, Color.GRAY,Color.DKGRAY};//gradiant colors	
		Shader shader2 = new LinearGradient(0, 0, 0,h1, colors1, positions1, TileMode.REPEAT);
		
		paint.setShader(shader2);
		// Drawn after the side band, this rect covers its middle columns, so the horizontal side
		// shading only stays visible in the outer 8 pixels on each side.
		canvas.drawRect(8,edge, width-8, height, paint);		
		
		//=== end

		paint.setShader(null);
		canvas.clipRect(rectF);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.BLUE);//make a blue line around the view
		paint.setStrokeWidth(2);
		canvas.drawPath(path,paint);		
	}
}
