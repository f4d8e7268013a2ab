/*
 * Keeps the accounts scenario in a static method so the phone test here and AccountsTabletTest run
 * the same steps on different screen sizes.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mist.android.dblib.DataStore;
import mist.android.mistfrags.BimsAccounts;
import mist.android.mistfrags.BimsOrders;
import mist.android.mistfrags.BimsTicket;
import mist.android.mistfrags.RSet;
import org.junit.Test;

public class AccountsTest extends ServerTest {

	// Accounts list of a +CustomerID user; picking one loads its rows and starts ticket, holdings and orders; Close clears the list
	static void accounts(App app) {
		app.loginToMain("trader1", "secret1");
		app.brokerLogin("broker2", "bpass2");
		app.answerPw2("mona2ndpw");
		// Rows arrive only after the second password is answered, so the list is awaited for up to
		// 10 s and must hold exactly two accounts.
		assertTrue(App.waitFor(() -> app.find(BimsAccounts.class) != null && app.find(BimsAccounts.class).getListAdapter().getCount() == 2, 10000));
		RSet r = (RSet) app.find(BimsAccounts.class).getListAdapter();
		assertTrue(LoginTest.rows(app.find(BimsAccounts.class).getListView()).contains("20502\nMona Salem (2)"));
		// A single tap on row 0 picks it; the checks that follow expect that account, 20501, in
		// the PPower table and on screen.
		App.touch(r.getView(0, null, null), 1);
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null && app.find(BimsOrders.class).getView().isShown()
				&& app.find(BimsOrders.class).getListAdapter().getCount() == 1 && DataStore.getTableData("Stocks").length == 1, 10000));
		assertEquals("EGS675S1C011", DataStore.getTableData("Stocks")[0].getData("SymbolID"));
		assertTrue(app.find(BimsTicket.class) != null && DataStore.getRecord("PPower", "20501") != null);
		assertTrue(App.text(app.a.getWindow().getDecorView()).contains("20501"));
		app.click("Close");
		// r was taken before Close, so this checks that the same adapter empties.
		assertTrue(App.waitFor(() -> r.getCount() == 0, 5000));
	}

	@Test
	public void phoneAccountsPickAndClose() {
		accounts(new App(false));
	}
}
