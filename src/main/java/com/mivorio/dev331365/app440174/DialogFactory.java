/*
 * Builds the dialog with the platform's alert title and no message; the OK button has no listener,
 * so a tap only closes it.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Dialog 0 of the station screens: a plain alert with an OK button.
 */
public final class DialogFactory {

	public static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(android.R.string.dialog_alert_title)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
