/*
 * Checks the market-by-price screen on an App built with true, where selecting a watch-list row
 * opens the screen with no Details press. Five levels of orders, volumes and prices must match the
 * stored record under the header. Selecting another row replaces the screen with one parameter
 * watcher left, and the rebuilt view shows the header again.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.MarketByPrice;
import mist.android.mistfrags.WatchList;
import org.junit.Test;

public class MarketByPriceTest extends ServerTest {

	@Test
	public void fiveLevelsOfSelectedSymbol() throws Exception {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		ListView wl = app.find(WatchList.class).getListView();
		assertTrue(App.waitFor(() -> wl.getAdapter().getCount() >= 21, 10000));
		String isin = ((SymbolData) wl.getAdapter().getItem(3)).getIsin();
		App.touch(wl.getAdapter().getView(3, null, wl), false);
		assertTrue(App.waitFor(() -> app.find(MarketByPrice.class) != null, 5000));
		String t = App.text(app.find(MarketByPrice.class).getView());
		SymbolData d = DataStore.getTable("MarketByPrice").getRecord(isin);
		StringBuilder b = new StringBuilder("Orders\nVolume\nAsk\nBid\nVolume\nOrders\n");
		for (int i = 0; i < 5; i++)
			for (String c : new String[] {"Ask%dTotalRegBook", "Ask%dTotalRegVol", "Ask%dPrice", "Bid%dPrice", "Bid%dTotalRegVol", "Bid%dTotalRegBook"}) {
				// "Ask%dTotalRegBook" becomes "AskPriceDetails%dTotalRegBook", then
				// "AskPriceDetails0TotalRegBook" for level 0.
				String x = d.getData(String.format(c.replace("%d", "PriceDetails%d"), i));
				// Order counts and volumes are grouped with no decimals; prices are taken as
				// stored.
				b.append(c.endsWith("Price") ? x : String.format("%,.0f", Double.valueOf(x))).append('\n');
			}
		assertEquals(b.toString(), t);
		// another symbol replaces the screen: the old one hears no more of parameter changes
		MarketByPrice old = app.find(MarketByPrice.class);
		App.touch(wl.getAdapter().getView(4, null, wl), false);
		assertTrue(App.waitFor(() -> app.find(MarketByPrice.class) != old, 5000));
		assertEquals(1, App.paramWatchers(MarketByPrice.class));
		// its view made anew shows the header
		app.reshow(app.find(MarketByPrice.class));
		assertTrue(App.text(app.find(MarketByPrice.class).getView()).startsWith("Orders\nVolume\nAsk\nBid\nVolume\nOrders\n"));
	}
}
