/*
 * Chats with a second user on its own socket: messages sent from the app reach that user as Ums:
 * frames, and its reply shows in the chat text after leaving and reopening the chat page.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import mist.android.mistfrags.Chat;
import org.junit.Test;

public class ChatTest extends ServerTest {

	@Test
	public void chatWithSecondUser() throws Exception {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		SocketUser other = new SocketUser("trader2", "secret2");
		app.open(R.string.chats, null);
		View v = app.find(Chat.class).getView();
		((EditText) v.findViewById(R.id.userID)).setText("trader2");
		v.findViewById(R.id.startChat).performClick();
		App.idle();
		// Each message reaches the other user as an Ums: frame of the sender's name, a '|' and the
		// text.
		assertEquals("Ums:trader1|Hi", other.read("Ums:"));
		((EditText) v.findViewById(R.id.chatMessage)).setText("Buy or sell?");
		v.findViewById(R.id.sendChat).performClick();
		App.idle();
		assertEquals("Ums:trader1|Buy or sell?", other.read("Ums:"));
		// The reply comes while the Messages page is shown, so the chat text must keep it until
		// Chats opens again.
		app.open(R.string.messages, null);
		other.send("Ums:trader1|Hold for now");
		app.open(R.string.chats, null);
		TextView t = (TextView) app.find(Chat.class).getView().findViewById(R.id.chatText);
		App.waitFor(() -> t.getText().toString().contains("Hold"), 10000);
		assertEquals("me:Hi\nme:Buy or sell?\ntrader2:Hold for now\n", t.getText().toString());
		ListView users = (ListView) v.findViewById(R.id.chatUsers);
		assertEquals(1, users.getAdapter().getCount());
		assertEquals("trader2", users.getAdapter().getItem(0));
	}
}
