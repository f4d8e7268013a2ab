/*
 * Walks a phone ticket through its checks. It reads the purchase power dialog, then gets the
 * errors for a missing or zero quantity, a missing symbol, and a missing or zero limit price. A
 * valid buy then goes through the confirm and broker dialogs. The test checks the server's last
 * message, the new order in Orders and Portfolio, and that the purchase power has fallen.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.text.SimpleDateFormat;
import java.util.Date;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.BimsTicket;
import mist.android.mistfrags.WatchList;
import org.junit.Test;

public class TicketSendTest extends ServerTest {

	/**
	 * Clicks send and returns the text of the ticket's error dialog.
	 */
	static String send(App app, View t) {
		t.findViewById(R.id.send).performClick();
		App.idle();
		return app.dialog(BimsTicket.ErrorDialog.class);
	}

	/**
	 * Opens the purchase power dialog from the ticket and returns its text.
	 */
	static String pp(App app, View t) {
		t.findViewById(R.id.purchasePower).performClick();
		App.idle();
		return app.dialog(BimsTicket.PPDialog.class);
	}

	@Test
	public void ticketChecksConfirmsAndSendsOrder() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.brokerOn("broker1", "bpass1");
		app.click(app.a.getString(R.string.ticketStr));
		View t = app.frag(BimsTicket.class).getView(), q = t.findViewById(R.id.quantity), p = t.findViewById(R.id.limitPrice);
		assertTrue(pp(app, t).contains("10231 250000.00 EGP"));
		t.findViewById(R.id.orderBuy).performClick();
		assertTrue(send(app, t).contains("PLease enter Quantity"));
		app.keys(q, "0", "OK");
		assertTrue(send(app, t).contains("Invalid Quantity"));
		// Del clears the 0, then 1, 0, 0 make quantity 100.
		app.keys(q, "Del", "1", "0", "0", "OK");
		// Quantity and side are now set but no symbol is, so the symbol check is reached.
		assertTrue(send(app, t).contains("PLease enter Symbol"));
		app.click("Home");
		// Selecting the first watch list row and then Buy fills the symbol, and the quantity is
		// typed again afterwards.
		App.touch(app.frag(WatchList.class).getListView().getChildAt(0), 5, 5, 1);
		app.click(app.a.getString(R.string.orderBuy));
		app.keys(q, "1", "0", "0", "OK");
		assertTrue(send(app, t).contains("PLease enter Limit Price"));
		app.keys(p, "0", "OK");
		assertTrue(send(app, t).contains("Invalid Limit Price"));
		// Del clears the 0 and 1, 2 make limit price 12.
		app.keys(p, "Del", "1", "2", "OK");
		t.findViewById(R.id.send).performClick();
		App.idle();
		// today is formatted before the checks so the confirm text and the message can be matched
		// to the current date.
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date()), c = app.dialog(BimsTicket.ConfirmDialog.class);
		assertTrue(c, c.contains("New Order (broker1)\nBuy 100 EGS21351C019\n Aswan Electric Cables\nLimit Price 12\nBookkeeper: Nile Custody\nDate Limit: " + today));
		assertTrue(app.dialog(BimsController.BrokerDialog.class).contains("Order 5001 accepted"));
		assertEquals("Or1:<1>null;1;EGS21351C019;100;2;12;1;" + today + ";", server.lastBims);
		View screen = app.a.getWindow().getDecorView();
		app.click("Orders");
		// Waits until Orders shows the new row with quantity 100 and price 12.00.
		assertTrue(App.waitFor(() -> App.text(screen).contains("كابلات أسوان\n100\n100\n12.00\n"), 5000));
		app.click(app.a.getString(R.string.portfolioStr));
		assertTrue(App.text(screen).contains("كابلات أسوان\n100\n100\n"));
		app.click(app.a.getString(R.string.ticketStr));
		// The pattern accepts any value from 240000.00 to 249999.99, such as 248800.00, which is
		// 250000.00 less 100 × 12.
		assertTrue(pp(app, t).matches("(?s).*10231 24\\d{4}\\.\\d\\d EGP.*"));
	}
}
