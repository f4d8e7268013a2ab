/*
 * Runs the shared orders scenario from OrdersTest with the App built in tablet mode.
 */
package mist.android.amisti;

import org.junit.Test;

public class OrdersTabletTest extends ServerTest {

	@Test
	public void tabletOrdersFilterDetailsTicketPrivateCancel() {
		OrdersTest.orders(new App(true));
	}
}
