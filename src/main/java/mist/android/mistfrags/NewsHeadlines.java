/*
 * Shows news headlines in a list and the selected story beside them. The static block builds a
 * "News" navigation group with Market, Graphs and Trading buttons and sets the shared row colours,
 * and loadNets maps this fragment's name to the class. getFrameView inflates the layout, gives the
 * frame a new id, and passes the story text view to setStoryView. onStart hands that view to the
 * NewsSet adapter, starts its watch, and routes row clicks through setSelection to
 * NewsSet.onSelected.
 */
package mist.android.mistfrags;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashSet;

import mist.android.dblib.SymbolData;
import mist.android.mistviews.TText2;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFListFrag;

public class NewsHeadlines extends TFListFrag {
    
	static String fragName;
	public String getFragName() { return fragName; }

	
	static {
		NetBut nt;
		NetGroup ng = new NetGroup();
		ng.Name = "News";
		ng.fragGroup = true; // mark group as a fragment navigation Group
		netMan.addNetGroup(ng);
		ng.setButColors(0.95f, 0.95f, 1.2f, 0.7f, 0.5f, 0.5f);
		
		nt = new NetBut();
		nt.Name = "Market";
		nt.labelID = R.string.market;
		// Market and Trading buttons carry an Action, while Graphs names a fragment to open.
		nt.Action = "Market";
		ng.addNetBut(nt);
		
		nt = new NetBut();
		nt.Name = "Graphs";
		nt.labelID = R.string.graphsStr;
 		nt.fragmentName = "Graphs";
		ng.addNetBut(nt);
		nt = new NetBut();
		nt.Name = "Bims";
		nt.labelID = R.string.tradingStr;
		nt.Action = "Trading";
		ng.addNetBut(nt);
		fragName = "News";
		colors = new int[] {Color.rgb(192,192,192), Color.rgb(210,255,210), Color.rgb(145,196,251)};
}
	
	public static void loadNets(NetMan netMan) {
		netMan.addClass(fragName, NewsHeadlines.class);
	}
	
	TextView tv = null;
	HashSet<OnItemSelectedListener> Listeners = new HashSet<OnItemSelectedListener>();
	NewsSet newsSet = null;
	static int[] colors;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		newsSet = new NewsSet(getActivity(), R.layout.glist);
		setListAdapter(newsSet);

		if (useButs()) {
			TextView tv = this.getTextView();
			if (tv != null) tv.setText(getString(R.string.newsStr));
		}
	}
	
	/**
	 * -1 means no row has been selected yet.
	 */
	protected int selectedItemPosition = -1;	
	TextView storyView = null;
		
	public void onStart() {
		super.onStart();
		// storyView must already be set by getFrameView or setStoryView, because setTypeface is
		// called on it directly.
		newsSet.setStoryView(storyView);
		storyView.setTypeface(TText2.defFont);
		newsSet.Watch();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This resolves to the fragment's own setSelection, which records the position and
				// tells NewsSet.
				setSelection(position);
				
			} // onItemClick
		});
		
	}
	// call this interface when the user selects an item
	interface OnItemSelectedListener {
		public void onItemSelected(WatchList frag, SymbolData data, int index);
		public void onNothingSelected(WatchList frag);
	}
	
	public void setSelection(final int position) {
		selectedItemPosition = position;
		newsSet.onSelected(position);
	} // setSelection()

	public void setStoryView(TextView tv) { storyView = tv; }

	public ViewGroup getFrameView(Context c) {
		LayoutInflater inflater = null;
		try {
			inflater = (LayoutInflater) c
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Throwable ex) {
			int xx = ex.getMessage().length();
		}
		ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.newslayout, null);
		
        // each frame must have different IDs
        
		setViewID(nextID());
		vg.setId(getViewID());
		View v = vg.findViewById(R.id.newsHeadlines);
		v.setId(getID()); // list has to have this id's
		
		TextView tv = (TextView)vg.findViewById(R.id.newsStory);
		setStoryView(tv);
		return vg;
	} // getFrameView
	
	public void setTitle() {
		
		TextView tv = this.getTextView();
		if (tv == null) return;
		tv.setText(getString(R.string.newsStr));

	} // setTitle
	
	
	
} // NewsHeadlines
