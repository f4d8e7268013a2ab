/*
 * Checks three menu items: About shows the version text, Online help starts a view intent for the
 * help page, and Update reports up to date for the current version. After the version is lowered,
 * Update offers a download and its OK starts a store intent. The helper menu clicks an item and
 * returns the text of the dialog with the given tag, and ok presses that dialog's positive button.
 */
package mist.android.amisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import mist.android.tflib1.TFParams;
import org.junit.Test;

public class MenuTest extends ServerTest {

	static String menu(App app, int id, String tag) {
		shadowOf(app.a).clickMenuItem(id);
		App.idle();
		DialogFragment d = (DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag(tag);
		// An absent or hidden dialog yields "", so a contains check on it fails.
		return d == null || !d.getDialog().isShowing() ? "" : App.text(d.getDialog().getWindow().getDecorView());
	}

	static void ok(App app, String tag) {
		DialogFragment d = (DialogFragment) app.a.getSupportFragmentManager().findFragmentByTag(tag);
		((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void aboutHelpAndUpdate() {
		App app = new App(false);
		app.loginToMain("trader1", "secret1");
		assertTrue(menu(app, R.id.aboutDialog, "Login").contains("Ver. 7.07 (Lena Mira)"));
		shadowOf(app.a).clickMenuItem(R.id.onlineHelp);
		Intent i = shadowOf(app.a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://help.example/aMisti/index.htm", i.getDataString());
		assertTrue(menu(app, R.id.updateSoftware, "Message").contains("up-to-date"));
		ok(app, "Message");
		// Confirming "up-to-date" must start no activity.
		assertEquals(null, shadowOf(app.a).getNextStartedActivity());
		// Version 706 is below the shipped one, so Update now offers the download.
		TFParams.setVersion(706, "Lena Mira");
		assertTrue(menu(app, R.id.updateSoftware, "Message").contains("Download App update from Store?"));
		ok(app, "Message");
		assertEquals("market://details?id=mist.android.amisti", shadowOf(app.a).getNextStartedActivity().getDataString());
	}
}
