package mist.android.amisti;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.fragment.app.DialogFragment;
import org.junit.Test;

public class InvalidLoginTest extends ServerTest {

	@Test
	public void wrongPasswordGivesInvalidLogin() {
		App app = new App(false);
		app.login("trader1", "wrong12");
		assertTrue(App.waitFor(() -> app.a.getSupportFragmentManager().findFragmentByTag("Logon Error") != null, 10000));
		DialogFragment d = (DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag("Logon Error");
		assertTrue(App.text(d.getDialog().getWindow().getDecorView()).contains("Invalid"));
		DialogFragment first = LoginActivity.login_dialog;
		((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(LoginActivity.login_dialog != first && LoginActivity.login_dialog.getDialog().isShowing());
	}
}
