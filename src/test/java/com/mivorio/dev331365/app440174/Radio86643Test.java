/*
 * Drives the Radio86643 screen as a user would, through clicks, menu items and long presses, with
 * the real AudioService bound. ScreenTestBase supplies the activity, the controller, the service
 * and helpers such as playRow, deliver, idleFor, longPress, text and visibility. Most tests act on
 * the screen, deliver the service's updates back to it, and then check both the service state and
 * the visible controls. The default list holds three rows, with the station jingle asset at index
 * 2.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Radio86643 used as a user would, with the real AudioService bound. */
@RunWith(RobolectricTestRunner.class)
public class Radio86643Test extends ScreenTestBase<Radio86643> {
	private static final String FOLDER = "Radio86643/radio_playlist_440174_331365_86643";

	public Radio86643Test() {
		super(Radio86643.class);
	}

	private View trackInfo() throws InterruptedException {
		// The flag is passed as a lambda, so it is read when the base helper checks it and not at
		// this call.
		return trackInfo(() -> activity.showingTrackInfo);
	}

	private void useTracks(String files, String types) {
		// Splits files and types on spaces; each string must hold exactly two tokens to match the
		// two fixed titles and descriptions.
		activity.playlist = new PlaylistBuilder("test", FOLDER).addTracks(files.split(" "), new String[] { "One", "Two" },
				new String[] { "First", "Second" }, types.split(" ")).build();
	}

	@Test
	public void tappingARowPlaysItThroughTheServiceAndTheControlsFollow() {
		assertEquals(3, activity.getListAdapter().getCount());
		playRow(2);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals("jingle.mp3", service.getCurrentItem().getUri());
		// A contains check allows the title view to show more than the bare title.
		assertTrue(text(R.id.track_title).contains("Station Jingle"));
		// While playing, the play button is gone and the pause button is shown.
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertNotNull(((ImageView) activity.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void nextAndPreviousMoveTheServiceAlongThisListAndTheStopItemStops() {
		playRow(1);
		activity.findViewById(R.id.next).performClick();
		// deliver after each click lets the service's change reach the screen before the
		// assertions run.
		deliver();
		assertEquals("jingle.mp3", service.getCurrentItem().getUri());
		assertTrue(text(R.id.track_title).contains("Station Jingle"));
		activity.findViewById(R.id.prev).performClick();
		deliver();
		// previous from the jingle returns to row 1, the backup live stream.
		assertEquals("http://live2.example.com/radio86643", service.getCurrentItem().getUri());
		assertTrue(text(R.id.track_title).contains("Radio 86643 Live (backup)"));
		assertEquals(PlaybackState.Playing, service.getPlaybackState());

		// The options menu must be created before clickMenuItem can find the stop item.
		activity.onCreateOptionsMenu(new MenuBuilder(activity));
		shadowOf(activity).clickMenuItem(R.id.stop);
		deliver();
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertEquals("No track", text(R.id.track_title));
	}

	@Test
	public void pauseShowsPlayAndBlinksTheTimeThenStopClearsTheTitle() {
		playRow(2);
		activity.findViewById(R.id.pause).performClick();
		deliver();
		assertEquals(PlaybackState.Paused, service.getPlaybackState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		// While paused, the current time blinks: it is hidden after 500 ms and shown again after
		// another 500 ms.
		idleFor(500);
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		idleFor(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));

		activity.findViewById(R.id.stop).performClick();
		deliver();
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertEquals("No track", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		// After a stop the blinking ends and the time stays visible.
		idleFor(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
	}

	@Test
	public void optionsMenuShuffleRepeatGoToCurrentAndSettings() {
		activity.onCreateOptionsMenu(new MenuBuilder(activity));
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
		// Both modes are stored as enum names in the preferences file named after AudioActivity.
		android.content.SharedPreferences prefs = app.getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
		shadowOf(activity).clickMenuItem(R.id.goto_current_track);
		// With nothing playing, go-to-current shows a toast instead of scrolling the list.
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), settings.getComponent().getClassName());
		// The preferences screen is built from the very intent the menu started.
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, settings).setup().get();
		ListPreference mode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Stream", mode.getSummary().toString());
		mode.setValue("DOWNLOAD");
		// Idling lets the summary update to the newly chosen entry.
		idle();
		assertEquals("Download", mode.getSummary().toString());
		assertEquals(SourceType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(app));
	}

	@Test
	public void trackInfoOfTheAssetShowsItsTagsAndSurvivesRotation() throws Exception {
		// Tags registered for the data source named asset are what the track-info dialog is
		// expected to show for the jingle.
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Jingles");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
		longPress(2, "Track info");
		View info = trackInfo();
		assertEquals("Station Jingle", text(info, R.id.title_text));
		assertEquals("The Band", text(info, R.id.artist_text));
		assertEquals("Jingles", text(info, R.id.album_text));
		assertEquals("2024", text(info, R.id.year_text));
		assertEquals("One-second station jingle", text(info, R.id.description_text));
		assertEquals(null, text(info, R.id.shoutcast_text));
		// The pending item is cleared once the dialog is showing.
		assertEquals(null, activity.pendingTrackInfoItem);

		// recreate stands in for a rotation; the new activity must still hold the artist and year
		// it loaded.
		controller.recreate();
		activity = controller.get();
		idle();
		assertEquals("The Band", activity.trackInfoArtist);
		assertEquals("2024", activity.trackInfoYear);
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatusLines() throws Exception {
		// The status fields map as the asserts show: 12 listeners, 1 for online, 40 peak, 100 max,
		// 9 unique, 128 kbps, and then the song title.
		useTracks(streamWithStatus("12,1,40,100,9,128,Artist - Song, Live") + " missing.mp3", "stream asset");
		longPress(0, "Track info");
		View info = trackInfo();
		// The expected text joins its lines with the platform line separator.
		String nl = System.getProperty("line.separator");
		assertEquals("One" + nl + nl + "Artist - Song, Live", text(info, R.id.title_text));
		assertEquals("Stream is online" + nl + "Listeners: 12 (9 unique)" + nl + "Peak listeners: 40" + nl
				+ "Max listeners: 100" + nl + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
		assertEquals(null, text(info, R.id.artist_text));
		assertEquals("First", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfAMissingAssetShowsTheTitleOnly() throws Exception {
		// Row 0 points at a local port that is not expected to answer, and row 1 is an asset that
		// does not exist, so only the title and description can show.
		useTracks("http://127.0.0.1:9/none missing.mp3", "stream asset");
		longPress(1, "Track info");
		View info = trackInfo();
		assertEquals("Two", text(info, R.id.title_text));
		assertEquals(null, text(info, R.id.artist_text));
		assertEquals(null, text(info, R.id.shoutcast_text));
		assertEquals("Second", text(info, R.id.description_text));
	}

	@Test
	public void shuffleAndRepeatBoxesCycleAndANewListKeepsShuffle() {
		// A supplier lets the shared check read the playlist after each change, since a new list
		// replaces the field.
		shuffleAndRepeatBoxesCycle(() -> activity.playlist);
	}

	@Test
	public void shareSendsTheListeningToText() {
		// The album is null, so the share text keeps only the artist and year inside the brackets.
		activity.playlist.getItem(2).setTags("The Band", null, "1999");
		longPress(2, "Share");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Listening to Station Jingle (The Band, 1999)", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "w320dp-h200dp")
	public void rotationKeepsTheListPosition() {
		activity.getListView().setSelection(1);
		controller.recreate();
		activity = controller.get();
		idle();
		assertEquals(1, activity.getListView().getFirstVisiblePosition());
	}
}
