/*
 * Removes three symbols from the watch list in three ways: the row menu, a row touch that brings
 * up a Remove button, and a fling. Each removal is confirmed in the Remove dialog. After the list
 * is saved and a next-day login is done, none of the three may come back, either in the list or in
 * the stored WatchList set.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import mist.android.mistfrags.RSet;
import mist.android.tflib1.TFParams;
import mist.android.tflib1.TFStore;
import org.junit.Test;

public class RemoveSymbolTest extends ServerTest {

	/**
	 * Copies the adapter's ISINs, in row order, into a new list, so later changes to the adapter
	 * don't alter the copy.
	 */
	static List<String> isins(RSet r) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < r.getCount(); i++)
			l.add(r.getItem(i).getIsin());
		return l;
	}

	/**
	 * Expects the dialog tagged Remove to name the ISIN, then clicks its remove button and lets
	 * pending work run, and then checks the ISIN has left the list.
	 */
	static void confirm(App app, RSet r, String isin) {
		DialogFragment d = (DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag("Remove");
		assertTrue(App.text(d.getDialog().getWindow().getDecorView()).contains(isin));
		d.getDialog().findViewById(R.id.remove).performClick();
		App.idle();
		assertFalse(isins(r).contains(isin));
	}

	@Test
	public void removeByMenuButtonAndFlingStaysGone() throws Exception {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		RSet r = WatchListTest.list(app);
		List<String> gone = new ArrayList<>();
		gone.add(r.getItem(0).getIsin());
		App.popupItem(r.getView(0, null, null), R.id.remove);
		confirm(app, r, gone.get(0));
		// Each removal moves the rows up, so index 1 here is the row that was third at the start.
		gone.add(r.getItem(1).getIsin());
		App.touch(r.getView(1, null, null), 1);
		App.view(app.a.getWindow().getDecorView(), "Remove").performClick();
		App.idle();
		confirm(app, r, gone.get(1));
		gone.add(r.getItem(2).getIsin());
		App.touch(r.getView(2, null, null), -1);
		confirm(app, r, gone.get(2));
		// Confirms that each of the three confirms removed exactly one row.
		assertEquals(18, r.getCount());
		TFStore.open("Main").load(); // the saved list, as a new start reads it
		nextDayLogin(app, "trader1", "secret1");
		RSet r2 = WatchListTest.list2(app, 18);
		// Each removed ISIN must be absent both from the reloaded list and from the set stored
		// under WatchList.
		for (String isin : gone)
			assertFalse(isins(r2).contains(isin) || ((Set<?>) TFParams.dataForKey("WatchList")).contains(isin));
	}
}
