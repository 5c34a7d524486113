package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, marks the service ready and asks it to load state from this activity's own cache
 * file. Disconnecting clears the flag and resets the cache status.
 */
final class AltCacheServiceConnection implements ServiceConnection {
    final Radio86644 radio;

    AltCacheServiceConnection(Radio86644 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.serviceReady = true;
        this.radio.audioCacheService.requestLoad("Radio86644_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceReady = false;
        this.radio.audioCacheService = null;
    }
}
