/*
 * Drives the watch list after a trader login, and checks a compressed-line decoder separately.
 * sortBy clicks the header cell tagged with a column, then checks every neighbouring pair of rows
 * in the shared RSet. Touching row 3 with mode 1 makes a view named Remove appear. Touching row 5
 * with mode 2 opens a popup whose first item is that row's $Sh_Name, with the details item
 * visible.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import mist.android.mistfrags.RSet;
import mist.android.mistfrags.WatchList;
import mist.android.tflib1.CompMan;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class WatchListTest extends ServerTest {

	static RSet list(App app) {
		return list2(app, 21);
	}

	static RSet list2(App app, int n) {
		RSet r = (RSet) app.find(WatchList.class).getListAdapter();
		assertTrue(App.waitFor(() -> r.getCount() >= n, 10000));
		return r;
	}

	/**
	 * A dir of 1 asks for ascending order and -1 for descending. c * dir <= 0 lets equal
	 * neighbours pass. num compares the values as doubles, so 9.5 comes before 10, which text
	 * order would reverse.
	 */
	static void sortBy(App app, RSet r, String col, int dir, boolean num) {
		ViewGroup head = (ViewGroup) ((ViewGroup) app.find(WatchList.class).getView()).getChildAt(0);
		head.findViewWithTag(col).performClick();
		for (int i = 1; i < r.getCount(); i++) {
			String a = r.getItem(i - 1).getData(col), b = r.getItem(i).getData(col);
			int c = num ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareTo(b);
			assertTrue(col + ": " + a + " then " + b, c * dir <= 0);
		}
	}

	@Test
	public void sortSelectAndPopup() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		RSet r = list(app);
		sortBy(app, r, "$id", 1, false);
		sortBy(app, r, "$id", -1, false);
		sortBy(app, r, "LastTradePrice", 1, true);
		View decor = app.a.getWindow().getDecorView();
		assertEquals(null, App.view(decor, "Remove"));
		App.touch(r.getView(3, null, null), 1);
		assertNotNull(App.view(decor, "Remove"));
		App.touch(r.getView(5, null, null), 2);
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(r.getItem(5).getData("$Sh_Name"), p.getMenu().getItem(0).getTitle().toString());
		assertTrue(p.getMenu().findItem(R.id.details).isVisible());
	}

	// A compressed row's packed date (2024-03-02 10:30:15) prints all seven of its fields
	@Test
	public void packedDateInACompressedRow() {
		CompMan c = new CompMan();
		c.SetFields("0|117");
		c.SetFields("2024");
		c.DecompLine(new String(new byte[] {1, 0, (byte) 0xF0, (byte) 0xC0, 0, 3, (byte) 0xDE, (byte) 0xA1, 0x18}, SocketUser.CS));
		assertEquals("117='202403021030150000';", c.result);
	}
}
