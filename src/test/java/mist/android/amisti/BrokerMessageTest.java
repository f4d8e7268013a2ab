/*
 * Checks the broker's result messages after order changes: a good modify and a cancel show green,
 * a quantity beyond purchase power shows red. Each change goes through the row's popup menu, the
 * ticket and its confirm dialog.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.BimsOrders;
import mist.android.mistfrags.BimsTicket;
import mist.android.mistfrags.RSet;
import org.junit.Test;

public class BrokerMessageTest extends ServerTest {

	// Waits for the Broker Message dialog showing text, checks its colour and closes it
	static void brokerMessage(App app, String text, int color) {
		assertTrue(text, App.waitFor(() -> app.find(BimsController.BrokerDialog.class) != null, 10000));
		AlertDialog d = (AlertDialog) app.find(BimsController.BrokerDialog.class).getDialog();
		// The message view is found by its exact text; if it is missing, the assertion reports the
		// whole dialog text.
		View v = App.view(d.getWindow().getDecorView(), text);
		assertTrue(App.text(d.getWindow().getDecorView()), v != null);
		// The colour is read from a ColorDrawable background, so this cast fails if the background
		// is set any other way.
		assertEquals(color, ((ColorDrawable) v.getBackground()).getColor());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	static void modify(App app, RSet r, String qty) {
		// Row 0 is used every time, so every step acts on the same order, 4004 in the expected
		// messages.
		App.popupItem(r.getView(0, null, null), R.id.modify);
		((TextView) app.find(BimsTicket.class).getView().findViewById(R.id.quantity)).setText(qty);
		app.find(BimsTicket.class).getView().findViewById(R.id.send).performClick();
		App.idle();
		((AlertDialog) app.find(BimsTicket.ConfirmDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void brokerMessagesGreenAndRed() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		app.brokerLogin("broker1", "bpass1");
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null && app.find(BimsOrders.class).getListAdapter().getCount() == 3, 10000));
		RSet r = (RSet) app.find(BimsOrders.class).getListAdapter();
		app.a.findViewById(R.id.flick).performClick();
		modify(app, r, "200");
		brokerMessage(app, "Order 4004 modified", Color.GREEN);
		// This quantity is more than the account can cover, so the broker answers in red.
		modify(app, r, "99999999");
		brokerMessage(app, "Not enough purchase power", Color.RED);
		App.popupItem(r.getView(0, null, null), R.id.cancel);
		brokerMessage(app, "Order 4004 cancelled", Color.GREEN);
	}
}
