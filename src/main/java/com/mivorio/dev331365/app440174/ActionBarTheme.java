/*
 * Reads the application's logo resource ID, where 0 means none is set, so a missing logo or any
 * key other than "list" gives false.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;

/**
 * Per-screen action bar settings. "list" screens show the application logo when it has one.
 */
public class ActionBarTheme {

	public boolean getSetting(Context context, String key) {
		return "list".equals(key) && context.getApplicationInfo().logo != 0;
	}
}
