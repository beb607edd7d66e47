/*
 * Scanner screen driven by the lifecycle. The camera is opened on each resume once camera
 * permission is held, and is released on each pause. Every preview frame goes to one shared
 * MultiFormatReader. The first frame that decodes closes the camera and finishes the screen with
 * its text. If the permission is denied, the screen simply finishes.
 */
package com.evritor.qrcode.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evritor.workform.BaseActivity;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.PermissionUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zhzy.server.R;

/**
 * Scanner: decodes the camera's preview frames with zxing and returns the first code found as
 * RESULT_OK with the String extra "result".
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback {
	private static final String TAG = "Capture";
	/**
	 * The request code is sent with the request, but the result handler re-checks the permission
	 * instead of reading this code.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final String[] PERMS = {Manifest.permission.CAMERA};

	private SurfaceView sv_preview;
	private Camera mCamera;
	/**
	 * One reader serves every frame; the finally in onPreviewFrame resets it so state from one
	 * frame does not carry into the next.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView add any
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the camera reopens after the screen returns from the
		// background. openCamera ignores the call while a camera is already held.
		if (PermissionUtils.hasPermissions(this, PERMS)) {
			openCamera();
		} else {
			ActivityCompat.requestPermissions(this, PERMS, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant is read back from the system rather than from grantResults. Without the
		// permission the screen closes instead of asking again.
		if (PermissionUtils.hasPermissions(this, PERMS)) {
			openCamera();
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Releasing on every pause frees the camera for other apps, and onResume opens it again.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open() returns null when there is no back-facing camera. That failure, and
			// any other in this block, is logged and undone by closeCamera, which skips a null
			// camera.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(sv_preview.getHolder());
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtils.e(TAG, "camera:" + e);
			closeCamera();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is removed before stopping so that no frame reaches onPreviewFrame
			// after release. Nulling mCamera lets openCamera open a camera again.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Preview frames use NV21 by default, and their first width*height bytes are the luminance
		// plane that PlanarYUVLuminanceSource reads. The crop here covers the whole frame, and the
		// image is not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			// decodeWithState throws NotFoundException when the frame holds no code. The catch
			// drops that frame and the next frame tries again.
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// The camera is closed before finishing, so later frames cannot decode again and
			// return a second result.
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			// 这一帧没有识别出条码，等下一帧
		} finally {
			// The reset runs whether or not decoding succeeded.
			mReader.reset();
		}
	}
}
