/*
 * Checks the position panel for one watched symbol. Selecting it in the watch list and opening the
 * position screen adds a single PosMan, whose drawing must change as live values arrive. A
 * landscape configuration change regrids the layout into two columns and tags the panel. A long
 * click then removes it, and no PosMan may still watch the parameters.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.Position;
import mist.android.mistfrags.WatchList;
import mist.android.mistviews.PosMan;
import org.junit.Test;

public class PositionTest extends ServerTest {

	/**
	 * Renders a view into a new 400 by 200 bitmap so that two renders can be compared with sameAs.
	 */
	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void panelLiveRegridAndRemove() throws Exception {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		ListView wl = app.find(WatchList.class).getListView();
		// Waits until the watch list has at least 21 rows before it searches them for the symbol.
		assertTrue(App.waitFor(() -> wl.getAdapter().getCount() >= 21, 10000));
		int i = 0;
		while (!((SymbolData) wl.getAdapter().getItem(i)).getIsin().equals("EGS655L1C012"))
			i++;
		App.touch(wl.getAdapter().getView(i, null, wl), false);
		app.open(R.string.positionStr, null);
		GridLayout grid = app.find(Position.class).getView().findViewById(R.id.PositionSmall);
		assertEquals(1, grid.getChildCount());
		PosMan pm = (PosMan) grid.getChildAt(0);
		// The panel is laid out at the bitmap's 400 by 200 size, so every draw covers the same
		// area.
		pm.layout(0, 0, 400, 200);
		Bitmap before = draw(pm);
		// Redraws until a render differs from the first one, with a limit of 40000.
		assertTrue("live values redraw", App.waitFor(() -> !draw(pm).sameAs(before), 40000));
		Configuration c = new Configuration(app.a.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration is copied and only its orientation is changed before it is passed to
		// the activity.
		app.a.onConfigurationChanged(c);
		assertEquals(2, grid.getColumnCount());
		assertEquals("2", pm.getTag());
		pm.performLongClick();
		assertEquals(0, grid.getChildCount());
		assertEquals("removed panel still watches the parameters", 0, App.paramWatchers(PosMan.class));
	}
}
