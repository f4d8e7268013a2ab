/*
 * Runs DetailsTest's details-and-back steps under the small qualifier, expecting WatchOne, then
 * its rewatch steps on a new RSet1 built with glist_one2.
 */
package mist.android.amisti;

import mist.android.mistfrags.RSet1;
import mist.android.mistfrags.WatchOne;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class SmallDetailsTest extends ServerTest {

	@Test
	@Config(qualifiers = "small")
	public void smallScreenDetailsShowWatchOneAndBack() {
		App app = new App(false);
		DetailsTest.detailsAndBack(app, WatchOne.class);
		DetailsTest.rewatchAndMoveDown(new RSet1(app.a, R.layout.glist_one2));
	}
}
