/*
 * Repeats a callback every 500 ms on the main looper: start() posts this object, and run() calls
 * the tick and reposts itself while running stays set.
 */
package com.mivorio.dev331365.app440174;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its callback every 500 ms on the main thread between start() and stop().
 */
public class PositionTimer implements Runnable {
	public interface PositionTickListener {
		void onPositionTick();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private boolean running;

	public PositionTimer(Runnable tick) {
		this.tick = tick;
	}

	public PositionTimer(final PositionTickListener listener) {
		this(new Runnable() {
			@Override
			public void run() {
				listener.onPositionTick();
			}
		});
	}

	public void start() {
		// Without this guard, a second start() would post a second chain and double the tick rate.
		if (!running) {
			running = true;
			handler.postDelayed(this, 500);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (running) {
			tick.run();
			handler.postDelayed(this, 500);
		}
	}
}
