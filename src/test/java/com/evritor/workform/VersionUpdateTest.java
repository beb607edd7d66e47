/*
 * Covers the update check against the stub server's version record, from settings and from the
 * start. A newer lastVersion leads to an update dialog; confirming it stores the version and a
 * DownloadManager id. The test then completes that download by hand: it sets the request's status,
 * creates the apk file, registers Downloads and sends the completion broadcast, so that the app
 * opens the installer. The start tests show the update screen is offered even when the version
 * reply comes after the start has moved on to Home.
 */
package com.evritor.workform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.Utils;
import com.google.gson.JsonObject;
import com.zhzy.server.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Checking for an update, downloading it and opening the installer. */
public class VersionUpdateTest extends AppTest {

	/** The system's download provider, which only knows where the downloaded file is. */
	public static class Downloads extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with one row whose DATA column is the apk path, so any download id
		 * resolves to that file.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {apk().getPath()});
			return cursor;
		}

		/**
		 * The remaining operations are not needed here and return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The location where the downloaded update is expected, under the public Downloads directory.
	 */
	static File apk() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "线上管家.apk");
	}

	@Before
	public void setUp() {
		// 与手机上一样，公共目录在外部存储根目录之下
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
		login();
		// Write permission is granted so that the app may save the download to public storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private JsonObject version() {
		// The server's version record. Tests change it before the check to offer an update.
		return server.store().data.getAsJsonObject("version");
	}

	private Dialog checkFromSettings() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting.findViewById(R.id.id_version_up));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either outcome ends the wait: a toast when the app is up to date, or a dialog
				// with an OK view. Since && binds tighter than ||, a dialog without tv_ok does not
				// count.
				return toast() != null || dialog() != null && dialog().findViewById(R.id.tv_ok) != null;
			}
		});
		// This is null when the check only showed a toast.
		return dialog();
	}

	@Test
	public void theCurrentVersionIsTheLatest() {
		checkFromSettings();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_latest_version), toast());
	}

	@Test
	public void anUpdateIsDownloadedAndItsInstallerOpened() throws Exception {
		// A lastVersion newer than the 2.1.0 that settings shows makes the check offer an update.
		version().addProperty("lastVersion", "2.2.0");
		Dialog dialog = checkFromSettings();
		assertEquals("最新版本：V2.2.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
		click(dialog.findViewById(R.id.tv_ok));
		// The stored update holds the version at index 0 and the download id, as a decimal string,
		// at index 1.
		String[] update = Utils.getVersionUpdate(RuntimeEnvironment.getApplication());
		assertEquals("2.2.0", update[0]);
		assertTrue(CacheUtils.getVersionUpdating());
		long id = Long.parseLong(update[1]);
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals(Uri.parse(server.getBase() + "/apk/app.apk"), shadowOf(request).getUri());
		// The status is set, the file is created and the provider is registered before the
		// broadcast, so that the app can resolve the finished download.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		apk().getParentFile().mkdirs();
		apk().createNewFile();
		Robolectric.setupContentProvider(Downloads.class, "downloads");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a content URI under the app's own authority that points at the
		// downloaded apk, not a raw file path.
		assertEquals("com.zhzy.server", install.getData().getAuthority());
		assertTrue(install.getData().getPath().endsWith("/Download/线上管家.apk"));
	}

	@Test
	public void aForcedUpdateCannotBeCancelled() {
		version().addProperty("lastVersion", "2.2.0");
		// The force flag hides the cancel view, leaving the update as the only choice.
		version().addProperty("force", true);
		Dialog dialog = checkFromSettings();
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
	}

	@Test
	public void theStartChecksTheVersionToo() {
		version().addProperty("lastVersion", "2.2.0");
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent update = waitForStarted();
		// The start opens the update screen first and still goes on to Home behind it.
		assertEquals(VersionUpdateActivity.class.getName(), started(update));
		assertEquals(com.evritor.workform.home.HomeActivity.class.getName(), started(nextStarted()));
		assertEquals(1, update.getIntExtra("TYPE", -1));
		assertEquals("2.2.0", update.getStringExtra("VERSION"));
	}

	@Test
	public void anUpdateFoundAfterTheStartHasMovedOnIsStillOffered() {
		version().addProperty("lastVersion", "2.2.0");
		LogoActivity logo;
		// the server answers the version check only once the start has gone on to Home
		synchronized (server) {
			logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
			// This advances the main looper for a second while the server's monitor is held, so
			// the start moves on without a version reply.
			idleFor(1000);
		}
		// Home is launched after the monitor is released. The late reply must still start the
		// update screen, even though the logo screen has finished.
		launch(nextStarted());
		Intent update = waitForStarted();
		assertEquals(VersionUpdateActivity.class.getName(), started(update));
		assertEquals("2.2.0", update.getStringExtra("VERSION"));
		assertTrue(logo.isFinishing());
	}
}
