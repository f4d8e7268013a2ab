/*
 * Shows market statistics for one measure at a time, cycling through Traded, Advances, Declines
 * and Unchanged. getColDefs replaces the "*" in each column template with the current heading, and
 * doFilter advances index and pushes the new columns to the adapter, the heading to the page
 * title, and the measure to the ColumnWatch that fills the sum field. doFilter runs from the flick
 * button, a horizontal fling on the list area, or the filter action. On small screens a second
 * detector on the title strip only switches pages, and onTouch chooses between the two detectors
 * by view.
 */
package mist.android.mistfrags;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;

import mist.android.mistviews.TFViewUtil;
import mist.android.mistviews.TText2;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetMan;

public class MarketStats extends WatchList implements View.OnTouchListener {
    
	static String fragName = "MarketState";
	public String getFragName() { return fragName; }
	
	/**
	 * The three arrays are parallel, with four entries each; index selects the same position in
	 * every one, so all three must stay the same length.
	 */
	static String[] colDefs = { "*NumSyms", "*TodaysValue", "*TodaysVol", "*TodaysTrades" };
	static String[] heads = { "Traded",    "Advances",    "Declines", "Unchanged" };
	static int[] headStr = { R.string.tradedStr, R.string.advancesStr,R.string.declinesStr, R.string.unchangedStr };

	public static void loadNets(NetMan netMan) {
		netMan.addClass(fragName, MarketStats.class);
	}
	
	private GestureDetector gs = null;
	private GestureDetector gst = null;
	
