/*
 * Checks that a wrong password brings up a Logon Error alert saying Invalid, that confirming it
 * shows a fresh login dialog, and that the right password then reaches the main screen with no
 * dialog left open.
 */
package mist.android.amisti;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import org.junit.Test;

public class InvalidLoginTest extends ServerTest {

	@Test
	public void wrongPasswordGivesInvalidLoginThenRightOneGetsIn() {
		App app = new App(false);
		app.login("trader1", "wrong12");
		assertTrue(App.waitFor(() -> app.a.getSupportFragmentManager().findFragmentByTag("Logon Error") != null, 10000));
		DialogFragment d = (DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag("Logon Error");
		assertTrue(App.text(d.getDialog().getWindow().getDecorView()).contains("Invalid"));
		// The first login dialog is kept so the check after OK can prove a new dialog object was
		// shown, not the old one reused.
		DialogFragment first = LoginActivity.login_dialog;
		((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(LoginActivity.login_dialog != first && LoginActivity.login_dialog.getDialog().isShowing());
		app.submit("trader1", "secret1");
		app.waitMain();
		// Every fragment is checked: none may be a dialog fragment whose dialog is still showing.
		for (Fragment f : app.a.getSupportFragmentManager().getFragments())
			assertFalse(f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing());
	}
}
