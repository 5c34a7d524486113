/*
 * Receives SetRingtoneService results: an error flag is set only for the ERROR action, and neither
 * outcome reaches the activity.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results of SetRingtoneService. RINGTONE_SET and ERROR are told apart only by the error
 * flag.
 */
public class Radio86643SetRingtoneReceiver extends BroadcastReceiver {
	final Radio86643 activity;

    public Radio86643SetRingtoneReceiver(Radio86643 activity) {
	    this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action leaves the flag false.
        boolean error = false;
        if ("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR".equals(action)) {
            error = true;
        }
        if (error) {
        }
    }

}
