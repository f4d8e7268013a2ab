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
		splashOk();
		submit(user, password);
	}

	void splashOk() {
		DialogFragment splash = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Login");
		((AlertDialog) splash.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// Fills the login dialog and clicks its Login button
	void submit(String user, String password) {
		Dialog d = LoginActivity.login_dialog.getDialog();
		((EditText) d.findViewById(R.id.user_id)).setText(user);
		((EditText) d.findViewById(R.id.password)).setText(password);
		d.findViewById(R.id.login).performClick();
		idle();
	}

	void loginToMain(String user, String password) {
		login(user, password);
		waitMain();
	}

	void waitMain() {
		assertTrue("main screen", waitFor(() -> find(mist.android.mistfrags.WatchList.class) != null
				&& LoginActivity.wait_dialog == null, 20000));
	}

	// Phone: a shown button by its label; tablet: a tab by its tag
	void open(int label, String tab) {
		if (tab != null)
			((android.widget.TabHost) a.findViewById(R.id.tabHost)).setCurrentTabByTag(tab);
		else {
			View b = view(a.getWindow().getDecorView(), x -> x instanceof android.widget.Button && a.getString(label).contentEquals(((TextView) x).getText()));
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

	// Takes the fragment's view down and builds it again, as coming back to its page does
	void reshow(Fragment f) {
		a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
	}

	// The system recreates the shown dialog of this class: the new one shows the same view
	void recreate(Class<? extends DialogFragment> c) {
		View v = find(c).getView();
		DialogFragment again = (DialogFragment) Fragment.instantiate(a, c.getName());
		again.show(a.getSupportFragmentManager(), "again");
		idle();
		assertTrue(c.getName(), again.getView() == v);
		again.dismiss();
		idle();
	}

	@SuppressWarnings("unchecked")
	<T extends Fragment> T find(Class<T> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getClass() == c)
				return (T) f;
		return null;
	}

	// All fragments, nested ones too
	@SuppressWarnings("unchecked")
	<T extends Fragment> T frag(Class<T> c) {
		java.util.ArrayDeque<androidx.fragment.app.FragmentManager> q = new java.util.ArrayDeque<>();
		q.add(a.getSupportFragmentManager());
		while (!q.isEmpty())
			for (Fragment f : q.poll().getFragments()) {
				if (c.isInstance(f))
					return (T) f;
				if (f.isAdded())
					q.add(f.getChildFragmentManager());
			}
		return null;
	}

	// First visible view under v that passes p
	static View view(View v, java.util.function.Predicate<View> p) {
		if (v.getVisibility() != View.VISIBLE || p.test(v))
			return v.getVisibility() == View.VISIBLE ? v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = view(((ViewGroup) v).getChildAt(i), p);
			if (r != null)
				return r;
		}
		return null;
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

	static View view(View v, String s) {
		return view(v, x -> x instanceof TextView && s.contentEquals(((TextView) x).getText()));
	}

	// Clicks the visible view in the main window that shows this text
	void click(String s) {
		View v = view(a.getWindow().getDecorView(), s);
		assertTrue(s, v != null);
		v.performClick();
		idle();
	}

	// A broker login that must succeed
	void brokerOn(String user, String pw) {
		brokerLogin(user, pw);
		assertTrue("broker on", waitFor(BimsController::isActive, 20000));
	}

	// Taps the view at x,y the given times in a row, then waits for a single tap to be confirmed
	static void touch(View v, float x, float y, int times) {
		for (int i = 0; i < times; i++) {
			long t = android.os.SystemClock.uptimeMillis();
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, 1, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < times - 1 ? 50 : 400));
		}
	}

	// Opens the field's keypad and presses its keys by their labels
	void keys(View field, String... labels) {
		field.performClick();
		idle();
		android.inputmethodservice.KeyboardView kv = (android.inputmethodservice.KeyboardView) view(
				frag(mist.android.mistfrags.keyboardFragment.class).getDialog().getWindow().getDecorView(), x -> x instanceof android.inputmethodservice.KeyboardView);
		for (String l : labels)
			for (android.inputmethodservice.Keyboard.Key k : kv.getKeyboard().getKeys())
				if (l.contentEquals(k.label))
					touch(kv, k.x + k.width / 2f, k.y + k.height / 2f, 1);
	}

	// Text of the dialog fragment of this class; OK closes it
	String dialog(Class<? extends DialogFragment> c) {
		assertTrue(c.getName(), waitFor(() -> frag(c) != null && frag(c).getDialog() != null, 10000));
		Dialog d = frag(c).getDialog();
		String s = text(d.getWindow().getDecorView());
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return s;
	}

	// How many listeners of TFParams' changes are of this class
	static long paramWatchers(Class<?> c) throws ReflectiveOperationException {
		java.lang.reflect.Field f = mist.android.tflib1.TFParams.class.getDeclaredField("mPcs");
		f.setAccessible(true);
		return java.util.Arrays.stream(((java.beans.PropertyChangeSupport) f.get(null)).getPropertyChangeListeners()).filter(c::isInstance).count();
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
