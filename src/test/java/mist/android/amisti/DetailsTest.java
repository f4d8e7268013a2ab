package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.RSet;
import mist.android.mistfrags.WatchList;
import mist.android.mistfrags.WatchTwo;
import org.junit.Test;

public class DetailsTest extends ServerTest {

	// Details from the row's popup menu, then the details' back button
	static void detailsAndBack(App app, Class<? extends WatchList> c) {
		app.loginToMain("trader1", "secret1");
		RSet r = WatchListTest.list(app);
		SymbolData d = r.getItem(4);
		App.popupItem(r.getView(4, null, null), R.id.details);
		assertTrue(App.waitFor(() -> app.find(c) != null && app.find(c).getListAdapter().getCount() > 0, 5000));
		String shown = "";
		RSet one = (RSet) app.find(c).getListAdapter();
		for (int i = 0; i < one.getCount(); i++)
			shown += App.text(one.getView(i, null, null));
		assertTrue(shown, shown.contains(d.getData("Reuters")) && shown.contains(d.getData("$Sh_Name")));
		ViewGroup back = app.find(c).getView().findViewById(R.id.butSpace);
		back.getChildAt(back.getChildCount() - 1).performClick();
		assertTrue(App.waitFor(() -> app.find(c) == null, 5000));
		assertEquals(0, app.a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void detailsShowWatchTwoAndBack() {
		detailsAndBack(new App(false), WatchTwo.class);
	}
}
