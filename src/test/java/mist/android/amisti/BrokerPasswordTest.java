/*
 * Changes the broker password through its dialog, checking each refused case, then logs in again
 * with the new password.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import mist.android.dblib.DataStore;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.BimsOrders;
import org.junit.Test;

public class BrokerPasswordTest extends ServerTest {

	/**
	 * Fills the old, new and confirm fields, submits with the dialog's login button and returns
	 * the error line shown after the looper is idled.
	 */
	static String change(Dialog d, String old, String pw, String confirm) {
		((EditText) d.findViewById(R.id.old_password)).setText(old);
		((EditText) d.findViewById(R.id.password)).setText(pw);
		((EditText) d.findViewById(R.id.confirm_password)).setText(confirm);
		d.findViewById(R.id.login).performClick();
		App.idle();
		return BrokerLoginTest.error(d);
	}

	@Test
	public void changeBrokerPasswordThenLoginWithIt() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.brokerLogin("broker1", "bpass1");
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null, 10000));
		app.click("Password");
		Dialog d = app.find(BimsController.ChangePWDialog.class).getDialog();
		// A refused change leaves the dialog open, so d serves every check: old password, match,
		// length and the '|' rule in turn.
		assertEquals("Old password not correct", change(d, "bpass9", "newpw7", "newpw7"));
		assertEquals("Password is not the same as confirmed", change(d, "bpass1", "newpw7", "newpw8"));
		assertEquals("Password should be between 3 and 16 characters", change(d, "bpass1", "np", "np"));
		assertEquals("Password should not contain '|' characters", change(d, "bpass1", "new|pw", "new|pw"));
		change(d, "bpass1", "newpw7", "newpw7");
		BrokerMessageTest.brokerMessage(app, "Done", Color.GREEN);
		// After the Done message, Close ends the broker session so the next login must use the new
		// password.
		app.click("Close");
		app.brokerLogin("broker1", "newpw7");
		assertTrue(App.waitFor(() -> DataStore.getTableData("BimsOrders").length == 3, 10000));
	}
}
