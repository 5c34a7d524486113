/*
 * Cancels a running track-info load when its dialog is cancelled, clearing the loading state and
 * stored info and removing dialog 3; with no task it does nothing.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
	final Radio86644 radio;

	CancelTaskOnCancel(Radio86644 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoLoadTask != null) {
			// The true argument lets the task's thread be interrupted if it is already running,
			// not just skipped if still pending.
			radio.infoLoadTask.cancel(true);
			radio.hideTrackInfoLoading();
			radio.resetTrackInfo();
			radio.removeDialog(3);
		}
	}
}
