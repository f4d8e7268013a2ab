/*
 * Covers the security question asked after the second password. answer reads the question, picks
 * the matching answer by keyword and submits it, and it can first check the error given for a
 * too-short answer. The test answers once with the dialog recreated. It then replaces one question
 * through the edit dialog, which appears when the second-password change is cancelled. It logs in
 * again to check that the replaced question is not asked.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import mist.android.dblib.DataStore;
import mist.android.mistfrags.BimsOrders;
import mist.android.mistfrags.bims_3qedit;
import mist.android.mistfrags.bims_pw2;
import mist.android.mistfrags.bims_qa;
import org.junit.Test;

public class SecurityQuestionTest extends ServerTest {

	// Answers the security question asked at login from the stand-in's answers; after the replacement never the city one
	static void answer(App app, String check) {
		assertTrue(App.waitFor(() -> app.find(bims_qa.CoreDialog.class) != null, 10000));
		View v = app.find(bims_qa.CoreDialog.class).getView();
		String q = ((TextView) v.findViewById(R.id.questionTxt)).getText().toString();
		// With check null, a question that mentions city fails the test, since that question has
		// been replaced.
		assertTrue(q, check != null || !q.contains("city"));
		// The answer abc has 3 characters, below the 4 the message asks for, so the first OK must
		// return check.
		if (check != null)
			assertEquals(check, SecondPasswordTest.ok(v, new int[] {R.id.answerTxt}, "abc"));
		// A keyword in the question chooses the answer, and a question with none of city, colour
		// or pet gets the last one.
		SecondPasswordTest.ok(v, new int[] {R.id.answerTxt}, q.contains("city") ? "cairo" : q.contains("colour") ? "blue" : q.contains("pet") ? "rex1" : "nile school");
	}

	@Test
	public void answerQuestionThenReplaceOne() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		app.brokerLogin("broker3", "bpass3");
		app.answerPw2("karimpass9");
		assertTrue(App.waitFor(() -> app.find(bims_qa.CoreDialog.class) != null, 10000));
		// The dialog is recreated before it is answered, so the answer goes through the recreated
		// dialog.
		app.recreate(bims_qa.CoreDialog.class);
		answer(app, "please enter 4 characters at least.");
		// The login is complete when the orders screen exists and the Stocks table holds one row.
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null && DataStore.getTableData("Stocks").length == 1, 10000));
		app.click("2nd Password");
		// Cancelling the second-password change leads to the question edit dialog, which is
		// awaited next.
		app.find(bims_pw2.CoreDialog.class).getView().findViewById(R.id.cancelBtn).performClick();
		assertTrue(App.waitFor(() -> app.find(bims_3qedit.CoreDialog.class) != null, 10000));
		// A raw ACTION_DOWN at 5, 5 on Q1 picks the first question before define gives it a new
		// answer.
		app.find(bims_3qedit.CoreDialog.class).getView().findViewById(R.id.Q1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		NewSecretsTest.define(app, 1, "nile school");
		BrokerMessageTest.brokerMessage(app, "Done", Color.GREEN);
		app.click("Close");
		app.brokerLogin("broker3", "bpass3");
		app.answerPw2("karimpass9");
		answer(app, null);
		assertTrue(App.waitFor(() -> DataStore.getTableData("Stocks").length == 1, 10000));
	}
}
