/*
 * Draws a value axis in one of two orientations. The horizontal axis is a line along the top edge
 * with ticks and centred labels below it; the vertical axis is a line down the right edge with
 * labels spaced evenly from bottom to top. Nothing is drawn until both attribs and labels are set.
 * The vertical branch computes its tick spacing and stores it in inc, while the horizontal branch
 * only reads inc. setLabels swaps the labels and multiplier and triggers a redraw.
 */
package mist.android.graph1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mist.android.tflib1.TFParams;

public class GAxis extends View {
	public int type = 0; // 0 = along bottom, otherwise along right hand side
	public int bg = Color.LTGRAY;
	public int fg = Color.BLUE;
	public int mult = 0;
	public ArrayList<String> labels = null;
	/**
	 * Read for the Integer keys "YAxisWidth", the x offset of the first horizontal tick, and
	 * "YAxisMargin", the space kept above the vertical axis; a missing key counts as zero.
	 */
	public HashMap<String, Object> attribs = null;
	public View parent = null;
	protected static float Density  = TFParams.getDensity();


	Paint paint = new Paint();
	public int height = 50;
	
	public int inc;

	public GAxis(Context context) {
		super(context);
	}

	public GAxis(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	public GAxis(Context context,AttributeSet attrs,int defStyle){
		super (context,attrs,defStyle);
	}	
	
	private Path axisPath = new Path ();
	@Override
	public void onDraw (Canvas canvas) {
		if (attribs != null && labels != null) {
			Rect rect = new Rect();
			getDrawingRect(rect);

			// Grows 12 by half the density above 1: density 2 gives 12 + 12/2 = 18, and density 3
			// gives 24.
			float textSize = 12;
			if (Density > 1) {
				textSize = 12 + ((12 * (Density - 1)) / 2);				
			}
			paint.setTextSize(textSize);			
			
			if (type == 0) { // scrolling x direction
				int YAxisWidth = 0;
				Integer i = (Integer)attribs.get("YAxisWidth");
				if (i != null) {
					YAxisWidth = i.intValue();
				}
				paint.setColor(fg);
				axisPath.reset();
				axisPath.moveTo(rect.left,0);
				axisPath.lineTo(rect.left + rect.width(), 0);
				paint.setStyle(Paint.Style.STROKE);				

				axisPath.close();
				canvas.drawPath(axisPath, paint);									
				if (labels != null && labels.size() > 0) {
					int n = 0;
					Rect r1 = new Rect();					
					float height = 4 * Density;
					float margin = 8 * Density;
					for (String text : labels) {
						int testlen = text.length();
						paint.getTextBounds(text,0,testlen,r1);
						int h = r1.height();
						// Tick n sits at inc * n plus the y-axis width, and its label is centred
						// on it by subtracting half the text width.
						r1.left = (inc * n) + YAxisWidth - (r1.width()/2);
						axisPath.reset();
						axisPath.moveTo((inc * n) + YAxisWidth,0);
						axisPath.lineTo((inc * n) + YAxisWidth, height);
						paint.setStyle(Paint.Style.STROKE);				

						axisPath.close();
						canvas.drawPath(axisPath, paint);									
						canvas.drawText(text, r1.left, h + margin, paint);						
						n++;						
					}					
				}
			}
			else {
				int YAxisMargin = 0;
				Integer i = (Integer)attribs.get("YAxisMargin");
				if (i != null) {
					YAxisMargin = i.intValue();
				}
				paint.setColor(fg);
				axisPath.reset();
				axisPath .moveTo(rect.left + rect.width() - 1,YAxisMargin);
				axisPath.lineTo(rect.left + rect.width() - 1, rect.top + rect.height());
				axisPath.close();
				paint.setStyle(Paint.Style.STROKE);				
				canvas.drawPath(axisPath, paint);									
				// At least two labels are needed because the spacing divides by the label count
				// minus one.
				if (labels != null && labels.size() > 1) {
					Rect r1 = new Rect();
					int tickX = rect.width() - (int)Density * 4;
					// Example: height 400, margin 40 and five labels give 360 / 4 = 90, so ticks
					// fall at rows 400, 310, 220, 130 and 40, with the first label at the bottom.
					int yoff = (rect.height() - YAxisMargin) / (labels.size() - 1);
					inc = yoff;
					int n = 0;
					for (String text : labels) {
						int tickY = rect.height() - (n * yoff);
						int testlen = text.length();						
						paint.getTextBounds(text,0,testlen,r1);
						int h = r1.height();
						int textTop =  tickY - (int)Density * 12;
						r1.top = textTop + h;
						int labelRight = tickX - (int)Density * 4;
						r1.left = labelRight - r1.width();

						axisPath.reset();
						axisPath.moveTo(tickX, tickY);
						axisPath.lineTo((int)Density * 4 + tickX,tickY);
						axisPath.close();
						canvas.drawPath(axisPath, paint);																
						canvas.drawText(text, r1.left, r1.top, paint);						
						n++;
					}
					if (mult != 0) {
						// Shows the power of ten as text, e.g. mult 3 gives "x1000", left-aligned
						// beside the second tick from the top.
						String text = String.format(Locale.ENGLISH, "x%.0f",Math.pow(10, mult));
						int tickY = rect.height() - (inc * (labels.size() - 2));						
						int testlen = text.length();						
						paint.getTextBounds(text,0,testlen,r1);
						int h = r1.height();
						int textTop =  tickY - ((inc / 2) + 12);
						r1.top = textTop + h;
						
						r1.left = 4;
						canvas.drawText(text, r1.left, r1.top, paint);						
					}
				}				
			}
		}
	}
	
	void setLabels(ArrayList<String> xlabels,int xmult) {
		labels = xlabels;
		mult = xmult;
		invalidate();
	}

	// override measure to use the parent's width and a fixed height if along x axis
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Only the horizontal axis overrides the size from super; without a parent its width falls
		// back to 5000 pixels.
		if (type == 0) { // horizontal axis
			int w = 5000;
			if (parent != null) {
				w = parent.getWidth();
			}
			int h = height;
			setMeasuredDimension (w,h);
		}
	}			
}
