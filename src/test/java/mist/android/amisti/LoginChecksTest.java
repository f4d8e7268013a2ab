/*
 * Checks the login dialog's local input rules before anything is sent, then a valid login. Each
 * refused case must keep the dialog up with the matching error, show no wait dialog and start no
 * other activity; a valid pair shows the Loading wait dialog until the main screen opens and
 * leaves its progress bar above zero.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;
import org.junit.Test;

public class LoginChecksTest extends ServerTest {

	static void refused(App app, String user, String pw, String mes) {
		app.submit(user, pw);
		Dialog d = LoginActivity.login_dialog.getDialog();
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(R.id.error_mes)).getText().toString().contains(mes));
		assertEquals(null, LoginActivity.wait_dialog);
		// No activity may start on a refused entry; the assertion message names the store page.
		assertNull("no store page", shadowOf(app.a).getNextStartedActivity());
	}

	@Test
	public void loginDialogChecksThenLoadingThenMain() {
		App app = new App(false);
		app.splashOk();
		// The cases cover a short name, Arabic letters in the name, passwords of 4 and 11
		// characters, and passwords holding ';' or '|'.
		refused(app, "ab", "secret1", "at least 3");
		refused(app, "تاجر1", "secret1", "no Arabic");
		refused(app, "trader1", "sec1", "between 6 and 10");
		refused(app, "trader1", "secret12345", "between 6 and 10");
		refused(app, "trader1", "sec;ret1", "; or |");
		refused(app, "trader1", "sec|ret1", "; or |");
		app.submit("trader1", "secret1");
		assertTrue(LoginActivity.wait_dialog.getDialog().isShowing());
		assertTrue(App.text(LoginActivity.wait_dialog.getDialog().getWindow().getDecorView()).contains("Loading"));
		app.waitMain();
		// The wait view stays reachable after main opens; progress above 0 shows loading moved
		// forward.
		assertTrue(((ProgressBar) LoginActivity.waitView.findViewById(R.id.progressBar1)).getProgress() > 0);
	}
}
