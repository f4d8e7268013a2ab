package mist.android.amisti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app in its host, Robolectric: logs in through the login dialog and prints what the screen shows (see README)
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() {
		App app = new App(Boolean.getBoolean("amisti.tablet"));
		app.loginToMain(System.getProperty("amisti.user", "trader1"), System.getProperty("amisti.password", "secret1"));
		App.waitFor(() -> false, 3000);
		System.out.println(App.text(app.a.getWindow().getDecorView()));
	}
}
