/*
 * Finds stocks by code and by name, Arabic too, picks one through the Symbol Picker dialog, then
 * adds it to the watch list and removes it with one button whose label follows the state.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.FindStock;
import mist.android.mistfrags.RSet;
import org.junit.Test;

public class FindStockTest extends ServerTest {

	/**
	 * Types into the search field, idles so the list filters, and returns the Reuters code of each
	 * row left.
	 */
	static List<String> reuters(EditText e, String typed, ListView l) {
		e.setText(typed);
		App.idle();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			r.add(((SymbolData) l.getAdapter().getItem(i)).getData("Reuters"));
		return r;
	}

	@Test
	public void findByCodeAndNamePickAddAndRemove() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		RSet w = WatchListTest.list(app);
		App.view(app.a.getWindow().getDecorView(), "Find").performClick();
		App.idle();
		View v = app.find(FindStock.class).getView();
		EditText e = v.findViewById(R.id.reuters);
		ListView l = v.findViewById(R.id.symbolList2);
		// By code, "m" finds the three codes that begin with M, in list order.
		assertEquals(Arrays.asList("MCER.CA", "MPHA.CA", "MPLT.CA"), reuters(e, "m", l));
		v.findViewById(R.id.typeName).performClick();
		// typeName switches matching to the stock name; a lower-case part of a name finds the one
		// stock.
		assertEquals(Arrays.asList("MCER.CA"), reuters(e, "ceram", l));
		assertEquals(Arrays.asList("QPAP.CA"), reuters(e, "ورق", l));
		v.findViewById(R.id.typeReuters).performClick();
		e.setText("QPAP");
		v.findViewById(R.id.find).performClick();
		App.idle();
		// The picker is its own dialog fragment, found by tag; picking its single row and pressing
		// OK fills the FindStock page.
		DialogFragment p = (DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag("Symbol Picker");
		ListView pl = p.getDialog().findViewById(R.id.symbolList);
		assertEquals(1, pl.getAdapter().getCount());
		pl.performItemClick(pl.getAdapter().getView(0, null, pl), 0, 0);
		((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("Qena Paper", ((TextView) v.findViewById(R.id.stockName)).getText().toString());
		Button act = v.findViewById(R.id.action);
		assertEquals("Add to Watch List", act.getText().toString());
		act.performClick();
		// The watch list takes time to update, so its ISINs are polled for up to 10 s.
		assertTrue(App.waitFor(() -> RemoveSymbolTest.isins(w).contains("EGS30901C011"), 10000));
		assertEquals(1, pl.getAdapter().getCount()); // the closed picker's list no longer follows the data
		SymbolData row = w.getItem(RemoveSymbolTest.isins(w).indexOf("EGS30901C011"));
		// The label is checked only once the new row has a last trade price, so its data has
		// arrived.
		assertTrue(App.waitFor(() -> row.getData("LastTradePrice") != null, 10000));
		assertEquals("Remove from Watch List", act.getText().toString());
		act.performClick();
		App.idle();
		// Removal is checked after one idle, with no wait.
		assertFalse(RemoveSymbolTest.isins(w).contains("EGS30901C011"));
	}
}
