/*
 * Shows a list of market indexes by reusing the WatchList row adapter against the "Mist_Index"
 * data source, keyed by "Symbol". The static block builds a "Market" navigation group whose four
 * buttons open fragments by name, and loadNets maps this fragment's name to the class. onCreate
 * builds the adapter. onCreateView inflates the layout, binds the header row to that adapter, and
 * on small screens without buttons lets a fling on the title strip move to the next page. prepare
 * starts the watch on its first call and afterwards only restores the default columns.
 */
package mist.android.mistfrags;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mist.android.mistviews.TText2;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;

public class MarketIndex extends WatchList implements View.OnTouchListener {
    
	static String fragName;
	public String getFragName() { return fragName; }
	
	static {
		NetBut nt;
		NetGroup ng = new NetGroup();
		ng.Name = "Market";
		ng.fragGroup = true; // mark group as a fragment navigation Group		
		// The group is registered first; the calls below that pass a fragment name also link it to
		// "MarketState" and "MarketIndex", while the News and Graphs buttons are only added to the
		// group.
		netMan.addNetGroup(ng);
		ng.setButColors(0.8f, 1.1f, 0.8f, 0.7f, 0.5f, 0.5f);
		nt = new NetBut();
		nt.Name = "Market State";
		nt.labelID = R.string.marketStateStr;
		nt.fragmentName = "MarketState";
		netMan.addNetGroup(ng, nt.fragmentName);
		ng.addNetBut(nt);
		nt = new NetBut();
		nt.Name = "Indexes";
		nt.labelID = R.string.indexesStr;
		nt.fragmentName = "MarketIndex";
		netMan.addNetGroup(ng, nt.fragmentName);
		ng.addNetBut(nt);
		nt = new NetBut();
		nt.Name = "News";
		nt.labelID = R.string.newsStr;
 		nt.fragmentName = "News";
		ng.addNetBut(nt);
		nt = new NetBut();
		nt.Name = "Graphs";
		nt.labelID = R.string.graphsStr;
		nt.fragmentName = "Graphs";
		ng.addNetBut(nt);
		// loadNets is a static method of this class, so calling it runs this initializer first and
		// fragName is already set when addClass reads it.
		fragName = "MarketIndex";
	}
	
	public static void loadNets(NetMan netMan) {
		netMan.addClass(fragName, MarketIndex.class);
	}
	
	protected TextView tv = null;
	protected TextView pageTitle = null;
	private GestureDetector gs = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		RSet sr = new RSet(this.getActivity(), R.layout.glist);
		// r is the inherited adapter field; onCreateView and prepare both work through it, so it
		// must be assigned here before they run.
		r = sr;
		sr.bg1 = Color.rgb(200, 255, 200);
		sr.bg2 = Color.rgb(200, 200, 200);
		sr.setDoSizeFont(false);
		sr.fontSize = TText2.mainFontSize;
		setListAdapter(sr);
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.glist2t, null);
		ViewGroup w = (ViewGroup)v.getChildAt(0);
		
		// With navigation buttons the title strip is hidden, but pageTitle is still taken from it
		// and styled below.
		if (useButs()) {
			w.setVisibility(View.GONE);
		}
		
		pageTitle = (TextView)w.getChildAt(0);
		
		pageTitle.setTypeface(TText2.defFont);
		pageTitle.setTextSize(TText2.mainFontSize);
		LinearLayout ww = (LinearLayout)v.getChildAt(1);
		if (r != null) r.setHeader(ww);
		mainView = v;
		pageTitle.setText(getString(R.string.indexTitle));
		map.put(R.id.textRight, R.string.indexTitle);
		TFParams.setWatch(this, "*");
		
		// gs is created only here, and the touch listener that uses it is attached only in this
		// branch, so onTouch never runs with gs null.
		if (TFParams.isSmallScreen() && !useButs()) {

 		gs = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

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
			// Neither direction nor distance is checked: every fling calls nextView with 0 on this
			// fragment's slot in its container.
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
					float x1 = e1.getRawX();
					float x2 = e2.getRawX();
					View v = (View)mainView.getParent(); // our slot
					ViewGroup vg = (ViewGroup)v.getParent(); // net
					nextView(vg, 0, v);
					return true;
					} // onFling
        	
        }); // GestureListener
		gs.setIsLongpressEnabled(true);
		w.setOnTouchListener(this);
		
		} // gesture for narrow screen

		setTitle();
		
		return v;
	}
	
	protected void prepare() {
		// On every call after the first, only the default columns are restored and the watch is
		// not started again.
		if (prepareDone) {
			r.setDefaultCols();
			return;
		}
		
		prepareDone = true;
		r.Watch("Mist_Index","Symbol", null);
		
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		gs.onTouchEvent(event);
		// Returning true consumes every touch on the title strip once the detector has seen it.
		return true;
	}

	public void setTitle() {
		final String title = getString(R.string.marketIndexStr);
		final TextView textView = this.getTextView();
		if (textView != null) textView.setText(title);
	}

} // MarketIndex
