/*
 * Checks that the News item of the fourth watch-list row's popup starts a view intent to the news
 * page, with the news user and that row's ISIN as parameters.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import mist.android.mistfrags.RSet;
import org.junit.Test;

public class NewsPageTest extends ServerTest {

	@Test
	public void symbolNewsOpensBrowserWithNewsUser() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		RSet r = WatchListTest.list(app);
		App.popupItem(r.getView(3, null, null), R.id.news);
		Intent i = shadowOf(app.a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The ISIN is taken from the same row the popup was opened on, so the URL must end with
		// it.
		assertEquals("https://news.example/news_2009/companies_misti.aspx?user=newsdemo&pass=newspass1&no=" + r.getItem(3).getIsin(),
				i.getDataString());
	}
}
