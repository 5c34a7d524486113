/*
 * Matches SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Radio86647 by exact action
 * string. Neither outcome changes anything, and any other action is ignored too.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for set ringtone status broadcasts.
 */
public class Radio86647SetRingtoneReceiver extends BroadcastReceiver {

    final Radio86647 radio;

    public Radio86647SetRingtoneReceiver(Radio86647 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action fails both comparisons, since equals is called on the constant.
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do when the ringtone is set.
        } else if ("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do on an error.
        }
    }

}
