/*
 * Shows a frameless dialog that asks for three single characters, each tied to a position number,
 * and reports them back through onEnd. The constructor inflates the layout into a static view that
 * CoreDialog returns. start fills in the sorted positions, wires the buttons and fields, and shows
 * the dialog. OK, the editor action and cancel all end the dialog: success gives "position|char|"
 * three times, and cancel gives null. Typing a character moves focus to the next field.
 */
package mist.android.mistfrags;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.TreeSet;

import mist.android.tflib1.Helpers;

public class bims_pw2v implements TextView.OnEditorActionListener, TextWatcher {
    /**
     * Receives the joined result on success, or null when the user cancels.
     */
    public static interface onEnd {
        public void endDialog(String s);
    }

    private Fragment fragment;
    private DialogFragment dialog;
    /**
     * Static so CoreDialog, a static nested class, can return it; each new instance replaces the
     * view for all.
     */
    private static View mainView;
    private onEnd parent;

    protected int[] positionIds = new int[] {
        R.id.pw2Pos1,
        R.id.pw2Pos2,
        R.id.pw2Pos3
    };
    protected int[] charIds = new int[] {
        R.id.pw2Char1,
        R.id.pw2Char2,
        R.id.pw2Char3
    };

    /**
     * Its content is whatever mainView holds when the system creates the view, so an outer
     * instance must be constructed first.
     */
    public static class CoreDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // A dialog the system recreates takes the view out of the old one.
            if (mainView != null && mainView.getParent() != null)
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            return mainView;
        };
    }

    public bims_pw2v(Fragment pfragment) {
        fragment=pfragment;
        mainView = fragment.getLayoutInflater().inflate(R.layout.bims_pw2v, null);
        dialog = new CoreDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }
    /**
     * positions needs at least three entries that parse as integers. They are sorted ascending, so
     * {"7","2","5"} shows 2, 5, 7. Duplicates collapse in the set, and the remaining position
     * fields keep their earlier text.
     */
    boolean start(onEnd dialogEnd, String[] positions) {
        parent = dialogEnd;
        TreeSet<Integer> ts = new TreeSet<Integer>();
        for(int i = 0; i < 3; i++) ts.add(Integer.valueOf(positions[i]));
        int i = 0;
        for(Integer v : ts) ((TextView) mainView.findViewById(positionIds[i++])).setText(String.valueOf(v));
        ((Button) mainView.findViewById(R.id.okBtn)).setOnClickListener(onOK);
        ((Button) mainView.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller hears null before the dialog is dismissed and cleared.
                parent.endDialog(null);
                dialog.dismiss();
                dialog=null;
            }
        });
        for(i = 0; i < 3; i++) {
            EditText et = (EditText) mainView.findViewById(charIds[i]);
            if(i == 0) et.requestFocus();   //focus on first one
            et.setOnEditorActionListener(this);
            et.addTextChangedListener(this);
        }
        dialog.show(fragment.getFragmentManager(), "Security PW2");
        return true;
    }

    private View.OnClickListener onOK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exitIfOK();
        }
    };
    @Override
    public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
        // Returns true, keeping the event, while input is rejected, and false once the dialog has
        // ended.
        return !exitIfOK();
    }
    /**
     * Fields are checked in order, and checking stops at the first one that is empty, contains '|'
     * (the result separator) or fails the Latin check. Only the first two cases move focus to that
     * field.
     */
    private boolean exitIfOK() {
        TextView error = (TextView) mainView.findViewById(R.id.error_mes);
        EditText et;
        String s;
        for(int i = 0; i < 3; i++) {
            et = (EditText) mainView.findViewById(charIds[i]);
            s = et.getText().toString();
            if(s.length() < 1) {
                error.setText("Please enter a character");
                et.requestFocus();
                return false;
            }
            if(s.indexOf("|") >= 0) { error.setText("Character not allowed '|'"); et.requestFocus(); return false; }
            if(!Helpers.IsLatin(s)) {
                error.setText("Use Latin Characters only please.");
                return false;
            }
        }
        InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // format positions
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < 3; i++) {
            et = (EditText) mainView.findViewById(charIds[i]);
            // With positions 2, 5, 7 and characters a, b, c the string is "2|a|5|b|7|c|", each
            // part ending in '|'.
            sb.append(String.format("%s|%s|", ((TextView) mainView.findViewById(positionIds[i])).getText(), et.getText()));
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
        parent.endDialog(sb.toString());
        dialog.dismiss();
        dialog=null;
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // on length = 1 focus on next EditText
        EditText et;
        // When a field reaches one character, focus moves to the next field, wrapping from the
        // third back to the first.
        if(s.length() == 1) for(int i = 0; i < 3; i++) {
            et = (EditText) mainView.findViewById(charIds[i]);
            if(et.isFocused()) {
                et = (EditText) mainView.findViewById(charIds[i+1 < 3 ? i+1: 0]);
                et.requestFocus();
                break;
            }
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
