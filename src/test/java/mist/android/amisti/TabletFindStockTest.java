/*
 * On the tablet layout, opens FindStock from the watch list's Find button and searches by the
 * one-letter reuters prefix q. It adds the single match to the watch list and goes back. A second
 * FindStock, added straight into the content view, must build a ScrollView.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import java.util.Arrays;
import mist.android.mistfrags.FindStock;
import mist.android.mistfrags.RSet;
import mist.android.mistfrags.WatchList;
import org.junit.Test;

public class TabletFindStockTest extends ServerTest {

	@Test
	public void tabletFindListAddAndBack() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		RSet w = WatchListTest.list(app);
		App.view(app.find(WatchList.class).getView().findViewById(R.id.butSpaceH), "Find").performClick();
		assertTrue(App.waitFor(() -> app.find(FindStock.class) != null, 5000));
		View v = app.find(FindStock.class).getView();
		ListView l = v.findViewById(R.id.symbolList2);
		// Typing q must leave exactly one match, listed by its reuters code.
		assertEquals(Arrays.asList("QPAP.CA"), FindStockTest.reuters((EditText) v.findViewById(R.id.reuters), "q", l));
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		Button act = v.findViewById(R.id.action);
		assertEquals("Add to Watch List", act.getText().toString());
		act.performClick();
		// The add is seen when the watch list adapter holds the added ISIN, with a limit of 10000.
		assertTrue(App.waitFor(() -> RemoveSymbolTest.isins(w).contains("EGS30901C011"), 10000));
		v.findViewById(R.id.backBut).performClick();
		assertTrue(App.waitFor(() -> app.find(FindStock.class) == null, 5000));
		// This FindStock is added outside the tablet container and then reshown, and its root view
		// must be a ScrollView.
		FindStock compact = new FindStock();
		app.a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, compact).commitNow();
		app.reshow(compact);
		assertTrue(compact.getView() instanceof ScrollView);
	}
}
