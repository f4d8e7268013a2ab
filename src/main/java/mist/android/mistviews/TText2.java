/*
 * Shows a text or numeric value and, for numbers, marks each change: the new value is compared
 * with the one on screen, the whole text gets a cyan or red background, and the view joins a
 * static set that a one-second CountDownTimer counts down until the highlight is removed. The sign
 * of a number is stripped from the text and kept in Negative, which onDraw uses to paint a green
 * up or red down triangle when drawArrow is set. setType(TYPE_NUM) has to be called before
 * setValue for this numeric handling to apply. After setValue, with autoResize on, the next onDraw
 * shrinks fontSize until the text fits the width. The sizing helpers search font sizes by
 * measuring text with a static Paint and the shared, lazily loaded typeface, and the first
 * explicit size is kept in mainFontSize for all instances.
 */
package mist.android.mistviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;

import mist.android.tflib1.Helpers;
import mist.android.tflib1.TFParams;

public class TText2 extends TextView {
	protected OnDrawTText2 onDrawTText2=null;
	/**
	 * Background colour for a rise. It is static, so changing it affects every view.
	 */
	static int upColor=Color.CYAN;
	/**
	 * Colour of the current highlight; the timer sets it back to 0 when the highlight expires.
	 */
	public int cc = 0;
    public int alignment = 0;
    public String format = null;
    /**
     * Views whose highlight is counting down. expired is a scratch set that only onTick uses.
     */
    static HashSet<TText2> registered = new HashSet<TText2>();
    static HashSet<TText2> expired = new HashSet<TText2>();
    /**
     * Ticks left before the highlight is cleared.
     */
    int timeDown = 0;
    static CountDownTimer mainTimer;
    static public Typeface defFont = null;

    /**
     * Shared default size: the first size passed to setFontSize, or the result of stdFontSize. 0
     * means unset.
     */
    public static float mainFontSize=0;

    /**
     * Shared by the sizing helpers across all views, so each helper sets typeface and size itself
     * before measuring.
     */
    private static Paint blackPaint= new Paint();

    private static Paint arrowPaint = new Paint();

    private static Path arrowPath = new Path();

    static {
        blackPaint.setColor(Color.BLACK);
        // Every second, counts down registered views and clears their change highlight when it expires.
        mainTimer = new CountDownTimer(2000000000L, 1000) {

            @Override
            public void onTick(long l) {
                // Runs on the main thread once a second. Expired views are gathered in expired
                // first, because removing from registered while iterating it would throw
                // ConcurrentModificationException.
                if (registered.size() == 0) return;
                for (TText2 v : registered) {
                    // A view registered with 3 reaches 0 on its third tick. Because registering
                    // happens at an arbitrary point between ticks, the highlight lasts between 2
                    // and 3 seconds.
                    if (--v.timeDown == 0)
                        expired.add(v);
                }
                if (expired.size() == 0) return;
                for (TText2 v : expired) {
                    registered.remove(v);
                    v.cc=0;
                    v.removeSpan();
                }
                expired.clear();
            }

            // Nothing restarts the timer, so the ticks end about 23 days (2,000,000,000 ms) after
            // the class loads.
            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Adding a view that is already in the set changes nothing in the set, but timeDown still goes
     * back to 3, so repeated changes extend the highlight.
     */
    public static void register(TText2 v) {
        v.timeDown = 3;
        registered.add(v);
    }

    /**
     * Leaves any highlight span on the text; only the countdown stops.
     */
    public static void unRegister(TText2 v) {
        v.timeDown = 0;
        registered.remove(v);
    }

    public TText2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the typeface asset and the initial text are skipped.
        if (isInEditMode()) return;
        this.setTypeface(getDefFont());
        // A spannable buffer lets later code cast getText() to Spannable for the highlight.
        this.setText("0", BufferType.SPANNABLE);

    }

    public TText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        this.setTypeface(getDefFont());
        this.setText("0", BufferType.SPANNABLE);

    }

    public TText2(Context context) {
        super(context);
        if (isInEditMode()) return;
        this.setTypeface(getDefFont());
        this.setText("0", BufferType.SPANNABLE);

    }

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_NUM = 1;
    public static final int TYPE_DATE = 2;

    //color of the right border line, 0 disables it
    public int rightLineColor = Color.BLUE;

    /**
     * When true, onDraw paints a sign triangle left of any nonzero numeric text.
     */
    public boolean drawArrow = false;

    private Paint paint = new Paint();
    private Rect textBounds = new Rect();

    /**
     * Set by setValue when autoResize is on, and cleared by the next onDraw after it shrinks the
     * font.
     */
    private boolean Changed=false;

