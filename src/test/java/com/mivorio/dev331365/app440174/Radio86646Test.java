package com.mivorio.dev331365.app440174;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.util.DataSource;

/** Radio86646 used as a user would, with the real AudioService bound. */
@RunWith(RobolectricTestRunner.class)
public class Radio86646Test {
	private Application app;
	private AudioService service;
	private ActivityController<Radio86646> controller;
	private Radio86646 activity;
	private HttpServer server;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), new ServiceBinder(service));
		controller = Robolectric.buildActivity(Radio86646.class).setup();
		activity = controller.get();
		idle(0);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void deliver() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (AudioService.class.getName().equals(i.getComponent().getClassName())) {
				service.onStartCommand(i, 0, 1);
			}
		}
		idle(0);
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
			idle(0);
		}
		assertTrue(activity.showingTrackInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.findViewById(R.id.scrollview);
	}

	private void useTracks(String files, String types) {
		activity.playlist = new PlaylistBuilder("test", "Radio86646/radio_playlist_440174_331365_86646").addTracks(files.split(" "),
				new String[] { "One", "Two" }, new String[] { "First", "Second" }, types.split(" ")).build();
	}

	@Test
	public void aTappedRowPlaysAndTitleButtonsAndElapsedTimeFollow() {
		assertEquals(3, activity.getListAdapter().getCount());
		shadowOf(activity.getListView()).performItemClick(2);
		deliver();
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertEquals("jingle.mp3", service.getCurrentItem().getUri());
		assertTrue(text(R.id.track_title).contains("Station Jingle"));
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		idle(2300);
		assertEquals("0:02", text(R.id.time_current));

		activity.findViewById(R.id.pause).performClick();
		deliver();
		assertEquals(PlaybackState.Paused, service.getPlaybackState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		idle(2000);
		assertEquals("0:02", text(R.id.time_current));

		activity.findViewById(R.id.play).performClick();
		deliver();
		idle(1000);
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals("0:03", text(R.id.time_current));
	}

	@Test
	public void trackInfoOfTheAssetShowsItsTagsAndSurvivesRotation() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
		longPress(2, "Track info");
		View info = trackInfo();
		assertEquals("Station Jingle", text(info, R.id.title_text));
		assertEquals("The Band", text(info, R.id.artist_text));
		assertNull(text(info, R.id.album_text));
		assertEquals("2024", text(info, R.id.year_text));
		assertEquals("One-second station jingle", text(info, R.id.description_text));
		assertNull(text(info, R.id.shoutcast_text));
		assertNull(activity.pendingTrackItem);

		controller.recreate();
		activity = controller.get();
		idle(0);
		assertTrue(activity.showingTrackInfo);
		assertEquals("The Band", activity.trackInfoArtist);
		assertEquals("One-second station jingle", activity.trackInfoDescription);
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatusLines() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] body = "<html><body>7,1,30,50,5,96,Some Song</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		useTracks("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3 missing.mp3", "stream asset");
		longPress(0, "Track info");
		View info = trackInfo();
		String nl = System.getProperty("line.separator");
		assertEquals("One" + nl + nl + "Some Song", text(info, R.id.title_text));
		assertEquals("Stream is online" + nl + "Listeners: 7 (5 unique)" + nl + "Peak listeners: 30" + nl
				+ "Max listeners: 50" + nl + "Bitrate: 96 kbps", text(info, R.id.shoutcast_text));
		assertNull(text(info, R.id.year_text));
		assertEquals("First", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfAMissingAssetShowsTheTitleOnly() throws Exception {
		useTracks("http://127.0.0.1:9/none missing.mp3", "stream asset");
		longPress(1, "Track info");
		View info = trackInfo();
		assertEquals("Two", text(info, R.id.title_text));
		assertNull(text(info, R.id.artist_text));
		assertEquals("Second", text(info, R.id.description_text));
		assertNull(activity.pendingTrackItem);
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
