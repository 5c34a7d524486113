/*
 * A broadcast receiver whose onReceive takes no action for any intent, so registering it changes
 * nothing in the activity.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to a Radio86646 through the activity field.
 */
public class Radio86646AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Radio86646 activity;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}
}
