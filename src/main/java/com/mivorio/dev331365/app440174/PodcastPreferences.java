package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/*
 * Activity to allow settings for the app to be created/edited
 * 
 * In this case there is one "settings" item that the user can set:
 * default playback mode
 */

public class PodcastPreferences extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Bound in onCreate to the DEFAULT_PLAY_MODE list and read again in onResume, so the XML
	 * resource must declare that key as a ListPreference.
	 */
	private ListPreference playModePreference;
	
	/* Static method - used to get the current user preference for playback mode */
	static public SourceType getDefaultPlayMode(Context ctx) {
		// Establish the default in case the preferences have not been set at all
		SourceType defaultMode = SourceType.STREAM;

		// Use a static method to get the default shared preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		
		// Now if we got the preferences, read the playback mode preference,
		// otherwise, just leave the mode as whatever we set the default to already
		if (prefs != null) {
			// The stored value is turned back into an enum by name, so every entry value in the
			// list must be a SourceType constant name; any other string makes valueOf throw
			// IllegalArgumentException.
			defaultMode = SourceType.valueOf(prefs.getString(
					"DEFAULT_PLAY_MODE",
					SourceType.STREAM.name()));
		}
		return defaultMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the the preferences from an XML resource
		addPreferencesFromResource(R.xml.podcast_prefs);

		// Now get the an instance of the ActionBar to setup the actionbar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Use the helper to set the ActionBar's home display options
			ActionBarHelper.setupActionBar(actionBar, true, false);
			// Set the action bar title to the app name
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			// And disable the home button
			actionBar.setHomeButtonEnabled(false);	
		}

		
		// Get the preference screen
		PreferenceScreen screen = getPreferenceScreen();
		
		// And find the playback mode preference so we can set its label to the current preference
		playModePreference = (ListPreference)screen.findPreference("DEFAULT_PLAY_MODE");

	}


	// This notification allows something to be done when the activity resumes
	@Override
	protected void onResume() {
		// The summary line below needs a selected entry; getEntry() returns null when the stored
		// value matches none of the list's values.
		super.onResume();
		
		// Show the current playback mode as the summary
	    playModePreference.setSummary(playModePreference.getEntry().toString());

		// Then register the preference listener so we get notification when value changes
	    // and we can update the label of the main prefs screen
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs != null) {
			// The listener fires for a change to any key in the default preferences file;
			// onSharedPreferenceChanged narrows it to list preferences on this screen.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	
	// The listener registered in onResume is unregistered here, so a paused or finished screen
	// gets no change callbacks and is not kept by the shared preferences
	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	// Respond to preference change notification, allowing something to be done if desired
	// In this example we are simply updating the screen label
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Get the preference that has been changed
		Preference pref = findPreference(key);
		// A key with no preference on this screen gives null from findPreference, which fails the
		// instanceof check.
		if (pref instanceof ListPreference) {
			// In this example case it will be a list preference, so we can replace the label
			ListPreference listPref = (ListPreference) pref;
			// Shows the entry label, not the stored value, matching the summary set in onResume.
			pref.setSummary(listPref.getEntry());
		}
	}

	// This notification allows something to be done when the activity starts
	@Override
	protected void onStart() {
		super.onStart();
	}

	// This notification allows something to be done when the activity stops
	@Override
	protected void onStop() {
		super.onStop();
		
		// Tell the tracker this activity has stopped
		ActivityTracker.onActivityStopped(this);
	}

}
