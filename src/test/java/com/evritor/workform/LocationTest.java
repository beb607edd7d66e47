/*
 * Checks that Home registers location listeners and that a fix reaches the server store. A second
 * fix inside the same interval is dropped, while one after ConfigUtils.LOCATE_INTERVAL is sent.
 * Stopping the application's location client removes every listener. Fixes are pushed through the
 * shadow LocationManager, and the store is polled until it holds the expected count.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.ConfigUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The location client Home starts: a fix reaches the server at most once an interval. */
public class LocationTest extends AppTest {

	/**
	 * Builds a GPS fix stamped with the current wall and elapsed-realtime clocks, delivers it to
	 * the registered listeners and idles the main looper.
	 */
	private static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/**
	 * Polls until the store holds exactly count locations; a surplus send would never match and
	 * the wait would not end on that count.
	 */
	private void waitLocations(final int count) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.store().locations.size() == count;
			}
		});
	}

	@Test
	public void fixesAreSentAtMostOnceAnIntervalUntilStopped() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		HomeActivity home = openHome();
		LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(!shadowOf(manager).getLocationUpdateListeners().isEmpty());
		fix(22.54, 114.05);
		waitLocations(1);
		assertEquals(USER_ID, server.store().locations.get(0).get("userId").getAsString());
		// Trace: the first fix is sent and this one arrives inside the interval, so it is dropped.
		// idleFor then moves the clock a full interval, so the next fix is sent, and the store
		// ends with two entries.
		fix(22.55, 114.06);
		idleFor(ConfigUtils.LOCATE_INTERVAL);
		fix(22.56, 114.07);
		waitLocations(2);
		assertEquals("22.54", server.store().locations.get(0).get("latitude").getAsString());
		assertEquals("22.56", server.store().locations.get(1).get("latitude").getAsString());
		((MainApplication) home.getApplication()).getLocationClient().stop();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}
}
