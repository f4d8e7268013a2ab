/*
 * A ViewGroup that charts the price bars, or the volume bars when vol is true, of the first
 * watched PGraph along a horizontally scrolled day. It works in two modes: with no children,
 * onDraw paints every visible point itself, and otherwise newPoint and updatePoint add and resize
 * candleView children that onLayout places at their stored x and y. MakeFactor picks the visible
 * index range from the parent's scroll and width, rounds the data's high and low through
 * ScaleAxis, and sets the m_MinVal and m_Factor that Value2Y uses to turn values into pixel
 * heights. Property changes start a one-shot timer that rebuilds the x labels and relayouts this
 * view, its parent and VolumeGraph. attribs must hold Integer values for Market, Units, Session,
 * DateType and YAxisWidth before measuring or drawing, and MinWidth as well when vol is false.
 */
package mist.android.graph1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import mist.android.tflib1.TFParams;

public class GGraph extends ViewGroup implements PropertyChangeListener {
	/**
	 * Selects the onDraw style: 1 draws a volume line per point, 3 a small square at the close,
	 * and 5 a candle with wick and body.
	 */
	public int type = 5;
    public ArrayList<PGraph> pgraphs = new ArrayList<PGraph>();
    public int hres;
    public int ticksize;
    /**
     * Horizontal pixels per date unit. The constructors scale it by screen density with int
     * truncation, so a density of 1.5 turns 5 into 7.
     */
    public int xInc = 5;
    /**
     * Number of x-axis tick intervals, set by getXLabels and read by drawGraph.
     */
    int xticks;
    /**
     * Power-of-ten exponent of the current y scale, handed to yAxis with the labels.
     */
    public int m_Mult = 0;
    
    public boolean vol = false;
    public GGraph VolumeGraph;
    public HashMap<String, Object> attribs = null;

    int gPoints = 0;
    public ViewGroup parent = null;
    /**
     * Visible point index range, from m_Start inclusive to m_Lim exclusive, set by MakeFactor.
     */
    int m_Start = 0, m_Lim = 0;
    public int height = 400;
    public GAxis xAxis = null, yAxis = null;
	Context con;
	private CountDownTimer timer = null;

    public GGraph(Context context) {
        super(context);
        con = context;
        xInc *= TFParams.getDensity();
    }

