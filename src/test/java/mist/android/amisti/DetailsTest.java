/*
 * Opens details for a watch list row from its popup menu, checks they name the same symbol and
 * that back leaves no back stack entry, then tests how the row adapter re-watches and re-sorts.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import java.util.Locale;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.RSet;
import mist.android.mistfrags.RSet2;
import mist.android.mistfrags.WatchList;
import mist.android.mistfrags.WatchTwo;
import org.junit.Test;

public class DetailsTest extends ServerTest {

	// Details from the row's popup menu, then the details' back button
	static void detailsAndBack(App app, Class<? extends WatchList> c) {
		app.loginToMain("trader1", "secret1");
		RSet r = WatchListTest.list(app);
		// Row 4 is kept so its Reuters code and short name can be looked for in the details rows.
		SymbolData d = r.getItem(4);
		App.popupItem(r.getView(4, null, null), R.id.details);
		assertTrue(App.waitFor(() -> app.find(c) != null && app.find(c).getListAdapter().getCount() > 0, 5000));
		String shown = "";
		RSet one = (RSet) app.find(c).getListAdapter();
		for (int i = 0; i < one.getCount(); i++)
			shown += App.text(one.getView(i, null, null));
		assertTrue(shown, shown.contains(d.getData("Reuters")) && shown.contains(d.getData("$Sh_Name")));
		ViewGroup back = app.find(c).getView().findViewById(R.id.butSpace);
		// The last child of the button bar is taken as the back button.
		back.getChildAt(back.getChildCount() - 1).performClick();
		assertTrue(App.waitFor(() -> app.find(c) == null, 5000));
		// Zero back stack entries shows nothing is left stacked after back.
		assertEquals(0, app.a.getSupportFragmentManager().getBackStackEntryCount());
	}

	// The details' row adapter over all symbols, watched a second time with other columns: each shows
	// its own format; a row whose sort value grows past its next neighbour moves below it
	static void rewatchAndMoveDown(RSet r) {
		r.setOverrideDefaultCols(new String[] {"$id"});
		r.Watch("SymbolMarketStats", null, null);
		r.setOverrideDefaultCols(new String[] {"MarketCap", "$id"});
		r.Watch("SymbolMarketStats", "MarketCap", null);
		SymbolData a = r.getItem(0), b = r.getItem(1);
		// Two decimals in English form, ending in the newline App.text adds after each TextView.
		String cap = String.format(Locale.ENGLISH, "%.2f\n", Double.valueOf(a.getData("MarketCap")));
		assertTrue(App.text(r.getView(0, null, null)).contains(cap));
		// Example: caps of 10, 20 and 30 for rows 0 to 2 set row 0 to 25, between rows 1 and 2, so
		// after fireChange it sorts to index 1 and row 1 moves up.
		double mid = (Double.valueOf(b.getData("MarketCap")) + Double.valueOf(r.getItem(2).getData("MarketCap"))) / 2;
		a.setData("MarketCap", String.valueOf(mid));
		a.fireChange();
		assertEquals(b, r.getItem(0));
		assertEquals(a, r.getItem(1));
	}

	@Test
	public void detailsShowWatchTwoAndBack() {
		App app = new App(false);
		detailsAndBack(app, WatchTwo.class);
		rewatchAndMoveDown(new RSet2(app.a, R.layout.glist_two2));
	}
}
