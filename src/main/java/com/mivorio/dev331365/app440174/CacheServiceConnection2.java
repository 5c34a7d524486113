package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio86645 radio;

	CacheServiceConnection2(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		// wasPlaying follows the binding here. A disconnect also resets the cache state.
		radio.wasPlaying = true;
		radio.audioCacheService.requestLoad("Radio86645_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.wasPlaying = false;
		radio.audioCacheService = null;
	}
}
