/*
 * Handle on a track info load that can be cancelled, with the same cancel signature as Future.
 */
package com.mivorio.dev331365.app440174;

/**
 * A running track info load that the screens can cancel.
 */
public interface TrackInfoTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
