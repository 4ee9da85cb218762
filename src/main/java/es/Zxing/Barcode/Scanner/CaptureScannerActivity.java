/*
 * Opens the camera once the preview surface exists and tries to decode each preview frame with one
 * shared MultiFormatReader. The first frame that decodes releases the camera and finishes with
 * RESULT_OK and the text under scanResult. The back key finishes with RESULT_CANCELED and BACK.
 * The camera is released when the surface goes away or the activity pauses.
 */
package es.Zxing.Barcode.Scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 条码、二维码扫描：预览后置摄像头，逐帧用 ZXing 识别，识别到即返回 scanResult；返回键返回 "BACK"
 */
public class CaptureScannerActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "CaptureScannerActivity";

	private Camera camera;

	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open gives the first back-facing camera, or null when there is none. On any
			// failure, whatever was opened is released.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "打开摄像头失败", e);
			closeCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the frame's luminance plane is used, over the full preview size, with no cropping
		// or mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The camera is released before finishing so no further frame reaches this callback.
			closeCamera();
			setResult(RESULT_OK, new Intent().putExtra("scanResult", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 本帧没有可识别的码，等待下一帧
		} finally {
			// The reader keeps state between decodes, so it is reset after every frame, whether or
			// not a code was found.
			reader.reset();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, new Intent().putExtra("scanResult", "BACK"));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so that no frame arrives for a released
			// camera. Setting the field to null makes later calls do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
