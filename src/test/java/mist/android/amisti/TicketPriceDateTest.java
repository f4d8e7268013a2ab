/*
 * Builds two buy orders from the ticket on the tablet. The first is a market, open-dated order,
 * whose price and date fields hide, with a quantity typed on the keypad. The second is a stop-loss
 * order with a limit date picked three days ahead. Each time confirm sends the order and returns
 * the confirm text, and the test checks that text and the server's last message.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TabHost;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.BimsTicket;
import mist.android.mistfrags.WatchList;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TicketPriceDateTest extends ServerTest {

	/**
	 * Clicks send and returns the confirm text; the broker dialog's text is read but not returned.
	 */
	static String confirm(App app, View t) {
		t.findViewById(R.id.send).performClick();
		App.idle();
		String c = app.dialog(BimsTicket.ConfirmDialog.class);
		app.dialog(BimsController.BrokerDialog.class);
		return c;
	}

	@Test
	public void priceTypeDateAndKeypadShapeTheOrder() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		app.brokerOn("broker1", "bpass1");
		((TabHost) app.a.findViewById(R.id.tabHost)).setCurrentTabByTag("Watch");
		App.touch(app.frag(WatchList.class).getListView().getChildAt(0), 5, 5, 1);
		App.view(app.frag(WatchList.class).getView(), "Buy").performClick();
		App.idle();
		View t = app.frag(BimsTicket.class).getView(), p = t.findViewById(R.id.limitPrice), d = t.findViewById(R.id.limitDate);
		t.findViewById(R.id.market).performClick();
		assertEquals(View.INVISIBLE, p.getVisibility());
		t.findViewById(R.id.dateOpen).performClick();
		assertEquals(View.INVISIBLE, d.getVisibility());
		// The confirm shows 12, which matches the keypad ignoring the point in a quantity: 1, 2, 5
		// make 125, and Del leaves 12.
		app.keys(t.findViewById(R.id.quantity), "1", ".", "2", "5", "Del", "OK");
		String c = confirm(app, t);
		assertTrue(c, c.contains("Buy 12 EGS21351C019\n Aswan Electric Cables\nMarket Price\nBookkeeper: Nile Custody\nOpen Order\n"));
		// With a market price and an open date, those fields go into the message as Null.
		assertEquals("Or1:<1>null;1;EGS21351C019;12;2;Null;1;Null;", server.lastBims);
		t.findViewById(R.id.stopLoss).performClick();
		assertEquals(View.VISIBLE, p.getVisibility());
		// The keys make 10.50 and the second point adds nothing, as the confirm's Stop Loss 10.50
		// shows.
		app.keys(p, "1", "0", ".", "5", ".", "0", "OK");
		t.findViewById(R.id.dateOther).performClick();
		d.performClick();
		App.idle();
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls over month ends, so from the 29th of a 30-day month the date becomes
		// the 2nd of the next month.
		day.add(Calendar.DAY_OF_MONTH, 3);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a month from 0, as Calendar.MONTH gives it.
		dp.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		// Uses the dd-MM-yyyy form that both the confirm text and the message carry.
		String date = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
		c = confirm(app, t);
		assertTrue(c, c.contains("Stop Loss 10.50\nBookkeeper: Nile Custody\nDate Limit: " + date + "\n"));
		assertEquals("Or1:<2>null;1;EGS21351C019;12;2;10.50;1;" + date + ";Null;Null;10.50;", server.lastBims);
	}
}
