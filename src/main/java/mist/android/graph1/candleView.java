/*
 * Draws one price candle in a box of ww by hh pixels: a blue vertical wick down the middle, then,
 * unless vol is set, a body between the open and close y positions. Callers set the public fields
 * before layout, because onMeasure sizes the view from ww and hh alone.
 */
package mist.android.graph1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class candleView extends View {

    public float ww = 0;
    public float hh = 0;
    public float open = 0;
    public float close = 0;
    public float x = 0;
    public float y = 0;
    public boolean vol = false;

    public candleView(Context context) {
        super(context);
    }

    public candleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public candleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {

        float left = getLeft();
        float top = getTop();
        float right = getWidth();
        float bottom = getHeight();

        Paint paint;
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        canvas.drawLine(ww/2,0,ww/2,hh, paint);
        if (vol)
            return;

        // Equal open and close would give a body of no height, so a horizontal line is drawn at
        // that y instead.
        if (open == close){
            canvas.drawLine(0,open,ww,open, paint);
            return;
        }

        // Canvas y grows downward, so a close greater than open lies lower on screen; that case
        // gets a solid blue body, the other a white body with a blue outline.
        if (close > open) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, open, ww, close, paint);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, close, ww, open, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, close, ww - 1, open, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measure specs are overridden: the size is ww and hh truncated to whole pixels.
        setMeasuredDimension((int) ww, (int) hh);

    }
}
