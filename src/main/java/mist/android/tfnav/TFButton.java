/*
 * Draws a Button that can paint a bitmap centered over its normal content, and can enlarge its
 * text until it fills the inner width. Both rely on the button's laid-out size, so they are
 * meaningful only after layout.
 */
package mist.android.tfnav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class TFButton extends Button {
    public TFButton(Context context) {
        super(context);
    }

    public TFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TFButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Bitmap bm = null;

    static private Paint blackPaint = new Paint();
    static {
        blackPaint.setColor(Color.BLACK);
    }

    /**
     * super.onDraw runs first, so the bitmap is painted over the background and text. Example: a
     * 120x60 button and a 40x20 bitmap give an offset of (40, 20). A bitmap larger than the button
     * gets negative offsets and is clipped evenly on both sides.
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (bm != null) {


            int butWidth = getWidth();
            int butHeight = getHeight();

// print the bitmap
            int x = (butWidth - bm.getWidth())/2;
            int y = (butHeight - bm.getHeight())/2;
            Paint p = new Paint();
            canvas.drawBitmap(bm, x,y, p);
        }
    }

    /* grow the text size until the text fills the available button width */
    void changeTextSize() {
        // blackPaint is static and shared by all instances, so it is reconfigured from this button
        // on every call.
        blackPaint.setTypeface(getTypeface());
        float size = getTextSize();
        blackPaint.setTextSize(size);
        // Before layout getWidth() is 0, so maxWidth is negative and the loop below does not run.
        int maxWidth = getWidth() - (getPaddingLeft() + getPaddingRight() + 2);
        String text = getText().toString();
        Rect textRect = new Rect();
        blackPaint.getTextBounds(text, 0, text.length(), textRect);
        boolean changed = false;
        // Text that measures zero wide, such as an empty one, never grows, so it is left alone.
        while (textRect.width() > 0 && textRect.width() < maxWidth) {
            // Growing in 0.01-pixel steps stops at the first size whose text is at least maxWidth
            // wide. Text that is already wide enough leaves the size unchanged.
            size += 0.01;
            blackPaint.setTextSize(size);
            blackPaint.getTextBounds(text, 0, text.length(), textRect);
            changed = true;
        }
        if (changed) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            invalidate();
        }
    }
}
