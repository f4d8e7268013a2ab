/*
 * Draws a market-depth panel for one symbol: up to five ask and five bid levels as volume bars
 * placed by price around the bid/ask midpoint, a line at the last trade, a high/low range bar, and
 * text for name, time, percent change, volume, high and low. setSymbolData loads a SymbolData
 * record into one of two slots by passing each column through update() and then watches it. Later
 * "Field.Change" events reach propertyChange, which feeds changed columns to update(). update()
 * sets fields and the change flag, and invalidateIfChanged turns that flag into one redraw.
 * clean() must run before a view is dropped to release its watches and its entry in the static
 * symbols set.
 */
package mist.android.mistviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Locale;

import mist.android.dblib.SymbolData;
import mist.android.tflib1.Helpers;
import mist.android.tflib1.TFParams;

public class PosMan extends View implements PropertyChangeListener {

  /**
   * Sizes in units of a 300-pixel-wide view; onDraw multiplies them by width/300, so at width 600
   * SidePadding becomes 10 pixels.
   */
  static final int BottomPadding = 5;  
  static final int SidePadding   = 5;    
  static final int LinePaddingTop= 2;      
  static final int LineWidth     = 5;
  static final int LineBase      = 20; 
  static final int TopPadding     = 15;
  
  /**
   * Shared by all instances and measured only by the first constructor, which runs while fontSize
   * is still 0.
   */
  static float fontSize;
  static Typeface typeface;
  
  static  int m_ColAsk    = Color.rgb(0,0,255);
  static  int m_ColBid    = Color.rgb(0,255,0);
  static  int m_ColPrice  = Color.rgb(255,0,0);
  static  int m_ColBg     = Color.rgb(240,240,160);
  static  int m_ColRange  = Color.rgb(192,192,192);
  static  int m_ColPen    = Color.rgb(0,0,0);
  
  String m_Name, m_PC, m_Time;
  
  double m_Volume = 0;
  double m_Open = 0;
  double m_High = 0;
  double m_Low = 0;
  double m_Close = 0;
  /**
   * Depth levels: row i is level i, column 0 its volume and column 1 its price, as onDraw and
   * update() use them.
   */
  Pos m_Asks = new Pos();
  Pos m_Bids = new Pos();
  int m_Num = 0;
  double m_Last = 0;
  /**
   * Becomes true once any depth data arrives through SetPosition or update(); until then onDraw
   * skips the level bars.
   */
  boolean m_Position = false;
  
  SymbolData symbol = null;
  /**
   * Row 0 lists the quote fields read from the slot-0 record, row 1 the depth fields and ticker
   * time read from the slot-1 record; setSymbolData(nr) loads the row nr.
   */
  static String[][] colNames = {
     {
       "LASTTRADEPRICE",
       "TODAYSVOL",                   
       "DAILYHIGHPRICE",
       "DAILYLOWPRICE",
       "YESTCLOSE",
       "$Sh_Name",
       "Name_Arab",
       "Reuters",
       "Symbol_Code",
       "SymbolID"
     },
     {
       "askpricedetails0totalregvol",
       "askpricedetails1totalregvol",
       "askpricedetails2totalregvol",
       "askpricedetails3totalregvol",
       "askpricedetails4totalregvol",
       "askpricedetails0price",
       "askpricedetails1price",
       "askpricedetails2price",
       "askpricedetails3price",
       "askpricedetails4price",
       "bidpricedetails0totalregvol",
       "bidpricedetails1totalregvol",
       "bidpricedetails2totalregvol",
       "bidpricedetails3totalregvol",
       "bidpricedetails4totalregvol",
       "bidpricedetails0price",
       "bidpricedetails1price",
       "bidpricedetails2price",
       "bidpricedetails3price",
       "bidpricedetails4price",
       "tickertime"
     }
  };
  
  /**
   * Lower-cased union of both rows, used by propertyChange to ignore fields this view does not
   * show.
   */
  static HashSet<String> allCols = new HashSet<String>();
  /**
   * Symbols currently shown in slot 0 of any instance, so exists() can report whether a panel for
   * a symbol is already open.
   */
  static HashSet<SymbolData> symbols = new HashSet<SymbolData>();
  
