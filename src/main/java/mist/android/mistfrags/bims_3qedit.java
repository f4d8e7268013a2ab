/*
 * Shows the questions already answered and lets the user tap one to pick it. start parses the
 * pipe-separated answered IDs and shows each question's text in Q1, Q2 or Q3, tagged with its
 * index. A touch reports that question's ID together with the other IDs re-joined with '|'. Cancel
 * reports null for both. The inflated view is held in a static field and served by the nested
 * dialog fragment.
 */
package mist.android.mistfrags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class bims_3qedit implements View.OnTouchListener {

	public static class CoreDialog extends DialogFragment {
		@Override public View onCreateView (LayoutInflater inflater,
		 		ViewGroup container,Bundle savedInstanceState )					
		{
			// A dialog the system recreates takes the view out of the old one.
			if (mainView != null && mainView.getParent() != null)
				((ViewGroup)mainView.getParent()).removeView(mainView);
			return mainView;
		}
	}

	public interface onEnd {
		/**
		 * pos is the chosen question ID and remaining holds the other IDs, each followed by '|';
		 * both are null on cancel.
		 */
		void endDialog(Integer pos,String remaining);
	}
	
	private static View mainView;
	private DialogFragment df;
	private Fragment fragment;
	private onEnd parent;
	private ArrayList<Integer> done = new ArrayList<Integer>();
	
	public bims_3qedit(Fragment f)
	{
		this.fragment = f;
		mainView = fragment.getLayoutInflater().inflate(R.layout.bims_3qedit,null);
		df = new CoreDialog();
		df.setStyle(DialogFragment.STYLE_NO_FRAME,0);	
	}

	boolean start(onEnd parent,String q,HashMap<Integer,String> list,int arabic) {
		this.parent = parent;
		if (q.length() > 0) {
			String[] ids = q.split("[|]");
			if (ids != null && ids.length > 0) {
				for (String id : ids) {
					Integer ii = Integer.valueOf(id);
					done.add(ii);
				}
			}
		}
		
		String[] pairs;
		int i = 0;
		TextView tv;
		int[] views = new int[] {R.id.Q1,R.id.Q2,R.id.Q3};
		// q may hold at most three IDs, one per label, and each ID must be a key in list.
		for (Integer pos: done) {
			pairs = list.get(pos).split("[|]");
			tv = ((TextView)mainView.findViewById(views[i]));
			tv.setText(pairs[arabic]);
			tv.setTag(Integer.valueOf(i));
			tv.setOnTouchListener(this);
			i++;
		}
		
        ((Button)mainView.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bims_3qedit.this.parent.endDialog(null, null);
				df.dismiss();
				df = null;
			}        
        });

		df.show(fragment.getFragmentManager(), "Security 3Q");		
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// For example, with done [3, 7, 9], touching Q2 (tag 1) reports 7 and "3|9|".
		int which = ((Integer)(v.getTag())).intValue();
		
		Integer answerID = done.get(which);
		StringBuilder remaining = new StringBuilder();
		int pos = 0;
		for (Integer q:done) {
			if (which != pos) 
				remaining.append(String.format(Locale.ENGLISH, "%d|",done.get(pos)));
			pos++;
		}
		parent.endDialog(answerID, remaining.toString());
		df.dismiss();
		df = null;
		// Fires on the first touch event it receives, without checking the action, and returns
		// false so the touch is not consumed.
		return false;
	}


}
