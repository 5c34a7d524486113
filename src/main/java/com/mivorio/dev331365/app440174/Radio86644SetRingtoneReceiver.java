/*
 * Broadcast endpoint for SetRingtoneService outcomes in Radio86644. onReceive reads only the
 * action string, never the extras, and touches no activity state.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the SetRingtone service about setting a ringtone
 */
public class Radio86644SetRingtoneReceiver extends BroadcastReceiver {

	final Radio86644 activity;

	/**
	 * Creates a broadcast receiver associated with the specified activity
	 * @param activity The radio list activity to be updated when we receive broadcasts 
	 */
	public Radio86644SetRingtoneReceiver(Radio86644 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Both actions are received and consumed silently, so this receiver never shows a
		// confirmation or an error to the user for SetRingtoneService requests.
		final String action = intent.getAction();
		// Matching is by exact action string, so an action with another prefix reaches neither
		// branch.
		if ("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
			// Ringtone set successfully - we don't do anything
			
		} else if ("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR".equals(action)) {
			
			// An error was detected in Set Ringtone service - nothing is done here either

		}
	}

}
