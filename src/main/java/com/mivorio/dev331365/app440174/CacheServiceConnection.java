package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, sets cacheServiceBound and asks the cache service to load state from this activity's own
 * cache file. Disconnecting clears the flag and resets the cache status.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Radio86643 radio;

    CacheServiceConnection(Radio86643 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio86643_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
    }
}
