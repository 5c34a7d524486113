/*
 * Starts the stored intent from the stored activity when run, so a launch can be posted or delayed
 * as a Runnable.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;
import android.content.Intent;

final class LaunchAction implements Runnable {
	final Activity activity;
	final Intent intent;

	LaunchAction(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		activity.startActivity(intent);
	}
}
