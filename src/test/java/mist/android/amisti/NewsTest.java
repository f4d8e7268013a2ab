/*
 * Checks the news headlines list: six headlines arrive, the first dated and named as expected,
 * clicking the third shows its story, and a pushed headline is added. After the view is rebuilt
 * the list must not grow past seven rows within 3 s.
 */
package mist.android.amisti;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import mist.android.mistfrags.NewsHeadlines;
import org.junit.Test;

public class NewsTest extends ServerTest {

	@Test
	public void headlinesStoryAndPushedHeadline() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		app.open(R.string.newsStr, null);
		ListView list = app.find(NewsHeadlines.class).getListView();
		assertTrue(App.waitFor(() -> list.getAdapter().getCount() == 6, 10000));
		assertTrue(LoginTest.rows(list).startsWith("2025-06-09 08:55:20 Sinai Fertilizers"));
		list.performItemClick(null, 2, 2);
		assertTrue(App.waitFor(() -> App.text(app.a.getWindow().getDecorView()).contains("The board of Pharaoh Telecom proposed"), 10000));
		// The pushed headline's row is followed by the next row's date, so its place in the list
		// is checked too.
		assertTrue(App.waitFor(() -> LoginTest.rows(list).contains(" Central bank holds interest rates steady\n2025-06-09"), 20000));
		NewsHeadlines news = app.find(NewsHeadlines.class);
		app.reshow(news);
		// waitFor returns false when the count stays at 7 or below for the whole 3 s, so the
		// rebuilt view adds no repeated rows.
		assertFalse(App.waitFor(() -> news.getListAdapter().getCount() > 7, 3000));
	}
}
