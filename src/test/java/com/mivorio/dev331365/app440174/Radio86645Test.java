/*
 * Exercises the Radio86645 screen as a user would, with the AudioService from ScreenTestBase
 * bound, driving it through list clicks and onContextItemSelected rather than the menu's text.
 * Every step goes through idle, which delivers started intents to the service and then advances
 * Robolectric's clock, so service state and view state are checked together. Media players report
 * a 60-second duration after a 10 ms preparation, which lets the elapsed time move between pause
 * and play. Track-info tests cover a tagged asset, rotation, and a stream whose status server is
 * stopped partway through.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Radio86645 as a user meets it: the real AudioService bound, rows, buttons, track info, share. */
@RunWith(RobolectricTestRunner.class)
public class Radio86645Test extends ScreenTestBase<Radio86645> {
	public Radio86645Test() {
		super(Radio86645.class);
	}

	@Before
	public void prepareSlowlyAndDeliverTheStart() {
		// Every player reports a 60000 ms duration and takes 10 ms to prepare, so a start
		// completes only once the clock has passed 10 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 10));
		// Passes on whatever the screen started at creation before any test runs.
		idle(0);
	}

	/** Hands the intents the screen started to the service, as the system would, then lets time pass. */
	private void idle(long ms) {
		deliver();
		idleFor(ms);
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The group id selects the action (6 opens track info and 4 shares in these tests) and the
	 * item id is the row index; idle(10) then covers the 10 ms preparation.
	 */
	private void contextItem(int group, int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		idle(10);
	}

	/** Long-press "Track info" on a row, then wait for the loader to show its dialog. */
	private View trackInfo(int row) throws InterruptedException {
		contextItem(6, row);
		return trackInfo(() -> activity.showingTrackInfo);
	}

	@Test
	public void aRowPlaysThroughTheServiceAndPauseBlinksTheTime() {
		assertEquals(3, activity.getListAdapter().getCount());
		// Tapping row 2 plays the jingle, and 100 ms covers its preparation.
		shadowOf(activity.getListView()).performItemClick(2);
		idle(100);
		assertTrue(service.isPlaying());
		// The service plays the very playlist object the screen holds, not a copy.
		assertSame(activity.playlist, service.getPlaylist());
		assertEquals("Station Jingle", text(activity.getWindow().getDecorView(), R.id.track_title));
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));

		activity.findViewById(R.id.pause).performClick();
		idle(10);
		assertTrue(service.isPaused());
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));
		// The time shown at pause is kept so the check after resume can prove it moved.
		String time = text(activity.getWindow().getDecorView(), R.id.time_current);
		idle(500);
		assertFalse("blinks off", shown(R.id.time_current));
		idle(500);
		assertTrue("and on", shown(R.id.time_current));

		activity.findViewById(R.id.play).performClick();
		// A full second of playback after resume, after which the time text must differ from the
		// paused value.
		idle(1000);
		assertTrue(service.isPlaying());
		assertTrue(shown(R.id.time_current));
		assertTrue(shown(R.id.pause));
		assertNotEquals(time, text(activity.getWindow().getDecorView(), R.id.time_current));

		activity.findViewById(R.id.stop).performClick();
		idle(10);
		assertTrue(service.isStopped());
		// Stop resets the shown time to 0:00.
		assertEquals("0:00", text(activity.getWindow().getDecorView(), R.id.time_current));
		assertTrue(shown(R.id.play));
	}

	@Test
	public void trackInfoOnTheAssetShowsItsTagsAndSurvivesRotation() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Jingles");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
		View info = trackInfo(2);
		assertEquals("Station Jingle", text(info, R.id.title_text));
		assertEquals("The Band", text(info, R.id.artist_text));
		assertEquals("2001", text(info, R.id.year_text));
		assertEquals("Jingles", text(info, R.id.album_text));
		assertEquals("One-second station jingle", text(info, R.id.description_text));
		// The item is cleared once the loader finishes.
		assertNull("the load is over", activity.trackInfoItem);

		// Scroll offset 7 and a hand-set status line must survive the recreate.
		info.scrollTo(0, 7);
		activity.trackInfoShoutcast = "Stream is online";
		controller.recreate();
		activity = controller.get();
		idle(10);
		assertTrue(activity.showingTrackInfo);
		assertEquals(7, activity.trackInfoScrollY);
		assertEquals(Arrays.asList("Station Jingle", "The Band", "Jingles", "2001", "Stream is online", "One-second station jingle"), Arrays.asList(activity.trackInfoTitle,
				activity.trackInfoArtist, activity.trackInfoAlbum, activity.trackInfoYear, activity.trackInfoShoutcast, activity.trackInfoDescription));
	}

	@Test
	public void trackInfoOnAStreamShowsItsStatusPage() throws Exception {
		// The body "3,1,10,100,5,128,Artist - Song, Live" gives listeners 3, peak 10, max 100,
		// unique 5, bitrate 128 and a song title that keeps its comma.
		String uri = streamWithStatus("3,1,10,100,5,128,Artist - Song, Live");
		activity.playlist = new Playlist("t", "", Arrays.asList(new AudioItem(uri, "Local FM", "Test stream", TrackType.STREAM)));
		View info = trackInfo(0);
		String nl = System.getProperty("line.separator");
		assertEquals("Local FM" + nl + nl + "Artist - Song, Live", text(info, R.id.title_text));
		assertEquals(String.join(nl, "Stream is online", "Listeners: 3 (5 unique)", "Peak listeners: 10",
				"Max listeners: 100", "Bitrate: 128 kbps"), text(info, R.id.shoutcast_text));
		assertNull(text(info, R.id.artist_text));
		assertEquals("Test stream", text(info, R.id.description_text));

		// Stopping the status server makes the next load unable to reach it.
		server.stop(0);
		server = null;
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		trackInfo(0);
		// Robolectric prepares a managed dialog only when it creates it, so the fields tell what it shows.
		assertEquals("a dead server gives the title only", "Local FM", activity.trackInfoTitle);
		// A failed status load leaves the status text empty rather than null.
		assertEquals("", activity.trackInfoShoutcast);
	}

	@Test
	public void shuffleAndRepeatBoxesCycleAndANewListKeepsShuffle() {
		shuffleAndRepeatBoxesCycle(() -> activity.playlist);
	}

	@Test
	public void shareSendsTheListeningToText() {
		// Share on row 0, whose text holds the station name and the stream address.
		contextItem(4, 0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Listening to Radio 86645 Live http://live1.example.com/radio86645",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
