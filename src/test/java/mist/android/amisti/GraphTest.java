/*
 * Drives the graph screen end to end: a symbol is picked with a period, the sensor is swiped to
 * collect price read-outs, and the drawn pixels, axis labels, trading calendar and data parser are
 * checked. The test then adds an hour graph, steps between graphs and removes one. The helpers
 * pick, swipe and labelled take a live App or view and are reused from other tests. The trading
 * calendar must be built under the New York zone before any graph is loaded, and the zone is
 * restored at once.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.time.Instant;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.IntStream;
import mist.android.dblib.SymbolData;
import mist.android.graph1.GAxis;
import mist.android.graph1.GDate;
import mist.android.graph1.GGraph;
import mist.android.graph1.GHol;
import mist.android.graph1.GraphData;
import mist.android.mistfrags.GraphFragment;
import mist.android.mistviews.TFSensor;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class GraphTest extends ServerTest {

	/**
	 * Opens the Pick Symbol dialog, waits for more than 20 symbols, clicks the row whose ISIN
	 * matches, then presses the period button; the search has no bound, so the ISIN must be in the
	 * list.
	 */
	void pick(App app, String isin, int period) {
		app.open(R.string.pickStr, null);
		Dialog d = ((DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag("Pick Symbol")).getDialog();
		ListView l = d.findViewById(R.id.symbolList);
		assertTrue(App.waitFor(() -> l.getAdapter().getCount() > 20, 5000));
		int i = 0;
		while (!((SymbolData) l.getAdapter().getItem(i)).getIsin().equals(isin))
			i++;
		l.performItemClick(null, i, i);
		d.findViewById(period).performClick();
		App.idle();
	}

	// Swipes the sensor from left to right and collects the read-outs
	static Set<String> swipe(View v) {
		// The fourth child of the graph page is taken as the sensor; the read-out text box is
		// found by id.
		View sensor = ((ViewGroup) v).getChildAt(3);
		TextView t = v.findViewById(R.id.editText1);
		Set<String> s = new LinkedHashSet<>();
		long t0 = SystemClock.uptimeMillis();
		// This gives 250 events at x = 0, 4, …, 996; the first is ACTION_DOWN (0), the rest
		// ACTION_MOVE (2), and the set keeps each distinct read-out once, in swipe order.
		for (int x = 0; x < 1000; x += 4) {
			sensor.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + x, x == 0 ? 0 : 2, x, 5, 0));
			s.add(t.getText().toString());
		}
		// ACTION_UP (1) at x = 1000 ends the gesture, so the next swipe starts a new one.
		sensor.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 1000, 1, 1000, 5, 0));
		return s;
	}

	// Axes of the shown graph that have labels
	static int labelled(View v) {
		// An axis counts itself if its label list is non-empty, whether or not it is visible; the
		// loop descends only into visible groups, so labels under hidden pages are not counted.
		int n = v instanceof GAxis && ((GAxis) v).labels != null && !((GAxis) v).labels.isEmpty() ? 1 : 0;
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += labelled(((ViewGroup) v).getChildAt(i));
		return n;
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void pickDrawReadNextRemove() {
		// The trading calendar is built on a device whose time zone is west of GMT
		TimeZone tz = TimeZone.getDefault();
		// The default zone is set only while GHol is constructed and then restored, so later date
		// code runs in the test's own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		new GHol();
		TimeZone.setDefault(tz);
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.open(R.string.graphsStr, null);
		GraphFragment g = app.find(GraphFragment.class);
		pick(app, "EGS693V1C014", R.id.graphDay);
		// Loading is asynchronous, so the swipe is repeated for up to 10 s until a read-out of the
		// third day appears.
		assertTrue(App.waitFor(() -> swipe(g.getView()).toString().contains("2025-06-03"), 10000));
		String day = " 2025-06-02 00:00\nClose:73.70\tOpen:74.90\nHigh:74.90\tLow:73.40\nVolume:43900\n",
			hour = " 2025-06-02 10:00\nClose:74.90\tOpen:74.90\nHigh:74.90\tLow:74.90\nVolume:10000\n";
		assertTrue(swipe(g.getView()).stream().anyMatch(x -> x.endsWith(day)));
		// Drawing into a 480×800 bitmap makes the axes compute their labels, which labelled then
		// counts.
		g.getView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertTrue(labelled(g.getView()) >= 2);
		// Day ticks stand 100 dp apart; scrolled by two days, the first candle drawn is the first one in view
		GGraph gg = (GGraph) App.view(g.getView(), v -> v instanceof GGraph);
		// At hdpi the density is 1.5, so 100 dp becomes 150 px.
		assertEquals(150, gg.ticksize);
		gg.parent.scrollTo(2 * gg.xInc, 0);
		Bitmap b = Bitmap.createBitmap(gg.getWidth(), gg.getHeight(), Bitmap.Config.ARGB_8888);
		gg.draw(new Canvas(b));
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Column index is pixel index modulo width; the leftmost blue column must lie right of the
		// scroll offset plus the Y axis width, so no candle is drawn under the axis.
		assertTrue(IntStream.range(0, px.length).filter(i -> px[i] == Color.BLUE).map(i -> i % b.getWidth()).min().getAsInt()
			>= gg.parent.getScrollX() + (Integer) gg.attribs.get("YAxisWidth"));
		gg.parent.scrollTo(0, 0);
		// Market 1's calendar: a given holiday, a day before its first year, working days counted from a weekend day
		Function<String, Date> date = s -> Date.from(Instant.parse(s + "T00:00:00Z"));
		GHol hol = GDate.getMarketHols().get(1);
		assertFalse(hol.isWorkingDay(date.apply("2025-01-07")));
		assertTrue(hol.isWorkingDay(date.apply("2003-12-31")));
		assertEquals(5, GDate.dayDiff(date.apply("2025-06-13"), date.apply("2025-06-06"), 1));
		// A line without its close is not kept; the next line of that date makes the point
		GraphData data = new GraphData();
		// The close field is empty, so this line is dropped; the full line for the same date then
		// sets the point whose open is 74.90.
		data.Drain("0,2025-06-02,74.90,74.90,73.40,,43900");
		data.Drain("0,2025-06-02,74.90,74.90,73.40,73.70,43900");
		assertEquals(74.9, data.pg.pointFromDate(date.apply("2025-06-02")).open, 0);
		// Picking the same symbol with the hour period adds a second graph, whose read-outs are
		// the 10:00 bar.
		pick(app, "EGS693V1C014", R.id.graphHour);
		assertTrue(App.waitFor(() -> swipe(g.getView()).stream().anyMatch(x -> x.endsWith(hour)), 10000));
		// Next steps back to the day graph; Remove then leaves one graph, the hour one.
		app.open(R.string.nextStr, null);
		assertTrue(swipe(g.getView()).stream().anyMatch(x -> x.endsWith(day)));
		app.open(R.string.remove, null);
		assertEquals(1, g.getCount());
		assertTrue(swipe(g.getView()).stream().anyMatch(x -> x.endsWith(hour)));
		app.reshow(g);
		assertTrue(((ViewGroup) g.getView()).getChildAt(3) instanceof TFSensor); // the page shown again has its sensor
	}
}
