package mist.android.amisti;

import mist.android.mistfrags.WatchOne;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class SmallDetailsTest extends ServerTest {

	@Test
	@Config(qualifiers = "small")
	public void smallScreenDetailsShowWatchOneAndBack() {
		DetailsTest.detailsAndBack(new App(false), WatchOne.class);
	}
}
