/*
 * Callback that is told the new cache state for a source uri.
 */
package com.mivorio.dev331365.app440174;

public interface CacheListener {
    void onStatusChanged(String fromUri, CacheState status);
}