	/**
	 * The position in heads and headStr, starting at 0 (Traded); doFilter keeps it between 0 and
	 * 3.
	 */
	int index = 0;
	protected TextView pageTitle = null;
	protected ColumnWatch columnWatch = null;
	protected TText2 tt = null;
	private View touchTitle = null;
	private Button flick = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		RSet sr = new RSet(this.getActivity(), R.layout.glist);
		r = sr;
		sr.bg1 = Color.rgb(200, 255, 200);
		sr.bg2 = Color.rgb(120, 255, 120);
		sr.setDoSizeFont(false);
		sr.fontSize = TText2.mainFontSize;
		// Five values, the same count as the columns getColDefs returns: the market name plus four
		// measures.
		sr.setRatios(1.0f, 0.6f, 1.0f, 1.0f, 0.5f);
		// The columns are set before the adapter is attached, so the first display already uses
		// the heading at index.
		String[] defs = getColDefs();
		sr.setOverrideDefaultCols(defs);
		setListAdapter(sr);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.glist2t_rel, null);
		ViewGroup w = (ViewGroup)v.getChildAt(0);
		pageTitle = (TextView)w.getChildAt(0);
		pageTitle.setTypeface(TText2.defFont);
		pageTitle.setTextSize(TText2.mainFontSize);
		pageTitle.setText(getString(headStr[index]));

		tt = (TText2)w.getChildAt(2);
		tt.limitSize = true;
		tt.setAutoResize(false);
		tt.setTypeface(TText2.defFont);
		tt.setTextSize(TText2.mainFontSize);
		tt.setType(1);
		// Grouping separators and no decimals: 1234567.8 is shown as 1,234,568.
		tt.setFormat("%,.0f");
		tt.rightLineColor = Color.TRANSPARENT;
		
		columnWatch = new ColumnWatch();
		// "Traded" is heads[0], matching the starting index, so the sum field and the columns
		// begin on the same measure.
		columnWatch.init("Sums", "_Isin = 'MarketValue'", "Traded", tt);		

	// The button is looked up and wired only while flick is still null.
	if (flick == null) {
			
			flick = (Button) w.findViewById(R.id.flick);
			flick.setText("");
 			
 			if (flick != null) {
 				flick.setText("");
 				Drawable drawables[] = new Drawable[] {
 							new ColorDrawable(Color.LTGRAY), new ColorDrawable(Color.GRAY)};
 				TFViewUtil.setTextViewIcon(flick, getResources(), drawables, R.drawable.pages);
 			}
 			
 			// A click cycles to the next measure, the same as a fling on the list.
 			flick.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					doFilter();
					
				} // onClick
		});
		
		} // flick == null

		LinearLayout ww = (LinearLayout)v.getChildAt(1);
		// The third child is the list area; it gets the measure-cycling gesture, while the title
		// strip w gets the page gesture.
		View mainV = v.getChildAt(2);
		if (r != null) r.setHeader(ww);
		mainView = v;
		TFParams.setWatch(this, "*"); // detect language change etc.
		
		if (gs == null && !useButs()) {
			// gs: set when returning
			gs = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
 		
				public boolean onDown(MotionEvent e) {
					return true;
				}
 
				public boolean onFling(MotionEvent e1, 
						MotionEvent e2, float velocityX, float velocityY) {
						float dx = Math.abs(e1.getRawX()-e2.getRawX());
						// Only flings covering at least 50 pixels horizontally in screen
						// coordinates count: a dx of 30 returns false and leaves the event
						// unconsumed, while 80 cycles the measure.
						if (dx < 50) return false;
						doFilter();
						return true;
						} // onFling
 
			}); // GestureListener
			mainV.setOnTouchListener(this);
			
		} // gesture

		if (TFParams.isSmallScreen() && !useButs()) {
			// gst is only a page change gesture
			gst = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

				public boolean onDown(MotionEvent e) {
					return true;
				}

				public void onLongPress(MotionEvent e) {
				}

				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				public void onShowPress(MotionEvent e) {
				}

				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					 float x1 = e1.getRawX();
					 float x2 = e2.getRawX();
					 // eat up the event, just switch the page.
					 View v = (View)mainView.getParent(); // our slot
					 ViewGroup vg = (ViewGroup)v.getParent(); // net
					 nextView(vg, 0, v);
					return true;
				} 
			}); // GestureListener
			gst.setIsLongpressEnabled(true);
 
			w.setOnTouchListener(this);
			// touchTitle is what onTouch compares against; when this branch is skipped it stays
			// null and every touch goes to gs.
			touchTitle = w;
			
		} // page swip gesture

		setTitle();
		
		return v;
	} // onCreateView
	
	protected void prepare() {
		if (prepareDone) {
			r.setDefaultCols();
			return;
		}
		prepareDone = true;
		r.Watch("MarketStats","Name_Eng", null);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the title strip go to the page gesture, and touches anywhere else go to the
		// measure gesture.
		if (v.equals(touchTitle))
			gst.onTouchEvent(event);
		else gs.onTouchEvent(event);
		 return true;
	}
	
	String[] getColDefs() {
		// Builds five columns: a fixed "$MarketName" first, then the templates with the heading
		// substituted. With index 1 this gives "AdvancesNumSyms", "AdvancesTodaysValue",
		// "AdvancesTodaysVol" and "AdvancesTodaysTrades".
		String[] sv = new String[5];
		sv[0] = "$MarketName";
		int i = 1;
		for (String s: colDefs) {	
			s = s.replace("*", heads[index]);
			sv[i++] = s;	
		}
		return sv;
	}
	
	void doFilter() {
		index++;
		// Wraps after the last heading: index 3 becomes 4, which is reset to 0 (Traded).
		if (index > 3) index = 0;
		String[] sv = getColDefs();
		r.changeCols(sv);
		
		pageTitle.setText(getString(headStr[index]));
		columnWatch.changeColumn(heads[index]);
	
		setTitle();
	}
	/**
	 * Only language changes are handled; they reload the heading and title from resources in the
	 * new language, and any other property is ignored.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals(TFParams.TFParams_Str_language)) {
			if (pageTitle != null)
				pageTitle.setText(getString(headStr[index]));
			setTitle();
		}

		
	}
	
	public void setTitle() {
		final String title = getString(R.string.marketStateStr);
		final TextView textView = this.getTextView();
		if (textView != null) textView.setText(title);
	}

	@Override
    public boolean doAction(String action, String details, NetBut nb) {
		
		// Only the filter button cycles the measure, but true is returned for every action.
		if (nb.actionID == R.id.filter) {
			doFilter();
		}
		return true;
	}
	
	public void updateButState() { }
    public String getSelGroupName() { return null; }

} // MarketStats
