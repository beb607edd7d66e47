package com.evritor.workform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waits for background work (HTTP, uploads, sockets) by running the paused main looper until a
 * condition holds.
 */
public class Wait {

	public static void until(Callable<Boolean> condition) {
		// A 15-second wall-clock limit for the whole wait.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Runs what background threads posted before each check.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// Gives background threads time between checks.
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			// Timeouts and failed asserts inside the condition pass through unwrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
