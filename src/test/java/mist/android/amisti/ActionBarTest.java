/*
 * Checks the tablet action bar: the repeater name, a server time in hh:mm:ss form, and two lamps
 * that turn green on connection and broker login, then red once the server stops.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import org.junit.Test;

public class ActionBarTest extends ServerTest {

	/**
	 * A lamp is read by comparing its colour filter with a new SRC_ATOP filter of the wanted
	 * colour, relying on two such filters comparing equal when colour and mode match.
	 */
	static boolean lamp(View bar, int id, int color) {
		return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) bar.findViewById(id)).getColorFilter());
	}

	@Test
	public void tabletBarShowsRepeaterTimeAndBothLamps() {
		App app = new App(true);
		app.loginToMain("trader1", "secret1");
		View bar = app.a.getActionBar().getCustomView();
		TextView rep = bar.findViewById(R.id.repName);
		assertEquals(View.VISIBLE, rep.getVisibility());
		assertEquals("Stand-in Repeater", rep.getText().toString());
		assertTrue(App.waitFor(() -> ((TextView) bar.findViewById(R.id.serverTime)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"), 10000));
		assertTrue(lamp(bar, R.id.connectionState, Color.GREEN));
		((TabHost) app.a.findViewById(R.id.tabHost)).setCurrentTabByTag("Trading");
		App.idle();
		Dialog d = ChangePasswordTest.dialog(app, "Login");
		((EditText) d.findViewById(R.id.user_id)).setText("broker1");
		((EditText) d.findViewById(R.id.password)).setText("bpass1");
		d.findViewById(R.id.login).performClick();
		assertTrue(App.waitFor(() -> lamp(bar, R.id.bimsState, Color.GREEN), 10000));
		// With the server stopped, both lamps must turn red; the 30 s bound leaves time for the
		// client to notice the lost link.
		server.stop();
		assertTrue(App.waitFor(() -> lamp(bar, R.id.connectionState, Color.RED) && lamp(bar, R.id.bimsState, Color.RED), 30000));
	}
}
