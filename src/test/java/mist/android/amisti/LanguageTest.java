/*
 * Checks that the ID-type button cycles the first watch-list row through ISIN, Reuters code,
 * symbol code and short name, and that the language button switches to Arabic. After the switch
 * the symbol's short name field holds a new value, menu labels change and the next cycle shows the
 * Arabic name field. The helper row presses a bar button, lets the UI settle and returns the first
 * row's text, so each call advances the state in turn.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import mist.android.dblib.SymbolData;
import mist.android.mistfrags.RSet;
import mist.android.tflib1.TFParams;
import org.junit.Test;

public class LanguageTest extends ServerTest {

	/**
	 * Each call changes the shown state, so the order of calls in the test matters.
	 */
	static String row(RSet r, View bar, int button) {
		bar.findViewById(button).performClick();
		App.idle();
		return App.text(r.getView(0, null, null));
	}

	@Test
	public void idTypeCyclesAndArabicSwitchesLabelsAndNames() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		RSet r = WatchListTest.list(app);
		SymbolData d = r.getItem(0);
		View bar = app.a.getActionBar().getCustomView();
		View decor = app.a.getWindow().getDecorView();
		assertTrue(row(r, bar, R.id.params).contains(d.getIsin()));
		assertTrue(row(r, bar, R.id.params).contains(d.getData("Reuters")));
		String s = row(r, bar, R.id.params);
		// The third press must show the symbol code and drop the Reuters code.
		assertTrue(s, s.contains(d.getData("Symbol_Code")) && !s.contains(d.getData("Reuters")));
		String eng = d.getData("$Sh_Name");
		assertTrue(row(r, bar, R.id.params).contains(eng));
		assertNotNull(App.view(decor, "Find"));
		// Language 1 is the Arabic state; the record's $Sh_Name is refilled, so it no longer
		// equals the English name kept earlier.
		s = row(r, bar, R.id.lang);
		assertEquals(1, TFParams.language());
		assertNotEquals(eng, d.getData("$Sh_Name"));
		assertTrue(s, s.contains(d.getData("$Sh_Name")) && !s.contains(eng));
		assertNotNull(App.view(decor, "بحث"));
		assertFalse(App.text(decor).contains("Find"));
		assertTrue(row(r, bar, R.id.params).contains(d.getData("Sh_Name_Arab")));
	}
}
