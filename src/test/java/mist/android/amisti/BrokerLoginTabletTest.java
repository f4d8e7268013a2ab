/*
 * Runs the shared broker login scenario on an xlarge, tablet screen.
 */
package mist.android.amisti;

import org.junit.Test;

public class BrokerLoginTabletTest extends ServerTest {

	@Test
	public void tabletBrokerLoginChecksInvalidGoodAndClose() {
		BrokerLoginTest.brokerLogin(new App(true));
	}
}
