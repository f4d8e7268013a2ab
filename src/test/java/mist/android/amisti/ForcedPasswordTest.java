/*
 * Logs in as a user whose login the server answers with a Change Password dialog, presses that
 * dialog's cancel button, and then waits for the main screen.
 */
package mist.android.amisti;

import org.junit.Test;

public class ForcedPasswordTest extends ServerTest {

	@Test
	public void serverAsksChangeAndCancelSendsEmptyPw() {
		App app = new App(false);
		app.login("newuser", "change1");
		ChangePasswordTest.dialog(app, "Change Password").findViewById(R.id.cancelBtn).performClick();
		app.waitMain();
	}
}
