package mist.android.amisti;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import org.junit.Test;

public class InvalidLoginTest extends ServerTest {

	@Test
	public void wrongPasswordGivesInvalidLogin() {
		App app = new App(false);
		app.login("trader1", "wrong12");
		assertTrue(App.waitFor(() -> app.a.getSupportFragmentManager().findFragmentByTag("Logon Error") != null, 10000));
		DialogFragment d = (DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag("Logon Error");
		assertTrue(App.text(d.getDialog().getWindow().getDecorView()).contains("Invalid"));
	}
}
