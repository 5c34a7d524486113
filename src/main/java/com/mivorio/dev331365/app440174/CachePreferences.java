/*
 * Fixed cache switches: caching is on, cached files are kept and queued downloads are off; the
 * private constructor blocks instances.
 */
package com.mivorio.dev331365.app440174;

public final class CachePreferences {

    private CachePreferences() {
    }

    public static boolean isCacheEnabled() {
        return true;
    }

    public static boolean shouldKeepCached() {
        return true;
    }

    public static boolean shouldDownloadQueued() {
        return false;
    }
}
