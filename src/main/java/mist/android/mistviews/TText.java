/*
 * A text view that draws its own text in a bold asset font and briefly highlights numeric changes.
 * It can show the value as a grouped integer and right aligned with a sign arrow. setValue
 * compares the new number with the shown one, sets cc to cyan for a rise or red for a fall, and
 * registers the view. The shared one-second timer then clears cc after three ticks.
 */
package mist.android.mistviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;

public class TText extends TextView{

	/**
	 * Views with an active change highlight. mainTimer counts each one down once per second and
	 * clears cc when it reaches 0. Finished views are gathered in expired because removing from
	 * registered while iterating it would throw.
	 */
	static HashSet<TText> registered=new HashSet<TText>();
	static HashSet<TText> expired=new HashSet<TText>();
	static CountDownTimer mainTimer=new CountDownTimer(2000000000,1000){
		@Override
		public void onTick(long millisUntilFinished) {
			if(registered.size()==0)return; 		
			for (TText text : registered) {
				if((--text.timeDown)==0)expired.add(text);
			}
			if(expired.size()==0)return;
			for (TText text : expired) {
				registered.remove(text);
				text.cc=0;
				text.invalidate();
			}
			expired.clear();
		}		
		@Override
		public void onFinish() {
		}
	}.start();
	
	/**
	 * Registering a view that is already counting down restarts it at 3 ticks; the set keeps one
	 * entry per view.
	 */
	static void register(TText text){
		text.timeDown=3;
		registered.add(text);
	}
	static void unRegister(TText text){
		text.timeDown=0;
		registered.remove(text);
	}
	
