/*
 * Walks a broker login whose server asks for a new second password and three security questions.
 * The second-password dialog must hide the old password field and reject a short value, a '|',
 * non-Latin letters and a mismatched confirmation, each with its own message, before accepting a
 * valid pair. The question dialog rejects a short answer and a missing choice, then takes three
 * answers, after which the orders screen opens. define waits for the question dialog, picks
 * question n when n ≥ 0 and returns the message from pressing OK.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import mist.android.mistfrags.BimsOrders;
import mist.android.mistfrags.bims_3qdef;
import mist.android.mistfrags.bims_pw2;
import org.junit.Test;

public class NewSecretsTest extends ServerTest {

	// Picks question n of the define dialog's list and answers it
	static String define(App app, int n, String answer) {
		assertTrue(App.waitFor(() -> app.find(bims_3qdef.CoreDialog.class) != null, 10000));
		View v = app.find(bims_3qdef.CoreDialog.class).getView();
		ListView l = v.findViewById(R.id.questionList);
		if (n >= 0)
			l.performItemClick(l.getAdapter().getView(n, null, l), n, n);
		return SecondPasswordTest.ok(v, new int[] {R.id.answerTxt}, answer);
	}

	@Test
	public void newSecondPasswordAndThreeQuestionsAtLogin() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.brokerLogin("broker4", "bpass4");
		assertTrue(App.waitFor(() -> app.find(bims_pw2.CoreDialog.class) != null, 10000));
		View c = app.find(bims_pw2.CoreDialog.class).getView();
		// The dialog is recreated after its view was taken; the checks go on through that earlier
		// view.
		app.recreate(bims_pw2.CoreDialog.class);
		int[] pws = {R.id.password, R.id.confirmPassword};
		assertEquals(View.GONE, c.findViewById(R.id.oldPW_container).getVisibility());
		assertEquals("please enter 9 characters at least.", SecondPasswordTest.ok(c, pws, "short", "short"));
		assertEquals("Character not allowed '|'", SecondPasswordTest.ok(c, pws, "laila|2ndpw", "laila|2ndpw"));
		assertEquals("Use Latin Characters only please.", SecondPasswordTest.ok(c, pws, "ليلىليلىليلى", "ليلىليلىليلى"));
		assertEquals("Passwword and confirmation should be the same!", SecondPasswordTest.ok(c, pws, "laila2ndpw", "laila2ndpx"));
		SecondPasswordTest.ok(c, pws, "laila2ndpw", "laila2ndpw");
		// With no question picked, an answer of 3 characters is rejected for length before the
		// missing choice is reported.
		assertEquals("please enter 4 characters at least.", define(app, -1, "abc"));
		assertEquals("Please select a question from the list", define(app, -1, "cairo"));
		for (String a : new String[] {"alexandria", "green", "fluffy"}) {
			// Each round picks the first question of the list shown then, with a 0.5 s pause for
			// the next dialog.
			define(app, 0, a);
			App.waitFor(() -> false, 500);
		}
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null, 10000));
	}
}
