package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Radio86645 as a user meets it: the real AudioService bound, rows, buttons, track info, share. */
@RunWith(RobolectricTestRunner.class)
public class Radio86645Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService svc;
    private ActivityController<Radio86645> controller;
    private Radio86645 screen;
    private HttpServer server;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        svc = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), new ServiceBinder(svc));
        controller = Robolectric.buildActivity(Radio86645.class).setup();
        screen = controller.get();
        idle(0);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** Hands the intents the screen started to the service, as the system would, then lets time pass. */
    private void idle(long ms) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(i.getComponent().getClassName())) svc.onStartCommand(i, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(View root, int id) {
        View v = root.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        idle(10);
    }

    /** Long-press "Track info" on a row, then wait for the loader to show its dialog. */
    private View trackInfo(int row) throws InterruptedException {
        contextItem(6, row);
        for (int i = 0; i < 500 && !screen.showingTrackInfo; i++) {
            Thread.sleep(10);
            idle(0);
        }
        return trackInfoDialog();
    }

    private View trackInfoDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.findViewById(R.id.title_text).getRootView();
    }

    @Test
    public void aRowPlaysThroughTheServiceAndPauseBlinksTheTime() {
        assertEquals(3, screen.getListAdapter().getCount());
        shadowOf(screen.getListView()).performItemClick(2);
        idle(100);
        assertTrue(svc.isPlaying());
        assertSame(screen.playlist, svc.getPlaylist());
        assertEquals("Station Jingle", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));

        screen.findViewById(R.id.pause).performClick();
        idle(10);
        assertTrue(svc.isPaused());
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        String time = text(screen.getWindow().getDecorView(), R.id.time_current);
        idle(500);
        assertFalse("blinks off", shown(R.id.time_current));
        idle(500);
        assertTrue("and on", shown(R.id.time_current));

        screen.findViewById(R.id.play).performClick();
        idle(1000);
        assertTrue(svc.isPlaying());
        assertTrue(shown(R.id.time_current));
        assertTrue(shown(R.id.pause));
        assertNotEquals(time, text(screen.getWindow().getDecorView(), R.id.time_current));

        screen.findViewById(R.id.stop).performClick();
        idle(10);
        assertTrue(svc.isStopped());
        assertEquals("0:00", text(screen.getWindow().getDecorView(), R.id.time_current));
        assertTrue(shown(R.id.play));
    }

    @Test
    public void trackInfoOnTheAssetShowsItsTagsAndSurvivesRotation() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "jingle");
        ShadowMediaMetadataRetriever.addMetadata("jingle", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata("jingle", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        View info = trackInfo(2);
        assertEquals("Station Jingle", text(info, R.id.title_text));
        assertEquals("The Band", text(info, R.id.artist_text));
        assertEquals("2001", text(info, R.id.year_text));
        assertNull(text(info, R.id.album_text));
        assertEquals("One-second station jingle", text(info, R.id.description_text));
        assertNull("the load is over", screen.trackInfoItem);

        controller.recreate();
        screen = controller.get();
        idle(10);
        info = trackInfoDialog();
        assertEquals("The Band", text(info, R.id.artist_text));
        assertEquals("One-second station jingle", text(info, R.id.description_text));
    }

    @Test
    public void trackInfoOnAStreamShowsItsStatusPage() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", ex -> {
            byte[] body = "<html><body>3,1,10,100,5,128,Artist - Song, Live</body></html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
        screen.playlist = new Playlist("t", "", Arrays.asList(new AudioItem(uri, "Local FM", "Test stream", TrackType.STREAM)));
        View info = trackInfo(0);
        String nl = System.getProperty("line.separator");
        assertEquals("Local FM" + nl + nl + "Artist - Song, Live", text(info, R.id.title_text));
        assertEquals(String.join(nl, "Stream is online", "Listeners: 3 (5 unique)", "Peak listeners: 10",
                "Max listeners: 100", "Bitrate: 128 kbps"), text(info, R.id.shoutcast_text));
        assertNull(text(info, R.id.artist_text));
        assertEquals("Test stream", text(info, R.id.description_text));

        server.stop(0);
        server = null;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        trackInfo(0);
        // Robolectric prepares a managed dialog only when it creates it, so the fields tell what it shows.
        assertEquals("a dead server gives the title only", "Local FM", screen.trackInfoTitle);
        assertEquals("", screen.trackInfoShoutcast);
    }

    @Test
    public void shareSendsTheListeningToText() {
        contextItem(4, 0);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Listening to Radio 86645 Live http://live1.example.com/radio86645",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
