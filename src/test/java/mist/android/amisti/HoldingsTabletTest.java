/*
 * Runs HoldingsTest's holdings scenario on an App constructed with true instead of false.
 */
package mist.android.amisti;

import org.junit.Test;

public class HoldingsTabletTest extends ServerTest {

	@Test
	public void tabletHoldings() {
		HoldingsTest.holdings(new App(true));
	}
}
