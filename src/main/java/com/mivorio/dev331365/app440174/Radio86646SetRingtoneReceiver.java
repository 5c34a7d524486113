/*
 * Matches SetRingtoneService's RINGTONE_SET and ERROR actions by exact string. Neither branch
 * takes any action, and any other action falls through untouched.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results while the activity is started. It is registered in onStart
 * and unregistered in onStop.
 */
public class Radio86646SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio86646 activity;
		
	public Radio86646SetRingtoneReceiver(Radio86646 activity)
	{
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action fails both equals tests.
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR".equals(action))
        {
        }
	}
}
