/*
 * On the tablet, opens the ticket's symbol picker from the isin field and picks the first symbol.
 * The picker must show that symbol's row, while the ticket's isin text stays empty until the
 * picker is read. After that the ticket shows the symbol's name, code, ISIN and prices. The same
 * steps are repeated on a new BimsTicket put in the old one's place.
 */
package mist.android.amisti;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import mist.android.mistfrags.BimsTicket;
import org.junit.Test;

public class TicketSymbolPickerTest extends ServerTest {

	@Test
	public void symbolPickerSetsTheTicketSymbol() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		app.brokerOn("broker1", "bpass1");
		View t = app.frag(BimsTicket.class).getView();
		t.findViewById(R.id.isin).performClick();
		App.idle();
		android.app.Dialog d = app.frag(BimsTicket.SymbolPickerDialog.class).getDialog();
		ListView l = d.findViewById(R.id.symbolList);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		App.idle();
		assertTrue(App.text(d.getWindow().getDecorView()).contains("AECB.CA\n11.25\n82300\n"));
		// Picking only marks the symbol in the dialog; at this point the ticket's isin view is
		// still empty.
		assertTrue(App.text(t.findViewById(R.id.isin)).isEmpty());
		// The ticket shows the picked symbol only after this step on the picker dialog.
		app.dialog(BimsTicket.SymbolPickerDialog.class);
		assertTrue(App.text(t).contains("Aswan Electric Cables\nAECB.CA\nEGS21351C019\n9.95\n12.16\n"));
		// The system recreates the ticket: the picker fills the new one
		BimsTicket b = new BimsTicket();
		// commitNow replaces the fragment at once, so its view exists on the next line.
		app.a.getSupportFragmentManager().beginTransaction().replace(R.id.bimsTicket, b).commitNow();
		b.getView().findViewById(R.id.isin).performClick();
		App.idle();
		d = app.frag(BimsTicket.SymbolPickerDialog.class).getDialog();
		l = d.findViewById(R.id.symbolList);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		App.idle();
		app.dialog(BimsTicket.SymbolPickerDialog.class);
		// The picker must fill the new ticket, not the one it replaced.
		assertTrue(App.text(b.getView()).contains("Aswan Electric Cables\nAECB.CA\nEGS21351C019\n9.95\n12.16\n"));
	}
}
