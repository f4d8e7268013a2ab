/*
 * Checks broker login end to end: field checks, the invalid dialog, a good login loading three
 * orders, Close clearing them and reopening login, and a second login; also the login fragment
 * alone and the Worker's socket link.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import mist.android.dblib.DataStore;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.BimsLoginFrag;
import mist.android.mistfrags.BimsOrders;
import mist.android.tflib1.Worker;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BrokerLoginTest extends ServerTest {

	/**
	 * Reads the error line the broker dialogs show under their fields; BrokerPasswordTest uses it
	 * too.
	 */
	static String error(Dialog d) {
		return ((TextView) d.findViewById(R.id.error_mes)).getText().toString();
	}

	// Checks, Invalid dialog and back, good login to the orders, Close and the login again
	static void brokerLogin(App app) {
		app.loginToMain("trader1", "secret1");
		// While the dialog stays open, each brokerLogin call refills this same dialog, so the
		// later error checks can keep reading d.
		Dialog d = app.brokerLogin("b", "bpass1");
		assertTrue(App.text(d.getWindow().getDecorView()).contains("Broker - Nile Securities"));
		assertEquals("Please enter User ID, at least 2 chars", error(d));
		app.brokerLogin("broker1", "bp");
		assertEquals("Password should be between 3 and 16 characters", error(d));
		app.brokerLogin("broker1", "wrong1");
		assertTrue(App.waitFor(() -> app.find(BimsController.InvalidDialog.class) != null, 5000));
		AlertDialog inv = (AlertDialog) app.find(BimsController.InvalidDialog.class).getDialog();
		assertTrue(App.text(inv.getWindow().getDecorView()).contains("Invalid broker user or password"));
		inv.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.brokerLogin("broker1", "bpass1");
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null && DataStore.getTableData("BimsOrders").length == 3, 10000));
		app.click("Close");
		assertTrue(App.waitFor(() -> app.find(BimsController.LoginDialog.class) != null, 5000));
		assertEquals(0, DataStore.getTableData("BimsOrders").length);
		// Cancelling returns to the main screen; a phone has no tabHost, so Home is clicked to
		// bring back the Trading button that brokerLogin needs.
		app.find(BimsController.LoginDialog.class).getDialog().cancel();
		App.idle();
		if (app.a.findViewById(R.id.tabHost) == null)
			app.click("Home");
		app.brokerLogin("broker1", "bpass1");
		assertTrue(App.waitFor(() -> DataStore.getTableData("BimsOrders").length == 3, 10000));
	}

	@Test
	public void brokerLoginChecksInvalidGoodAndClose() {
		App app = new App(false);
		brokerLogin(app);
		// The login form fragment checks its own fields
		BimsLoginFrag f = new BimsLoginFrag();
		app.a.getSupportFragmentManager().beginTransaction().add(f, null).commitNow();
		f.userid.setText("b");
		f.getView().findViewById(R.id.login).performClick();
		assertEquals("Please enter User ID, at least 2 chars", ((TextView) f.getView().findViewById(R.id.error_mes)).getText().toString());
	}

	// The broker link reads on past a short frame and a login reply with text after OK; dropped after 15 s of silence, it closes its socket
	@Test
	public void brokerLinkReadsShortFramesAndClosesADroppedSocket() throws Exception {
		// Port 0 lets the system pick a free port, which the Worker is then given.
		try (ServerSocket ss = new ServerSocket(0)) {
			Worker w = new Worker("127.0.0.1", ss.getLocalPort());
			w.setActivity(RuntimeEnvironment.getApplication());
			w.setLogStr("LoG:x");
			w.setBims();
			w.start();
			Socket s = ss.accept();
			OutputStream o = s.getOutputStream();
			for (String t : new String[] {"Ok:1", "LoG:OK welcome", "Nop:alive"}) {
				// Each frame is two bytes, the text's length then zero, followed by the text.
				o.write(new byte[] {(byte) t.length(), 0});
				o.write(t.getBytes(SocketUser.CS));
			}
			// Waits for the Worker's count to reach 3, one for each frame written.
			assertTrue(App.waitFor(() -> w.count() == 3, 5000));
			// With nothing more sent, the Worker is expected to connect again; accept now gives up
			// after 30 s instead of blocking forever.
			ss.setSoTimeout(30000);
			Socket s2 = ss.accept();
			s.setSoTimeout(5000);
			InputStream in = s.getInputStream();
			// Reading to end of stream shows the Worker closed the old socket; the 5 s read
			// timeout makes a socket left open throw instead of hanging.
			while (in.read() >= 0)
				; // the login and Update frames, then the end of the old socket
			w.close(false);
			s2.close();
		}
	}
}
