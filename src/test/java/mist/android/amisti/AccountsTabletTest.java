/*
 * Runs the shared accounts scenario on an xlarge, tablet screen.
 */
package mist.android.amisti;

import org.junit.Test;

public class AccountsTabletTest extends ServerTest {

	@Test
	public void tabletAccountsPickAndClose() {
		AccountsTest.accounts(new App(true));
	}
}
