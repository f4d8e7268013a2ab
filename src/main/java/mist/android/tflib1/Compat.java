package mist.android.tflib1;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class Compat {
	// Theme of the app's alert dialogs (DialogFragment.setStyle)
	public static int alertStyle = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;

	// View.setBackground exists only from API 16
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View v, Drawable d) {
		if (Build.VERSION.SDK_INT >= 16)
			v.setBackground(d);
		else
			v.setBackgroundDrawable(d);
	}
}
