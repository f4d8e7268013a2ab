/*
 * Logs in as a trader, waits for at least 21 watch-list rows, touches the row whose ISIN is
 * EGS693V1C014 and checks the TradeByPrice list that opens. Each of its rows must belong to that
 * symbol, its view text must hold the price followed by a newline, and the prices must run from
 * highest to lowest.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.TradeByPrice;
import mist.android.mistfrags.WatchList;
import org.junit.Test;

public class TradeByPriceTest extends ServerTest {

	@Test
	public void tradesOfSelectedSymbolByPrice() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		ListView wl = app.find(WatchList.class).getListView();
		assertTrue(App.waitFor(() -> wl.getAdapter().getCount() >= 21, 10000));
		int i = 0;
		while (!((SymbolData) wl.getAdapter().getItem(i)).getIsin().equals("EGS693V1C014"))
			i++;
		App.touch(wl.getAdapter().getView(i, null, wl), false);
		assertTrue(App.waitFor(() -> app.find(TradeByPrice.class) != null, 5000));
		ListAdapter ad = app.find(TradeByPrice.class).getListView().getAdapter();
		assertTrue(App.waitFor(() -> ad.getCount() >= 4, 5000));
		List<Double> shown = new ArrayList<>();
		for (int r = 0; r < ad.getCount(); r++) {
			SymbolData d = (SymbolData) ad.getItem(r);
			assertEquals("EGS693V1C014", d.getData("SymbolID"));
			assertTrue(App.text(ad.getView(r, null, null)).contains(d.getData("Price") + "\n"));
			shown.add(Double.valueOf(d.getData("Price")));
		}
		List<Double> sorted = new ArrayList<>(shown);
		// A reverse-ordered copy equals the shown list only if the price never rises further down
		// the list; equal neighbours still pass.
		sorted.sort(Collections.reverseOrder());
		assertEquals(sorted, shown);
	}
}
