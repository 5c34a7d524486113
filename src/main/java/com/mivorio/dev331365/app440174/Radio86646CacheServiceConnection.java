/*
 * Links the Radio86646 screen to the audio cache service and, once connected, asks the service to
 * load records from the file named for this screen.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio86646CacheServiceConnection implements ServiceConnection {
    final Radio86646 radio;

    Radio86646CacheServiceConnection(final Radio86646 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The field is set before requestLoad, so screen code that checks audioCacheService sees
        // the service as soon as loading is requested.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.radio.cacheServiceBound = true;
        // Requested on every connection; Radio86647 passes its own file name, so the two screens
        // load separate record files.
        this.radio.audioCacheService.requestLoad("Radio86646_cache.dat");
    }

    /**
     * audioCacheService is cleared as well.
     */
    public final void onServiceDisconnected(final ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
    }

}
