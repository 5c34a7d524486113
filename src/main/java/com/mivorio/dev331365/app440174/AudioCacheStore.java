/*
 * Contract for the per-URI audio cache index that AudioCacheMap implements. It has getters for an
 * entry's status, path, URL and item, setters for status, progress, download flag and path, a
 * status listener, and helpers that derive on-disk paths.
 */
package com.mivorio.dev331365.app440174;

public interface AudioCacheStore {
    void setListener(CacheListener listener);

    boolean isCached(String fromUri);

    boolean contains(String fromUri);

    String getFilePath(String fromUri);

    CacheState getStatus(String fromUri);

    void setStatus(String fromUri, CacheState status);

    CacheItem getItem(String fromUri);

    String getUrl(String fromUri);

    String getCachePath();

    void setProgress(String fromUri, int percent);

    void setProgressStatus(String fromUri, int percent, CacheState status);

    void markDownloaded(String fromUri, boolean downloaded);

    void setFilePath(String fromUri, String path);

    String generatePath(String fromUri);
}
