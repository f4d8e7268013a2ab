package mist.android.amisti;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Test driver: LoginActivity under Robolectric, worked through its own dialogs and views
class App {
	final LoginActivity a;

	App(boolean tablet) {
		if (tablet)
			RuntimeEnvironment.setQualifiers("xlarge");
		LoginActivity.mainView = null;
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static boolean waitFor(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (c.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	// Splash OK, then the login dialog's fields and its Login button
	void login(String user, String password) {
		DialogFragment splash = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Login");
		((AlertDialog) splash.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Dialog d = LoginActivity.login_dialog.getDialog();
		((EditText) d.findViewById(R.id.user_id)).setText(user);
		((EditText) d.findViewById(R.id.password)).setText(password);
		d.findViewById(R.id.login).performClick();
		idle();
	}

	void loginToMain(String user, String password) {
		login(user, password);
		assertTrue("main screen", waitFor(() -> find(mist.android.mistfrags.WatchList.class) != null
				&& LoginActivity.wait_dialog == null, 20000));
	}

	// Phone: a shown button by its label; tablet: a tab by its tag
	void open(int label, String tab) {
		if (tab != null)
			((android.widget.TabHost) a.findViewById(R.id.tabHost)).setCurrentTabByTag(tab);
		else {
			View b = button(a.getWindow().getDecorView(), a.getString(label));
			assertTrue(a.getString(label) + " in " + text(a.getWindow().getDecorView()), b != null);
			b.performClick();
		}
		idle();
	}

	// A finger on the view: a tap, or held past the long-press time
	static void touch(View v, boolean hold) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 800 : 50));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), 1, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static View button(View v, String label) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof android.widget.Button && label.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null)
				return b;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	<T extends Fragment> T find(Class<T> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getClass() == c)
				return (T) f;
		return null;
	}

	static String text(View v) {
		StringBuilder b = new StringBuilder();
		text(v, b);
		return b.toString();
	}

	private static void text(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				text(((ViewGroup) v).getChildAt(i), b);
	}
}
