/*
 * Drives one station screen through Robolectric as a user would. setUp builds a real AudioService
 * and makes binds to its component return that same instance, then creates and resumes the screen
 * and drains the main looper. Robolectric only queues started-service intents, so deliver must
 * follow any click that starts the service before its effects can be asserted. The main looper is
 * paused, so tests call idle or idleFor to run posted work. A local HTTP server can stand in for a
 * stream's status page and is stopped after each test.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A station screen started as a user would, with the real AudioService bound. */
public abstract class ScreenTestBase<A extends ListActivity> {
	private final Class<A> type;
	/**
	 * All are set anew by setUp for each test; activity is replaced when the screen is recreated,
	 * and server stays null unless streamWithStatus ran.
	 */
	protected Application app;
	protected AudioService service;
	protected ActivityController<A> controller;
	protected A activity;
	protected HttpServer server;

	/**
	 * The subclass passes its screen class because the type argument is erased at run time.
	 */
	protected ScreenTestBase(Class<A> type) {
		this.type = type;
	}

	@Before
	public void setUp() {
		// Every media source reports a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Maps every file-descriptor source to one key, so tracks opened from asset descriptors
		// resolve whatever descriptor or offset they use.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(AudioService.class).create().get();
		// A bindService for AudioService from the screen then connects to this same instance, so
		// tests inspect the service the screen drives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), new ServiceBinder(service));
		controller = Robolectric.buildActivity(type).setup();
		activity = controller.get();
		// Runs the posted connection callback and other start-up work before any test looks at the
		// screen.
		idle();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	protected void idle() {
		// Runs tasks already due on the paused main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(long ms) {
		// Moves the looper clock forward, running delayed tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Hands every intent the screen started to the bound service, as the system would. */
	protected void deliver() {
		// Drains Robolectric's queue of started-service intents until it returns null; intents for
		// other components are dropped, and each one reaches onStartCommand with start id 1.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (AudioService.class.getName().equals(i.getComponent().getClassName())) {
				service.onStartCommand(i, 0, 1);
			}
		}
		idle();
	}

	protected int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		TextView view = root.findViewById(id);
		// Null for an invisible or gone field, so row tests can assert that a field is not shown.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	protected void playRow(int position) {
		shadowOf(activity.getListView()).performItemClick(position);
		// A row click starts the service by intent, which only takes effect once delivered.
		deliver();
	}

	/** Long-press on a row, then the context menu item with that title. */
	protected void longPress(int position, String title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The menu info has no target view and uses the position as the row id too.
		activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				activity.onContextItemSelected(menu.getItem(i));
				return;
			}
		}
		// Titles must match exactly; a row whose menu lacks the item fails the test here.
		throw new AssertionError("no context item " + title);
	}

	/**
	 * Taps the shuffle box twice and the repeat box three times, each tap moving the screen's list
	 * on from the mode it has; then a list the recreated screen builds takes the shuffle chosen.
	 */
	protected void shuffleAndRepeatBoxesCycle(Supplier<Playlist> playlist) {
		// A bare view carrying the box id stands in for the tap; the cast needs the screen to
		// implement OnClickListener.
		View box = new View(activity);
		box.setId(R.id.indicator_shuffle_box);
		// From SEQUENTIAL each tap toggles: SHUFFLE, SEQUENTIAL, SHUFFLE, read from the supplier
		// each time.
		for (PlaylistMode mode : new PlaylistMode[] { PlaylistMode.SHUFFLE, PlaylistMode.SEQUENTIAL, PlaylistMode.SHUFFLE }) {
			((View.OnClickListener) activity).onClick(box);
			assertEquals(mode, playlist.get().getPlaylistMode());
		}
		box.setId(R.id.indicator_repeat_box);
		// Repeat steps OFF, ONE_TRACK, ALL_TRACKS and back to OFF, so three taps restore the
		// start.
		for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
			((View.OnClickListener) activity).onClick(box);
			assertEquals(mode, playlist.get().getRepeatMode());
		}
		controller.recreate();
		// The rebuilt screen must be fetched again, or later helpers would act on the destroyed
		// one.
		activity = controller.get();
		idle();
		assertEquals(PlaylistMode.SHUFFLE, playlist.get().getPlaylistMode());
	}

	/** Waits for the loader until the screen says it shows track info; returns the dialog's scroll view. */
	protected View trackInfo(BooleanSupplier showing) throws InterruptedException {
		// Polls at most 250 times 20 ms, about five seconds, idling each round so results posted
		// from the loader thread reach the screen.
		for (int i = 0; i < 250 && !showing.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(showing.getAsBoolean());
		// Assumes the newest dialog is the info one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.findViewById(R.id.scrollview);
	}

	/** Starts a 127.0.0.1 server whose status page says that line; returns its stream's uri. */
	protected String streamWithStatus(String status) throws IOException {
		// Port 0 lets the system pick a free port; backlog 0 takes its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			// Length is counted in UTF-8 bytes, so the header also matches a status with non-ASCII
			// text.
			byte[] body = ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
	}
}
