/*
 * Wraps AudioManager focus requests for AudioService and caches whether focus is held, so repeated
 * hasFocus calls do not request it again. Each focus change is recorded here first, then passed to
 * AudioService.onFocusChange, which decides whether to pause or resume.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the service's audio focus and tells it when focus is lost or comes back.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	private final AudioService service;
	private final AudioManager audioManager;
	private boolean focused;

	AudioFocusHelper(AudioService service)
	{
		this.service = service;
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Requests focus for the stream when it is not held yet.
	 */
	boolean hasFocus(int streamType)
	{
		if (!focused)
		{
			focused = audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
		return focused;
	}

	void abandon()
	{
		focused = false;
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int change)
	{
		// Any change other than a full gain, transient losses included, clears the flag, so the
		// next hasFocus call requests focus again.
		focused = change == AudioManager.AUDIOFOCUS_GAIN;
		service.onFocusChange(change);
	}
}
