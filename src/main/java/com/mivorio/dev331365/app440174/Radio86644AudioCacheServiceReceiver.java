/*
 * Accepts audio cache broadcasts and drops them, so delivery order and extras have no effect on
 * the radio list.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache; the radio list takes no action on them
 */
public class Radio86644AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio86644 activity;
	
	/**
	 * Any cache broadcast delivered here is dropped without touching the activity.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
	}

}
