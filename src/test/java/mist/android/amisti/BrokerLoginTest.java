package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;
import mist.android.dblib.DataStore;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.BimsLoginFrag;
import mist.android.mistfrags.BimsOrders;
import org.junit.Test;

public class BrokerLoginTest extends ServerTest {

	static String error(Dialog d) {
		return ((TextView) d.findViewById(R.id.error_mes)).getText().toString();
	}

	// Checks, Invalid dialog and back, good login to the orders, Close and the login again
	static void brokerLogin(App app) {
		app.loginToMain("trader1", "secret1");
		Dialog d = app.brokerLogin("b", "bpass1");
		assertTrue(App.text(d.getWindow().getDecorView()).contains("Broker - Nile Securities"));
		assertEquals("Please enter User ID, at least 2 chars", error(d));
		app.brokerLogin("broker1", "bp");
		assertEquals("Password should be between 3 and 16 characters", error(d));
		app.brokerLogin("broker1", "wrong1");
		assertTrue(App.waitFor(() -> app.find(BimsController.InvalidDialog.class) != null, 5000));
		AlertDialog inv = (AlertDialog) app.find(BimsController.InvalidDialog.class).getDialog();
		assertTrue(App.text(inv.getWindow().getDecorView()).contains("Invalid broker user or password"));
		inv.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.brokerLogin("broker1", "bpass1");
		assertTrue(App.waitFor(() -> app.find(BimsOrders.class) != null && DataStore.getTableData("BimsOrders").length == 3, 10000));
		app.click("Close");
		assertTrue(App.waitFor(() -> app.find(BimsController.LoginDialog.class) != null, 5000));
		assertEquals(0, DataStore.getTableData("BimsOrders").length);
		app.find(BimsController.LoginDialog.class).getDialog().cancel();
		App.idle();
		if (app.a.findViewById(R.id.tabHost) == null)
			app.click("Home");
		app.brokerLogin("broker1", "bpass1");
		assertTrue(App.waitFor(() -> DataStore.getTableData("BimsOrders").length == 3, 10000));
	}

	@Test
	public void brokerLoginChecksInvalidGoodAndClose() {
		App app = new App(false);
		brokerLogin(app);
		// The login form fragment checks its own fields
		BimsLoginFrag f = new BimsLoginFrag();
		app.a.getSupportFragmentManager().beginTransaction().add(f, null).commitNow();
		f.userid.setText("b");
		f.getView().findViewById(R.id.login).performClick();
		assertEquals("Please enter User ID, at least 2 chars", ((TextView) f.getView().findViewById(R.id.error_mes)).getText().toString());
	}
}
