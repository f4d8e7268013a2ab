/*
 * A ticked change-password box at login forces a change: a wrong old password, a bad length and a
 * mismatch are each refused with a message, then a good change reaches the main screen, a blue
 * notice and a later login.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import org.junit.Test;

public class ChangePasswordTest extends ServerTest {

	/**
	 * Waits up to 10 s for a fragment under this tag, then returns its dialog.
	 */
	static Dialog dialog(App app, String tag) {
		assertTrue(tag, App.waitFor(() -> app.a.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000));
		return ((DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static void change(Dialog d, String old, String pw, String conf, String err) {
		((EditText) d.findViewById(R.id.old_password)).setText(old);
		((EditText) d.findViewById(R.id.password)).setText(pw);
		((EditText) d.findViewById(R.id.confirm_password)).setText(conf);
		d.findViewById(R.id.login).performClick();
		App.idle();
		// A refused change must keep the dialog showing and its error must contain err; a null err
		// means the change must close the dialog.
		assertEquals(err != null, d.isShowing());
		if (err != null)
			assertTrue(((TextView) d.findViewById(R.id.error_mes)).getText().toString().contains(err));
	}

	@Test
	public void tickedChangeChecksThenNewPasswordLogsIn() throws Exception {
		App app = new App(false);
		app.splashOk();
		((CheckBox) LoginActivity.login_dialog.getDialog().findViewById(R.id.changePW)).setChecked(true);
		app.submit("trader1", "secret1");
		Dialog d = dialog(app, "Change Password");
		change(d, "wrong11", "newpass1", "newpass1", "Old password not correct");
		change(d, "secret1", "new1", "new1", "between 6 and 10");
		change(d, "secret1", "newpass1", "newpass2", "not the same as confirmed");
		change(d, "secret1", "newpass1", "newpass1", null);
		app.waitMain();
		Dialog m = dialog(app, "Message");
		assertTrue(App.text(m.getWindow().getDecorView()).contains("trader1"));
		View mes = App.view(m.getWindow().getDecorView(), "Password changed");
		assertEquals(Color.BLUE, ((ColorDrawable) mes.getBackground()).getColor());
		// The new password is then used for a later login through ServerTest's nextDayLogin.
		nextDayLogin(app, "trader1", "newpass1");
	}
}
