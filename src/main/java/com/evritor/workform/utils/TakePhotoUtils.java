/*
 * Starts a camera or gallery request from an activity or a fragment, whichever was given. Once the
 * host hands the result to activityResult, it decodes the image and shrinks it to the size given
 * when the request started. That size is kept on the instance, so the same helper must receive the
 * result.
 */
package com.evritor.workform.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.InputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, for an activity or a fragment, and
 * gives it back scaled to fit the asked size.
 */
public class TakePhotoUtils {
	/**
	 * activityResult acts only on the first two codes; any other request code returns false.
	 */
	private static final int REQUEST_TAKE_PHOTO = 101;
	private static final int REQUEST_SELECT_PHOTO = 102;
	private static final int REQUEST_PERMISSION = 103;

	private Activity mActivity;
	private Fragment mFragment;
	private int mWidth;
	private int mHeight;
	private Bitmap mBitmap;

	public TakePhotoUtils(Activity activity) {
		mActivity = activity;
	}

	public TakePhotoUtils(Fragment fragment) {
		mFragment = fragment;
	}

	private Context getContext() {
		// With the fragment constructor this is the fragment's host activity, so the fragment must
		// be attached.
		return mActivity != null ? mActivity : mFragment.getActivity();
	}

	private void start(Intent intent, int requestCode) {
		if (mActivity != null) {
			mActivity.startActivityForResult(intent, requestCode);
		} else {
			mFragment.startActivityForResult(intent, requestCode);
		}
	}

	private File getPhotoFile() {
		// Each shot overwrites the same file, so only the latest photo is kept.
		return new File(getContext().getCacheDir(), "photo.jpg");
	}

	public void takePhoto(int width, int height) {
		mWidth = width;
		mHeight = height;
		String[] perms = {Manifest.permission.CAMERA};
		// Without the camera permission it only asks for it and returns; nothing is started, so
		// takePhoto has to be called again after the grant.
		if (!PermissionUtils.hasPermissions(getContext(), perms)) {
			if (mActivity != null) {
				PermissionUtils.requestPermissions(mActivity, "需要手机拍照权限", REQUEST_PERMISSION, perms, null);
			} else {
				PermissionUtils.requestPermissions(mFragment, "需要手机拍照权限", REQUEST_PERMISSION, perms, null);
			}
			return;
		}
		Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), getPhotoFile());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		start(intent, REQUEST_TAKE_PHOTO);
	}

	public void selectPhoto(int width, int height) {
		mWidth = width;
		mHeight = height;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		start(intent, REQUEST_SELECT_PHOTO);
	}

	/**
	 * True when the result is a photo of this helper and it could be read; getBitmap then gives
	 * it.
	 */
	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed request returns false and leaves any previous bitmap in place.
		if (resultCode != Activity.RESULT_OK) {
			return false;
		}
		try {
			if (requestCode == REQUEST_TAKE_PHOTO) {
				mBitmap = decode(BitmapFactory.decodeFile(getPhotoFile().getPath()));
			} else if (requestCode == REQUEST_SELECT_PHOTO && data != null && data.getData() != null) {
				InputStream is = getContext().getContentResolver().openInputStream(data.getData());
				mBitmap = decode(BitmapFactory.decodeStream(is));
				is.close();
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A read or decode error clears any earlier bitmap, so the result is false.
			mBitmap = null;
		}
		return mBitmap != null;
	}

	public Bitmap getBitmap(Intent data) {
		return mBitmap;
	}

	/** Scales the picture down, keeping its shape, so that it fits the asked size. */
	private Bitmap decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio is taken so both sides fit: a 4000x3000 photo asked at 800x800 gives
		// min(0.2, 0.267) = 0.2, so 800x600.
		float scale = Math.min((float) mWidth / bitmap.getWidth(), (float) mHeight / bitmap.getHeight());
		// A picture already within the size is returned unscaled; scaling never enlarges.
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps each side at least 1 pixel for very thin pictures.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}
}
