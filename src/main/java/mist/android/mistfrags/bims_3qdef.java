/*
 * Shows a dialog where the user picks a security question from a list and types an answer. start
 * splits the pipe-separated IDs of questions already answered. It puts the first of these into the
 * Q1 label and each later one into Q2, and lists the rest while keeping a map from list row to
 * question ID. The answer is checked on OK or on an editor action. When it passes, the parent's
 * endDialog gets the answer and the chosen question ID; Cancel reports null and 0. The inflated
 * view lives in a static field that the nested dialog fragment returns as its content.
 */
package mist.android.mistfrags;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mist.android.tflib1.Helpers;

public class bims_3qdef implements TextView.OnEditorActionListener {

	/**
	 * Returns the shared static view instead of inflating its own, so it shows whatever the latest
	 * bims_3qdef constructor inflated.
	 */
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
		 * answer is null on cancel; which is the selected question ID, or 0 on cancel.
		 */
		void endDialog(String answer,int which);
	}

	/**
	 * Static so CoreDialog can reach it. Each new instance replaces it, so the most recently
	 * constructed dialog's view is the one shown; OK and Cancel clear it.
	 */
	private static View mainView;
	private DialogFragment df;
	private Fragment fragment;
	private ArrayAdapter<String> questions;
	private onEnd parent;
	/**
	 * IDs of questions already answered, parsed from q in start.
	 */
	private ArrayList<Integer> done = new ArrayList<Integer>();
	/**
	 * Maps list rows to question IDs, for the unanswered questions only.
	 */
	private HashMap<Integer,Integer> posToID = new HashMap<Integer,Integer>();
	/**
	 * Stays -1 until a row is tapped, then holds that row's question ID rather than the row index.
	 */
	private int sel = -1;
	
	public bims_3qdef(Fragment f)
	{
		questions = new ArrayAdapter<String>(f.getActivity(), R.layout.list_entry);
		this.fragment = f;
		mainView = fragment.getLayoutInflater().inflate(R.layout.bims_3qdef,null);
		df = new CoreDialog();
		df.setStyle(DialogFragment.STYLE_NO_FRAME,0);	
	}

	private View.OnClickListener onOK = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			exitIfOK();
		}		
	};

	boolean start(onEnd parent,String q,HashMap<Integer,String> list,int arabic) {
		this.parent = parent;
		// An empty q means nothing is answered yet. Otherwise each part must be an integer or
		// Integer.valueOf throws; for example "3|7" gives done = [3, 7].
		if (q.length() > 0) {
			String[] ids = q.split("[|]");
			if (ids != null && ids.length > 0) {
				for (String id : ids) {
					Integer ii = Integer.valueOf(id);
					done.add(ii);
				}
			}
		}
		
		Iterator<Map.Entry<Integer, String>> it = list.entrySet().iterator();
		String[] qList;
		TextView tv;
		int pos = 0,i = 0;
	    while (it.hasNext()) {
	        Map.Entry<Integer,String> entry = it.next();
	        // Each value holds variants separated by '|', and arabic selects the index; with
	        // arabic = 1 the second part is shown.
	        qList = entry.getValue().split("[|]");
	        if (done.contains(entry.getKey())) {
		        tv = ((TextView)mainView.findViewById(pos==0?R.id.Q1:R.id.Q2));
		        tv.setText(qList[arabic]);
		        pos++;
	        } else {
	        	questions.add(qList[arabic]);
	        	// i counts only the rows added to the list, so row numbers line up with the
	        	// adapter's add order, which follows the map's iteration order.
	        	posToID.put(Integer.valueOf(i++),entry.getKey());
	        }
	    }
	    
		((Button)mainView.findViewById(R.id.okBtn)).setOnClickListener(onOK);

        ((Button)mainView.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bims_3qdef.this.parent.endDialog(null,0);
				df.dismiss();
				df = null;
				mainView = null;
			}        
        });
        
        final TextView question = (TextView)mainView.findViewById(R.id.questionTxt);
        
        final ListView questionList = (ListView)mainView.findViewById(R.id.questionList);
        questionList.setAdapter(questions);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View arg1,
					int position, long arg3) {
				String item = (String)questionList.getItemAtPosition(position);
				question.setText(item);
				questionList.setSelection(position);
				// Stores the question ID for the tapped row, which exitIfOK later requires and
				// endDialog receives.
				sel = posToID.get(Integer.valueOf(position));
			}     	
        });
        
        EditText et = (EditText)mainView.findViewById(R.id.answerTxt);
        et.setOnEditorActionListener(this);
		df.show(fragment.getFragmentManager(), "Security 3Q");		
		return true;
	}

	@Override
	public boolean onEditorAction(TextView arg0, int actionID, KeyEvent key) {
		// While the answer is invalid the editor action is consumed; once it is accepted, false is
		// returned.
		return !exitIfOK();
	}     
      
	private boolean exitIfOK() {
		TextView error = (TextView)mainView.findViewById(R.id.error_mes);	
		EditText ans = (EditText)mainView.findViewById(R.id.answerTxt);
		String answer = ans.getText().toString();
		 // Checks run in order: at least 4 characters, a question chosen, no '|', then
		 // Helpers.IsArabicOk. The first failure writes to error_mes and keeps the dialog open.
		 if (answer.length() < 4) {
			 error.setText("please enter 4 characters at least.");
			 return false;
		 }
		
		 if (sel == -1) {
			 error.setText("Please select a question from the list");
			 return false;
		 }
		// '|' is the same separator used to split q and the question texts.
		if (answer.indexOf("|") >= 0) {
			error.setText("Character not allowed '|'");				
			return false;
		}	
		if (!Helpers.IsArabicOk(answer, error)) return false;

		 InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(ans.getWindowToken(), 0);
		 // endDialog runs before dismiss, so the parent gets the answer while the dialog is still
		 // showing.
		 parent.endDialog(ans.getText().toString(),sel);	
			df.dismiss();
			df = null;		
			mainView = null;
		return true;
	}
}
