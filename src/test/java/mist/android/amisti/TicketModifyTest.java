/*
 * Places a buy order from the first watch list row on a phone. It then loads the order again
 * through the orders list's modify choice and changes the quantity and the limit price. send
 * clicks send and returns the confirm text joined with the broker reply. The test checks both
 * texts, the OrM message the server last received, and the updated orders row.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import java.text.SimpleDateFormat;
import java.util.Date;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.BimsOrders;
import mist.android.mistfrags.BimsTicket;
import mist.android.mistfrags.WatchList;
import org.junit.Test;

public class TicketModifyTest extends ServerTest {

	/**
	 * Returns the confirm dialog text followed by the broker dialog text, and waits for the broker
	 * dialog because the reply comes after the confirm.
	 */
	static String send(App app, View t) {
		t.findViewById(R.id.send).performClick();
		App.idle();
		String c = app.dialog(BimsTicket.ConfirmDialog.class);
		assertTrue(App.waitFor(() -> app.frag(BimsController.BrokerDialog.class) != null, 5000));
		return c + app.dialog(BimsController.BrokerDialog.class);
	}

	@Test
	public void modifyLoadsActiveOrderAndSendsOrM() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.brokerOn("broker1", "bpass1");
		app.click("Home");
		App.touch(app.frag(WatchList.class).getListView().getChildAt(0), 5, 5, 1);
		app.click(app.a.getString(R.string.orderBuy));
		View t = app.frag(BimsTicket.class).getView(), q = t.findViewById(R.id.quantity), p = t.findViewById(R.id.limitPrice);
		// Keys 1, 0 then OK give quantity 10, and the same keys give price 10.
		app.keys(q, "1", "0", "OK");
		app.keys(p, "1", "0", "OK");
		assertTrue(send(app, t).contains("Order 5001 accepted"));
		app.click("Orders");
		ListView list = app.frag(BimsOrders.class).getListView();
		assertTrue(App.text(list.getChildAt(0)).startsWith("كابلات أسوان\n10\n0\n10.00\n"));
		App.touch(list.getChildAt(0), 5, 5, 1);
		app.click(app.a.getString(R.string.modify));
		assertTrue(App.text(t).contains("EGS21351C019\n9.95\n12.16\n10\nMarket\nLimit\nStop Loss\n10.00\n"));
		assertTrue(App.text(t).contains("Nile Custody\n5001\nModify\n"));
		// Two Del presses clear 10, then 2 and 0 make quantity 20.
		app.keys(q, "Del", "Del", "2", "0", "OK");
		// The loaded price reads 10.00, so Del drops its last 0 and 5 makes 10.05.
		app.keys(p, "Del", "5", "OK");
		// today is formatted just before send so it can be matched against the date in the
		// message.
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date()), c = send(app, t);
		assertTrue(c, c.contains("Modify Order 5001 (broker1)\nBuy 20 EGS21351C019\n Aswan Electric Cables\nLimit Price 10.05\n"));
		assertTrue(c, c.contains("Order 5001 modified"));
		// The OrM line carries order 5001, the new quantity 20, the price 10.05 and today's date
		// in dd-MM-yyyy form.
		assertEquals("OrM:<2>5001;20;10.05;" + today + ";2;", server.lastBims);
		app.click("Orders");
		// The reloaded list row shows the new quantity 20 and price 10.05.
		assertTrue(App.text(list).contains("كابلات أسوان\n20\n0\n10.05\n"));
	}
}
