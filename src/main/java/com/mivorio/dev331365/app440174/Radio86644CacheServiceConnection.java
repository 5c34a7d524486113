/*
 * Connection callbacks for the AudioCacheService bound by Radio86644, keeping the activity's
 * audioCacheService and cacheServiceBound in step with the binding.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, marks the service ready and asks it to load state from this activity's own cache
 * file. Disconnecting clears the flag and resets the cache status.
 */
final class Radio86644CacheServiceConnection implements ServiceConnection {
    final Radio86644 radio;

    Radio86644CacheServiceConnection(Radio86644 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder returning an AudioCacheService, otherwise a
        // ClassCastException is thrown before the flag is set.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio86644_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        // Nulling the reference makes later callers see no cache service rather than a
        // disconnected one.
        this.radio.audioCacheService = null;
    }
}
