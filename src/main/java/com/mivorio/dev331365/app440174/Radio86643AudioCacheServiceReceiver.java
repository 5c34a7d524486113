/*
 * Accepts audio cache broadcasts and ignores them, leaving the activity field and the intent
 * untouched.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; it takes no action on them.
 */
public class Radio86643AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio86643 activity;

	@Override
    public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
