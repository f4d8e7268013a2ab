/*
 * Shows a login form with user ID and password fields and hides the change-password control.
 * Pressing the keyboard action in either field or the login button runs the same check,
 * checkLoginParams. If the check passes, the soft keyboard is hidden and relogin is called. If it
 * fails, the error text is shown and focus moves to the field that failed.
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

import mist.android.tfnav.TFFrag;

public class BimsLoginFrag extends TFFrag {
    private View loginView = null;
    public EditText userid = null;
    public EditText password = null;
    
     /**
      * Passes null to super, so any saved state is not handed on.
      */
     @Override public void onCreate(Bundle savedInstanceState) {
         super.onCreate(null);
     }
    
     @Override public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        loginView = inflater.inflate(R.layout.login, null);
        View changePW = loginView.findViewById(R.id.changePW);
        if (changePW!=null) changePW.setVisibility(View.INVISIBLE);
        password = (EditText)loginView.findViewById(R.id.password);
        userid = (EditText)loginView.findViewById(R.id.user_id);
        // A single listener serves both fields. On success it returns false so the editor's
        // default action still runs; on error it returns true to consume the action.
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                StringBuilder errMes = new StringBuilder();
                int errorBut = checkLoginParams(errMes);
                if (errorBut==0) {
                    InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    relogin();
                    return false;
                }
                else {
                    TextView error_mes = (TextView)loginView.findViewById(R.id.error_mes);
                    error_mes.setText(errMes);
                    // errorBut is the view id returned by checkLoginParams, so this looks up the
                    // field that failed.
                    EditText et = (EditText)loginView.findViewById(errorBut);
                    et.requestFocus();
                    return true;
                }
            }
        };
        userid.setOnEditorActionListener(onEditorActionListener);
        password.setOnEditorActionListener(onEditorActionListener);
        Button button = (Button) loginView.findViewById(R.id.login);

        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View clickView) {
                StringBuilder errMes = new StringBuilder();
                int errorBut = checkLoginParams(errMes);
                if (errorBut==0) {
                    InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
                    relogin();
                }
                else {
                    TextView error_mes = (TextView)loginView.findViewById(R.id.error_mes);
                    error_mes.setText(errMes);
                    EditText et = (EditText)loginView.findViewById(errorBut);
                    et.requestFocus();
                }
            }
        });
        return loginView;
    }
    /**
     * Checks trimmed values in order and stops at the first failure, appending its message and
     * returning that field's id; 0 means both pass. For example, ID "ab" passes at two characters,
     * but password "xy" fails the 3 to 16 length rule, so R.id.password is returned.
     */
    int checkLoginParams(StringBuilder errMes) {
        String id = userid.getText().toString().trim();
        String pw = password.getText().toString().trim();
        if (id.length()<2) {
            errMes.append("Please enter User ID, at least 2 chars");
            return R.id.user_id;
        }
        int len = pw.length();
        if (len<3 || len>16) {
            errMes.append("Password should be between 3 and 16 characters");
            return R.id.password;
        }
        return 0;
    }
    void relogin() {
    	
    }
}
