/*
 * Links the Radio86647 screen to the audio cache service and, once connected, asks the service to
 * load records from the file named for this screen.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio86647CacheServiceConnection implements ServiceConnection {
    final Radio86647 radio;

    Radio86647CacheServiceConnection(final Radio86647 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The field is assigned before requestLoad, so the screen sees the service as soon as
        // loading is requested.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.radio.cacheServiceBound = true;
        // Requested on every connection, with a file name distinct from the one Radio86646 loads.
        this.radio.audioCacheService.requestLoad("Radio86647_cache.dat");
    }

    /**
     * audioCacheService is cleared as well.
     */
    public final void onServiceDisconnected(final ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
    }

}
