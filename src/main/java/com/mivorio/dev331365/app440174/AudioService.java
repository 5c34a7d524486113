/*
 * A Service that holds one Playlist and one AudioPlayer at a time. Commands arrive as intents in
 * onStartCommand. playTrack builds a fresh player for each track and sets the state to Preparing,
 * and the player's prepared callback leads to onPrepared and Playing. Each state change marks the
 * playlist and is broadcast inside the app package, and a position timer broadcasts progress while
 * a track plays. Focus changes come back through AudioFocusHelper into onFocusChange, which pauses
 * and may auto-resume.
 */
package com.mivorio.dev331365.app440174;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;
import java.util.Collections;

/**
 * Plays the playlist handed to it with setPlaylist, one track at a time, and broadcasts its state,
 * position and now-playing text to the screens.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Prefixes joined with suffixes to form actions and extras; receivers must use the same full
	 * strings.
	 */
	private static final String ACTION = "com.mivorio.dev331365.app440174.audio.action.";
	private static final String BROADCAST = "com.mivorio.dev331365.app440174.broadcast.";
	private static final String EXTRA = "com.mivorio.dev331365.app440174.extra.";
	private static final String CHANNEL = "audio";

	/**
	 * Stopped means no track is loaded, which hasCurrentTrack relies on.
	 */
	PlaybackState playbackState = PlaybackState.Stopped;
	AudioPlayer player;
	FocusState focusState = FocusState.Unfocused;
	AudioFocusHelper audioFocus;

	private Playlist playlist;
	private AudioItem currentItem;
	private String nowPlayingText;
	private String notificationText;
	private boolean autoResume;
	/**
	 * Started in onPrepared and resume, stopped by pause and releasePlayer, so it ticks only while
	 * a track plays.
	 */
	private final PositionTimer progressTimer = new PositionTimer(new Runnable()
	{
		@Override
		public void run()
		{
			onProgressChanged(getCurrentTitle(), getPosition());
		}
	});

	@Override
	public void onCreate()
	{
		super.onCreate();
		audioFocus = new AudioFocusHelper(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent gives a null action, which equals on the constant strings never matches,
		// so nothing happens.
		String action = intent == null ? null : intent.getAction();
		if (getPlayAction().equals(action))
		{
			play(intent);
		}
		else if (getPauseAction().equals(action))
		{
			pause(true);
		}
		else if (getStopAction().equals(action))
		{
			stop();
		}
		else if (getNextAction().equals(action))
		{
			skip();
		}
		else if (getPreviousAction().equals(action))
		{
			previous();
		}
		else if ((ACTION + "PLAY_IF_PAUSED").equals(action))
		{
			playIfPaused(intent);
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service with
		// a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		releasePlayer();
		clearNotification();
		audioFocus.abandon();
		super.onDestroy();
	}

	public String getPlayAction()
	{
		return ACTION + "PLAY";
	}

	public String getPauseAction()
	{
		return ACTION + "PAUSE";
	}

	public String getStopAction()
	{
		return ACTION + "STOP";
	}

	public String getNextAction()
	{
		return ACTION + "NEXT";
	}

	public String getPreviousAction()
	{
		return ACTION + "PREVIOUS";
	}

	public String getSkipAction()
	{
		return ACTION + "SKIP";
	}

	public String getRewindAction()
	{
		return ACTION + "REWIND";
	}

	/**
	 * The PLAYER_TYPE sent with each state change.
	 */
	int getPlayerType()
	{
		return 3;
	}

	/**
	 * The audio stream the player plays on.
	 */
	int getAudioStreamType()
	{
		return AudioManager.STREAM_MUSIC;
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		// Only a different playlist is reset to Stopped, so passing the same instance again keeps
		// its row marks.
		if (this.playlist != null && this.playlist != playlist)
		{
			this.playlist.setPlaybackState(PlaybackState.Stopped);
		}
		this.playlist = playlist;
	}

	/**
	 * Marks the held playlist with the service's playback state, so its rows show it.
	 */
	public void applyPlaylist()
	{
		if (playlist != null)
		{
			playlist.setPlaybackState(playbackState);
		}
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlist == null ? null : playlist.getPlaylistMode();
	}

	/**
	 * With false, a pause caused by a passing loss of audio focus is not undone when focus returns.
	 */
	public void setAutoResume(boolean autoResume)
	{
		this.autoResume = autoResume;
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	public String getNowPlayingText()
	{
		return nowPlayingText;
	}

	/**
	 * Falls back to the URI when the title is null or empty; gives "" when nothing is loaded.
	 */
	String getCurrentTitle()
	{
		if (currentItem == null)
		{
			return "";
		}
		String title = currentItem.getTitle();
		return title == null || title.length() == 0 ? currentItem.getUri() : title;
	}

	public PlaybackState getPlaybackState()
	{
		return playbackState;
	}

	/**
	 * Runs even when the state is unchanged. It marks the playlist and broadcasts STATE_CHANGED
	 * with the state's name and the player type.
	 */
	void setPlaybackState(PlaybackState state)
	{
		playbackState = state;
		applyPlaylist();
		Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", state.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", getPlayerType());
		send(intent);
	}

	public boolean isPlaying()
	{
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return playbackState == PlaybackState.Stopped;
	}

	public boolean hasCurrentTrack()
	{
		// Preparing, Playing and Paused all count as having a track.
		return playbackState != PlaybackState.Stopped;
	}

	/**
	 * Whether the current track comes over the network rather than from the app's assets.
	 */
	public boolean isStreaming()
	{
		return currentItem != null && !currentItem.isAsset();
	}

	/**
	 * The position in ms, -1 while no track is loaded.
	 */
	public int getPosition()
	{
		// While Preparing, the position has no meaning yet, so -1 is reported just as when no
		// player exists.
		if (player == null || playbackState == PlaybackState.Preparing)
		{
			return -1;
		}
		return player.getCurrentPosition();
	}

	/**
	 * Plays the track at TRACK_INDEX (default the playlist's current track). The track already
	 * playing goes on, the one paused resumes.
	 */
	void play(Intent intent)
	{
		if (playlist == null)
		{
			return;
		}
		// Without TRACK_INDEX the playlist's current index is used; for example, current index 2
		// and no extra selects item 2.
		int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentTrackIndex());
		AudioItem item = playlist.getItem(index);
		// Same type and URI and not Stopped: Playing is left alone, Paused resumes, and Preparing
		// is left to finish. Anything else restarts through playTrack.
		if (item != null && AudioItem.isSame(item, currentItem) && playbackState != PlaybackState.Stopped)
		{
			if (playbackState == PlaybackState.Paused)
			{
				resume();
			}
			return;
		}
		playTrack(index);
	}

	void pause(boolean byUser)
	{
		if (playbackState == PlaybackState.Playing)
		{
			// Only Playing can pause. A user pause clears autoResume so returning focus does
			// nothing, while a pause from focus loss sets it.
			autoResume = !byUser;
			progressTimer.stop();
			player.pause();
			setPlaybackState(PlaybackState.Paused);
		}
	}

	void pauseIfPlaying()
	{
		pause(true);
	}

	/**
	 * Resumes the paused track, when it is the AUDIO_ITEM the intent names (if it names one).
	 */
	void playIfPaused(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra(EXTRA + "AUDIO_ITEM");
		if (playbackState == PlaybackState.Paused && (item == null || AudioItem.isSame(item, currentItem)))
		{
			resume();
		}
	}

	/**
	 * Plays the playlist's next track (by its shuffle and repeat modes); past the last track of a
	 * list that does not repeat, playback stops.
	 */
	void skip()
	{
		// moveToNext returning false marks the end of a list that does not repeat, and that stops
		// playback.
		if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL))
		{
			playTrack(playlist.getCurrentTrackIndex());
		}
		else
		{
			stop();
		}
	}

	/**
	 * Plays the preceding track; on the first track of a list that does not repeat all tracks,
	 * that track starts again.
	 */
	void previous()
	{
		if (playlist != null)
		{
			playlist.moveToPrevious();
			// playTrack always builds a new player, even when the index did not change.
			playTrack(playlist.getCurrentTrackIndex());
		}
	}

	void stop()
	{
		// The player and timer go first, then Stopped and an empty now-playing text are broadcast.
		// abandon only clears the helper's flag, so focusState is reset here.
		releasePlayer();
		nowPlayingText = null;
		setPlaybackState(PlaybackState.Stopped);
		onPlayerRelease();
		clearNotification();
		audioFocus.abandon();
		focusState = FocusState.Unfocused;
	}

	/**
	 * Back to the start of the current track; live streams stay where they are.
	 */
	public void rewind()
	{
		// Skipped while Preparing and for live streams. onPlayerReset sends position 0 at once
		// instead of waiting for the next timer tick.
		if (player != null && playbackState != PlaybackState.Preparing && player.supports(PlayerCommand.SEEK_TO))
		{
			player.seekTo(0);
			onPlayerReset();
		}
	}

	/**
	 * Plays the URL the intent carries as a one-track playlist.
	 */
	void handleUrl(Intent intent)
	{
		String url = intent.getDataString();
		if (url != null)
		{
			// Replaces the playlist, marking any different old one Stopped, then plays the URL as
			// item 0.
			setPlaylist(new Playlist(null, null, Collections.singletonList(new AudioItem(url, null, null, TrackType.REMOTE))));
			playTrack(0);
		}
	}

	void updateFocus()
	{
		// The result only sets focusState; callers go on to play either way.
		focusState = audioFocus.hasFocus(AudioManager.STREAM_MUSIC) ? FocusState.Focused : FocusState.Unfocused;
	}

	/**
	 * Pauses on a loss of audio focus; when the loss was passing, playback resumes with the focus.
	 */
	void onFocusChange(int change)
	{
		if (change == AudioManager.AUDIOFOCUS_GAIN)
		{
			focusState = FocusState.Focused;
			// If the user had paused before the transient loss, pause did nothing and autoResume
			// kept its false, so nothing resumes here.
			if (autoResume && playbackState == PlaybackState.Paused)
			{
				resume();
			}
		}
		else
		{
			focusState = FocusState.Unfocused;
			// A permanent loss counts as a user pause and clears autoResume. Transient losses pass
			// false; for example, LOSS_TRANSIENT pauses with autoResume true, and a later GAIN
			// resumes.
			pause(change == AudioManager.AUDIOFOCUS_LOSS);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// The player has already started in AudioPlayer.onPrepared when this runs.
		setPlaybackState(PlaybackState.Playing);
		updateNotification(nowPlayingText);
		startProgressUpdates();
	}

	/**
	 * A finished track plays again when repeating one track; otherwise playback moves on as skip.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (playlist != null && playlist.getRepeatMode() == RepeatMode.ONE_TRACK)
		{
			// ONE_TRACK replays the same index through playTrack, with a new player.
			playTrack(playlist.getCurrentTrackIndex());
		}
		else
		{
			skip();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail();
		// Returning true marks the error handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	void startProgressUpdates()
	{
		progressTimer.start();
	}

	protected void onTrackChanged(String title)
	{
		// TRACK_CHANGED carries no extras; the title follows in a separate broadcast.
		send(new Intent(BROADCAST + "TRACK_CHANGED"));
		Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", title);
		send(intent);
	}

	protected void onPlayerRelease()
	{
		Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
		// An empty text, not a missing extra, signals that no track is loaded.
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", "");
		send(intent);
	}

	protected void onProgressChanged(String title, long position)
	{
		Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
		intent.putExtra(EXTRA + "SEEK_POSITION", (int) position);
		send(intent);
	}

	protected void onPlayerReset()
	{
		onProgressChanged(getCurrentTitle(), 0);
	}

	void updateNotification(String text)
	{
		notificationText = text;
		showNotification();
	}

	protected void showNotification()
	{
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and later require a channel. Creating one with an existing ID again does not
		// add a second, so this runs on every update.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL);
		}
		else
		{
			builder = new Notification.Builder(this);
		}
		// Ongoing, so it stays until clearNotification. The fixed ID 1 makes each call replace the
		// previous notification.
		builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name)).setContentText(notificationText).setOngoing(true);
		manager.notify(1, builder.build());
	}

	/**
	 * Cancels ID 1, the only notification this service posts.
	 */
	protected void clearNotification()
	{
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
	}

	private void playTrack(int index)
	{
		AudioItem item = playlist.getItem(index);
		// A null item stops playback instead of leaving the old track loaded.
		if (item == null)
		{
			stop();
			return;
		}
		playlist.setCurrentTrack(index);
		currentItem = item;
		nowPlayingText = getCurrentTitle();
		// The old player is always released and a new one built, since a MediaPlayer that already
		// has a data source does not accept another without a reset.
		releasePlayer();
		player = new AudioPlayer(this);
		// Live streams are marked not seekable, which rewind checks through supports.
		player.seekable = !item.getTrackType().isLiveStream();
		try
		{
			if (item.isAsset())
			{
				String folder = playlist.getFolder();
				// Asset paths are relative to the playlist folder when one is set; folder "music"
				// and URI "a.mp3" open "music/a.mp3".
				AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The player no longer needs the descriptor once setDataSource returns, so it is
				// closed here.
				fd.close();
			}
			else
			{
				player.setDataSource(item.getUri());
			}
			updateFocus();
			// State and title broadcasts go out before prepareAsync, so screens show Preparing and
			// the new title before the prepared callback.
			setPlaybackState(PlaybackState.Preparing);
			onTrackChanged(nowPlayingText);
			updateNotification(nowPlayingText);
			player.prepareAsync();
		}
		catch (IOException e)
		{
			// A source that cannot be opened goes to fail, which stops playback and broadcasts
			// ERROR.
			fail();
		}
	}

	private void resume()
	{
		// Asks for focus again in case it was lost, then restarts the paused player from its
		// current position.
		updateFocus();
		player.start();
		setPlaybackState(PlaybackState.Playing);
		startProgressUpdates();
	}

	/**
	 * Stops, then shows the error where the title was.
	 */
	private void fail()
	{
		// The ERROR broadcast follows the Stopped one and carries audio_error formatted with the
		// track's title, or its URI.
		String title = getCurrentTitle();
		stop();
		Intent intent = new Intent(BROADCAST + "ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.audio_error, title));
		send(intent);
	}

	private void releasePlayer()
	{
		// The timer stops first so it never reads the position of a released player.
		progressTimer.stop();
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	private void send(Intent intent)
	{
		// Limiting the broadcast to this package keeps other apps from receiving it.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
