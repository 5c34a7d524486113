/*
 * Opens one station screen as ScreenTestBase does, with the real AudioService returned for binds,
 * and reports on it instead of asserting. The screen class is looked up in this package by the
 * screen property. Once the looper is drained, it prints the title, the playlist size, each list
 * row's texts, the track title, the time and the visible transport buttons. It then draws the
 * decor view into a PNG under target. Native graphics mode is what makes drawing produce real
 * pixels.
 */
package com.mivorio.dev331365.app440174;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): opens a station screen (-Dscreen=Radio86643 .. Radio86647)
 * with the real AudioService bound, prints what it shows and writes target/<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Default Radio86643; a name with no class in this package fails with
		// ClassNotFoundException.
		String screen = System.getProperty("screen", "Radio86643");
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(getClass().getPackage().getName() + "." + screen);
		Application app = RuntimeEnvironment.getApplication();
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), new ServiceBinder(service));
		Activity activity = Robolectric.buildActivity(type).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Screen: " + activity.getTitle() + " (" + type.getName() + ")");
		// Prints none while the service has no playlist.
		System.out.println("AudioService playlist: " + (service.getPlaylist() == null ? "none" : service.getPlaylist().getSize() + " tracks"));
		ListView list = activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		// A screen without an adapter prints zero rows.
		int rows = adapter == null ? 0 : adapter.getCount();
		System.out.println("Rows: " + rows);
		for (int i = 0; i < rows; i++) {
			// A null convert view makes the adapter build a fresh row view for each position.
			System.out.println("  " + i + ": " + texts(adapter.getView(i, null, list)));
		}
		System.out.println("Title: \"" + text(activity, R.id.track_title) + "\"  Time: " + text(activity, R.id.time_current));
		StringBuilder buttons = new StringBuilder("Buttons:");
		for (int id : new int[] { R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next }) {
			View b = activity.findViewById(id);
			// Missing or hidden buttons are left out, so the line lists only what a user could
			// press.
			if (b != null && b.getVisibility() == View.VISIBLE) {
				buttons.append(' ').append(activity.getResources().getResourceEntryName(id));
			}
		}
		System.out.println(buttons);

		View decor = activity.getWindow().getDecorView();
		// Needs the laid-out decor view from setup; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", screen + ".png");
		// target is relative to the working directory and is created if absent.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
	}

	private static String text(Activity activity, int id) {
		TextView view = activity.findViewById(id);
		// A layout without that view prints an empty string.
		return view == null ? "" : view.getText().toString();
	}

	/**
	 * Collects non-empty texts depth-first; a TextView, even an empty one, is never descended, and
	 * other leaf views add nothing. A row with title A, an empty subtitle and an icon gives [A].
	 */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
