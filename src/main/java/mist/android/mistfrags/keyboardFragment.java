/*
 * Shows a dialog with an on-screen numeric keypad that edits a copy of a TextView's text and
 * writes it back when closed. setArgs must run before the dialog is created, since onCreateDialog
 * reads the label and target. The typed value lives in tempText until the close key copies it to
 * xText.
 */
package mist.android.mistfrags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mist.android.tflib1.Compat;

public class keyboardFragment extends DialogFragment  implements KeyboardView.OnKeyboardActionListener {
	protected TextView tempText = null;
	protected TextView xText = null;
	String label = null;
	boolean decimalPoint = true;
	
	public void setArgs(TextView tv, String pLabel) {
		// passed textview and label
		label = pLabel;
		xText = tv;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout's first child shows the label and its second holds the working text; the
        // keypad is appended after them.
        LinearLayout v = (LinearLayout)inflater.inflate(R.layout.keyboard_layout, null);

        ((TextView)(v.getChildAt(0))).setText(label);
        
        tempText = ((TextView)(v.getChildAt(1)));
        if(xText != null) {
        	// place the value now
	        String s = xText.getText().toString();
	        tempText.setText(s);
        }
        
        KeyboardView kv = new KeyboardView(getActivity(), null);
        kv.setPreviewEnabled(false);
        v.addView(kv);
        kv.setOnKeyboardActionListener(this);
		Keyboard k = new Keyboard(getActivity(), R.layout.keyboard1);
        kv.setKeyboard(k);
        setStyle(STYLE_NORMAL, Compat.alertStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(v);
        return builder.create();
	}
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		
	}

	@Override
	public void onPress(int primaryCode) {
		
	}

	@Override
	public void onRelease(int primaryCode) {
		String s = tempText.getText().toString();
		// Positive codes are digit characters: code '7' (55) minus '0' gives 7, appended as "7".
		if(primaryCode > 0) s+= Character.forDigit(primaryCode - '0', 10);
		else if(primaryCode == -1) {		//close
			// The close key copies the working text into the target and dismisses the dialog; the
			// final setText below still runs.
			if(xText != null) {
				xText.setText(s);	//enter it
				xText.requestLayout();
			}
			this.dismiss();
		} else if(primaryCode == -2) {		//decimal point
			// The decimal point is added only when allowed and only once per value.
			if(!decimalPoint) return;
			if(s.indexOf('.') < 0) s+=".";
		} else if(primaryCode == Keyboard.KEYCODE_DELETE) {
			int len = s.length();
			if(len > 0) s = s.substring(0, len-1);
		}
		tempText.setText(s);
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}

}