	public TText(Context context){
		super(context);
	}
	public TText(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	private static Paint blackPaint=new Paint();
	static{
		blackPaint.setColor(Color.BLACK);
	};
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int widthMode=MeasureSpec.getMode(widthMeasureSpec);
		int widthSize=MeasureSpec.getSize(widthMeasureSpec);
		int heightMode=MeasureSpec.getMode(heightMeasureSpec);
		int heightSize=MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public int cc=0;
	public int alignment=0;
	public int format=0;
	int timeDown=0;
	static Typeface defFont;
	/**
	 * Accepts an optional sign, digits, and an optional fractional part with at least one digit:
	 * "-12", "+3.5" and "42" match, while ".5" and "1." do not.
	 */
	static String reg="[-+]?[0-9]+([.]?[0-9]+)?";
	static int upColor=Color.CYAN;
	
	Typeface getDefFont(){
		if(defFont==null)defFont=Typeface.create(Typeface.createFromAsset(this.getContext().getAssets(),"arialbd.ttf"), Typeface.NORMAL);
		return defFont;
	}
	
	int fontSize=18;
	
	void setFontSize(int sz){
		this.fontSize=sz;
	}
	
	/**
	 * Steps the size down from 24 and returns the first size at which a row of chars capital A's
	 * fits in width, or 4 if even size 5 is too wide; this changes the shared paint's size.
	 */
	int sizeFont(int width,int chars){
		blackPaint.setTypeface(getDefFont());
		StringBuilder sb=new StringBuilder();
		for(int x=0;x<chars;x++)sb.append('A');
		String q=new String(sb);
		Rect r=new Rect();
		for(int f=24;f>4;f--){
			blackPaint.setTextSize(f);
			blackPaint.getTextBounds(q, 0, q.length(), r);
			if(r.width()<=width)return f;
		}
		return 4;		
	}

	int sizeFont(int width,String q){
		blackPaint.setTypeface(getDefFont());
		Rect r=new Rect();
		for(int f=24;f>4;f--){
			blackPaint.setTextSize(f);
			blackPaint.getTextBounds(q, 0, q.length(), r);
			// This variant needs 20 pixels of slack beside the text.
			if((r.width()+20)<=width)return f;
		}
		return 4;		
	}
	int sizeChars(int chars){
		blackPaint.setTypeface(getDefFont());
		blackPaint.setTextSize(this.fontSize);
		StringBuilder sb=new StringBuilder();
		for(int x=0;x<chars;x++)sb.append('A');
		String q=new String(sb);
		Rect r=new Rect();
		blackPaint.getTextBounds(q, 0, q.length(), r);
		return r.width();
	}
	int sizeChars(String q){
		blackPaint.setTypeface(getDefFont());
		blackPaint.setTextSize(this.fontSize);
		Rect r=new Rect();
		blackPaint.getTextBounds(q, 0, q.length(), r);
		return r.width();
	}
	
	public void setAlignment(int alg){
		this.alignment=alg;
	}
	public void setFormat(int frm){
		this.format=frm;
	}
	
	/**
	 * The triangle fills a square of side ww placed 2 pixels left of the text and centered on its
	 * midline. dir 1 points up in green, dir 2 points down in red. A text height of 17 gives ww
	 * 10.
	 */
	void drawArrow(int dir,Rect text_rect, Canvas canvas) {
		int ww=text_rect.height()-6;
		if((ww & 1)==1)ww--;

		//ww must be even
		arrowPaint.setStyle(Style.FILL_AND_STROKE);
	    Path path = new Path();
	    
	    int xx=text_rect.left-ww-2;
	    int yy=text_rect.top+ (text_rect.height()/2);
	    
	    if(dir==1){
    	    path.moveTo(ww/2+xx, yy-ww/2);
    	    path.lineTo(xx+ww,yy+ww/2);
    	    path.lineTo(xx,yy+ww/2);
    	    path.lineTo(ww/2+xx, yy-ww/2);    	    
    	    arrowPaint.setColor(Color.GREEN);
	    }
	    if(dir==2){
    	    path.moveTo(ww/2+xx, yy+ww/2);
    	    path.lineTo(xx+ww,yy-ww/2);
    	    path.lineTo(xx,yy-ww/2);
    	    path.lineTo(ww/2+xx, yy+ww/2);    	    
    	    arrowPaint.setColor(Color.RED);
	    }	    
	    canvas.drawPath(path, arrowPaint);	    	    
	  }
	static Paint arrowPaint=new Paint();
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint highlightPaint = new Paint();

		highlightPaint.setColor(this.cc);
		Paint tp=new Paint();
		tp.setColor(Color.BLACK);
		tp.setTextSize(fontSize);		
		tp.setTypeface(getDefFont());		
		
		String st=(String) this.getText();
		// Format bit 1 turns the text into a grouped whole number, using 0 if parsing fails:
		// "1234567.8" becomes "1,234,568". A leading plus is lost here, so with both bits set only
		// negative values get an arrow.
		if((this.format & 1)==1){
			double dd=0;
			try{
				dd=Double.valueOf(st);
			}catch(Throwable t){
			}
			st=String.format(Locale.ENGLISH, "%,.0f", dd);
		}
		int dir=0;
		// Right alignment also strips a leading sign and remembers it: "+5" is drawn as "5" with
		// an up arrow.
		if((this.alignment & 1)==1 &&
			st.length()>0){
			String c=st.substring(0, 1);
			if(c.equals("+")){st=st.substring(1);dir=1;}
			else if(c.equals("-")){st=st.substring(1);dir=2;}
		}
		Rect r=new Rect();
		tp.getTextBounds(st, 0, st.length(), r);
		// The bounds become a box of the text's height centered vertically; the baseline is drawn
		// 3 pixels above its bottom.
		int top =(this.getHeight()- r.height())/2;
		r.bottom=r.height();
		r.top=0;
		r.offset(0, top);

		int width=this.getWidth();
		int off;
		if((this.alignment & 1)==1)off=width-r.width()-this.getPaddingRight();
		else off=this.getPaddingLeft();
		r.offset(off, 0);
		if (this.cc != 0)canvas.drawRect(r, highlightPaint);
		if(dir!=0)drawArrow(dir,r,canvas);
		canvas.drawText(st,off, r.bottom-3, tp);
	}
	
	public void setValue(String v){
		String old;

		// Non-numeric text is shown as is, without highlight or timer.
		if(v.matches(reg)!=true){
			this.setText(v);
			return;
		}
		old=(String) this.getText();
		if(old != null && old.length()!=0){
			Float oldVal=0f;
			// A non-numeric old value counts as 0; an equal value, such as "1.0" replacing "1",
			// leaves the old text and highlight untouched.
			if(old.matches(reg))oldVal=Float.valueOf(old);
			Float newVal=Float.valueOf(v);
			if(oldVal.equals(newVal))
				return;
			if(newVal>oldVal)this.cc=TText.upColor;
			else{
				this.cc=Color.RED;
				if(v.substring(0, 1).equals("-")){
				}
			}
			try{
				this.register(this);
				this.setText(v);
				if(this.getWindowVisibility()==View.VISIBLE){
				}
			}catch(Throwable t){
			}
		}else this.setText(v);		
	}
}
