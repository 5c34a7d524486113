/*
 * Holds one cached entry's state, progress, file path, url and downloaded flag; empty() yields a
 * fresh entry with status NONE and empty strings.
 */
package com.mivorio.dev331365.app440174;

public class CacheItem {

    CacheState status = CacheState.NONE;
    int progress;
    String filePath = "";
    boolean downloaded;
    String url = "";

    public static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getStatus() {
        return status;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
