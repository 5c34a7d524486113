package com.mivorio.dev331365.app440174;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Radio86647 used as a user would, with the real AudioService bound. */
@RunWith(RobolectricTestRunner.class)
public class Radio86647Test {
	private Application app;
	private AudioService service;
	private ActivityController<Radio86647> controller;
	private Radio86647 activity;
	private HttpServer server;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), new ServiceBinder(service));
		controller = Robolectric.buildActivity(Radio86647.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Hands the intents the screen started to the bound service, as the system would. */
	private void deliver() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (AudioService.class.getName().equals(i.getComponent().getClassName())) {
				service.onStartCommand(i, 0, 1);
			}
		}
		idle();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		TextView view = root.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private void playRow(int position) {
		shadowOf(activity.getListView()).performItemClick(position);
		deliver();
	}

	/** Long-press on a row, then the context menu item with that title. */
	private void longPress(int position, String title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				activity.onContextItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no context item " + title);
	}

	private View trackInfo() throws InterruptedException {
		for (int i = 0; i < 250 && !activity.showingTrackInfo; i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(activity.showingTrackInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(activity, dialog.getOwnerActivity());
		return dialog.findViewById(R.id.scrollview);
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
		idleFor(500);

		activity.findViewById(R.id.play).performClick();
		deliver();
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		idleFor(500);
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
		assertNull(text(info, R.id.shoutcast_text));
		assertNull(activity.pendingTrackItem);
		assertNull(activity.loadTask);

		controller.recreate();
		activity = controller.get();
		idle();
		// Robolectric's showDialog bypasses the managed-dialog save and restore, so show dialog 2
		// again as the system would on restore; its text comes from the restored fields.
		assertTrue(activity.showingTrackInfo);
		activity.showDialog(2);
		info = trackInfo();
		assertEquals("Station Jingle", text(info, R.id.title_text));
		assertEquals("The Band", text(info, R.id.artist_text));
		assertEquals("One-second station jingle", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatusLines() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] body = "<html><body>12,1,40,100,9,128,Artist - Song</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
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
		activity.pendingTrackItem = null;
		activity.showDialog(3);
		idle();
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getDialogById(3));
		assertFalse(activity.showingTrackInfo);
	}

	@Test
	public void shareSendsTheListeningToText() {
		longPress(0, "Share");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Listening to Radio 86647 Live http://live1.example.com/radio86647", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
