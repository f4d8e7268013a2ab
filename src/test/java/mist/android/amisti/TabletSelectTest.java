/*
 * On the tablet layout, selecting the third watch list row fills the depth, order and trade
 * fragments for that symbol, shows its name, and adds one PosMan to the Position area. The Remove
 * button then deletes the symbol. price formats a DataStore value the way the screen shows it.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.MarketByOrder;
import mist.android.mistfrags.MarketByPrice;
import mist.android.mistfrags.RSet;
import mist.android.mistfrags.TradeByPrice;
import mist.android.mistfrags.WatchList;
import mist.android.mistviews.PosMan;
import org.junit.Test;

public class TabletSelectTest extends ServerTest {

	/**
	 * Parses a stored column and formats it with two decimals, so a stored 30 becomes 30.00; a
	 * missing or non-numeric value throws.
	 */
	static String price(String table, String isin, String col) {
		return String.format("%.2f", Double.parseDouble(DataStore.getRecord(table, isin).getData(col)));
	}

	@Test
	public void selectFillsDepthTradesAndPositionThenRemove() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		RSet r = WatchListTest.list(app);
		// Row 2 is read before the touch, so the ISIN checked later is the one that was selected.
		SymbolData d = r.getItem(2);
		String isin = d.getIsin();
		App.touch(r.getView(2, null, null), 1);
		assertTrue(App.waitFor(() -> app.find(MarketByPrice.class) != null && app.find(MarketByOrder.class) != null
				&& app.find(TradeByPrice.class) != null, 5000));
		assertEquals(d.getData("$Name"), ((TextView) app.a.findViewById(R.id.symName)).getText().toString());
		// Each of the three fragments must carry that ISIN as its SymbolID argument.
		for (Fragment f : new Fragment[] {app.find(MarketByPrice.class), app.find(MarketByOrder.class), app.find(TradeByPrice.class)})
			assertEquals(isin, f.getArguments().getString("SymbolID"));
		// The best bid price, formatted by price, must appear in the depth view's text.
		assertTrue(App.text(app.find(MarketByPrice.class).getView()).contains(price("MarketByPrice", isin, "BidPriceDetails0Price")));
		ViewGroup pos = app.a.findViewById(R.id.Position);
		assertEquals(1, pos.getChildCount());
		assertTrue(pos.getChildAt(0) instanceof PosMan);
		// Remove acts on the selected symbol; confirm checks that the dialog names it and that it
		// leaves the list.
		App.view(app.find(WatchList.class).getView().findViewById(R.id.butSpaceH), "Remove").performClick();
		App.idle();
		RemoveSymbolTest.confirm(app, r, isin);
	}
}
