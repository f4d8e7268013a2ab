/*
 * Drives a broker session's orders list through its filters, the details screen, the row menu's
 * ticket actions, the private flag and a cancel. Each step is checked against the list adapter,
 * the screen text, or the DataStore record of order 4004. The static helpers read a ticket field
 * and a column of that record. orders is static and takes the App, so a tablet test and a phone
 * test run the same steps on different builds.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import mist.android.dblib.DataStore;
import mist.android.mistfrags.BimsOrders;
import mist.android.mistfrags.BimsTicket;
import mist.android.mistfrags.RSet;
import mist.android.mistfrags.WatchOne;
import org.junit.Test;

public class OrdersTest extends ServerTest {

	/**
	 * Assumes a BimsTicket fragment is attached and that id names a TextView in its layout, and
	 * returns the text it shows.
	 */
	static String field(App app, int id) {
		return ((TextView) app.find(BimsTicket.class).getView().findViewById(id)).getText().toString();
	}

	/**
	 * Reads a column of order 4004 straight from the BimsOrders table, so the private flag and
	 * status can be checked apart from what the list shows.
	 */
	static String order(String col) {
		return DataStore.getRecord("BimsOrders", "4004").getData(col);
	}

	// Filters by flick, title tap and fling; details and back; modify, new copy, new order; private and release; cancel
	static void orders(App app) {
		app.loginToMain("trader1", "secret1");
		app.brokerLogin("broker1", "bpass1");
		// Waits until the orders fragment exists and its adapter holds the account's 3 orders,
		// with a limit of 10000.
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null && app.find(BimsOrders.class).getListAdapter().getCount() == 3, 10000));
		BimsOrders o = app.find(BimsOrders.class);
		// The same adapter r is read after every filter change below, so the checks rely on the
		// filters changing this adapter in place rather than replacing it.
		RSet r = (RSet) o.getListAdapter();
		ViewGroup decor = (ViewGroup) app.a.getWindow().getDecorView();
		// The flick button narrows the list to the Active filter, where order 4004 is the one row
		// left.
		decor.findViewById(R.id.flick).performClick();
		assertTrue(r.getCount() == 1 && App.view(decor, "Orders (Active)") != null && r.getItem(0).getIsin().equals("4004"));
		// Tapping the title (the fragment view's first child) with 1 steps the filter on to
		// Filled, where only order 4001 remains.
		App.touch(((ViewGroup) o.getView()).getChildAt(0), 1);
		assertTrue(r.getCount() == 1 && App.view(decor, "Orders (Filled)") != null && r.getItem(0).getIsin().equals("4001"));
		// A touch with -1 on the row, the fling, steps on to Other, holding only order 4002.
		App.touch(r.getView(0, null, null), -1);
		assertTrue(r.getCount() == 1 && App.view(decor, "Orders (Other)") != null && r.getItem(0).getIsin().equals("4002"));
		// Two more flings bring the filter back to Active, again with one row.
		App.touch(r.getView(0, null, null), -1);
		App.touch(r.getView(0, null, null), -1);
		assertTrue(r.getCount() == 1 && App.view(decor, "Orders (Active)") != null);
		// A touch with 1 on the row brings up the choice of actions, and Details is clicked from
		// it.
		App.touch(r.getView(0, null, null), 1);
		app.click("Details");
		assertTrue(App.waitFor(() -> app.find(WatchOne.class) != null && app.find(WatchOne.class).getListAdapter().getCount() > 0, 5000));
		assertTrue(LoginTest.rows(app.find(WatchOne.class).getListView()).contains("4004"));
		// The back control is taken as the last child of butSpace, so this depends on the order of
		// that button row.
		ViewGroup back = app.find(WatchOne.class).getView().findViewById(R.id.butSpace);
		back.getChildAt(back.getChildCount() - 1).performClick();
		assertTrue(App.waitFor(() -> app.find(WatchOne.class) == null, 5000));
		// modify loads order 4004 into the ticket with its id, quantity and limit price; new_copy
		// and neworder follow on the same row.
		App.popupItem(r.getView(0, null, null), R.id.modify);
		assertEquals("4004 300 30.00", field(app, R.id.orderID) + " " + field(app, R.id.quantity) + " " + field(app, R.id.limitPrice));
		App.popupItem(r.getView(0, null, null), R.id.new_copy);
		// The expected text starts with a space because new_copy leaves orderID empty: "" + " " +
		// "300" + " " + "30.00".
		assertEquals(" 300 30.00", field(app, R.id.orderID) + " " + field(app, R.id.quantity) + " " + field(app, R.id.limitPrice));
		App.popupItem(r.getView(0, null, null), R.id.neworder);
		assertEquals("", field(app, R.id.quantity));
		// After neworder the quantity is empty and the send button must be INVISIBLE.
		assertEquals(View.INVISIBLE, app.find(BimsTicket.class).getView().findViewById(R.id.send).getVisibility());
		App.popupItem(r.getView(0, null, null), R.id.privateOrder);
		// The Private column becomes 1 only once the request has been handled, so the record is
		// polled for it.
		assertTrue(App.waitFor(() -> "1".equals(order("Private")), 5000));
		// If another view is in front after the private step, Orders is clicked to show the list
		// again before its row is touched.
		if (!o.getView().isShown())
			app.click("Orders");
		App.touch(r.getView(0, null, null), 1);
		app.click("Release Private");
		assertTrue(App.waitFor(() -> "0".equals(order("Private")), 5000));
		App.popupItem(r.getView(0, null, null), R.id.cancel);
		// The cancel is done when the record's OrderStatus reads 4 and the Active filter holds no
		// rows.
		assertTrue(App.waitFor(() -> "4".equals(order("OrderStatus")) && r.getCount() == 0, 5000));
	}

	@Test
	public void phoneOrdersFilterDetailsTicketPrivateCancel() {
		orders(new App(false));
	}
}
