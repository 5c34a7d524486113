/*
 * Static helpers for ActionBarSherlock screens. setupActionBar sets the home-as-up and logo flags,
 * applyTheme and setTitle put a title on the bar, and handleOptionsItem turns the settings menu
 * item into a launch of PodcastPreferences through ActivityLauncher. All state lives in the
 * ActionBar and Context passed in, so the calls need no set order.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the station screens and the preferences screen.
 */
public final class ActionBarHelper {

	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, boolean useLogo) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setDisplayUseLogoEnabled(useLogo);
	}

	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		actionBar.setTitle(getActivityTitle(activity, themeId));
	}

	public static void updateTheme(ActionBar actionBar, int themeId) {
		actionBar.setDisplayShowTitleEnabled(true);
	}

	/**
	 * An Activity's own title is used; any other context gets the application label, loaded
	 * through the package manager.
	 */
	public static String getActivityTitle(Context context, int themeId) {
		if (context instanceof Activity) {
			return ((Activity) context).getTitle().toString();
		}
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * True means the settings item was consumed; any other item ID returns false so the caller's
	 * own handling runs.
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.settings) {
			ActivityLauncher.launchIntent(activity, new Intent(activity, PodcastPreferences.class));
			return true;
		}
		return false;
	}

	public static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}
}
