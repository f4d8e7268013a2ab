/*
 * Shows a frameless dialog that displays a security question and collects an answer, handing it to
 * onEnd. The constructor inflates a static view that CoreDialog returns as its content. start sets
 * the question, title and listeners, then shows the dialog. OK or the editor action validate the
 * answer; if it passes, they hide the keyboard and pass the raw answer on, while cancel passes
 * null.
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

public class bims_qa implements TextView.OnEditorActionListener {
    public static interface onEnd {
        public void endDialog(String s);
    }

    private Fragment fragment;
    private DialogFragment dialog;
    /**
     * Static so the static CoreDialog can reach it; each new instance replaces it.
     */
    private static View mainView;
    private onEnd parent;

    /**
     * Returns the view the most recent outer constructor inflated, detached from any earlier
     * parent.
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

    public bims_qa(Fragment pfragment) {
        fragment = pfragment;
        mainView = fragment.getLayoutInflater().inflate(R.layout.bims_qa, null);
        dialog = new CoreDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }
    boolean start(onEnd dialogEnd, String secquestion) {
        parent = dialogEnd;
        ((Button) mainView.findViewById(R.id.okBtn)).setOnClickListener(onOK);
        ((TextView) mainView.findViewById(R.id.questionTxt)).setText(secquestion);
        ((TextView) mainView.findViewById(R.id.title)).setText("Broker security question");
        ((Button) mainView.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.endDialog(null);
                dialog.dismiss();
                dialog=null;
            }
        }
        );
        ((EditText) mainView.findViewById(R.id.answerTxt)).setOnEditorActionListener(this);
        dialog.show(fragment.getFragmentManager(), "Security 3Q");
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
        // True keeps the editor event while the answer is rejected; false once the dialog has
        // closed.
        return !exitIfOK();
    }
    /**
     * Rejects answers under four characters or containing '|', then defers to Helpers.IsArabicOk,
     * which receives the error view. Messages appear in error_mes and the dialog stays open.
     */
    private boolean exitIfOK() {
        EditText et = (EditText) mainView.findViewById(R.id.answerTxt);
        String s = et.getText().toString();
        TextView error = (TextView) mainView.findViewById(R.id.error_mes);
        if(s.length() < 4) {
            error.setText("please enter 4 characters at least.");
            return false;
        }
        if(s.indexOf("|") >= 0) { error.setText("Character not allowed '|'"); return false; }
        if(!Helpers.IsArabicOk(s, error)) return false;

        ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et.getWindowToken(), 0);

        // The listener is called before dismissal, and dialog is cleared afterwards.
        parent.endDialog(s);
        dialog.dismiss();
        dialog=null;
        return true;
    }
}
