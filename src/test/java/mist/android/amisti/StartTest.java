/*
 * Starts LoginActivity on a phone and an xlarge tablet configuration and checks the first screens.
 * tabHost exists in the tablet run and not in the phone run. A SplashDialog tagged Login comes
 * first, and its positive button opens the login dialog with a user_id field. Tearing the activity
 * down must leave no receiver for connectivity changes. The class runs without the server base
 * class.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static void startShowsSplashThenLogin(boolean tablet) {
		// mainView is static, so it is cleared first to keep a view left by an earlier test from
		// carrying over.
		LoginActivity.mainView = null;
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		// Runs the main looper's queued work so the splash is shown before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tablet, a.findViewById(R.id.tabHost) != null);
		DialogFragment splash = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Login");
		assertTrue(splash instanceof LoginActivity.SplashDialog);
		((AlertDialog) splash.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is run again so the login dialog is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment login = LoginActivity.login_dialog;
		assertTrue(login.getDialog().isShowing());
		assertTrue(login.getDialog().findViewById(R.id.user_id) instanceof EditText);
		// Leaving the app releases its connectivity receiver
		c.pause().stop().destroy();
		assertTrue(shadowOf(a.getApplication()).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).isEmpty());
	}

	@Test
	public void phoneStartShowsSplashThenLogin() {
		startShowsSplashThenLogin(false);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletStartShowsSplashThenLogin() {
		startShowsSplashThenLogin(true);
	}
}
