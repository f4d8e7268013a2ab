/*
 * Shows a list of rows filtered to one symbol id, titled with that symbol's name and id from the
 * SymbolMarketStats table. onCreate builds the RSet adapter, onCreateView supplies its header,
 * onStart starts the adapter watching with a filter on the symbol id, and onReDisplay switches to
 * a new symbol. On small screens without buttons, a horizontal fling on the header or list brings
 * the first sibling view to the front.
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

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.dblib.Table;
import mist.android.mistviews.TText2;
import mist.android.tflib1.EfaCons;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFListFrag;

public class TradeByPrice extends TFListFrag implements View.OnTouchListener {
	static String fragName = "TradeByPrice";
	static String tableName = "SymbolMarketStats";
	static final int rowHeight = 40;
	static int colors[] = {Color.rgb(192, 192, 192),Color.rgb(210, 255, 210),Color.rgb(145, 196, 251) };
	String symbolid = null;
	SymbolData sd = null;
	RSet r = null;
	LinearLayout header = null;
	
	/**
	 * Registers this fragment class with the NetMan under fragName.
	 */
	public static void loadNets (NetMan nm) {
		nm.addClass(fragName,TradeByPrice.class);
	}
	
	/**
	 * Reads the symbol id from the arguments, which must be present, and sets up the adapter
	 * before any view exists. A header is passed on here only if setHeader ran earlier.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		symbolid = getArguments().getString(EfaCons.SymbolID);
		Table t = DataStore.getTable(tableName);
		if (t != null)
			sd = t.getRecord(symbolid);
		r = new RSet(this.getActivity(), R.layout.glist);  
		r.setViewWidth(0);
		r.setDoSizeFont(false);
		r.fontSize = TText2.mainFontSize;
		r.setColors(colors);
		r.useWidth = true;	
		r.setRowHeight(rowHeight);
		r.EnableClickWithData = true;
		if (header != null) r.setHeader(header);
		setListAdapter(r);
		TextView gv = getTextView();
        
        if (gv != null) {
        	if (sd != null) gv.setText(String.format("%s (%s)", sd.getData("$Sh_Name"),sd.getData("$id")));
        }

	}
	@Override 
	public void onStart() {
		super.onStart();
		// The filter string embeds the current symbol id, e.g. SymbolID = 'X' for id X.
		r.Watch("TradeByPrice",  "-Price", String.format("SymbolID = '%s'", this.symbolid));
	}


	/**
	 * Kept so the fling handler can find the container two levels above this fragment's view.
	 */
	private View mainView = null;
	private GestureDetector gs = null;
	
	/**
	 * The first child of the inflated layout is the header and is handed to the adapter, which
	 * exists because onCreate runs before onCreateView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ViewGroup sc = (ViewGroup) inflater.inflate(R.layout.glist2, null);
    	LinearLayout header = (LinearLayout) sc.getChildAt(0);
    	header.setBackgroundResource(R.drawable.gradient_v2);
    	if (r != null)
    		r.setHeader(header);

    	if (TFParams.isSmallScreen() && !useButs())  {
    		final View v1 = sc.getChildAt(0);
    		final View v2 = sc.getChildAt(1);

    		// a horizontal fling brings the first sibling view back to the front
    		gs = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
    			@Override
    			public boolean onDown(MotionEvent e) {
    				return true;
    			}

    			@Override
    			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    					float velocityY) {
    				// A fling counts as horizontal when it moves at least 10 pixels across and
    				// more across than down. For example, 40 across and 15 down is handled, while
    				// 40 across and 50 down is not.
    				float dx = Math.abs(e1.getRawX() - e2.getRawX()); 
    				if (dx >= 10 && dx > Math.abs(e1.getRawY() - e2.getRawY())) {
    					ViewGroup vg = (ViewGroup)((View) mainView.getParent()).getParent();
    					View v1 = vg.getChildAt(0);
    					View v2 = vg.getChildAt(vg.getChildCount() - 1);
    					vg.bringChildToFront(v1);
    					v1.setVisibility(View.VISIBLE);
    					vg.invalidate();
    					v2.setVisibility(View.INVISIBLE);
    					return true;
    				}
    				return false;
    			}
    		});

    		v1.setOnTouchListener(this);
    		v2.setOnTouchListener(this);
    	}
    	mainView = sc;
    	return sc;
    }  
	
	void setHeader(LinearLayout header) {
		this.header = header;
	}
	
	/**
	 * This listener is attached only in the branch that creates gs. Every touch is consumed after
	 * being passed to the detector.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.gs.onTouchEvent(event);
		return true;
	}
	@Override
	public String getFragName() {
		return fragName;
	}

	/**
	 * Returns false when the new symbol id equals the current one. Otherwise it re-watches with
	 * the new filter, reloads the title and returns true.
	 */
	@Override
	public boolean onReDisplay(Bundle newParams) {
		String nsymbolid = newParams.getString(EfaCons.SymbolID);
		if (nsymbolid.equals(symbolid)) return false;
		symbolid = nsymbolid;
		r.Watch("TradeByPrice", "-Price", String.format("SymbolID = '%s'", nsymbolid));
		Table t = DataStore.getTable(tableName);
		if (t != null) sd = t.getRecord(symbolid);
		TextView gv = getTextView();
		if (gv != null) {
			if (sd != null) gv.setText(String.format("%s (%s)", sd.getData("$Sh_Name"),sd.getData("$id")));
		}
		return true;
	}
}
