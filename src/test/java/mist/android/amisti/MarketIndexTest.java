/*
 * Opens Market then Indexes, waits for the NILE30 row, and checks that the rows show its stored
 * value and change percent.
 */
package mist.android.amisti;

import static org.junit.Assert.assertTrue;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.MarketIndex;
import org.junit.Test;

public class MarketIndexTest extends ServerTest {

	@Test
	public void indexesWithChangePercent() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.open(R.string.market, null);
		app.open(R.string.indexesStr, null);
		MarketIndex mi = app.find(MarketIndex.class);
		assertTrue(App.waitFor(() -> LoginTest.rows(mi.getListView()).contains("NILE30"), 10000));
		SymbolData d = DataStore.getTable("Mist_Index").getRecord("NILE30");
		// The percent has no sign and two places: DIFF −12.5 on PREVCLOSE 1000 gives "1.25".
		String pc = String.format("%.2f", Math.abs(Double.parseDouble(d.getData("DIFF"))) * 100 / Double.parseDouble(d.getData("PREVCLOSE")));
		String rows = LoginTest.rows(mi.getListView());
		assertTrue(rows + " has " + pc, rows.contains(pc) && rows.contains(d.getData("VALUE")));
	}
}
