/*
 * MediaPlayer subclass that takes its stream type from AudioService and sends completion and error
 * events to it. On prepare it starts playback itself before telling the service.
 */
package com.mivorio.dev331365.app440174;

import android.media.MediaPlayer;

/**
 * The service's MediaPlayer: it starts as soon as it is prepared, then tells the service.
 * Live streams cannot seek.
 */
class AudioPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener
{
	private final AudioService service;
	boolean seekable;

	AudioPlayer(AudioService service)
	{
		this.service = service;
		setAudioStreamType(service.getAudioStreamType());
		setOnPreparedListener(this);
		setOnCompletionListener(service);
		setOnErrorListener(service);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		start();
		service.onPrepared(mp);
	}

	boolean supports(PlayerCommand command)
	{
		// Every command except SEEK_TO is allowed; seeking depends on seekable, which AudioService
		// sets from the track type.
		return command != PlayerCommand.SEEK_TO || seekable;
	}
}
