/*
 * Checks the market statistics page on an App built with true: the rows must include the SME
 * market, the title must show the traded text and then change with live data within 20 s. The
 * flick button brings up the advances page, and a leftward swipe on the list brings up the
 * declines page. The title is the page's first child and the list its third.
 */
package mist.android.amisti;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import mist.android.mistfrags.MarketStats;
import org.junit.Test;

public class MarketStatsTest extends ServerTest {

	@Test
	public void marketRowsPagesAndLiveTotal() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		app.open(0, "Market");
		MarketStats ms = app.find(MarketStats.class);
		View v = ms.getView();
		assertTrue(App.waitFor(() -> LoginTest.rows(ms.getListView()).contains("Nile SME Market\n"), 10000));
		String title = App.text(((ViewGroup) v).getChildAt(0));
		assertTrue(title, title.contains(app.a.getString(R.string.tradedStr)));
		// The title text is compared as a whole, so any change in it passes.
		assertTrue("total follows the stand-in", App.waitFor(() -> !App.text(((ViewGroup) v).getChildAt(0)).equals(title), 20000));
		v.findViewById(R.id.flick).performClick();
		assertTrue(App.text(v).contains(app.a.getString(R.string.advancesStr)));
		long t = SystemClock.uptimeMillis();
		View list = ((ViewGroup) v).getChildAt(2);
		// Down at x 300, move to 200, up at 50 over 40 ms: a 250 px leftward swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
		assertTrue(App.text(v).contains(app.a.getString(R.string.declinesStr)));
	}
}
