/*
 * A single query that a caller polls to learn whether to stop.
 */
package com.mivorio.dev331365.app440174;

public interface ChooserListener {
    boolean shouldAbort();
}
