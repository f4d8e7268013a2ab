/*
 * Shows a dialog for setting a new password or changing an existing one. start picks mode 0 for a
 * new password, with the old-password field hidden, or mode 1 for a change. It sets the title and
 * connects OK, Cancel and the editor action of all three text fields to the same validation. When
 * validation passes, the parent's endDialog receives the new password and, in change mode, the old
 * one as well; Cancel reports two nulls. The inflated view sits in a static field that the nested
 * dialog fragment returns as its content.
 */
package mist.android.mistfrags;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import mist.android.tflib1.Helpers;

public class bims_pw2 implements TextView.OnEditorActionListener {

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
		void endDialog(String newPW,String oldPW);
	}
	
	private static View mainView;
	private DialogFragment df;
	private Fragment fragment;
	private onEnd parent;
	/**
	 * 0 means setting a new password and 1 means changing one; only mode 1 asks for the old
	 * password.
	 */
	protected int mode = 0;
	
	public bims_pw2(Fragment f)
	{
		this.fragment = f;
		mainView = fragment.getLayoutInflater().inflate(R.layout.bims_pw2,null);
		df = new CoreDialog();
		df.setStyle(DialogFragment.STYLE_NO_FRAME,0);	
	}
	
	private View.OnClickListener onOK = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			exitIfOK();
		}		
	};
	
	boolean start(onEnd parent,boolean fnew) {
		mode = fnew ? 0 : 1;
		this.parent = parent;
		((Button)mainView.findViewById(R.id.okBtn)).setOnClickListener(onOK);
	    ((TextView)mainView.findViewById(R.id.title)).setText(fnew ? 
	    		R.string.pw2_new_title :R.string.pw2_change_title);
	    
		if (mode == 0) {
			// GONE removes the old-password row from the layout entirely, so it takes up no space.
			mainView.findViewById(R.id.oldPW_container).setVisibility(View.GONE);
		}
        		
        ((Button)mainView.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bims_pw2.this.parent.endDialog(null,null);
				df.dismiss();
				df = null;
			}        
        });
	    
	    int[] controls = new int[] {R.id.password,R.id.confirmPassword,R.id.oldPassword};

        // The old-password field gets the listener as well, even when it is hidden in new mode.
        for (int id:controls) {
			EditText  et = (EditText)mainView.findViewById(id);
			et.setOnEditorActionListener(this);
        }

		df.show(fragment.getFragmentManager(), "Security PW2");		
		return true;
	}

	@Override
	public boolean onEditorAction(TextView arg0, int actionID, KeyEvent key) {
		// While the input is invalid the editor action is consumed; once accepted, false is
		// returned.
		return !exitIfOK(); 
	}     
      
	private boolean exitIfOK() {
		TextView error = (TextView)mainView.findViewById(R.id.error_mes);	
		EditText pass = (EditText)mainView.findViewById(R.id.password);
		String password = pass.getText().toString();
		 // Checks run in order: at least 9 characters, no '|', Latin only per Helpers.IsLatin, and
		 // the confirmation equal. The first failure shows its message and keeps the dialog open.
		 if (password.length() < 9) {
			 error.setText("please enter 9 characters at least.");
			 return false;
		 }
		 if (password.indexOf("|") >= 0) {
				error.setText("Character not allowed '|'");				
				return false;
		 }	
		 if (!Helpers.IsLatin(password)) {
				error.setText("Use Latin Characters only please.");				
				return false;			 
		 }	 		  
		 EditText confirm = (EditText)mainView.findViewById(R.id.confirmPassword);
		 if (!confirm.getText().toString().equals(password)) {
			 error.setText("Passwword and confirmation should be the same!");
			 return false;
		 }
		 
		 // Only change mode reads the old password, and it must be non-empty.
		 if (mode == 1) {
			 EditText old = (EditText)mainView.findViewById(R.id.oldPassword);
			 String oldPassword = old.getText().toString();
			 if (oldPassword.length() == 0) {
				 error.setText("please enter the old password.");
				 return false;				 
			 }
			 // endDialog is called before the keyboard is hidden and the dialog is dismissed.
			 parent.endDialog(password,oldPassword);
		 } else {
			 parent.endDialog(password,null);
		 }
		 InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        
	    // Hides the keyboard for each field's window, since any of the three may hold focus.
	    int[] controls = new int[] {R.id.password,R.id.confirmPassword,R.id.oldPassword};
        for (int id:controls) {
        	EditText  et = (EditText)mainView.findViewById(id);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
	 
		 df.dismiss();
		 df = null;		
		return true;
	}
	
	
}
