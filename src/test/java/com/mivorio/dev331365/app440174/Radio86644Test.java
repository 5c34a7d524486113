/*
 * Drives the Radio86644 screen through the ScreenTestBase helpers while an AudioService is bound,
 * then reads back both the service state and the views. The tests tap and long-press rows and
 * click the play and pause buttons. deliver passes the intents the screen started to the service
 * before its state is checked. idleFor advances Robolectric's clock so the half-second blink of
 * the elapsed time can be seen. Track-info tests seed ShadowMediaMetadataRetriever tags or a
 * status page from streamWithStatus, wait for the info dialog, then recreate the activity to check
 * that its fields come back.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Radio86644 used as a user would, with the real AudioService bound. */
@RunWith(RobolectricTestRunner.class)
public class Radio86644Test extends ScreenTestBase<Radio86644> {
	public Radio86644Test() {
		super(Radio86644.class);
	}

	/**
	 * Delegates to the base-class wait, using showingTrackInfo as the sign that the info dialog is
	 * up.
	 */
	private View trackInfo() throws InterruptedException {
		return trackInfo(() -> activity.showingTrackInfo);
	}

	@Test
	public void aTappedRowPlaysThroughTheServiceAndPauseBlinksTheTime() {
		// The bundled list has three rows, so row 2 is the last one, the jingle asset.
		assertEquals(3, activity.getListAdapter().getCount());
		playRow(2);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals("jingle.mp3", service.getCurrentItem().getUri());
		assertTrue(text(activity.getWindow().getDecorView(), R.id.track_title).contains("Station Jingle"));
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));

		activity.findViewById(R.id.pause).performClick();
		// The service state is read only after deliver has passed on the intent the pause click
		// started.
		deliver();
		assertEquals(PlaybackState.Paused, service.getPlaybackState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		// While paused the time view toggles every 500 ms: invisible after the first half second,
		// visible again after the second.
		idleFor(500);
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		idleFor(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));

		activity.findViewById(R.id.play).performClick();
		deliver();
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		// After play resumes, 1500 ms covers three half-second ticks and the time must still be
		// visible, so the blink has stopped.
		idleFor(1500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
	}

	@Test
	public void trackInfoOfTheAssetShowsItsTagsAndSurvivesRotation() throws Exception {
		// Tags are keyed by the data source "asset", which the shadow matches when the asset row's
		// tags are read.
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
		// Both are null once the load has finished and released its pending item and its task.
		assertNull(activity.pendingTrackItem);
		assertNull(activity.infoLoadTask);

		// Scroll offset 7 and a hand-set status line are state that only a save and restore can
		// carry into the new instance.
		info.scrollTo(0, 7);
		activity.trackInfoShoutcast = "Stream is online";
		controller.recreate();
		activity = controller.get();
		// Lets the recreated screen finish starting before its fields are read.
		idle();
		assertTrue(activity.showingTrackInfo);
		assertEquals(7, activity.trackInfoScrollY);
		// The six fields must come back in the order title, artist, album, year, status,
		// description.
		assertEquals(Arrays.asList("Station Jingle", "The Band", "Jingles", "2024", "Stream is online", "One-second station jingle"), Arrays.asList(activity.trackInfoTitle,
				activity.trackInfoArtist, activity.trackInfoAlbum, activity.trackInfoYear, activity.trackInfoShoutcast, activity.trackInfoDescription));
	}

	@Test
	public void assetTrackInfoStillLoadingWhenTheScreenTurnsWhileItsListLoadsShowsTheTags() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask's work is put in held instead of running, so the info load stays
		// unfinished across the recreate.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		longPress(2, "Track info");
		// Marking the list manager's status as LOADING makes the new instance treat its list as
		// still loading, which the null playlist below confirms.
		app.getSharedPreferences("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager", 0).edit()
				.putString("STATUS", "LOADING").commit();
		controller.recreate();
		activity = controller.get();
		assertNull(activity.playlist);
		activity.showDialog(3); // the platform's restore of the showing dialog, which Robolectric skips
		// Running the held work now lets the list load and the info load finish after the dialog
		// was reshown, and the artist tag must still reach the dialog.
		held.forEach(Runnable::run);
		assertEquals("The Band", text(trackInfo(), R.id.artist_text));
	}

	@Test
	public void positionUpdatesWithNeitherSeekBarNorTimeView() {
		playRow(2);
		View time = activity.findViewById(R.id.time_current);
		((ViewGroup) time.getParent()).removeView(time);
		activity.seekBar = null;
		activity.currentTimeView = null;
		activity.positionUpdater.run();
		// The field stays null, so the updater does not look the removed view up again.
		assertNull(activity.currentTimeView);
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatusLines() throws Exception {
		// A one-row list whose row is a live stream with a status page, titled Local and described
		// as On air.
		activity.playlist = new PlaylistBuilder("test", "Radio86644/radio_playlist_440174_331365_86644").addTracks(
				new String[] { streamWithStatus("7,1,30,50,5,96,Host - Morning Show") },
				new String[] { "Local" }, new String[] { "On air" }, new String[] { "stream" }).build();
		longPress(0, "Track info");
		View info = trackInfo();
		String nl = System.getProperty("line.separator");
		// The title joins the row title and the song from the status page, with a blank line
		// between them.
		assertEquals("Local" + nl + nl + "Host - Morning Show", text(info, R.id.title_text));
		// From "7,1,30,50,5,96,...": listeners 7 come from the first field, unique 5 from the
		// fifth, peak 30 from the third, max 50 from the fourth and bitrate 96 from the sixth.
		assertEquals("Stream is online" + nl + "Listeners: 7 (5 unique)" + nl + "Peak listeners: 30" + nl
				+ "Max listeners: 50" + nl + "Bitrate: 96 kbps", text(info, R.id.shoutcast_text));
		// A stream has no artist tag, so the artist view's text is null.
		assertEquals(null, text(info, R.id.artist_text));
		assertEquals("On air", text(info, R.id.description_text));
	}

	@Test
	public void shuffleAndRepeatBoxesCycleAndANewListKeepsShuffle() {
		shuffleAndRepeatBoxesCycle(() -> activity.playlist);
	}

	@Test
	public void shareSendsTheListeningToText() {
		longPress(2, "Share");
		// Share starts an ACTION_SEND carrying plain text made of "Listening to " plus the row
		// title.
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Listening to Station Jingle", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
