/*
 * Exchanges messages between the app and a second user connected over its own socket: a sent
 * message must reach the other user with sender, timestamp, title and body. A received message
 * appears as one list row titled with sender, time and title, and its text shows on the first
 * click. A second click on the same row opens the Remove dialog, and confirming it empties the
 * list. The Remove dialog must survive activity recreation with the right title.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import mist.android.mistfrags.Mistmes;
import org.junit.Test;

public class MessagesTest extends ServerTest {

	@Test
	public void sendReceiveListAndRemove() throws Exception {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		// The second user runs its own session, so the test can read what the app sends and push
		// replies.
		SocketUser other = new SocketUser("trader2", "secret2");
		app.open(R.string.chats, null);
		app.open(R.string.messages, null);
		View v = app.find(Mistmes.class).getView();
		((EditText) v.findViewById(R.id.userID)).setText("trader2");
		((EditText) v.findViewById(R.id.messTitle)).setText("Dividends");
		((EditText) v.findViewById(R.id.messToSend)).setText("Paid on Monday");
		v.findViewById(R.id.sendMess).performClick();
		App.idle();
		// Fields are numbered and '|'-separated: 1 sender, 2 a timestamp of digits, dashes, spaces
		// and colons, 3 title, 4 body.
		assertTrue(other.read("Msg:").matches("Msg:1=trader1\\|2=[-0-9 :]+\\|3=Dividends\\|4=Paid on Monday\\|"));
		other.send("Msg:trader1|3=Meeting|4=At ten|");
		ListView list = (ListView) v.findViewById(R.id.messUsers);
		assertTrue(App.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
		String title = (String) list.getAdapter().getItem(0);
		assertTrue(title, title.matches("trader2 [-0-9 :]+\nMeeting"));
		list.performItemClick(null, 0, 0);
		assertEquals("At ten", ((TextView) v.findViewById(R.id.messText)).getText().toString());
		// A second click on the row already shown opens the Remove dialog.
		list.performItemClick(null, 0, 0);
		App.idle();
		AlertDialog d = (AlertDialog) ((DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag("Remove")).getDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(0, list.getAdapter().getCount());
		other.send("Msg:trader1|3=Agenda|4=At two|");
		assertTrue(App.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		app.a.recreate();
		App.idle();
		// After recreation the dialog is looked up through the new main activity, not the old
		// app.a.
		d = (AlertDialog) ((DialogFragment) LoginActivity.main.getSupportFragmentManager().findFragmentByTag("Remove")).getDialog();
		assertTrue(App.text(d.getWindow().getDecorView()).contains("Agenda"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
