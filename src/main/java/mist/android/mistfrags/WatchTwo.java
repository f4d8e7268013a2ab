/*
 * A list fragment that registers itself with the shared navigation manager and shows a live watch
 * of one table. The static block builds its fragment group with a Back button when the class
 * loads, and loadNets offers a second route that maps the group name to this class. onCreate
 * builds the list adapter and reads the table name, query and optional column override from the
 * "ExtraParams" argument bundle. prepare then starts the watch once and only resets the columns on
 * later calls. Back presses, from the added arrow button or from the group's Back action, pop the
 * fragment back stack.
 */
package mist.android.mistfrags;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import mist.android.mistviews.TFViewUtil;
import mist.android.mistviews.TText2;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.TFButton;

public class WatchTwo extends WatchList {
	/**
	 * Set from the group's name at the end of the static block, so it holds "WatchTwo" once the
	 * class has been initialized.
	 */
	static String fragName = null;
	@Override public String getFragName() {	return fragName; }

	static {
		NetGroup g = new NetGroup();			/**fragment to group**/
		g.Name = "WatchTwo";					// name -- must be unique
		g.fragGroup = true;						// marks that this is a fragment group not a button Group
		g.isParent = false;

		netMan.addNetGroup(g);
		g.setButColors(1.1f, 0.8f,0.8f,0.7f,0.5f,0.5f);

		NetBut fragBut = new NetBut();
		fragBut.Name = "WatchTwo";
		fragBut.fragmentName = fragBut.Name;

		// The group is registered a second time, keyed by the fragment button's name, which here
		// is the same as the group name.
		netMan.addNetGroup(g, fragBut.fragmentName);
		g.addNetBut(fragBut);
		
		NetBut backBut = new NetBut();
		backBut.Name = "Back";
		// doAction matches this actionID to pop the back stack.
		backBut.actionID = R.id.backBut;
		g.addNetBut(backBut);	// ** Important To add button to group list **/
		 fragName = g.Name;
	}
	/** Alternate Way of registering fragments
	 */
	 public static void loadNets(NetMan netMan) {
		 // Calling this static method initializes the class first, so fragName is already set by
		 // the static block.
		 netMan.addClass(fragName, WatchTwo.class);
	 }
	
	protected void removeFragment() {
		getFragmentManager().popBackStack();
	}	
	
	@Override
	public void onCreate(Bundle savedInstance) {
        super.onCreate(null);
        r = new RSet2(getActivity(),R.layout.glist_two2);
        r.setParentFragment(this);
        // Auto font sizing is off and the size is fixed to the app's main font size.
        r.setDoSizeFont(false);
        r.fontSize = TText2.mainFontSize;
        setListAdapter(r);
        // Arguments are optional; without an "ExtraParams" bundle, tableName, query and
        // overrideDefaultCols are left as they are.
        Bundle args = getArguments();
        if (args != null) {
	        Bundle b = args.getBundle("ExtraParams");
	        if (b != null) {
	        	tableName = b.getString("TableName");
	        	query = b.getString("Query");
	        	overrideDefaultCols = b.getStringArray("OverrideDefaultCols");
	        }
        }
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to its
        // container.
        mainView = (ViewGroup)inflater.inflate(R.layout.glist2, null);
        return mainView;
    }
	
	
	@Override
	protected void prepare() {
		// prepareDone makes the button setup and the watch start run once per instance; every
		// later call only resets the default columns.
		if (prepareDone == false) {
			ViewGroup ll = (ViewGroup)mainView.findViewById(R.id.butSpace);
			// The arrow button is added only when the layout has a butSpace container.
			if (ll != null) {
				ViewGroup llH = (ViewGroup)mainView.findViewById(R.id.butSpaceH);
				if (llH != null)
					llH.setVisibility(View.VISIBLE);
				
				Button b = new TFButton(getActivity());
				// Two plain colour states, gray and dark gray, handed to TFViewUtil together with
				// the left-arrow icon.
				Drawable[] states = new  Drawable[] {
					new ColorDrawable( Color.GRAY ),
					new ColorDrawable( Color.DKGRAY ),
				};
				
			    TFViewUtil.setTextViewIcon(b,this.getResources(),states,R.drawable.arrowleft);
				// Weight 0 keeps the button at its natural size in the row.
				ll.addView(b,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,0.0f));
				b.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						WatchTwo.this.removeFragment();
					}
				});
			}
			prepareDone = true;
			// Applied before Watch, so the adapter already has the override when the watch begins.
			if (overrideDefaultCols != null)
				r.setOverrideDefaultCols(overrideDefaultCols);
			r.Watch(tableName,null,query);
		} else {
			r.setDefaultCols();
		}
	}


	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		 // Entering fades alpha from 0 to 1 and leaving from 1 to 0, each over 1.5 seconds.
		 float start = 1.0f;
		 float end = 0.0f;
		 if (enter) {
			 start = 0.0f;
			 end = 1.0f;
		 }
		 ObjectAnimator a = ObjectAnimator.ofFloat(null, "alpha", start,end);
		 a.setDuration(1500);
		 return a;
	}
	
	@Override public boolean doAction(String action,String value,NetBut but) {
		// Only the Back button acts, yet every action is reported as handled by returning true.
		if (but.actionID == R.id.backBut) 
			getFragmentManager().popBackStack();
		return true;
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
}
