/*
 * Starts screens through AdManager: each Activity start calls AdManager.prepare, then
 * AdManager.launch with a LaunchAction carrying the activity and its Intent. A by-name start
 * resolves a class. If that class is not an Activity, it is instantiated, and each of its declared
 * methods named runIntent is invoked with the activity. Lookup and reflection failures are caught
 * and ignored.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * The ActivityLauncher class provides logic for starting activities within the application.
 * 
 */
public final class ActivityLauncher {
	public static void launchIntent(final Activity activity, final Intent intent) {
		AdManager.prepare();

		AdManager.launch(activity, new LaunchAction(activity, intent));
	}

	public static void launchActivityByName(final Activity activity, final String systemID, final String publisherID) {
		// Class names are relative to the app package: package a.b with systemID Menu resolves to
		// a.b.Menu.
		final String className = activity.getPackageName() + "." + systemID;

		try {
			final Class<?> cls = Class.forName(className);

			if(Activity.class.isAssignableFrom(cls)) {
				final Intent intent = new Intent(activity, cls);
				// If the target activity is already in the task, the activities above it are
				// removed instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				AdManager.prepare();
				AdManager.launch(activity, new LaunchAction(activity, intent));
			} else {
				final Object instance = cls.newInstance();

				for (Method m : cls.getDeclaredMethods()) {
					if(m.getName().equals("runIntent")) {
						try {
							m.invoke(instance, activity);
						} catch (InvocationTargetException invEx) {

						}
					}
				}
			}
		} catch (ClassNotFoundException ex) {
			
		} catch (InstantiationException ex) {

		} catch (IllegalAccessException ex) {

		}
	}
}
