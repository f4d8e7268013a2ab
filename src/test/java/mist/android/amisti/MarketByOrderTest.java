/*
 * Checks the market-by-order screen for a watch-list symbol: ten levels of ask and bid volumes and
 * prices must match the stored record cell by cell, under a fixed header. Selecting another symbol
 * replaces the screen, leaving one parameter watcher, and a rebuilt view shows the header again.
 * TText2 is then checked to shrink its font so a value fits a 40 px cell at xhdpi.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ListView;
import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.MarketByOrder;
import mist.android.mistfrags.WatchList;
import mist.android.mistviews.TText2;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class MarketByOrderTest extends ServerTest {

	// Selects the row and presses Details; waits for a screen other than old
	static void details(App app, ListView wl, int row, MarketByOrder old) {
		App.touch(wl.getAdapter().getView(row, null, wl), false);
		for (NetBut b : NetGroup.listGroup.netMan.getNetGroup("WatchList").NetButs)
			if (b.Name.equals("Details"))
				b.makeButton(null, null).performClick();
		assertTrue(App.waitFor(() -> app.find(MarketByOrder.class) != null && app.find(MarketByOrder.class) != old, 5000));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void tenLevelsOfSelectedSymbol() throws Exception {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		ListView wl = app.find(WatchList.class).getListView();
		assertTrue(App.waitFor(() -> wl.getAdapter().getCount() >= 21, 10000));
		String isin = ((SymbolData) wl.getAdapter().getItem(2)).getIsin();
		details(app, wl, 2, null);
		String t = App.text(app.find(MarketByOrder.class).getView());
		SymbolData d = DataStore.getTable("MarketByOrder").getRecord(isin);
		StringBuilder b = new StringBuilder("Volume\nAsk\nBid\nVolume\n");
		for (int i = 0; i < 10; i++)
			for (String c : new String[] {"Ask%dTotalVol", "Ask%dPrice", "Bid%dPrice", "Bid%dTotalVol"}) {
				// A pattern such as "Ask%dTotalVol" becomes "RegBookAskDetails%dTotalVol", then
				// "RegBookAskDetails0TotalVol" for level 0.
				String x = d.getData(String.format("RegBook" + c.replace("%d", "Details%d"), i));
				// Prices are compared as stored; volumes are grouped with no decimals, so 3900
				// reads "3,900".
				b.append(c.endsWith("Price") ? x : String.format("%,.0f", Double.valueOf(x))).append('\n');
			}
		assertEquals(b.toString(), t);
		// another symbol replaces the screen: the old one hears no more of parameter changes
		details(app, wl, 3, app.find(MarketByOrder.class));
		// Only one MarketByOrder still watches parameters, so the replaced screen was unhooked.
		assertEquals(1, App.paramWatchers(MarketByOrder.class));
		// its view made anew shows the header
		app.reshow(app.find(MarketByOrder.class));
		assertTrue(App.text(app.find(MarketByOrder.class).getView()).startsWith("Volume\nAsk\nBid\nVolume\n"));
		// At density 2 a value wider than its cell shrinks the font until it fits inside the cell
		TText2 c = new TText2(app.a);
		c.setFontSize(-1);
		c.setValue("3,900");
		c.layout(0, 0, 40, 40);
		c.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		Rect r = new Rect();
		c.getPaint().getTextBounds("3,900", 0, 5, r);
		// The text must leave at least 2 px of the 40 px cell free.
		assertTrue(r.width() + " px in 40", r.width() < 40 - 2);
	}
}
