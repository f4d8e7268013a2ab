package mist.android.amisti;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import mist.android.mistfrags.BimsController;
import mist.android.mistfrags.bims_pw2v;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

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

	// Clicks the visible view that shows this text (a button of the screen)
	void click(String label) {
		View v = byText(a.getWindow().getDecorView(), label);
		assertTrue(label, v != null);
		v.performClick();
		idle();
	}

	// Taps a view n times through its touch listener (2: double tap), or flings it right to left when n < 0
	static void touch(View v, int n) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < Math.abs(n); i++, t += 100) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
			for (int x = 1; n < 0 && x < 4; x++)
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * x, MotionEvent.ACTION_MOVE, 300 - 70 * x, 10, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, n < 0 ? 10 : 300, 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	// Double taps a row and picks an item of the popup menu it opens
	static void popupItem(View row, int id) {
		touch(row, 2);
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(id));
		idle();
	}

	// The first shown view under v whose text is t
	static View byText(View v, String t) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && t.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), t);
			if (f != null)
				return f;
		}
		return null;
	}

	// The Trading tab (tablet) or the Trading button (phone) unless the broker login dialog is open; then fills and sends it
	Dialog brokerLogin(String user, String password) {
		TabHost t = a.findViewById(R.id.tabHost);
		boolean open = waitFor(() -> find(BimsController.LoginDialog.class) != null, 500);
		if (!open && t != null) {
			t.setCurrentTabByTag("Watch");
			t.setCurrentTabByTag("Trading");
		} else if (!open)
			click("Trading");
		assertTrue("broker login", waitFor(() -> find(BimsController.LoginDialog.class) != null, 5000));
		Dialog d = find(BimsController.LoginDialog.class).getDialog();
		((EditText) d.findViewById(R.id.user_id)).setText(user);
		((EditText) d.findViewById(R.id.password)).setText(password);
		d.findViewById(R.id.login).performClick();
		idle();
		return d;
	}

	// Answers the second-password dialog with the characters of pw2 at the three positions it asks for
	void answerPw2(String pw2) {
		assertTrue("pw2 dialog", waitFor(() -> find(bims_pw2v.CoreDialog.class) != null, 10000));
		View v = find(bims_pw2v.CoreDialog.class).getView();
		int[] pos = {R.id.pw2Pos1, R.id.pw2Pos2, R.id.pw2Pos3}, chars = {R.id.pw2Char1, R.id.pw2Char2, R.id.pw2Char3};
		for (int i = 0; i < 3; i++)
			((EditText) v.findViewById(chars[i])).setText("" + pw2.charAt(Integer.parseInt(((TextView) v.findViewById(pos[i])).getText().toString()) - 1));
		v.findViewById(R.id.okBtn).performClick();
		idle();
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
