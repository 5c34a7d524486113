/*
 * Soundboard variant of AudioService that plays on the ring stream, answers to its own action
 * strings, shows no notification and leaves the track, progress and player callbacks empty. A play
 * request while a sound is already playing starts it again from the beginning. onStartCommand maps
 * each action string to the matching AudioService handler.
 */
package com.mivorio.dev331365.app440174;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	// Restarts the current track from the beginning when play is requested while already playing
	@Override
	final void play(Intent intent)
	{
		// The seek is done only when the player supports SEEK_TO; otherwise play runs with the
		// current position.
		if (playbackState == PlaybackState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO))
		{
			player.seekTo(0);
		}
		super.play(intent);
	}

	@Override
	final int getPlayerType()
	{
		// Returns player type 1, whose meaning is defined in AudioService.
		return 1;
	}

	@Override
	final int getAudioStreamType()
	{
		return AudioManager.STREAM_RING;
	}

	@Override
	public final String getPlayAction()
	{
		return "com.mivorio.dev331365.app440174.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction()
	{
		return "com.mivorio.dev331365.app440174.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction()
	{
		return "com.mivorio.dev331365.app440174.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction()
	{
		return "com.mivorio.dev331365.app440174.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction()
	{
		return "com.mivorio.dev331365.app440174.soundboard.action.REWIND";
	}

	@Override
	protected final void onTrackChanged(String title)
	{
	}

	@Override
	protected final void onPlayerRelease()
	{
	}

	@Override
	protected final void onProgressChanged(String title, long position)
	{
	}

	@Override
	protected final void onPlayerReset()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Once preparation finishes, playback is marked as Playing, the notification text becomes
		// the title followed by the playing label, and progress updates start.
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getCurrentTitle() + " (" + this.getString(R.string.audio_notification_playing) + ")");
		startProgressUpdates();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev331365.app440174.soundboard.action.PLAY".equals(action))
			{
				play(intent);
			}
			else if ("com.mivorio.dev331365.app440174.soundboard.action.PAUSE".equals(action))
			{
				pause(true);
			}
			else if ("com.mivorio.dev331365.app440174.soundboard.action.SKIP".equals(action))
			{
				skip();
			}
			else if ("com.mivorio.dev331365.app440174.soundboard.action.STOP".equals(action))
			{
				stop();
			}
			else if ("com.mivorio.dev331365.app440174.soundboard.action.REWIND".equals(action))
			{
				rewind();
			}
			else if ("com.mivorio.dev331365.app440174.soundboard.action.URL".equals(action))
			{
				handleUrl(intent);
			}
			else if ("com.mivorio.dev331365.app440174.soundboard.action.PAUSE_IF_PLAYING".equals(action))
			{
				pauseIfPlaying();
			}
			else if ("com.mivorio.dev331365.app440174.soundboard.action.PLAY_IF_PAUSED".equals(action))
			{
				playIfPaused(intent);
			}
		}

		// START_NOT_STICKY keeps the system from restarting the service with a null intent after
		// it is killed.
		return START_NOT_STICKY;
	}

	@Override
	protected final void clearNotification()
	{
	}

	@Override
	protected final void showNotification()
	{
	}

	@Override
	final void updateFocus()
	{
		// Only moves toward Focused: state changes only when audioFocus reports focus on
		// STREAM_MUSIC, and it is never cleared here.
		if (focusState != FocusState.Focused)
		{
			if (audioFocus != null && audioFocus.hasFocus(AudioManager.STREAM_MUSIC))
			{
				focusState = FocusState.Focused;
			}
		}
	}

}
