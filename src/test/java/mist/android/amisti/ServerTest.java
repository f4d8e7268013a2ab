package mist.android.amisti;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

// Base of the tests that run the app against the stand-in server; one test a class, since the app keeps static state
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		server.start();
	}

	// The next day's login: the link drops after midnight (the stand-in restarts; the app sees it after 15 s of silence), the login dialog comes back
	void nextDayLogin(App app, String user, String password) throws Exception {
		DialogFragment old = LoginActivity.login_dialog;
		app.a.lastLogin = new Date(System.currentTimeMillis() - 86400000L);
		server.stop();
		Thread.sleep(1000); // the listening sockets close behind their accept threads
		server.start();
		assertTrue(App.waitFor(() -> LoginActivity.login_dialog != old, 30000));
		app.submit(user, password);
		app.waitMain();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
