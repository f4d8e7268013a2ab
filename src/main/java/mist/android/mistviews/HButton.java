/*
 * Shows a button that keeps an untranslated label, displays TFParams.getLangHeader of it, and can
 * draw a blue sort arrow.
 */
package mist.android.mistviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.Button;

import mist.android.tflib1.TFParams;

public class HButton extends Button {
    String text;
    public int sortState = 0;
    Paint paint = new Paint();
    Path path = null;
	
	public HButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public HButton(Context context, AttributeSet s) {
		super(context,s);
	}
	public HButton(Context context) {
		super(context);
	}
    /**
     * Overloads, not overrides, the CharSequence setter, so only String arguments keep the raw
     * label.
     */
    public void setText(String s) {
        text=s;
        redisp();
    }
	/**
	 * Calling it again reapplies the header lookup to the stored label.
	 */
	public void redisp() {
        super.setText(TFParams.getLangHeader(text));
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        if(sortState != 0) {
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if(path == null) path = new Path();
            else path.reset();
            int x = getWidth()/2;
            // sortState 1 puts a 20-pixel base on the top edge with its tip 10 pixels down. Any
            // other nonzero value mirrors this at the bottom edge, pointing up.
            int y = (sortState == 1 ? 0 : getHeight());
            path.moveTo(x - 10, y);
            path.lineTo(x + 10, y);
            y+= (sortState == 1 ? +10 : -10);
            path.lineTo(x, y);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
