/*
 * Connection callbacks binding Radio86645 to AudioCacheService. Connecting casts the binder,
 * stores the service and asks it to load Radio86645_cache.dat, and disconnecting clears the flag
 * and the reference.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio86645CacheServiceConnection implements ServiceConnection {
	final Radio86645 radio;

	Radio86645CacheServiceConnection(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// A binder that is not a ServiceBinder throws here, before cacheServiceBound is set.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		// cacheServiceBound follows the binding here. A disconnect also resets the cache state.
		radio.cacheServiceBound = true;
		radio.audioCacheService.requestLoad("Radio86645_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
	}
}
