/*
 * Builds a sell order on a phone from the first watch list row, with the sameDay, tPlusOne and
 * privateOrder boxes clicked and a bookkeeper picked from its dialog. It then checks the confirm
 * text and the message the server last received.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import java.text.SimpleDateFormat;
import java.util.Date;
import mist.android.mistfrags.BimsTicket;
import mist.android.mistfrags.WatchList;
import org.junit.Test;

public class TicketOptionsTest extends ServerTest {

	@Test
	public void sellOptionsAndBookkeeperShapeTheOrder() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.brokerOn("broker1", "bpass1");
		app.click("Home");
		App.touch(app.frag(WatchList.class).getListView().getChildAt(0), 5, 5, 1);
		app.click(app.a.getString(R.string.orderSell));
		View t = app.frag(BimsTicket.class).getView();
		CheckBox sd = t.findViewById(R.id.sameDay), t1 = t.findViewById(R.id.tPlusOne), pr = t.findViewById(R.id.privateOrder);
		// The three option boxes must be shown for a sell.
		assertTrue(sd.isShown() && t1.isShown() && pr.isShown());
		sd.performClick();
		t1.performClick();
		pr.performClick();
		// After sameDay and then tPlusOne are clicked, sameDay must read unchecked.
		assertFalse(sd.isChecked());
		t.findViewById(R.id.bookkeeper).performClick();
		App.idle();
		Dialog d = app.frag(BimsTicket.BookkeeperDialog.class).getDialog();
		ListView l = d.findViewById(R.id.bkList);
		// Picks the first bookkeeper in bkList, whose name the dialog must then show.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		App.idle();
		assertTrue(app.dialog(BimsTicket.BookkeeperDialog.class).contains("الدلتا لأمناء الحفظ"));
		// Keys 1, 0 give quantity 10, and 1, 1 give limit price 11.
		app.keys(t.findViewById(R.id.quantity), "1", "0", "OK");
		app.keys(t.findViewById(R.id.limitPrice), "1", "1", "OK");
		t.findViewById(R.id.send).performClick();
		App.idle();
		assertTrue(app.dialog(BimsTicket.ConfirmDialog.class).contains("Sell 10 EGS21351C019\n Aswan Electric Cables\nLimit Price 11\nBookkeeper: Delta Custody\n"));
		// The wait's result is not asserted; the equals below fails if no order message came
		// within the limit.
		App.waitFor(() -> server.lastBims.startsWith("Or"), 5000);
		// The Or3P line holds the ISIN, quantity 10, limit 11 and today's date in dd-MM-yyyy form.
		assertEquals("Or3P:<1>null;2;EGS21351C019;10;2;11;2;" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ";", server.lastBims);
	}
}
