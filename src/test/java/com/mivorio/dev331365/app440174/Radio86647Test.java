/*
 * Drives Radio86647 as a user would with the AudioService bound, checking that a tapped row plays
 * and that pause blinks the time while play stops the blink. It also checks that track info and
 * share show the expected text. The local trackInfo wait also asserts that the newest dialog
 * belongs to the current activity instance, which matters once recreate has replaced it. Because
 * Robolectric skips the managed-dialog restore, the rotation test reshows the info dialog itself
 * and reads its text from the restored fields. The last test shows the progress dialog with no
 * pending item to check the failure path.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Radio86647 used as a user would, with the real AudioService bound. */
@RunWith(RobolectricTestRunner.class)
public class Radio86647Test extends ScreenTestBase<Radio86647> {
	public Radio86647Test() {
		super(Radio86647.class);
	}

	/**
	 * Besides waiting for showingTrackInfo, checks that the latest dialog's owner is this
	 * activity, which catches a dialog still tied to an old instance.
	 */
	private View trackInfo() throws InterruptedException {
		View info = trackInfo(() -> activity.showingTrackInfo);
		assertSame(activity, ShadowDialog.getLatestDialog().getOwnerActivity());
		return info;
	}

	@Test
	public void tappingARowPlaysItThroughTheServiceAndTheControlsFollow() {
		assertEquals(3, activity.getListAdapter().getCount());
		playRow(2);
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals("jingle.mp3", service.getCurrentItem().getUri());
		assertTrue(text(R.id.track_title).contains("Station Jingle"));
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
	}

	@Test
	public void pauseBlinksTheTimeAndPlayStopsTheBlink() {
		playRow(2);
		activity.findViewById(R.id.pause).performClick();
		deliver();
		assertEquals(PlaybackState.Paused, service.getPlaybackState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		idleFor(500);
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		idleFor(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		// A third half second hides the time again, so the VISIBLE check right after play shows
		// that play restores it at once.
		idleFor(500);

		activity.findViewById(R.id.play).performClick();
		deliver();
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		idleFor(500);
		// Another 500 ms of play keep it visible, so no blink tick is left running.
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
	}

	@Test
	public void trackInfoOfTheAssetShowsItsTagsAndSurvivesRotation() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
		longPress(2, "Track info");
		View info = trackInfo();
		assertEquals("Station Jingle", text(info, R.id.title_text));
		assertEquals("The Band", text(info, R.id.artist_text));
		assertEquals("2024", text(info, R.id.year_text));
		assertEquals("One-second station jingle", text(info, R.id.description_text));
		// An asset has no stream status text.
		assertNull(text(info, R.id.shoutcast_text));
		assertNull(activity.pendingTrackItem);
		// The finished load leaves neither a pending item nor a task.
		assertNull(activity.loadTask);

		controller.recreate();
		activity = controller.get();
		idle();
		// Robolectric's showDialog bypasses the managed-dialog save and restore, so show dialog 2
		// again as the system would on restore; its text comes from the restored fields.
		assertTrue(activity.showingTrackInfo);
		// Reshowing builds the dialog from the restored trackInfo fields.
		activity.showDialog(Radio86647.DIALOG_TRACK_INFO);
		info = trackInfo();
		assertEquals("Station Jingle", text(info, R.id.title_text));
		assertEquals("The Band", text(info, R.id.artist_text));
		assertEquals("One-second station jingle", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatusLines() throws Exception {
		// The status gives 12 listeners, 9 unique, peak 40, max 100, bitrate 128 and the song
		// "Artist - Song".
		String uri = streamWithStatus("12,1,40,100,9,128,Artist - Song");
		activity.playlist = new PlaylistBuilder("test", "Radio86647/radio_playlist_440174_331365_86647").addTracks(
				new String[] { uri }, new String[] { "Live" }, new String[] { "On air" }, new String[] { "stream" }).build();
		longPress(0, "Track info");
		View info = trackInfo();
		String nl = System.getProperty("line.separator");
		assertEquals("Live" + nl + nl + "Artist - Song", text(info, R.id.title_text));
		assertEquals("Stream is online" + nl + "Listeners: 12 (9 unique)" + nl + "Peak listeners: 40" + nl
				+ "Max listeners: 100" + nl + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
		assertNull(text(info, R.id.artist_text));
		assertEquals("On air", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoWithNoItemToastsAndDropsTheProgressDialog() {
		// With no pending item, the progress dialog has nothing to load.
		activity.pendingTrackItem = null;
		activity.showDialog(Radio86647.DIALOG_GETTING_TRACK_INFO);
		idle();
		// The failure is reported by a toast, nothing is left registered under dialog id 3, and
		// the showing flag stays false.
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getDialogById(3));
		assertFalse(activity.showingTrackInfo);
	}

	@Test
	public void shuffleAndRepeatBoxesCycleAndANewListKeepsShuffle() {
		shuffleAndRepeatBoxesCycle(() -> activity.playlist);
	}

	@Test
	public void shareSendsTheListeningToText() {
		// Row 0 here is the live station, so the text carries its name and address.
		longPress(0, "Share");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Listening to Radio 86647 Live http://live1.example.com/radio86647", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
