/*
 * Process-wide setup that runs once before any activity is created. It initializes the login,
 * pass-code, version, push and sound helpers, then builds one LocationClient that callers reach
 * through getLocationClient. The client stays idle until start(), which needs fine-location
 * permission. Its fixes are throttled to one per ConfigUtils.LOCATE_INTERVAL and posted to the
 * server with the cached user id and token. The server's reply is only logged.
 */
package com.evritor.workform;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.evritor.models.LoginCacheUtil;
import com.evritor.models.LoginModel;
import com.evritor.passphrase.GenerateCodeUtil;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.UploadLocationElement;
import com.evritor.workform.push.PushNotification;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.PermissionUtils;
import com.evritor.workform.utils.SoundUtils;
import com.evritor.workform.utils.Utils;

public class MainApplication extends Application {
	private LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		LoginCacheUtil.init(this);
		LoginModel.getInstance().init(this);
		GenerateCodeUtil.init(this);
		CacheUtils.setAppVersion(Utils.getVersionName(this));
		PushNotification.init(this);
		SoundUtils.getInstance().init(this);
		// The client is built here but not started; location updates begin only when start() is
		// called.
		mLocationClient = new LocationClient(this);
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}

	/**
	 * Follows the device's location while started and sends a fix to the server at most once
	 * every ConfigUtils.LOCATE_INTERVAL.
	 */
	public static class LocationClient implements LocationListener, HttpDownload.OnDownloadFinishedListener {
		private final Context mContext;
		private final HttpDownload mHttpDownload;
		private final UploadLocationElement mUploadLocationElement;
		/**
		 * -1 marks that no fix has been sent yet, so the first fix always goes out.
		 */
		private long mLastTime = -1;

		LocationClient(Context context) {
			mContext = context;
			mHttpDownload = new HttpDownload(this);
			mUploadLocationElement = new UploadLocationElement();
		}

		public void start() {
			String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// Without a location service or the permission, start() only logs. Calling it again
			// after the permission is granted registers the listener then.
			if (manager == null || !PermissionUtils.hasPermissions(mContext, perms)) {
				LogUtils.e("LOCATION", "no location permission");
				return;
			}
			// Each available provider reports to this same listener at most every LOCATE_INTERVAL
			// ms, with no minimum distance. Providers the device lacks are skipped, and the
			// throttle in onLocationChanged keeps the combined fixes to one upload per interval.
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (manager.getAllProviders().contains(provider)) {
					manager.requestLocationUpdates(provider, ConfigUtils.LOCATE_INTERVAL, 0, this);
				}
			}
		}

		public void stop() {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				// removeUpdates detaches this listener from every provider it was registered with.
				manager.removeUpdates(this);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			// elapsedRealtime is monotonic, so changes to the wall clock cannot break the
			// throttle. For example, with an interval of 60000, fixes at 0, 30000 and 61000 ms
			// send the first and the third.
			long now = SystemClock.elapsedRealtime();
			if (mLastTime >= 0 && now - mLastTime < ConfigUtils.LOCATE_INTERVAL) {
				return;
			}
			mLastTime = now;
			// The user id and token are read from the cache for each fix, so a later login is
			// picked up without restarting the client.
			mUploadLocationElement.setFixedParams(CacheUtils.getUserId(), CacheUtils.getToken());
			// Coordinates are sent as Double.toString text, for example "31.2304".
			mUploadLocationElement.setParams(Double.toString(location.getLatitude()),
					Double.toString(location.getLongitude()));
			mHttpDownload.downloadTask(mUploadLocationElement);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onDownloadFinished(String action, int ret, String describe) {
			// mLastTime was already advanced before the upload, so a failed upload is not retried;
			// the next send happens after the interval.
			LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		}
	}
}