  static {
    for(int col = 0; col < 2; col++)
      for(String name: colNames[col])
        allCols.add(name.toLowerCase());
  }
  
  /**
   * Slot 0 holds the quote record and slot 1 the depth record; events from any other record are
   * ignored.
   */
  private SymbolData[] watchedRec = {null, null};
  private boolean change = false;
  private Paint paint = new Paint();
  
  public PosMan(Context context) {
    super(context);
    setBackgroundColor(m_ColBg);
    // long click releases the view and removes it from its parent
    setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        ((PosMan)v).clean();  
        ViewGroup parent = (ViewGroup) v.getParent();
        if(parent != null) {      
          parent.removeView(v);
          if(parent.getChildCount() == 0) {
            parent.setVisibility(View.GONE);
          }
        }
        return true;
      }
    });
    // Measuring text is done once per process; later instances reuse the static font size and
    // typeface.
    if(fontSize == 0) {
      TText2 lab = new TText2(context);
      fontSize = lab.getFontSize("Development Compan", 0.85f, true);
      typeface = lab.getDefFont();
    }
  }
  
  void SetPosition(Pos a, Pos b, String time) {
    m_Time = time;
    // Pos.set(Pos) takes the array of a and b rather than copying it, so later level updates write
    // into those same arrays.
    m_Asks.set(a);
    m_Bids.set(b);
    m_Position = true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();
    Rect rect = new Rect(0,0,width ,height);    
    float sc = width/300.0f;
    int sidePadding = (int) (SidePadding*sc);
    int lineBase    = (int) (LineBase*sc);      
    int linePaddingTop = (int) (LinePaddingTop*sc);
    int topPadding = (int) (TopPadding*sc);
    // max is the largest volume over all ten levels; it sets the vertical scale so the tallest bar
    // reaches the top padding.
    double max = 0;
    for(int i = 0; i < 5; i++) {
      if(m_Asks.val(i,0) > max) max = m_Asks.val(i, 0);
      if(m_Bids.val(i,0) > max) max = m_Bids.val(i, 0);
    }

    paint.setColor(m_ColBg);
    paint.setTypeface(typeface);
    paint.setTextSize(fontSize);
    
    // Midpoint between best ask and best bid; every level is placed by its price distance from it.
    double center = (m_Asks.val(0, 1) + m_Bids.val(0, 1))/2.0;
    // Integer division gives the horizontal pixel of the midpoint.
    double barScaleX = width/2;
    double barScaleY = (height - (linePaddingTop + lineBase))/max;
    Rect bar = new Rect();
    int base = height - lineBase;
    // Default step for the last-price line when no depth data has arrived.
    double delta = 0.01;
    // starting from center  
    if(m_Position) {
      double bidAsk = m_Asks.val(0, 1) - m_Bids.val(0, 1);
      double maxDist = 0;
      // maxDist is the widest distance from center among non-zero prices; a zero price marks an
      // empty level and is skipped.
      for(int i = 0; i < 5; i++) {
        if(m_Asks.val(i,1) > 0) {
          if((m_Asks.val(i,1) - center) > maxDist)
            maxDist = m_Asks.val(i,1) - center;
        }
        if(m_Bids.val(i,1) > 0) {
          if((center - m_Bids.val(i,1)) > maxDist)
            maxDist = center - m_Bids.val(i,1);
        }
        if(i > 0) {
          if(m_Asks.val(i,1) > 0) {
            if((m_Asks.val(i,1) - m_Asks.val(i-1,1)) < bidAsk)
              bidAsk = m_Asks.val(i,1) - m_Asks.val(i-1,1);
          } 
          if(m_Bids.val(i,1) > 0) {
            if((m_Bids.val(i-1,1) - m_Bids.val(i,1)) < bidAsk)
              bidAsk = m_Bids.val(i-1,1) - m_Bids.val(i,1);
          }
        }
      }
      // The last price is included so its line stays within the same ten steps as the levels.
      if(Math.abs(center - m_Last) > maxDist) maxDist = Math.abs(center - m_Last);
      // Ten price steps fit on each side of the midpoint.
      delta = maxDist/10.0;
     
      // round the step to 1, 2, 5 or 10 of its decimal order
      double mult = 1.0;
      long a = 1;
      // Steps below one hundredth are raised to 0.01.
      if(delta < 0.01) {
        delta = 0.01;
      } else {
        if(delta < 1) {
          while(delta < 1) {
            mult *= 10;
            delta *= 10.0;
          }
        } else if (delta > 10) {
          while(delta > 10) {
            mult /= 10.0;
            delta /= 10.0;
          }
        }
        // Worked example: maxDist 0.37 gives delta 0.037, scaled twice to 3.7 with mult 100; a is
        // 3, raised to 5, so the step becomes 0.05.
        a = (long) delta;
        if(a > 2 && a < 5) a = 5;
        else if(a > 5) a = 10;
        delta = a;
      }
      if(mult != 1.0) {
        delta = delta/mult;
      }
      
      // Each step of delta moves a bar by one bar width; asks go left of the midpoint, bids right,
      // and bar heights are volume times barScaleY. Example: midpoint 10.00, ask 10.05, step 0.05
      // and bar width 5 put that ask bar 5 pixels left of centre.
      for(int i = 0; i < 5; i++) {
        double l = m_Asks.val(i, 1) - center;
        bar.left = (int) (barScaleX - l * sidePadding / delta);
        bar.right = bar.left + sidePadding;
        bar.bottom = base;
        bar.top = (int) (base - m_Asks.val(i, 0)*barScaleY);
        paint.setColor(m_ColAsk);
        canvas.drawRect(bar, paint);
        l = center - m_Bids.val(i, 1);
        bar.left = (int) (l * sidePadding / delta + barScaleX);
        bar.right = bar.left + sidePadding;
        bar.bottom = base;
        bar.top = (int) (base - m_Bids.val(i, 0)*barScaleY);
        paint.setColor(m_ColBid);
        canvas.drawRect(bar, paint);
      }
    }
    // now Last 
    double l = m_Last - center;
    paint.setColor(m_ColPrice);
    // The same mapping as the ask bars, plus 2 pixels, so the line lands inside a bar at the same
    // price.
    float xp = (float) (barScaleX - l * sidePadding / delta + 2.0);
    canvas.drawLine(xp, base, xp, rect.top, paint);
    
    // HighLow range here
    if(m_High != m_Low) {
      bar.set(rect);
      bar.left = bar.right - lineBase;
      bar.right = bar.left + sidePadding;
      bar.top += lineBase;
      bar.bottom -= lineBase;    
      // cor is pixels per price unit; with a 110-pixel bar, high 12 and low 10, cor is 55 and a
      // last of 11 is marked 55 pixels up, at the middle.
      double cor = bar.height()/(m_High - m_Low);
      paint.setColor(m_ColRange);
      canvas.drawRect(bar, paint);
      paint.setColor(m_ColPrice);
      double hi = (m_Last - m_Low)*cor;
      canvas.drawLine(bar.left - 2, (float)(bar.bottom - hi), 
                      bar.right + 2, (float)(bar.bottom - hi), 
                      paint);
      // Lowering bar.bottom to the mark lets the last-price label below sit at the mark's height.
      bar.bottom -= hi;
      String d = String.format(Locale.ENGLISH, "%s", Helpers.ToStr23(m_Last, false));
      paint.setColor(m_ColPen);
      paint.setTextAlign(Paint.Align.RIGHT);
      canvas.drawText(d, bar.left - 4, bar.bottom+4, paint);
    }
    // Name, at bottom
    paint.setColor(m_ColPen);
    if(m_Name != null) {
      bar.set(rect);
      bar.top = bar.bottom - lineBase;
      String n = m_Name; 
      // Names longer than 26 characters are cut to fit the panel width.
      if(n.length() > 26) n = n.substring(0,26);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(n, (float) barScaleX, bar.bottom - sidePadding, paint);
    }
    bar.set(rect);
    paint.setTextAlign(Paint.Align.LEFT);
    // Time, at bottom
    if(m_Time != null) {
      canvas.drawText(m_Time, bar.left + sidePadding, bar.bottom - sidePadding, paint);
    }
    // Percent, in the middle
    if(m_PC != null) {
      canvas.drawText(m_PC, bar.left + sidePadding, height/2, paint);
    }
    // Volume, top left
    String d = String.format(Locale.ENGLISH, "%,.0f", m_Volume);
    canvas.drawText(d, bar.left + sidePadding, bar.top + topPadding, paint);
    // High top right, Low bottom right
    d = String.format(Locale.ENGLISH, "%s", Helpers.ToStr23(m_High, false));
    paint.setTextAlign(Paint.Align.RIGHT);
    canvas.drawText(d, bar.right - sidePadding, bar.top + topPadding, paint);
    d = String.format(Locale.ENGLISH, "%s", Helpers.ToStr23(m_Low, false));
    canvas.drawText(d, bar.right - sidePadding, bar.bottom - sidePadding, paint);
  }

  /**
   * Names are matched case-insensitively because setSymbolData passes the column names as listed
   * while propertyChange passes them lower-cased.
   */
  void update(String param, String value) {
    if(value == null)
      return;
    int[] sh = null;
    if(param.equalsIgnoreCase("lasttradeprice")) {
      m_Last = Double.valueOf(value);
      // Both this branch and the yestclose branch compute the percent change, so it appears once
      // both values are known: last 10.5 over close 10 gives "5.00".
      if(m_Close != 0) {
        m_PC = String.format(Locale.ENGLISH, "%.2f", 
              100.0*(m_Last - m_Close)/m_Close);
      }
    }
    else if(param.equalsIgnoreCase("todaysvol"))
      m_Volume = Double.valueOf(value);
      else if(param.equalsIgnoreCase("dailyhighprice"))
        m_High = Double.valueOf(value);
      else if(param.equalsIgnoreCase("dailylowprice"))
        m_Low = Double.valueOf(value);
      else if(param.equalsIgnoreCase("yestclose")) {
        m_Close = Double.valueOf(value);
        if(m_Last != 0) {
          m_PC = String.format(Locale.ENGLISH, "%.2f", 
                100.0*(m_Last - m_Close)/m_Close);
        }
      }
      else if(param.equalsIgnoreCase("$sh_name")) {
        m_Name = value;
      }    
      else if(param.equalsIgnoreCase("tickertime")) {
        // A leading quote marks a quoted time, and all quotes are removed.
        if(value.length() > 1 && value.substring(0,1).equals("'"))
            value = value.replaceAll("'", "");
        // Left-pads to six digits, so "93015" becomes "093015" and prints as "{09:30:15}";
        // characters past the sixth are dropped.
        if(value.length() < 6) {
          StringBuilder sb = new StringBuilder();
          for(int i = 6 - value.length(); i > 0; i--)
            sb.append('0');
          value = sb.toString() + value; 
        }
        m_Time = String.format(Locale.ENGLISH, "{%s:%s:%s}", value.substring(0,2), 
                                                value.substring(2,4), value.substring(4,6));        
      }
      else if(param.equalsIgnoreCase("symbolid")) {
        // nothing to store
      } else if (param.substring(0,3).equals("bid")) {
        sh = new int[2];
        // The level digit sits at index 15 after "bidpricedetails"; the name length picks the
        // column, so "...0totalregvol" (27 characters) sets volume and "...0price" (21) sets
        // price.
        sh[0] = Integer.valueOf(param.substring(15, 16));
        sh[1] = param.length() > 23 ? 0:1;
        if(value != null) {
          m_Bids.set(sh[0], sh[1], Double.valueOf(value));
        } else { 
          m_Bids.set(sh[0], sh[1], 0.0);
        }
        m_Position = true;
      } else if (param.substring(0,3).equals("ask")) {
        sh = new int[2];
        sh[0] = Integer.valueOf(param.substring(15, 16));
        sh[1] = param.length() > 23 ? 0:1;
        if(value != null) {
          m_Asks.set(sh[0], sh[1], Double.valueOf(value));
        }
        else 
          m_Asks.set(sh[0], sh[1], 0.0);
        m_Position = true;
      }
    else return;  // nothing has been modified
    
    // Reached only for recognised fields; the redraw itself waits for invalidateIfChanged.
    change = true;
  }

  public boolean setSymbolData(int nr, SymbolData data) {
    // Only slots 0 and 1 exist; other numbers are refused without touching any watch.
    if (nr < 0 || nr > 1) return false;
    SymbolData oldData = watchedRec[nr];
    // The previous record in this slot stops notifying this view before the new one is loaded.
    if (oldData != null) oldData.removeWatch(this);
    watchedRec[nr] = data;
    // Loads current values at once, since field events only report later changes.
    for (String col : colNames[nr])
      update(col, data.getData(col));
    data.setWatch(this);
    // Only the quote slot defines which symbol this panel shows, replacing any earlier one in the
    // static set.
    if (nr == 0) {
      symbols.remove(symbol);
      symbol = data;
      symbols.add(data);
    }
    TFParams.removeWatch(this, "*"); // registered once, however many slots are set
    TFParams.setWatch(this, "*"); // for language changes
    return true;
  }
  
  /**
   * Folds any number of update() calls into one invalidate().
   */
  public void invalidateIfChanged() {
    if (change) {
      change = false;
      invalidate();
    }
  }

  @Override 
  public void propertyChange(PropertyChangeEvent evt) {
    String what = evt.getPropertyName();
    if(what.equals("Field.Change")) {
      SymbolData rec = (SymbolData) evt.getSource();
      // Guards against events from records this view no longer watches.
      if(rec != watchedRec[0] && rec != watchedRec[1]) return;
      // The event's old value carries the names of the fields that changed; each value is read by
      // its original name but filtered and applied in lower case.
      HashSet<String> set = (HashSet<String>) evt.getOldValue();
      for(String name : set) {
        String lower = name.toLowerCase();
        if(allCols.contains(lower)) update(lower, rec.getData(name));
      }
      invalidateIfChanged();
    } else if(what.equals(TFParams.TFParams_Str_language)) {
      // On a language change, the name is reread from the slot-0 record.
      if(symbol != null) {
        m_Name = symbol.getData("$Sh_Name");
        invalidate();
      }
    }
  }
  
  /**
   * Stops watching both records and the parameters, and drops the symbol so exists() no longer
   * reports it.
   */
  void clean() {
    TFParams.removeWatch(this, "*");
    for (int col = 0; col < 2; col++) { 
      SymbolData oldRec = watchedRec[col];
      if (oldRec != null) {
        oldRec.removeWatch(this);
        watchedRec[col] = null;
      }
    } 
    symbols.remove(symbol);
    symbol = null;
  }
  
  public static boolean exists(SymbolData symbol) {
    return symbols.contains(symbol);
  }

  /**
   * Fixed five-by-two table of levels; indexes outside it throw, which bounds update() to level
   * digits 0 to 4.
   */
  static class Pos {
    double pos[][] = new double[5][2];
    Pos() {
      for(int i=0; i < 5; i++) 
        for(int j = 0; j < 2; j++) pos[i][j]=0.0;
    }
    void set(int i, int j, double v){pos[i][j] = v;}
    /**
     * Shares the source array instead of copying it.
     */
    void set(Pos s) {pos = s.pos;}
    void set(double[][] a) {pos = a;}
    double  val(int i, int j) {return pos[i][j];}
  }
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int newMeasureWidth, newMeasureHeight;
    // Untagged views take the full width; tagged views take about half, so two fit side by side:
    // width 720 gives 359 by 179.
    int sWidth = getMeasuredWidth();
    Object tag = getTag();
    if(tag == null) {
      newMeasureWidth = sWidth;
      newMeasureHeight = newMeasureWidth/2;
    } else {
      newMeasureWidth = (sWidth+2)/2 - 2;
      newMeasureHeight = newMeasureWidth/2;
    }
    setMeasuredDimension(newMeasureWidth, newMeasureHeight);
  }

}
