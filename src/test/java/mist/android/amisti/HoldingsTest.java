/*
 * Checks the portfolio holdings list after trader and broker logins: each row's quantity and
 * profit against the live last price, the Details screen and its back button, and the row popup's
 * New copy and New order items. The shared holdings method is run here on a phone App and from
 * HoldingsTabletTest on an App built with true. The layout decides the route to the holdings page:
 * a Portfolio click when there is no tab host, or a fling of the orders title when there is one.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.BimsHolding;
import mist.android.mistfrags.BimsOrders;
import mist.android.mistfrags.RSet;
import mist.android.mistfrags.WatchOne;
import org.junit.Test;

public class HoldingsTest extends ServerTest {

	// Flings the orders title right to left, left of its flick button
	static void fling(View v) {
		// Five events at x = 200, 155, 110, 65, 20 spaced 10 ms apart: down, three moves, then up,
		// a leftward fling of 180 px.
		long t = SystemClock.uptimeMillis();
		for (int x = 0; x < 5; x++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * x, x == 0 ? 0 : x == 4 ? 1 : 2, 200 - 45 * x, 10, 0));
		App.idle();
	}

	// Holdings rows with profit from the live price, details and back, popup New copy and New order
	static void holdings(App app) {
		app.loginToMain("trader1", "secret1");
		app.brokerLogin("broker1", "bpass1");
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null, 10000));
		// Without a tab host the portfolio is reached by its button; with one the orders page
		// title is flung to the next page.
		if (app.a.findViewById(R.id.tabHost) == null)
			app.click("Portfolio");
		else
			fling(((ViewGroup) app.find(BimsOrders.class).getView()).getChildAt(0));
		// A condition that never holds turns waitFor into a 1.5 s pause while the page switch
		// settles.
		App.waitFor(() -> false, 1500);
		BimsHolding h = app.find(BimsHolding.class);
		RSet r = (RSet) h.getListAdapter();
		assertTrue(App.waitFor(() -> h.getView().isShown() && r.getCount() == 3, 5000));
		SymbolData sd = r.getItem(0);
		assertTrue(App.waitFor(() -> {
			String row = App.text(r.getView(0, null, null));
			// The expected row holds the quantity with grouping and the profit q × (last −
			// AvgCost) to two places; for example q 1000, last 10.50 and cost 10.00 give
			// "1,000\n500.00".
			double q = Double.parseDouble(sd.getData("Quantity")), last = Double.parseDouble(DataStore.getRecord("SymbolMarketStats", sd.getData("SymbolID")).getData("LastTradePrice"));
			// The row must also begin with the $id and SdQty fields, each ended by a newline.
			return row.contains(String.format("%,d\n%.2f", (long) q, q * (last - Double.parseDouble(sd.getData("AvgCost")))))
					&& row.startsWith(sd.getData("$id") + "\n" + sd.getData("SdQty") + "\n");
		}, 5000));
		App.touch(r.getView(0, null, null), 1);
		app.click("Details");
		assertTrue(App.waitFor(() -> app.find(WatchOne.class) != null && app.find(WatchOne.class).getListAdapter().getCount() > 0, 5000));
		assertTrue(LoginTest.rows(app.find(WatchOne.class).getListView()).contains(sd.getData("AvgCost")));
		ViewGroup back = app.find(WatchOne.class).getView().findViewById(R.id.butSpace);
		// The back button is taken as the last child of the button space.
		back.getChildAt(back.getChildCount() - 1).performClick();
		assertTrue(App.waitFor(() -> app.find(WatchOne.class) == null && h.getView().isShown(), 5000));
		// New copy fills the order's ISIN field with the row's SymbolID; New order leaves it
		// empty.
		App.popupItem(r.getView(1, null, null), R.id.new_copy);
		assertEquals(r.getItem(1).getData("SymbolID"), OrdersTest.field(app, R.id.isin));
		App.popupItem(r.getView(1, null, null), R.id.neworder);
		assertEquals("", OrdersTest.field(app, R.id.isin));
	}

	@Test
	public void phoneHoldings() {
		holdings(new App(false));
	}
}
