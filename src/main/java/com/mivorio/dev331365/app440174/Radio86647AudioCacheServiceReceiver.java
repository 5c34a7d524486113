/*
 * Receives cache service broadcasts without acting on them. The radio field has package access and
 * starts null, since the class has only the default constructor.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts. onReceive ignores every intent.
 */
public class Radio86647AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio86647 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
