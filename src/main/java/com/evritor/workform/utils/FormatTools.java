/*
 * Encodes a bitmap as JPEG bytes, entirely in memory.
 */
package com.evritor.workform.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class FormatTools {

	/** JPEG bytes of the bitmap. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 of 100 trades a little detail for a smaller size.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
