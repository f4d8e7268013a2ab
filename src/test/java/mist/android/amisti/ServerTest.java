package mist.android.amisti;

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

	@After
	public void stopServer() {
		server.stop();
	}
}
