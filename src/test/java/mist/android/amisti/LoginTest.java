/*
 * Checks that a login fills the watch list with at least 21 rows, that rows include an Arabic bank
 * name, and that a pushed update changes the rows within 20 s. rows is shared by other tests to
 * turn a list into text.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import mist.android.mistfrags.WatchList;
import mist.android.tflib1.TFParams;
import org.junit.Test;

public class LoginTest extends ServerTest {

	/**
	 * Each row is built fresh from the adapter with no recycled view, and the texts are joined in
	 * list order.
	 */
	static String rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			b.append(App.text(ad.getView(i, null, list)));
		return b.toString();
	}

	@Test
	public void loginShowsLiveWatchList() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		ListView list = app.find(WatchList.class).getListView();
		assertTrue(App.waitFor(() -> list.getAdapter().getCount() >= 21, 10000));
		String before = rows(list);
		assertTrue(before, before.contains("بنك النيل"));
		// The snapshot is compared as a whole, so any changed cell in any row passes.
		assertTrue("a pushed change shows", App.waitFor(() -> !rows(list).equals(before), 20000));
		TFParams.setDefPassword("كلمة1"); // the saved password reads back as typed
		assertEquals("كلمة1", TFParams.defPassword());
	}
}