    //true if the font shrinks to fit the width when the value changes.
    private boolean autoResize=true;

    //parameters for onDrawTText2 method
    private Object drawParam=null;

	public boolean setOnDrawTText2(OnDrawTText2 ondraw,Object param){
		onDrawTText2=ondraw;
		drawParam=param;
		return true;
	}
    
    
    /**
     * The span currently on the text, kept so that removeSpan takes off exactly this one.
     */
    private BackgroundColorSpan highlightSpan = null;
    /**
     * The first numeric value has nothing to compare with, so it is shown without a highlight.
     */
    private boolean firstUse = true;
    private String text;
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	if (isInEditMode()) return;
    	
    	float density= TFParams.getDensity();
        if (rightLineColor != 0) {
            int w = this.getWidth();
            int h = this.getHeight();

            paint.setColor(rightLineColor);
            canvas.drawLine(w-1, 0, w-1, h-1, paint);
        }
        // For numbers this is the text without its sign, because setValue strips it.
        String sp =((Spannable)this.getText()).toString();
        if (sp != null && drawArrow) {
            double v = 0;
            try {
                // Commas are not stripped here, so "1,234" fails to parse, v stays 0 and no arrow
                // is drawn, just as for a zero value.
                v = Double.valueOf(sp);
            } catch (Throwable t) {

            }

            if (v != 0) {
                int baseline = this.getBaseline();
                paint.setColor(Color.BLACK);
                paint.setTextSize(fontSize);
                paint.setTypeface(getDefFont());
                paint.getTextBounds(sp, 0, sp.length(), textBounds);

                // The arrow box is square. Example: text bounds 20 px high at density 2 give a 40
                // px side.
                float d=textBounds.height()*density;

                // The density is truncated before the multiplication, so density 1.5 gives a 4 px
                // inset and density 2 gives 8 px.
                textBounds.left = 4*(int)density;
                textBounds.bottom = baseline;
                textBounds.right = (int)(textBounds.left+d);
                textBounds.top = (int)(textBounds.bottom-(d));
                this.drawArrow(Negative ? 2 : 1, textBounds, canvas);
            }
        }
        
