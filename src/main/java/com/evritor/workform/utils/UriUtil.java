package com.evritor.workform.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriUtil {

	/** The file behind a file:// or content:// uri, or null when it has none. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				// Asks only for the DATA column. A provider with no file path gives no row or
				// null, and then the method returns null.
				cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA},
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** A file uri for a picked content uri when its file is known, else the uri itself. */
	public static Uri getCompatUri(Context context, Uri uri) {
		String path = getPath(context, uri);
		// Keeps the content uri when no path is known, so callers still get a readable uri.
		return path == null ? uri : Uri.fromFile(new File(path));
	}
}