    public GGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
        xInc *= TFParams.getDensity();
    }

    public GGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        con = context;
        xInc *= TFParams.getDensity();
    }
    
    /**
     * Picks the decimal count from the label step. For example, 0.05 fails both early tests; res
     * is then 0.1 for i=2, 0.01 for i=3, and 0.05 > 0.01 gives "%.3f". A step at or below about
     * 1e-8, or a negative one, gets null.
     */
    public static String GetYFormat(double diff) {
		if (diff >= 10) {
			return "%.0f";
		}
		if (diff > 1) {
			return "%.1f";
		}
		double res = 0.1;
		for (int i = 2; i < 10; i++) {
			if (diff > res) {
				return String.format(Locale.ENGLISH, "%%.%df", i);
			}
			res /= 10;
		}

    	return null;
    }
    
    // On return p holds the axis top, the axis bottom and the power-of-ten exponent
    public static int ScaleAxis(double high, double base, double[] p) {

    	double axisSteps = 0, axisTop = p[0];
    	double axisBottom = base;
        int magnitude = 0;
        long iAxisSteps = 0;
        double diff = 0;
        double Factor = p[2];

        if (axisBottom < 0.0)
            diff = high - axisBottom;
        else
            diff = high;

        // Brings the span into the range 0.01 to 10000 so that the step arithmetic below works on
        // small numbers; magnitude records the power of ten removed.
        while (diff > 10000) {
			diff = diff / 10;
			magnitude++;
		}

        while (diff < 0.01) {
			diff = diff * 10;
			magnitude--;
			// A zero span stays zero however often it is multiplied, so this break ends what would
			// otherwise be an endless loop.
			if (diff == 0) {
				break;
			}
		}

        if (magnitude != 0) {
			Factor = Math.pow(10, magnitude);
			axisTop = high / Factor;
			axisBottom = base / Factor;
		} else {
			Factor = 1;
			axisTop = high;
			axisBottom = base;
		}

        diff = axisTop - axisBottom;
        // One step is the largest power of ten not above the span, and the top is rounded up to a
        // whole multiple of it.
        double top_multiplier = Math.pow(10, (int) Math.log10(diff));
        long topUnits = (long) (axisTop / top_multiplier);
        if (topUnits * top_multiplier != axisTop) {
			axisTop = (topUnits + 1) * top_multiplier;
		}

        // The bottom is rounded down to a multiple of the step; a negative bottom gets one extra
        // step below.
        if (axisBottom >= 0)
            axisSteps = (long) (axisBottom / top_multiplier) * top_multiplier;
        else
            axisSteps = ((long) (Math.abs(axisBottom) / top_multiplier) * -1)
                    * top_multiplier - top_multiplier;
        axisBottom = axisSteps;

        diff = axisTop - axisBottom;
        iAxisSteps = (long) (diff / top_multiplier);

        // An odd step count other than 1 is raised to even, which widens the span by one step.
        if (iAxisSteps != 1 && iAxisSteps % 2 != 0) {
        	iAxisSteps++;
        	axisSteps = iAxisSteps * top_multiplier;
        } else {
        	axisSteps = diff;
        }

        if (axisSteps < .11)
            axisSteps = 0.1;

        diff = axisTop - axisSteps;
        
        if (base >= 0 && diff < 0)
            axisBottom = 0;
        else
            axisBottom = diff;


        double dataRange = high - base;

        if (axisSteps > .11) {
            boolean doneTrying = false;

            // While the data fills less than 75% of the axis, the top is lowered and then the
            // bottom raised by a tenth of a step, but neither may cross the data. The loop stops
            // once neither side can move.
            do {
                double value = dataRange / Factor;

				if (value < (axisTop - axisBottom) * .75) {
					boolean changed = false;

					double top = axisTop - top_multiplier / 10;
					if (top >= high / Factor) {
						axisTop = top;
						changed = true;
					}

					if (value < (axisTop - axisBottom) * .75) {
						double bottom = axisBottom + top_multiplier / 10;
						if (bottom <= base / Factor) {
							axisBottom = bottom;
							changed = true;
						}
					}

					doneTrying = !changed;
				} else {
					doneTrying = true;
				}
			} while (doneTrying == false);
        }

        // The tick count is 6 when the integer part of the span divides by 3, otherwise 5.
        if ((long) axisSteps % 3 == 0) {
            iAxisSteps = 6;
        } else {
        	iAxisSteps = 5;
        }

    	p[0] = axisTop;
    	p[1] = axisBottom;
    	p[2] = magnitude;

    	return (int) iAxisSteps;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	// Children mean candleView mode, where the candles draw themselves.
    	if (getChildCount() > 0)
    		return;
    	
    	Rect rect = new Rect(0, 0, getWidth(), getHeight());
    	if (!vol) {
    		Log.d("GR", String.format("onDraw(%d) w=%d, h=%d, mw=%d, mh=%d"
    				, getPCount(), rect.width(), rect.height()
    				, getMeasuredWidth(), getMeasuredHeight()));
    		// Logs the sizes of this view and of four ancestors for layout diagnostics.
    		View p = (ViewGroup)this.getParent();
    		for (int i = 0; i < 4; i++) {
    			Log.d("GR", String.format("onDraw(p%d) w=%d, h=%d, mw=%d, mh=%d"
	    				, i, p.getWidth(), p.getHeight()
	    				, p.getMeasuredWidth(), p.getMeasuredHeight()));
    			p = (View)p.getParent();
    		}
    	}
        drawRect(canvas, rect);
    }

    void drawRect(Canvas canvas, Rect rect) {
        int z = pgraphs.size();
        if (z > 0) {
            // New y bounds must reach the y axis labels before the graph is painted with them.
            if (MakeFactor(rect, pgraphs.get(0))) {
                yChange();
            }
            // only the first graph is drawn
            Iterator<PGraph> it = pgraphs.iterator();
            if (it.hasNext()) {
            	drawGraph(canvas, it.next(), rect);
            }
        }
    }
    
	/**
	 * Reused for every point and every draw, so drawing allocates no Paint or Path objects.
	 */
	private Paint pt = new Paint();
	private Path pa = new Path();

    boolean drawGraph(Canvas canvas, PGraph g, Rect rect) {
    	ArrayList<GPoint> pts = g.points;
    	int z = pts.size();
    	if (z == 0)
    		return false;

    	if (yAxis != null) {
    		int width = 50;
    		if (attribs != null) {
    			Integer x = (Integer)attribs.get("YAxisWidth");
    			if (x != null)
    				width = x;
    		}
    		// Shifts the drawing right by the y axis width, 50 pixels when YAxisWidth is unset.
    		canvas.translate(width, 0);
    	}
    	int i, delta = g.todaySpan();
    	if (!vol) {
    		int mw = (Integer)attribs.get("MinWidth");
    		i = delta * xInc;
    		int w = rect.width(); 
    		// When the whole day does not fit with a 100 px margin, or its tick count exceeds
    		// xticks, rect is widened to the day's width plus 100 and at least to MinWidth. Only
    		// the log below reads rect after this.
    		if (i >= w || w - i < 100 ||
    					ticksize == 0 || i/ticksize > xticks) {
				rect.right = rect.left + i + 100;
				if (rect.width() < mw)
					rect.right = rect.left + mw;
    		}
    	}
        
    	int span = g.span();

		getRect();
		if (!vol) {
			Log.d("GR", String.format("drawGraph(%d) Span=%d rw=%d rh=%d, gw=%d, gh=%d"
					, getPCount(), span, rect.width(), rect.height(), getWidth(), getHeight()));
		}


    	pt.setColor(Color.BLUE);
    	pt.setStyle(Paint.Style.FILL);
    	Rect r = new Rect();

    	int market = (Integer)attribs.get("Market");
    	int units = (Integer)attribs.get("Units");
    	int session = (Integer)attribs.get("Session");
    	int dateType = (Integer)attribs.get("DateType");
    	
		GDate d = new GDate();
		d.setDate(pts.get(0).date, dateType, units, market, session);

		int h = getMeasuredHeight();
		int half = xInc / 2;
        double x = 0;
        int drawn = 0;
        
        for (i = m_Start; i < m_Lim; i++) {
        	GPoint point = pts.get(i);
			// A point's x is its date distance from the first point, in units, times xInc. The
			// first point stays at 0, and every point is then shifted by half a unit to centre it.
			if (i > 0)
				x = d.diff(point.date) * xInc;
			x += half + 0.5f;

            double open, close, high, low;

        	this.pa.reset(); 
        	
            switch (type) {
            case 1:
            	// Value2Y gives the height above the bottom, so each y coordinate is h minus that
            	// height.
            	double volume = Value2Y(point.volume);
                pa.moveTo((float)x, h);
                pa.lineTo((float)x, h - (float)volume);
                pa.close();
                pt.setStrokeWidth(1);
                pt.setStyle(Paint.Style.STROKE);
                canvas.drawPath(pa, pt);
                break;
            case 3:
            	close = Value2Y(point.close);
                r.left = (int)x;
                r.top = h - (int)close;
                r.right = r.left + half;
                r.bottom = r.top + half;
                pa.addRect(new RectF(r), Path.Direction.CW);
            	pa.close();
                pt.setStyle(Paint.Style.FILL);
            	canvas.drawPath(pa, pt);
            	break;
            case 5:
                open = Value2Y(point.open);
                close = Value2Y(point.close);
                high = Value2Y(point.high);
                // The wick is stretched so that it always covers the open.
                if (open > high) high = open;
                low = Value2Y(point.low);
                if (open < low) low = open;

                pt.setStrokeWidth(1);
                pt.setStyle(Paint.Style.STROKE);
                float mid = (float)x;
                canvas.drawLine(mid, h - (float)high, mid, h - (float)low, pt);

                if (open == close) {
                    pt.setStrokeWidth(1);
                    pt.setStyle(Paint.Style.STROKE);
                    float level = h - (float)open;
                    canvas.drawLine(mid - half, level, mid + half, level, pt);
                } else if (open > close) {
                    float left = mid - half;
                    float top = h - (float)open;
                    pt.setStyle(Paint.Style.FILL);
                    canvas.drawRect(new RectF(left, top, half * 2 + left, (float)(open - close) + top + 1), pt);
                } else {
                    float left = mid - half;
                    float top = h - (float)close;
                    float right = half * 2 + left;
                    float bottom = (float)(close - open) + top;
                    pt.setStyle(Paint.Style.FILL);
                    pt.setColor(Color.WHITE);
                    canvas.drawRect(new RectF(left, top, right, bottom), pt);

                    pt.setStyle(Paint.Style.STROKE);
                    pt.setColor(Color.BLUE);
                    canvas.drawRect(new RectF(left, top, right, bottom), pt);
                }
                break;
            }
            drawn++;
        }
        
        return true;
    }

    /**
     * Point count of the first graph, 0 when none is watched; used only in log messages.
     */
    int getPCount() {
    	if (pgraphs.size() == 0)
    		return 0;
    	return pgraphs.get(0).points.size();
    }
    
    public boolean watch(PGraph pg) {
        boolean result = false;

        if (pg != null) {
            pgraphs.add(pg);
            pg.setWatch(this);
            result = true;
        }
        return result;
    }

    int xInc() {
        return xInc;
    }

    void setXInc(int value) {
        xInc = value;
    }

    /**
     * A delta of 1 or -1 steps the scale, and any other value sets it directly. A result of 0 or
     * less is clamped to 1, so IncRes(0) leaves xInc at 1.
     */
    boolean IncRes(int delta) {
        if (delta == 1)
        	xInc++;
        else if (delta == -1)
        	xInc--;
        else {
        	xInc = delta;
        }

        if (xInc <= 0) {
			xInc = 1;
		}

        return true;
    }

    /**
     * Visible window in this view's coordinates: the left edge is the parent's scroll offset, the
     * width is the parent's width and the height is this view's. The parent is looked up once and
     * then cached.
     */
    Rect getRect() {
        Rect r = new Rect();

        if (parent == null)
        	this.parent = (ViewGroup)getParent();

        r.left = this.parent.getScrollX();
        r.right = r.left + this.parent.getWidth();
        r.top = 0;
        r.bottom = r.top + this.getHeight();

        return r;
    }

    double m_MinVal, m_MaxVal;
    double m_Factor;


    boolean MakeFactor(Rect rect, PGraph g) {
        ArrayList<GPoint> pts = g.points;
        boolean result = false;
        int z = pts.size();
        Rect display = getRect();
        // The visible width and the scroll offset are converted into point counts. The start date
        // is then mapped to a point index through seqFromDate, so that dates without points are
        // skipped, and the old value is kept when no point matches.
        int numPoints = display.width() / xInc;
        m_Start = display.left / xInc;
        
        if (z > 0) {
            int market = (Integer)attribs.get("Market");
            int units = (Integer)attribs.get("Units");
            int session = (Integer)attribs.get("Session");
            int dateType = (Integer)attribs.get("DateType");
            
			GDate d = new GDate();
			d.setDate(pts.get(0).date, dateType, units, market, session);
			int seq = g.seqFromDate(d.add(m_Start));
			if (seq >= 0) {
				m_Start = seq;
			}
        }
        
        if (m_Start < 0)
			m_Start = 0;

        m_Lim = z;
        
        if (m_Start + numPoints < z) {
        	m_Lim = m_Start + numPoints;
        }

        int i;
        double highest, lowest, basevalue, val, val0;
        lowest = -1; highest = 0;
        i = m_Start;
        boolean vol = this.vol;

        GPoint pt;
        for (; i < m_Lim; i++) {
            pt = pts.get(i);
			// For price, the first visible point seeds both bounds with its close, and later
			// points widen them with their high and low. For volume, the low is fixed at 0 and
			// only the high tracks volume.
			if (i == m_Start) {
				if (!vol) {
					highest = pt.close;
					lowest = highest;
				} else {
					highest = pt.volume;
					lowest = 0;
				}
			} else if (!vol) {
				if (pt.high > highest)
					highest = pt.high;
				if (pt.low < lowest)
					lowest = pt.low;
			} else {
				if (pt.volume > highest)
					highest = pt.volume;
			}
        }

        val = highest;
		basevalue = lowest;
		// A zero high is replaced by 1 before it reaches ScaleAxis.
		if (val == 0) {
			val = 1;
		}

		double p[] = { 0, 0, 0 };
		ScaleAxis(val, basevalue, p);
		
		val = p[0]; basevalue = p[1]; 
		int exponent = (int)p[2];

		// ScaleAxis returns bounds divided by 10^exponent, so they are multiplied back into data
		// units here.
		val = val * Math.pow(10, exponent);
		basevalue = basevalue * Math.pow(10, exponent);

		if (m_MaxVal != val) {
			m_MaxVal = val;
			result = true;
		}

		if (m_MinVal != basevalue) {
			m_MinVal = basevalue;
			result = true;
		}

		// m_Factor is data units per pixel over the height less 20 px. With bounds 30 to 90 and a
		// height of 320 it is 60/300 = 0.2, so a value of 50 maps to 100 px.
		if (result) {
			val = m_MaxVal - m_MinVal;
			val0 = rect.height() - 20;
			m_Factor = val / val0;
			m_Mult = exponent;
		}

        return result;
    }

    /**
     * Height in pixels above the bottom edge. MakeFactor must have set m_Factor first.
     */
    double Value2Y(double value) {
        return (value - m_MinVal) / m_Factor;
    }

    ArrayList<String> getYLabels() {
        int ticks = 0;
        ArrayList<String> labels = new ArrayList<String>();
        Integer t;
        
        // The tick count comes from VolYTicks or YTicks; a missing or zero count gives null.
        if (this.vol) {
			t = (Integer)this.attribs.get("VolYTicks");
		} else {
			t = (Integer)this.attribs.get("YTicks");
		}

        if (t != null) {
			ticks = t;
		}
        
        if (ticks == 0)
            return null;

        double diff = m_MaxVal - m_MinVal;
        double step = diff / ticks;
        
        String format = GetYFormat(step);
        if (format == null) {
        	return null;
        }

        diff = m_MaxVal - m_MinVal;
        step = diff / ticks;
        double multiplier = 1;
        
        if (m_Mult != 0) {
            multiplier = Math.pow(10, m_Mult);
        }

        // Produces ticks+1 labels from min to max, divided by 10^m_Mult when scaled. With bounds
        // 30 to 90 and 6 ticks, the step is 10, the format is "%.0f" and the labels run 30, 40, …
        // 90.
        for (int i = 0; i < ticks + 1; i++) {
            diff = m_MinVal + (i * step);
            if (m_Mult != 0) {
                diff = diff / multiplier;
            }
        	String lbl = String.format(Locale.ENGLISH, format, diff);
            if (lbl != null)
                labels.add(lbl);
        }

        return labels;
    }


    ArrayList<String> getXLabels() {
        if (this.pgraphs.size() == 0)
            return null;

        ArrayList<GPoint> pts = pgraphs.get(0).points;
        if (pts.size() < 1)
            return null;

        GPoint pt = pts.get(0);
        if (pt == null) {
            return null;
        }
        
		Date d = pt.date;
		if (d == null) {
			return null;
		}

        int delta = pgraphs.get(0).todaySpan();
        ArrayList<String> labels = new ArrayList<String>();
        int market = (Integer)this.attribs.get("Market");
        int units = (Integer)this.attribs.get("Units");
        int session = (Integer)this.attribs.get("Session");
        int dateType = (Integer)this.attribs.get("DateType");
        GDate gd = new GDate();
        gd.setDate(d, dateType, units, market, session);
        SimpleDateFormat fmt;

        switch (dateType) {
        case 4: fmt = new SimpleDateFormat("ddMMM", Locale.ENGLISH); break;
        case 5: fmt = new SimpleDateFormat("y-MM-dd", Locale.ENGLISH); break;
        default: fmt = new SimpleDateFormat("ddMMM HH:mm", Locale.ENGLISH); break;
        }
        
        float dens = TFParams.getDensity();
        int reasonable = (int)(100 * dens);
        int smallest = (int)(30 * dens);
        
        // ticksize is computed only once while it is 0 and then kept. Date type 5 uses a fixed 100
        // dp; other types use one session's width in pixels.
        if (ticksize == 0) {
        	if (dateType == 5)
        		ticksize = reasonable;
        	else
        		ticksize = gd.sessionSpan() * xInc;
            if (ticksize > reasonable) {
            	// largest even division of the tick size that stays at least "reasonable"
            	int res = 0;
            	// A later divisor leaves a smaller quotient, so res ends as the finest exact split
            	// that is still at least "reasonable". With 390 px and a limit of 100: 195, then
            	// 130, and 97 stops the loop, so 130 is used.
            	for (int div = 2; ticksize / div >= reasonable; div++) {
            		if ((ticksize % div) == 0) {
						res = ticksize / div;
					}
            	}
            	if (res != 0) {
					ticksize = res;
				}
            } else if (ticksize <= smallest) {
            	// Ticks of 30 dp or less are doubled once.
            	ticksize = ticksize * 2;
            }
        }

        // A 390 px day with 130 px ticks gives 3 intervals and 4 labels. Each label is the first
        // date advanced by ticksize/xInc units per tick.
        xticks = delta * xInc / ticksize;
        
        for (int i = 0; i < xticks + 1; i++) {
            String s = fmt.format(gd.add(ticksize * i / xInc));

            if (s != null)
                labels.add(s);
        }
        return labels;
    }

    void yChange() {
        if (this.yAxis != null) {
            this.yAxis.setLabels(getYLabels(), m_Mult);
        }
    }

    /**
     * Converts a pixel offset into a date by whole xInc units from the first point. An offset of
     * 23 with xInc 5 adds 4 units. A watched graph must exist.
     */
    public Date dateFromOffset(int offset) {
        ArrayList<GPoint> pts = pgraphs.get(0).points;
        if (pts.size() < 1)
            return null;

        GPoint pt = pts.get(0);
        if (pt == null) {
            return null;
        }

        Date d = pt.date;
        GDate e = new GDate();
        
        int market = (Integer)this.attribs.get("Market");
        int units = (Integer)this.attribs.get("Units");
        int session = (Integer)this.attribs.get("Session");
        int dateType = (Integer)this.attribs.get("DateType");
        e.setDate(d, dateType, units, market, session);
        return e.add(offset/xInc);
    }

    public GPoint pointFromOffset(int offset) {
        Date d = dateFromOffset(offset);
        if (d == null)
            return null;

        PGraph g = pgraphs.get(0);
        if (g == null)
            return null;

       return g.pointFromDate(d);
    }

	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		PGraph g = (PGraph)ev.getSource();
		GPoint pt = (GPoint)ev.getNewValue();
		int seq = pt.seq;

        // Only the price graph starts the timer, and only when none is pending, so a burst of
        // updates is merged into one refresh. The volume graph is refreshed through VolumeGraph.
        if (!vol && timer == null) {
			startTimer();
		}
	}

	
	void timerFired() {
		// The x axis receives the tick spacing and fresh labels; getXLabels also sets xticks for
		// drawGraph.
		if (xAxis != null) {
			xAxis.inc = ticksize;
			xAxis.labels = getXLabels();
			xAxis.requestLayout();
			xAxis.invalidate();
		}
        ViewGroup parent = (ViewGroup)getParent();
        parent.requestLayout();
        parent.invalidate();
        this.requestLayout();
        this.invalidate();
		if (VolumeGraph != null) {
	        VolumeGraph.requestLayout();
	        VolumeGraph.invalidate();
		}
        if (!vol)
			Log.d("GR", String.format("Timer(%d)", getPCount()));
	}
	
	void startTimer() {
		// The first tick refreshes, then cancels and clears the timer, making it a one-shot; the
		// null check ignores any later tick.
		timer = new CountDownTimer(500000000, 500) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				if (GGraph.this.timer != null) {
					GGraph.this.timerFired();
					GGraph.this.timer.cancel();
					GGraph.this.timer = null;
				}
			}
			
			@Override
			public void onFinish() {
			}
		};
		timer.start();
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	if (this.getChildCount() > 0) {
    		int z = this.getChildCount();
    		int i = 0;
	    	for (; i < z; i++) {
	    		View v = this.getChildAt(i);
	    	    v.measure(widthMeasureSpec, heightMeasureSpec);
	    	}
    	}
    	
        // The width is the y axis width plus the whole day plus 50 dp, so the scrolling parent can
        // reach every point. For example, 50 + 78*5 + 50 = 490 at density 1. The measured height
        // is kept and stored in height.
        Integer x = (Integer)attribs.get("YAxisWidth");
        int w = x;

        if (pgraphs.size() > 0) {
        	int delta = pgraphs.get(0).todaySpan();
        	delta *= xInc;
        	w += delta + 50 * TFParams.getDensity();
        }

        setMeasuredDimension(w, height = this.getMeasuredHeight());
        if (!vol)
        	Log.d("GR", String.format("onMeasure(%d) w=%d h=%d", getPCount(), w, height));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int i = 0;
    	
    	if (this.getChildCount() > 0) {
    		int z = this.getChildCount();
	    	for (; i < z; i++) {
	    		// Every child must be a candleView; each is placed at its stored x and y with its
	    		// measured size.
	    		candleView c = (candleView)this.getChildAt(i);
	    		float x = c.x, y = c.y;
	    		int xi = (int)x, yi = (int)y;
    			c.layout(xi, yi, xi + c.getMeasuredWidth(), yi + c.getMeasuredHeight());
	    	}
    	}
    }
    
    void newPoint(PGraph pg, GPoint pt) {
    	Rect display = getRect();
    	
    	int market = (Integer)this.attribs.get("Market");
    	int units = (Integer)this.attribs.get("Units");
    	int session = (Integer)this.attribs.get("Session");
    	int dateType = (Integer)this.attribs.get("DateType");
        double x1 = 0;
		int seq = pt.seq;
		int h = display.height();

		// The first point in sequence stays at x 0; later points are offset by their date distance
		// from the first point.
		if (seq > 0) {
			
			GDate d = new GDate();
			d.setDate(pg.points.get(0).date, dateType, units, market, session);
			x1 = d.diff(pt.date) * xInc;
		}
		// When the bounds change, the existing children are rescaled. Child i is matched with
		// point i, so children must be added in point order.
		if (MakeFactor(display, pg)) {
			// The new bounds rescale the Y labels and the candles already added.
			yChange();
			for (int i = 0; i < getChildCount(); i++)
				updatePoint(pg, pg.points.get(i));
		}
        double open = Value2Y(pt.open);
        double close = Value2Y(pt.close);
        double high = Value2Y(pt.high);
        if (open > high) high = open;
        double low = Value2Y(pt.low);
        if (open < low) {
        	low = open;
        }
        
        double volume = Value2Y(pt.volume);
    	candleView candle = new candleView(con);
    	candle.vol = vol;
    	candle.ww = xInc;
    	// hh is the wick span plus 1 px, or the volume height. open and close are offsets down
    	// from the high. With h 320 and high, open and close at 100, 80 and 60 px, top is 220,
    	// open 20 and close 40.
    	candle.hh = vol ? (float)volume : (float)(high - low) + 1f;
    	candle.open = (float)(high - open);
    	candle.close = (float)(high - close);
		
    	int top = vol
    		? (int)(h - volume)
			: (int)(h - high);

		addView(candle, (int)x1, top);
		// The position is stored on the candle and applied by onLayout.
		candle.x = (float)x1;
		candle.y = top;
		candle.requestLayout();
    }
    
    void updatePoint(PGraph pg, GPoint pt) {
    	Rect display = getRect();
    	
    	int seq = pt.seq;
		int h = display.height();

		// Whether the scale changed is ignored here; the candle is always recomputed. Its x
		// position is left unchanged.
		MakeFactor(display, pg);
        double open = Value2Y(pt.open);
        double close = Value2Y(pt.close);
        double high = Value2Y(pt.high);
        if (open > high) high = open;
        double low = Value2Y(pt.low);
        if (open < low) {
        	low = open;
        }
        double volume = Value2Y(pt.volume);
    	// The child index must equal the point's seq.
    	candleView candle = (candleView)getChildAt(seq);
    	candle.ww = xInc;
    	candle.hh = vol ? (float)volume : (float)(high - low) + 1f;
    	candle.open = (float)(high - open);
    	candle.close = (float)(high - close);
		
    	candle.y = vol ? (float)(h - volume) : (float)(h - high);
		candle.requestLayout();
    }
}
