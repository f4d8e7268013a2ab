/*
 * Exercises the second-password dialogs of a broker session. The three-character check rejects
 * empty, disallowed and non-Latin input, is then refused by the server, and then passes with the
 * right password. The change dialog rejects a short password, a mismatched one and a missing old
 * one before it accepts a new one. A new broker login with the changed password must then load two
 * PPower rows. ok is also used by SecurityQuestionTest.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import mist.android.dblib.DataStore;
import mist.android.mistfrags.BimsAccounts;
import mist.android.mistfrags.bims_pw2;
import mist.android.mistfrags.bims_pw2v;
import org.junit.Test;

public class SecondPasswordTest extends ServerTest {

	/**
	 * Sets the EditText of each id to the text at the same index, so texts must have at least
	 * ids.length values. It then clicks OK, lets pending work run, and returns the error_mes text.
	 */
	static String ok(View v, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++)
			((EditText) v.findViewById(ids[i])).setText(texts[i]);
		v.findViewById(R.id.okBtn).performClick();
		App.idle();
		return ((TextView) v.findViewById(R.id.error_mes)).getText().toString();
	}

	@Test
	public void verifyWrongThenRightChangeAndVerifyNew() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.brokerLogin("broker2", "bpass2");
		// Logging in to this broker asks for the three characters first, so the test waits for
		// that dialog.
		assertTrue(App.waitFor(() -> app.find(bims_pw2v.CoreDialog.class) != null, 10000));
		View v = app.find(bims_pw2v.CoreDialog.class).getView();
		int[] chars = {R.id.pw2Char1, R.id.pw2Char2, R.id.pw2Char3};
		// The messages are compared exactly, spelling included, so any change to the app's wording
		// breaks these asserts.
		assertEquals("Please enter a character", ok(v, chars, "a", "", "b"));
		assertEquals("Character not allowed '|'", ok(v, chars, "a", "|", "b"));
		assertEquals("Use Latin Characters only please.", ok(v, chars, "a", "ب", "b"));
		// Three valid characters pass the local checks but are refused by the server, which shows
		// as a red broker message.
		ok(v, chars, "#", "#", "#");
		BrokerMessageTest.brokerMessage(app, "Second password not accepted", Color.RED);
		// The correct second password is answered next, and then the accounts screen appears.
		app.answerPw2("mona2ndpw");
		assertTrue(App.waitFor(() -> app.find(BimsAccounts.class) != null, 10000));
		app.click("2nd Password");
		View c = app.find(bims_pw2.CoreDialog.class).getView();
		int[] pws = {R.id.password, R.id.confirmPassword, R.id.oldPassword};
		// Each bad case returns its local message: the 5-character password is below the 9
		// minimum, then the confirmation differs, then the old password is empty.
		assertEquals("please enter 9 characters at least.", ok(c, pws, "short", "short", "mona2ndpw"));
		assertEquals("Passwword and confirmation should be the same!", ok(c, pws, "newsecond9", "newsecond8", "mona2ndpw"));
		assertEquals("please enter the old password.", ok(c, pws, "newsecond9", "newsecond9", ""));
		ok(c, pws, "newsecond9", "newsecond9", "mona2ndpw");
		BrokerMessageTest.brokerMessage(app, "Done", Color.GREEN);
		app.click("Close");
		app.brokerLogin("broker2", "bpass2");
		app.answerPw2("newsecond9");
		// The new second password is accepted when the PPower table gets its 2 rows.
		assertTrue(App.waitFor(() -> DataStore.getTableData("PPower").length == 2, 10000));
	}
}