      if (Changed){
      	Changed=false;
      	// Records only whether this pass shrank the font.
      	boolean shrunk=false;
       
        // shrink the font until the text fits the inner width
        {
            // fontSize is in sp, as setTextSize takes it, so it is measured at the pixel size shown.
            float scaled = getResources().getDisplayMetrics().scaledDensity;
            paint.setColor(Color.BLACK);
            paint.setTypeface(getDefFont());
            paint.setTextSize(fontSize*scaled);

            int ww=this.getWidth()-(this.getPaddingLeft() + this.getPaddingRight()+ 2);

            paint.getTextBounds(sp, 0, sp.length(), textBounds);

            // The font shrinks in 0.01 steps until the text is narrower than the inner width minus
            // 2 px. fontSize keeps the smaller value, so later values never grow it back. Without
            // room inside the padding nothing shrinks.
            while (ww > 0 && textBounds.width() >= ww) {
                fontSize = (float)(fontSize - 0.01);
                paint.setTextSize(fontSize*scaled);
                paint.getTextBounds(sp, 0, sp.length(), textBounds);
                shrunk=true;
            }
            if (shrunk){
            	this.setTextSize(fontSize);
            	this.invalidate();
            }
        }           
      }
      // The callback gets a new strip across the top, 8 dp high and as wide as the view, on each
      // draw.
      if (onDrawTText2!=null){
    	  int w=this.getWidth(); 
    	  RectF rect= new RectF(0,0,w, 8*density);
    	  onDrawTText2.Draw(canvas, rect, drawParam);
      }
      // Frame for any nonzero selType. The paint is shared with the border line and the arrow
      // code, so its style and stroke width are restored afterwards.
      if (selType!=0){
    	  paint.setColor(Color.BLUE);
    	  paint.setStrokeWidth(2);
    	  paint.setStyle(Paint.Style.STROKE);
    	  canvas.drawRect(1, 1, this.getWidth()-2, this.getHeight()-2+1, paint);
    	  paint.setStyle(Paint.Style.FILL_AND_STROKE);
          paint.setStrokeWidth(1);
      }

   }


    /**
     * Non-numeric types just set the text. Numbers are split into sign and magnitude, compared
     * with the displayed value, and highlighted when they differ.
     */
    public void setValue(String val) {
        if (autoResize)
            Changed = true;
        if (type != TYPE_NUM) {
            this.setText(val, BufferType.SPANNABLE);
        } else {
            if (val == null) val = "";
            boolean neg;
            int pos;
            // A '-' anywhere takes precedence over '+', and everything up to and including the
            // sign is dropped. Example: "-3.2" gives "3.2" with neg true; "+5" gives "5" with neg
            // false.
            if ((pos = val.indexOf('-')) >= 0)
                neg = true;
            else {
                pos = val.indexOf('+');
                neg = false;
            }

            if (pos >= 0)
                val = val.substring(pos + 1);

            if (firstUse) {
                firstUse = false;
                setValue(val, neg);
                return;
            }
            // The old value is read back from the displayed text, which may already be formatted;
            // getValue removes the commas before parsing.
            String sp = ((Spannable)this.getText()).toString();
            if (sp == null || sp.length() == 0) {
                setValue(val, neg);
                return;
            }
            Double valold = getValue(sp, Negative);
            Double valnew = getValue(val, neg);

            // An equal value leaves the text, span and countdown untouched, although Changed is
            // already set.
            if (valold.equals(valnew)) {
                return;
            }
            // Example: "1,234.5" on screen with Negative false, new value "-12": old 1234.5, new
            // -12, so the highlight is red.
            if (valnew > valold)
                cc = upColor;
            else cc = Color.RED;
            
            try {
                TText2.register(this);
                // The old span is taken off first so that spans don't pile up on the text.
                if (highlightSpan != null) {
                    removeSpan();
                }
                setValue(val, neg);
                highlightSpan = new BackgroundColorSpan(cc);
                Spannable span = (Spannable) this.getText();
                span.setSpan(highlightSpan, 0, span.length(), 0);
            } catch (Throwable t) {

            }

        }
    }
    private boolean Negative = false;

    /**
     * Sets the text and the sign with no comparison and no highlight. Negative changes only after
     * the text is set.
     */
    public void setValue(String val, boolean neg) {
        this.setText(val, BufferType.SPANNABLE);
        Negative = neg;

    }
    public void removeSpan() {
        if (highlightSpan != null) {
            Spannable span = (Spannable) this.getText();
            span.removeSpan(highlightSpan);
            highlightSpan = null;
        }
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Type 1 draws an up triangle and type 2 a down one. With any other type the reset path stays
     * empty, so nothing is drawn.
     */
    public void drawArrow(int type, Rect bounds, Canvas canvas) {
        int pHeight = bounds.height();
        // An even height makes the halves exact. Example: a height of 21 becomes 20, which gives
        // half-offsets of 10 around the centre y.
        if ((pHeight & 1) == 1) pHeight--;

        arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arrowPaint.setStrokeWidth(2);

        int x = bounds.left;
        int y = bounds.top + bounds.height() / 2;

        arrowPath.reset();

        // The apex is at the top centre and the base runs along the bottom; the down case mirrors
        // this.
        if (type == 1) { //up
            arrowPath.moveTo(x + pHeight / 2, y - pHeight / 2);
            arrowPath.lineTo(x + pHeight, y + pHeight / 2);
            arrowPath.lineTo(x, y + pHeight / 2);
            arrowPaint.setColor(Color.rgb(0, 150, 78));
        } else if (type == 2) { //down
            arrowPath.moveTo(x + pHeight / 2, y + pHeight / 2);
            arrowPath.lineTo(x + pHeight, y - pHeight / 2);
            arrowPath.lineTo(x, y - pHeight / 2);
            arrowPaint.setColor(Color.RED);
        }
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }


    /**
     * Loaded once from the asset file into the static defFont and then reused by every instance
     * and by the static helpers.
     */
    public Typeface getDefFont() {
        if (defFont == null) {
            Typeface tType = Typeface.createFromAsset(
                    getContext().getAssets(), "arialbd.ttf");
            defFont = Typeface.create(tType, Typeface.NORMAL);
        }
        return defFont;
    }

    float fontSize = 18;

    public int type = TYPE_TEXT;

    /**
     * Passing -1 restores the shared mainFontSize if one is set. Any other size is applied, and
     * the first one also becomes mainFontSize.
     */
    public void setFontSize(float size) {
    	if (size==-1){
    		//set stdFontSize
    		if (mainFontSize!=0){
    			fontSize=mainFontSize;
    			this.setTextSize(fontSize);
			}
    		return;
    	}
    	
        fontSize = size;
        this.setTextSize(fontSize);
        if (mainFontSize==0) {
        	mainFontSize=fontSize;
        }
    }

    /**
     * Tries whole pixel sizes from 24 down to 5 and returns the first at which a run of chars 'A's
     * is at most width wide, or 4 if none fits. With chars 0 the run is empty, so the result is
     * 24.
     */
    public int sizeFont(int width, int chars) {

        blackPaint.setTypeface(getDefFont());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars; i++) {
            sb.append('A');
        }
        String sp = new String(sb);
        Rect chrSize = new Rect();
        for (int i = 24; i > 4; i--) {
            blackPaint.setTextSize(i);
            blackPaint.getTextBounds(sp, 0, sp.length(), chrSize);
            if (chrSize.width() <= width) {
                return i;
            }
        }
        return 4;
    }

    /**
     * Like the version above, but it steps down by 0.1 and keeps a 20 px margin: the measured
     * width plus 20 has to fit width.
     */
    public float sizeFont(int width, String sp) {
        blackPaint.setTypeface(getDefFont());
        Rect chrSize = new Rect();
        for (float fs = 24; fs > 4; fs = (float) (fs - 0.1)) {
            blackPaint.setTextSize(fs);
            if (blackPaint.measureText(sp) + 20 <= width) {
                return fs;
            }
        }
        return 4;
    }
    
    /**
     * Static, so it uses defFont as it stands; that is null until an instance has called
     * getDefFont. The sample mixes tall and descending glyphs so the measured height covers the
     * full line.
     */
    public static float sizeForPixels(int height, int chars){
    	
    	blackPaint.setTypeface(defFont);
        
        Rect chrSize = new Rect();
        float fs=24;
        blackPaint.setTextSize(fs);
        blackPaint.getTextBounds("Aj_g|9!$%^&*({}/[]()",0,20, chrSize);
        int th=chrSize.height();
        // Walks the size down or up in 0.1 steps until the sample height first reaches height from
        // that side.
        if (th>height){
        	while (th>height){
        		fs = (float)(fs - 0.1);
                blackPaint.setTextSize(fs);
                blackPaint.getTextBounds("Aj_g|9!$%^&*({}/[]()",0,20, chrSize);
                th=chrSize.height();
        	}
        }
        else if (th<height){
        	while (th<height){
        		fs = (float)(fs + 0.1);
                blackPaint.setTextSize(fs);
                blackPaint.getTextBounds("Aj_g|9!$%^&*({}/[]()",0,20, chrSize);
                th=chrSize.height();
        	}
        }
        return fs;
    }
    
    /**
     * Searches in 0.01 steps from 24 for the pixel size at which the measured width of sp crosses
     * width, and returns it to within one step. Callers divide by density when they need a
     * non-pixel size.
     */
    public float sizeInchFont(String sp,int width){
    	blackPaint.setTypeface(getDefFont());
        
        Rect chrSize = new Rect();
        float fs=24;
        blackPaint.setTextSize(fs);

        int tw=0;
        float tf=blackPaint.measureText(sp);
        if (tf==width){
        	return 24;
        }else if (tf>width){
        	while (tf>width){
        		fs = (float)(fs - 0.01);
        		blackPaint.setTextSize(fs);
        		tf=blackPaint.measureText(sp);
            	blackPaint.getTextBounds(sp,0,sp.length(), chrSize);
                tw=chrSize.width();
                
        	}
        	// Steps back once from where the loop stopped. In the growing branch this likewise
        	// gives the last size whose width stayed below width.
        	fs = (float)(fs + 0.01);
        }else if (tf<width){
        	while (tf<width){
        		fs = (float)(fs + 0.01);
        		blackPaint.setTextSize(fs);
        		tf=blackPaint.measureText(sp);
            	blackPaint.getTextBounds(sp,0,sp.length(), chrSize);
                tw=chrSize.width();
                
        	}
        	fs = (float)(fs - 0.01);
        }
        
    	return fs;
    }

    /**
     * Width in pixels of chars 'A's, with fontSize used directly as the paint's pixel size.
     */
    public int sizeChars(int chars) {
        blackPaint.setTypeface(getDefFont());
        blackPaint.setTextSize(fontSize);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < chars; i++) {
            sb.append('A');
        }
        String sp = new String(sb);
        Rect chrSize = new Rect();
        blackPaint.getTextBounds(sp, 0, sp.length(), chrSize);
        return chrSize.width();
    }
    
    public int sizeChars(String sp) {
        if (sp == null)
            return 0;

        blackPaint.setTypeface(getDefFont());
        blackPaint.setTextSize(fontSize);
        Rect chrSize = new Rect();
        blackPaint.getTextBounds(sp, 0, sp.length(), chrSize);
        return chrSize.width();
    }
    
    /**
     * Computed only once, then read from the shared mainFontSize.
     */
    public float stdFontSize(){
    	
    	if (mainFontSize!=0){
    		return mainFontSize;
    	}else{
    		Resources r = this.getResources();
    		float xdpi=r.getDisplayMetrics().xdpi;
    		// The target is 0.55 inch of screen width. Example: with xdpi 400, "UEGC.CA" has to
    		// span 220 px.
    		float charsWidth=xdpi*0.55f;
    		
    		float density=r.getDisplayMetrics().density;
    		return mainFontSize=this.sizeInchFont("UEGC.CA",(int)charsWidth)/density;
    	}
    }
    
    /**
     * The target width is the screen width minus other, times inches. Example: 1080 px, other 80,
     * inches 0.5 gives 500 px.
     */
    public float sizeChars(String sp,float inches,int other) {
        Resources r = this.getResources();
		int w=r.getDisplayMetrics().widthPixels-other;
		float width=w*inches;
		float density=r.getDisplayMetrics().density;
		return this.sizeInchFont(sp,(int)width)/density;
    }

    
    /**
     * The target width is inches times xdpi pixels. real returns the raw pixel size, otherwise it
     * is divided by density.
     */
    public float  getFontSize(String sp,float inches,boolean real) {
        Resources r = this.getResources();
		float width=r.getDisplayMetrics().xdpi*inches;
		float density=r.getDisplayMetrics().density;
		float fs=this.sizeInchFont(sp,(int)width);
		if (!real){
			fs=fs/density;
		}
		return fs;
    }
    
    /**
     * Measures with the shared defFont and mainFontSize, so the result matches the standard size
     * rather than this view's own.
     */
    public static int sizeStr(String sp) {
        if (sp == null)
            return 0;

        blackPaint.setTypeface(defFont);
        blackPaint.setTextSize(mainFontSize);
        Rect chrSize = new Rect();
        blackPaint.getTextBounds(sp, 0, sp.length(), chrSize);
        return chrSize.width();
    }
    
    /**
     * Only TYPE_NUM changes the gravity; switching back to another type leaves it right-aligned.
     */
    public void setType(int type) {
        this.type = type;
        if (type == TYPE_NUM) {
            this.setGravity(Gravity.RIGHT);
        }
    }
    /**
     * Commas are removed before parsing and neg flips the sign. Any parse failure, including a
     * null s, returns 0.0. Example: ("1,234.5", true) gives -1234.5.
     */
    public static Double getValue(String s, boolean neg) {
        Double value = 0.0;
        try {
            if (s.indexOf(',') >= 0) {
                s = s.replace(",", "");
            }
            value = Double.valueOf(s);
            if (neg) {
                value = -value;
            }
        } catch (Throwable t) {

        }
        return value;
    }

    /**
     * Text types pass s straight to format. Numbers are parsed first, so "%.3f" and other numeric
     * formats get a Double. If formatting fails the text stays unchanged.
     */
    @Override
    public void setText(CharSequence s, BufferType b) {
        if (format == null) {
            super.setText(s, b);
            return;
        } else {
            try {
                if (type != TYPE_NUM)
                    super.setText(String.format(Locale.ENGLISH, format, s), b);
                else {
                    if ("%.3f".equals(format)) {
                        super.setText(String.format(Locale.ENGLISH, "%s",
                                Helpers.ToStr23(getValue(s.toString(), false), false)), b);
                    } else
                        super.setText(String.format(Locale.ENGLISH, format,
                                getValue(s.toString(), false)), b);
                }
            } catch (Throwable t) {

            }
        }
    }
    
    

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // without a size limit, take all the width offered
        if (!limitSize){
        	  // The EXACTLY spec makes the view fill the offered width. With limitSize set, or any
        	  // other width mode, measuring is left to TextView.
        	  if (widthMode == MeasureSpec.AT_MOST) { 
                  super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), heightMeasureSpec);
                  return;
              }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * For a String argument this overload wins over setText(CharSequence), so the text is stored
	 * and shown through redisp.
	 */
	public void setText(String txt){
		text=txt;
		redisp();
	}
	
	/**
	 * Re-shows the stored text through TFParams.getLangHeader, so calling it again picks up
	 * whatever that returns at that moment.
	 */
	public void redisp(){
		super.setText(TFParams.getLangHeader(text));
	}
	public void setAutoResize(boolean auto){
		autoResize=auto;
	}
	
	protected int selType=0;
	/**
	 * Redraws only when the value actually changes.
	 */
	public void setSelType(int type){
		if (selType!=type){
			selType=type; 
			this.invalidate();
		}
	}
	
	/**
	 * When false, onMeasure widens the view to the whole width offered under AT_MOST.
	 */
	public boolean limitSize=false;
	
}
