/*
 * Runs the per-screen playlist managers as IntentServices for LOAD, SAVE, EXPAND and CANCEL, and
 * checks both the broadcast each run sends and the status the manager records. Action and
 * broadcast names embed the screen number, while extras use one shared prefix. Robolectric creates
 * each service and handles a single intent synchronously, so the results can be read straight
 * after. FeedManager swaps in the test's static string arrays so that EXPAND reads a feed served
 * by a local HttpServer, which the @After hook stops. The current playlist is set through a static
 * method on each manager class, so every test sets it explicitly before running.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

/** LOAD, SAVE and EXPAND run through the managers as IntentServices. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Extras share this one prefix for every screen, unlike the actions and broadcasts, which
	 * include the screen number.
	 */
	static final String EXTRA = "com.mivorio.dev331365.app440174.PlaylistManager.extra.";
	/**
	 * The middle item has no enclosure, so expanding this feed yields two episodes; the expand
	 * test adds a jingle to reach three tracks.
	 */
	static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
			+ "<item><title>Ep 1</title><description>First</description><pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate>"
			+ "<enclosure url=\"http://127.0.0.1/1.mp3\" type=\"audio/mpeg\"/></item>"
			+ "<item><title>No audio</title></item>"
			+ "<item><title>Ep 2</title><description>Second</description>"
			+ "<enclosure url=\"http://127.0.0.1/2.mp3\" type=\"audio/mpeg\"/></item></channel></rss>";

	final Application app = RuntimeEnvironment.getApplication();
	HttpServer server;

	/** A manager whose resource arrays are replaced: files, titles, descriptions, types. */
	public static class FeedManager extends Radio86645_PlaylistManager {
		/**
		 * Indexed by resource id minus one, so ids 1 to 4 map to files, titles, descriptions and
		 * types. The field is static because Robolectric, not the test, creates the service
		 * instance.
		 */
		static String[][] arrays;

		@Override
		public Resources getResources() {
			return replaced(super.getResources());
		}

		static Resources replaced(Resources base) {
			return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					// Every string-array lookup goes to arrays; any id outside 1 to 4 throws
					// ArrayIndexOutOfBoundsException.
					return arrays[id - 1];
				}
			};
		}
	}

	@After
	public void stopServer() {
		// Only tests that called serveFeed have a server to stop.
		if (server != null) {
			server.stop(0);
		}
	}

	Intent intent(int screen, String action) {
		// For example, screen 86643 with SAVE gives an action ending in
		// Radio86643.PlaylistManager.action.SAVE.
		return new Intent("com.mivorio.dev331365.app440174.Radio" + screen + ".PlaylistManager.action." + action);
	}

	<T extends IntentService> void run(Class<T> manager, Intent intent) {
		// handleIntent runs the service's work on the test thread, so its broadcasts and status
		// exist when this returns.
		Robolectric.buildIntentService(manager, intent).create().handleIntent();
	}

	Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Assumes at least one broadcast was sent; with an empty list, get(-1) throws.
		return sent.get(sent.size() - 1);
	}

	String broadcast(int screen, String name) {
		return "com.mivorio.dev331365.app440174.Radio" + screen + ".PlaylistManager.broadcast." + name;
	}

	@Test
	public void savesAndLoadsThePlaylistFile() throws Exception {
		Playlist saved = new PlaylistBuilder(app).setFolder("Radio86643/radio_playlist_440174_331365_86643")
				.addTracks(app, R.array.Radio86643_track_files, R.array.Radio86643_track_titles,
						R.array.Radio86643_track_descriptions, R.array.Radio86643_track_types)
				.setPlaylistMode(PlaylistMode.SHUFFLE).setRepeatMode(RepeatMode.ALL_TRACKS).build();
		// A non-zero index proves the current track position survives the save and load round
		// trip.
		saved.setCurrentTrack(2);
		Radio86643_PlaylistManager.setCurrentPlaylist(saved);
		run(Radio86643_PlaylistManager.class, intent(86643, "SAVE").putExtra(EXTRA + "FILENAME", "p.json"));
		assertTrue(app.getFileStreamPath("p.json").isFile());
		assertEquals(broadcast(86643, "PLAYLIST_SAVED"), lastBroadcast().getAction());
		assertEquals("p.json", lastBroadcast().getStringExtra(EXTRA + "FILENAME"));
		assertEquals(PlaylistResult.SAVED, Radio86643_PlaylistManager.getStatus(app));

		// Clearing the current playlist ensures that the playlist read after LOAD comes from the
		// file.
		Radio86643_PlaylistManager.setCurrentPlaylist(null);
		run(Radio86643_PlaylistManager.class, intent(86643, "LOAD").putExtra(EXTRA + "FILENAME", "p.json"));
		assertEquals(broadcast(86643, "PLAYLIST_LOADED"), lastBroadcast().getAction());
		// A successful load changes the status from SAVED to FRESH.
		assertEquals(PlaylistResult.FRESH, Radio86643_PlaylistManager.getStatus(app));
		Playlist loaded = Radio86643_PlaylistManager.getCurrentPlaylist();
		assertNotSame(saved, loaded);
		assertTrue(loaded.hasSameTracks(saved));
		assertEquals(2, loaded.getCurrentTrackIndex());
		assertEquals(saved.getFolder(), loaded.getFolder());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
		// Item fields come from the bundled resource arrays: a description on row 1, a live-stream
		// type on row 0 and an asset on row 2.
		assertEquals("Backup live stream", loaded.getItem(1).getDescription());
		assertTrue(loaded.getItem(0).getTrackType().isLiveStream());
		assertTrue(loaded.getItem(2).isAsset());
	}

	@Test
	public void loadFailuresAreReportedWithTheirStatus() throws Exception {
		run(Radio86647_PlaylistManager.class, intent(86647, "LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
		assertEquals(broadcast(86647, "PLAYLIST_NOT_LOADED"), lastBroadcast().getAction());
		assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

		// The file exists but does not parse, so the status is ERROR_LOADING rather than
		// NOT_FOUND.
		try (OutputStream out = new FileOutputStream(app.getFileStreamPath("bad.json"))) {
			out.write("not json".getBytes("UTF-8"));
		}
		run(Radio86647_PlaylistManager.class, intent(86647, "LOAD").putExtra(EXTRA + "FILENAME", "bad.json"));
		assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

		Radio86647_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("id", "f").build());
		run(Radio86647_PlaylistManager.class, intent(86647, "SAVE").putExtra(EXTRA + "FILENAME", "old.json"));
		// Sleeping 20 ms makes the saved file older than the 5 ms MAX_AGE_MILLISECS passed next,
		// so the load is refused as STALE.
		Thread.sleep(20);
		run(Radio86647_PlaylistManager.class, intent(86647, "LOAD").putExtra(EXTRA + "FILENAME", "old.json")
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L));
		assertEquals(broadcast(86647, "PLAYLIST_NOT_LOADED"), lastBroadcast().getAction());
		assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistResult.STALE, Radio86647_PlaylistManager.readStatus(app));

		// Without a FILENAME extra, the manager sends the generic ERROR broadcast with
		// ERROR_LOADING instead of PLAYLIST_NOT_LOADED.
		run(Radio86647_PlaylistManager.class, intent(86647, "LOAD"));
		assertEquals(broadcast(86647, "ERROR"), lastBroadcast().getAction());
		assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	String serveFeed(int code) throws Exception {
		// Port 0 lets the system choose a free port; the returned URL carries the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.xml", exchange -> {
			byte[] body = RSS.getBytes("UTF-8");
			// The same body goes out with any code, so a 404 run fails on the status and not on a
			// missing body.
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
	}

	Intent expandIntent() {
		// Resource ids 1 to 4 match the FeedManager.arrays slots; SAVE_AFTER_EXPANDING makes a
		// successful run send a second broadcast.
		return intent(86645, "EXPAND").putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4)
				.putExtra(EXTRA + "FILENAME", "feed.json").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	@Test
	public void expandsAFeedIntoTracksAndSavesThem() throws Exception {
		// Row 0 is the feed URL typed feed, and row 1 is a jingle typed asset; both descriptions
		// are empty.
		FeedManager.arrays = new String[][] { { serveFeed(200), "jingle.mp3" }, { "Feed", "Jingle" },
				{ "", "" }, { "feed", "asset" } };
		Radio86645_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setFolder("dir").build());
		run(FeedManager.class, expandIntent());

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// A save after expanding sends PLAYLIST_EXPANDED and then PLAYLIST_SAVED, so the expand
		// broadcast is second to last.
		Intent expanded = sent.get(sent.size() - 2);
		assertEquals(broadcast(86645, "PLAYLIST_EXPANDED"), expanded.getAction());
		// For a playlist built from the app context with only a folder set, the reported id equals
		// that folder.
		assertEquals("dir", expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(broadcast(86645, "PLAYLIST_SAVED"), lastBroadcast().getAction());
		assertEquals(PlaylistResult.SAVED, Radio86645_PlaylistManager.getStatus(app));
		assertTrue(app.getFileStreamPath("feed.json").isFile());

		Playlist p = Radio86645_PlaylistManager.getCurrentPlaylist();
		// Two feed episodes plus the jingle give 3 tracks, because the item without an enclosure
		// is dropped.
		assertEquals(3, p.getSize());
		assertEquals("dir", p.getFolder());
		AudioItem first = p.getItem(0);
		assertEquals("http://127.0.0.1/1.mp3", first.getUri());
		assertEquals("Ep 1", first.getTitle());
		assertEquals("First", first.getDescription());
		// The album comes from the channel title and the year from the item's pubDate.
		assertEquals("Show", first.getAlbum());
		assertEquals("2024", first.getYear());
		assertTrue(first.isDownloadable());
		assertEquals("http://127.0.0.1/2.mp3", p.getTrackUri(1));
		assertTrue(p.getItem(2).isAsset());
	}

	@Test
	public void expandFailuresAreReportedAsErrors() throws Exception {
		// The server answers 404, so the expansion has to fail.
		FeedManager.arrays = new String[][] { { serveFeed(404) }, { "Feed" }, { "" }, { "feed" } };
		Radio86645_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("stub", "dir").build());
		run(FeedManager.class, expandIntent());
		assertEquals(broadcast(86645, "ERROR"), lastBroadcast().getAction());
		assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals("stub", lastBroadcast().getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertSame(PlaylistResult.ERROR_EXPANDING, Radio86645_PlaylistManager.getStatus(app));

		// With no current playlist the failure is still broadcast, but without PLAYLIST_ID.
		Radio86645_PlaylistManager.setCurrentPlaylist(null);
		run(FeedManager.class, expandIntent());
		assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertFalse(lastBroadcast().hasExtra(EXTRA + "PLAYLIST_ID"));
	}

	<T extends IntentService> void cancelThenExpand(Class<T> manager, int screen) {
		IntentServiceController<T> service = Robolectric.buildIntentService(manager, intent(screen, "EXPAND")).create();
		// CANCEL is delivered through onStartCommand before the EXPAND is handled, so the
		// expansion meets the cancel first.
		service.get().onStartCommand(intent(screen, "CANCEL"), 0, 1);
		service.handleIntent();
	}

	@Test
	public void anExpandAfterACancelIsReportedOnceAsCancelled() {
		Radio86644_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("stub", "dir").build());
		Radio86645_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("stub", "dir").build());
		cancelThenExpand(Radio86644_PlaylistManager.class, 86644);
		cancelThenExpand(Radio86645_PlaylistManager.class, 86645);
		// Exactly one broadcast per manager, both CANCELLED_EXPANDING, shows that the cancel alone
		// sends nothing and the cancelled expand reports once.
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertEquals("CANCELLED_EXPANDING", sent.getStringExtra(EXTRA + "STATUS"));
		}
		assertEquals(PlaylistResult.CANCELLED_EXPANDING, Radio86644_PlaylistManager.getStatus(app));
		assertEquals(PlaylistResult.CANCELLED_EXPANDING, Radio86645_PlaylistManager.getStatus(app));
	}

	@Test
	public void theScreenExpandsWhenNotLoadedAndShowsALoadedList() throws Exception {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		// Binding through the shadow connects the activity to the real service created above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), new ServiceBinder(service));
		Radio86643 screen = Robolectric.buildActivity(Radio86643.class).setup().get();
		// Drains the services started during setup, so the later getNextStartedService sees only
		// what follows the LOAD.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		run(Radio86643_PlaylistManager.class, intent(86643, "LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
		shadowOf(Looper.getMainLooper()).idle();
		// The PLAYLIST_NOT_LOADED broadcast for the missing file makes the screen start an EXPAND.
		assertEquals(intent(86643, "EXPAND").getAction(), shadowOf(app).getNextStartedService().getAction());

		Radio86643_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("id", "dir")
				.addTracks(new String[] { "a.mp3" }, new String[] { "A" }, new String[] { "" }, new String[] { "asset" }).build());
		run(Radio86643_PlaylistManager.class, intent(86643, "SAVE").putExtra(EXTRA + "FILENAME", "one.json"));
		run(Radio86643_PlaylistManager.class, intent(86643, "LOAD").putExtra(EXTRA + "FILENAME", "one.json"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.getListAdapter().getCount());
		assertEquals("a.mp3", ((AudioItem) screen.getListAdapter().getItem(0)).getUri());
		// After a successful load, the list shows the single track and the screen starts a SAVE.
		assertEquals(intent(86643, "SAVE").getAction(), shadowOf(app).getNextStartedService().getAction());

		// Only slots 1 and 4, files and types, are filled and slots 2 and 3 are null; the second
		// row is typed FEED in capitals, and the check is still expected to find it expandable.
		FeedManager.arrays = new String[][] { { "a", "http://127.0.0.1/f" }, null, null, { "stream", "FEED" } };
		Context feedContext = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return FeedManager.replaced(app.getResources());
			}
		};
		assertTrue(Playlist.isExpandable(feedContext, 4, 1));
	}
}
