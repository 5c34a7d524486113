/*
 * Uses Radio86646 with the real AudioService bound to check row playback, the elapsed-time
 * display, track info and share. useTracks swaps in a two-row playlist built from space-separated
 * files and types, with fixed titles One and Two and descriptions First and Second. The time
 * checks rest on Robolectric's clock: idleFor advances it, and the time view shows whole seconds
 * rounded down. After stop, the screen must stop following the service even when the service is
 * made to play again directly.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Radio86646 used as a user would, with the real AudioService bound. */
@RunWith(RobolectricTestRunner.class)
public class Radio86646Test extends ScreenTestBase<Radio86646> {
	public Radio86646Test() {
		super(Radio86646.class);
	}

	private View trackInfo() throws InterruptedException {
		return trackInfo(() -> activity.showingTrackInfo);
	}

	/**
	 * files and types are split on single spaces, and each string supplies one entry for each of
	 * the two fixed titles and descriptions.
	 */
	private void useTracks(String files, String types) {
		activity.playlist = new PlaylistBuilder("test", "Radio86646/radio_playlist_440174_331365_86646").addTracks(files.split(" "),
				new String[] { "One", "Two" }, new String[] { "First", "Second" }, types.split(" ")).build();
	}

	@Test
	public void aTappedRowPlaysAndTitleButtonsAndElapsedTimeFollow() {
		assertEquals(3, activity.getListAdapter().getCount());
		playRow(2);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals("jingle.mp3", service.getCurrentItem().getUri());
		assertTrue(text(R.id.track_title).contains("Station Jingle"));
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		// 2300 ms of play shows 0:02, because the display drops the 300 ms remainder.
		idleFor(2300);
		assertEquals("0:02", text(R.id.time_current));

		activity.findViewById(R.id.pause).performClick();
		deliver();
		assertEquals(PlaybackState.Paused, service.getPlaybackState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		// Two seconds spent paused leave the time at 0:02.
		idleFor(2000);
		assertEquals("0:02", text(R.id.time_current));

		activity.findViewById(R.id.play).performClick();
		deliver();
		// One more second of play gives 2.3 + 1.0 = 3.3 s, shown as 0:03.
		idleFor(1000);
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals("0:03", text(R.id.time_current));
	}

	@Test
	public void afterStopTheTimeNoLongerFollowsWhatTheServicePlaysNext() {
		playRow(2);
		activity.findViewById(R.id.stop).performClick();
		deliver();
		// After stop, the service gets a different one-row list and is started by calling
		// onStartCommand directly, without going through the screen.
		service.setPlaylist(new PlaylistBuilder("other", "Radio86646/radio_playlist_440174_331365_86646").addTracks(
				new String[] { "jingle.mp3" }, new String[] { "Other" }, new String[] { "" }, new String[] { "asset" }).build());
		service.applyPlaylist();
		service.onStartCommand(new Intent(service.getPlayAction()), 0, 1);
		idleFor(2300);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		// 2.3 s of play in the service leave the screen at 0:00, so the stopped screen no longer
		// tracks the position.
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void trackInfoOfTheAssetShowsItsTagsAndSurvivesRotation() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
		longPress(2, "Track info");
		View info = trackInfo();
		assertEquals("Station Jingle", text(info, R.id.title_text));
		assertEquals("The Band", text(info, R.id.artist_text));
		// No album tag was added, so the album text is null, and an asset has no status text
		// either.
		assertNull(text(info, R.id.album_text));
		assertEquals("2024", text(info, R.id.year_text));
		assertEquals("One-second station jingle", text(info, R.id.description_text));
		assertNull(text(info, R.id.shoutcast_text));
		assertNull(activity.pendingTrackItem);

		// After the recreate, the showing flag and the artist and description fields must come
		// back.
		controller.recreate();
		activity = controller.get();
		idle();
		assertTrue(activity.showingTrackInfo);
		assertEquals("The Band", activity.trackInfoArtist);
		assertEquals("One-second station jingle", activity.trackInfoDescription);
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatusLines() throws Exception {
		// Row 0 is a stream whose status gives 7 listeners, 5 unique, peak 30, max 50 and bitrate
		// 96; row 1 is an asset.
		useTracks(streamWithStatus("7,1,30,50,5,96,Some Song") + " missing.mp3", "stream asset");
		longPress(0, "Track info");
		View info = trackInfo();
		String nl = System.getProperty("line.separator");
		assertEquals("One" + nl + nl + "Some Song", text(info, R.id.title_text));
		assertEquals("Stream is online" + nl + "Listeners: 7 (5 unique)" + nl + "Peak listeners: 30" + nl
				+ "Max listeners: 50" + nl + "Bitrate: 96 kbps", text(info, R.id.shoutcast_text));
		// A stream row shows no year.
		assertNull(text(info, R.id.year_text));
		assertEquals("First", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfAMissingAssetShowsTheTitleOnly() throws Exception {
		// Row 1 names an asset that is not bundled, so no tags can be read and only the title and
		// the description appear.
		useTracks("http://127.0.0.1:9/none missing.mp3", "stream asset");
		longPress(1, "Track info");
		View info = trackInfo();
		assertEquals("Two", text(info, R.id.title_text));
		assertNull(text(info, R.id.artist_text));
		assertEquals("Second", text(info, R.id.description_text));
		// The pending item is cleared even though no tags were found.
		assertNull(activity.pendingTrackItem);
	}

	@Test
	public void shuffleAndRepeatBoxesCycleAndANewListKeepsShuffle() {
		shuffleAndRepeatBoxesCycle(() -> activity.playlist);
	}

	@Test
	public void shareSendsTheListeningToText() {
		longPress(2, "Share");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Listening to Station Jingle", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
