/*
 * Robolectric tests of AudioService playback, driven through onStartCommand intents with
 * Robolectric's ShadowMediaPlayer as the player. A fixed four-item playlist covers state
 * broadcasts, position updates, pause and resume, stop, repeat and shuffle navigation, completion,
 * errors, rewind, audio focus and interstitial resume. SoundboardService gets one test of its own.
 * Time only moves when the main looper is idled, so every position below follows from the idle
 * calls.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.mivorio.dev331365.app440174.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService svc;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Every source reports 60000 ms of duration and takes 10 ms to prepare; the idle times
        // below rely on both values.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        svc = Robolectric.buildService(AudioService.class).create().get();
        // Index 0 is a live stream, 1 and 2 are remote files with 2 untitled, and 3 is an asset.
        playlist = new Playlist("p", "Radio86643/radio_playlist_440174_331365_86643", Arrays.asList(
                new AudioItem("http://127.0.0.1/a", "A", null, TrackType.STREAM),
                new AudioItem("http://127.0.0.1/b.mp3", "B", null, TrackType.REMOTE),
                new AudioItem("http://127.0.0.1/c.mp3", "", null, TrackType.REMOTE),
                new AudioItem("jingle.mp3", "J", null, TrackType.ASSET)));
        svc.setPlaylist(playlist);
        svc.applyPlaylist();
    }

    /**
     * Sends an action straight to a service, adding the track index extra only when an index is
     * given.
     */
    private void send(Service s, String action, Integer index) {
        Intent intent = new Intent(action);
        if (index != null) {
            intent.putExtra(P + "extra.TRACK_INDEX", index.intValue());
        }
        s.onStartCommand(intent, 0, 1);
    }

    private void play(int index) {
        send(svc, svc.getPlayAction(), index);
        // 100 ms covers the 10 ms preparation, so the track has played 90 ms when play returns.
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The broadcasts since the last call, as "ACTION" or "ACTION=extra". */
    private List<String> broadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            String a = i.getAction().substring((P + "broadcast.").length());
            String extra = i.getStringExtra(P + "extra.STATE");
            if (extra == null) extra = i.getStringExtra(P + "extra.NOW_PLAYING_TEXT");
            if (extra == null) extra = i.getStringExtra(P + "extra.ERROR_MESSAGE");
            // Position broadcasts carry an int, so -1 marks a missing extra.
            if (a.equals("POSITION_CHANGED")) extra = "" + i.getIntExtra(P + "extra.SEEK_POSITION", -1);
            out.add(extra == null ? a : a + "=" + extra);
        }
        // Clearing makes each call return only the broadcasts sent since the previous call.
        shadowOf(app).clearBroadcastIntents();
        return out;
    }

    @Test
    public void playsTheTrackAtTrackIndexAndBroadcastsItsProgress() {
        assertTrue(svc.isStopped());
        assertEquals(-1, svc.getPosition());
        send(svc, svc.getPlayAction(), 1);
        // The play command sends these three synchronously, before any time passes.
        assertEquals(Arrays.asList("STATE_CHANGED=Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED=B"), broadcasts());
        assertEquals("B", svc.getNowPlayingText());
        idle(10);
        assertEquals(Arrays.asList("STATE_CHANGED=Playing"), broadcasts());
        assertTrue(svc.isPlaying());
        assertTrue(svc.hasCurrentTrack());
        assertSame(playlist.getItem(1), svc.getCurrentItem());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(svc.player).getState());
        assertEquals("B", shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(1).extras.getString("android.text"));
        idle(1000);
        // Positions are broadcast every 500 ms of playback, counted from the end of preparation.
        assertEquals(Arrays.asList("POSITION_CHANGED=500", "POSITION_CHANGED=1000"), broadcasts());
        assertEquals(1000, svc.getPosition());
        play(3);
        assertTrue("a bundled asset plays from its folder", svc.isPlaying());
    }

    @Test
    public void pauseKeepsThePlaceAndPlayResumes() {
        play(1);
        idle(1000);
        send(svc, svc.getPauseAction(), null);
        idle(2000);
        assertTrue(svc.isPaused());
        // play left the track at 90 ms, 1000 ms more gives 1090, and the 2000 ms spent paused adds
        // nothing.
        assertEquals(1090, svc.getPosition());
        broadcasts();

        Intent other = new Intent(P + "audio.action.PLAY_IF_PAUSED");
        other.putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(2));
        svc.onStartCommand(other, 0, 1);
        // PLAY_IF_PAUSED only resumes when its item is the paused one.
        assertTrue("another item does not resume", svc.isPaused());

        send(svc, svc.getPlayAction(), 1);
        // Resuming the same index skips preparation and keeps the position.
        assertEquals(Arrays.asList("STATE_CHANGED=Playing"), broadcasts());
        assertEquals(1090, svc.getPosition());
    }

    @Test
    public void stopReleasesThePlayerAndClearsTheText() {
        play(0);
        broadcasts();
        send(svc, svc.getStopAction(), null);
        assertEquals(Arrays.asList("STATE_CHANGED=Stopped", "NOW_PLAYING_TEXT_CHANGED="), broadcasts());
        assertTrue(svc.isStopped());
        assertFalse(svc.hasCurrentTrack());
        assertNull(svc.player);
        assertEquals(-1, svc.getPosition());
        // Stopping also removes notification 1, which showed the title while the track played.
        assertNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(1));
    }

    @Test
    public void anotherPlaylistLeavesTheOldOneMarkedStopped() {
        play(1);
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        svc.setPlaylist(new Playlist("q", "", Arrays.asList(new AudioItem("http://127.0.0.1/d.mp3", "D", null, TrackType.REMOTE))));
        assertEquals(PlaybackState.Stopped, playlist.getPlaybackState());
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        play(3);
        send(svc, svc.getNextAction(), null);
        // With repeat off, next on the last item stops instead of wrapping.
        assertTrue("past the end without repeat", svc.isStopped());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        play(3);
        send(svc, svc.getNextAction(), null);
        // ALL_TRACKS wraps both ways: next from 3 goes to 0, and previous from 0 goes back to 3.
        assertSame(playlist.getItem(0), svc.getCurrentItem());
        send(svc, svc.getPreviousAction(), null);
        assertSame(playlist.getItem(3), svc.getCurrentItem());

        svc.setRepeatMode(RepeatMode.OFF);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        // In shuffle mode, ten nexts never repeat the current item and never stop, even with
        // repeat off.
        for (int i = 0; i < 10; i++) {
            AudioItem before = svc.getCurrentItem();
            send(svc, svc.getNextAction(), null);
            assertNotSame(before, svc.getCurrentItem());
            assertTrue(svc.hasCurrentTrack());
        }
    }

    @Test
    public void aFinishedTrackAdvancesByTheRepeatMode() {
        play(2);
        // 61000 ms passes the 60000 ms duration, so item 2 completes and item 3 starts. The next
        // 61000 ms finish item 3, the last item.
        idle(61000);
        assertSame("moves on", playlist.getItem(3), svc.getCurrentItem());
        idle(61000);
        assertTrue("stops after the last", svc.isStopped());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        play(1);
        broadcasts();
        // With ONE_TRACK, completion prepares the same item again.
        shadowOf(svc.player).invokeCompletionListener();
        assertSame(playlist.getItem(1), svc.getCurrentItem());
        assertTrue(broadcasts().contains("STATE_CHANGED=Preparing"));
    }

    @Test
    public void errorsStopAndBroadcastAMessage() {
        // The player throws IOException for this source. Item 2 has no title, so the error message
        // names its URI.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/c.mp3"), new IOException());
        send(svc, svc.getPlayAction(), 2);
        List<String> sent = broadcasts();
        assertEquals("ERROR=Unable to play http://127.0.0.1/c.mp3", sent.get(sent.size() - 1));
        assertTrue(svc.isStopped());

        play(1);
        broadcasts();
        // A player error after start stops playback, and the message uses the title B.
        shadowOf(svc.player).invokeErrorListener(1, 0);
        sent = broadcasts();
        assertTrue(sent.contains("STATE_CHANGED=Stopped"));
        assertEquals("ERROR=Unable to play B", sent.get(sent.size() - 1));
    }

    @Test
    public void rewindGoesBackToTheStartOfAFileButNotOfAStream() {
        play(1);
        idle(1000);
        // For a remote file, rewind returns to 0 once the looper runs.
        svc.rewind();
        idle(0);
        assertEquals(0, svc.getPosition());
        play(0);
        idle(1000);
        svc.rewind();
        idle(0);
        // The stream ignores rewind: 90 ms during play plus 1000 ms leaves 1090.
        assertEquals(1090, svc.getPosition());
    }

    @Test
    public void soundboardPlayRestartsThePlayingTrackWithoutBroadcastingText() {
        SoundboardService sb = Robolectric.buildService(SoundboardService.class).create().get();
        sb.setPlaylist(playlist);
        send(sb, "com.mivorio.dev331365.app440174.soundboard.action.PLAY", 1);
        idle(1000);
        assertTrue(sb.isPlaying());
        // Playing the same index again restarts from 0 without a new preparation. 200 ms later the
        // position is 200, and only one Preparing and Playing pair was broadcast, with no text.
        send(sb, "com.mivorio.dev331365.app440174.soundboard.action.PLAY", 1);
        idle(200);
        assertEquals(200, sb.getPosition());
        assertEquals(Arrays.asList("STATE_CHANGED=Preparing", "STATE_CHANGED=Playing"), broadcasts());
        // The soundboard returns START_NOT_STICKY for AudioService's play action and keeps
        // playing.
        assertEquals(Service.START_NOT_STICKY, sb.onStartCommand(new Intent(svc.getPlayAction()), 0, 1));
        assertTrue(sb.isPlaying());
    }

    @Test
    public void aPassingFocusLossPausesUntilFocusReturnsUnlessAutoResumeIsOff() {
        play(1);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss pauses and the next gain resumes. After setAutoResume(false), a gain
        // leaves playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(svc.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(svc.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        svc.setAutoResume(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(svc.isPaused());
    }

    @Test
    public void aClosedInterstitialResumesThePausedItem() {
        play(1);
        send(svc, svc.getPauseAction(), null);
        // These static fields set up item 1 as pending, to be resumed when the ad closes.
        InterstitialHelperBase.appContext = app;
        InterstitialHelperBase.resumeOnClose = true;
        InterstitialHelperBase.pendingAudio = playlist.getItem(1);
        // Closing the ad clears pendingAudio and starts PLAY_IF_PAUSED for that item, which
        // resumes the paused player.
        new InterstitialAdListener(new InterstitialController()).onAdClosed();
        assertNull(InterstitialHelperBase.pendingAudio);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(P + "audio.action.PLAY_IF_PAUSED", sent.getAction());
        svc.onStartCommand(sent, 0, 1);
        assertTrue(svc.isPlaying());
    }
}
