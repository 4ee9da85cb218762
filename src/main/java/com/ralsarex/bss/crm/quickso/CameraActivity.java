/*
 * Shows a full-screen camera preview, takes one photo when the preview is tapped, runs ID card OCR
 * on it and returns the recognised fields as the activity result. surfaceCreated opens the camera,
 * and surfaceChanged configures it and starts the preview. A tap starts autofocus, and the focus
 * callback takes the picture. The JPEG callback downsamples the image, releases the camera, shows
 * the still with a sweeping scan bar and hands saving and OCR to a worker thread. The worker
 * reports only by message to mHandler, which sets RESULT_OK with extras or RESULT_CANCELED and
 * finishes.
 */
package com.ralsarex.bss.crm.quickso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.ocrengine.IDCard;
import com.ralsarex.ocrengine.ImageUtils;
import com.ralsarex.ocrengine.OcrEngine;

import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener {
	private static final String TAG = "CAMERA_ACTIVITY";
	SurfaceView mSurfaceView;
	SurfaceHolder mSurfaceHolder;
	Camera mCamera;
	/**
	 * Set true only by initCamera after startPreview succeeds. onClick reads it so that only one
	 * capture happens per preview.
	 */
	boolean mPreviewRunning;
	/**
	 * Target decode width used to derive the JPEG's inSampleSize.
	 */
	private static final Double DEFAULT_WIDTH = 1280.0;

	private int mScreenWidth;
	private int mScanWidth;
	private Bitmap mPictureBitmap;
	/** OCR图片保存路径 */
	private String ocrFile = "/mnt/sdcard/DCIM/ocrfile.jpg";
	/**
	 * Assigned on the worker thread before the OCR message is sent, and read on the main thread
	 * when that message arrives.
	 */
	private IDCard idcard;
	/**
	 * Handler codes: 1 for SCAN, 2 for OCR and the literal 3 for cancel.
	 */
	private static final int OCR = 2;
	ImageView mImageView;
	private ImageView mBorderImageView;
	private ImageView mScanImageView;
	private ImageView mHandImageView;
	private static final int SCAN = 1;
	// 扫描动画计数
	private int mScanCount = 0;

	private int mScanResult = -1;
	private static final int DISCERN_FRONT = 1;
	private static final int DISCERN_BACK = 2;

	// Intent参数值
	public static final String ID_ADDRESS = "ADDRESS";
	/**
	 * Result extra keys. NAME, NUM and ADDRESS use these constants, while IMGPATH, SEX and
	 * BIRTHDAY are literal keys.
	 */
	public static final String ID_CARD = "ID_CARD";
	public static final String ID_NAME = "NAME";
	public static final String ID_NUM = "NUM";

	/**
	 * Takes the picture whether focus succeeded or not, and swaps the frame image only on success.
	 * The null check covers a camera released while focus was running.
	 */
	Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (null != mCamera) {
				if (success) {
					mBorderImageView.setBackgroundResource(R.drawable.focus_a);
					
				}

				mCamera.takePicture(mShutterCallback, myRawCallback,
						myjpegCallback);

			}
		}

	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN:
				if (msg.what == SCAN) {
					// The repeating runnable raises mScanCount every 2000 ms, so the bar starts a
					// 2-second pass on every other tick.
					if (mScanCount % 2 == 1) {
						mScanImageView
								.setBackgroundResource(R.drawable.scanning);
						// Starts the bar just off the left edge and ends it near the right edge.
						// With a 100-pixel bar on a 720-pixel screen, x runs from -50 to 700.
						TranslateAnimation ta = new TranslateAnimation(
								50 - mScanWidth, mScreenWidth - 20, 0, 0);
						ta.setDuration(2000);
						mScanImageView.setAnimation(ta);
						ta.startNow();
						// 开始
						mScanImageView.setVisibility(View.VISIBLE);
					}
					break;
				}
			// Reached only after doOCRbyPath returned true, so idcard holds the recognised fields.
			case OCR:
				Log.d(TAG, idcard.getFrontinfo());
				Intent intent = new Intent();
				intent.putExtra("IMGPATH", ocrFile);
				intent.putExtra(ID_NAME, idcard.getName());
				intent.putExtra(ID_NUM, idcard.getNum());
				intent.putExtra(ID_ADDRESS, idcard.getAddress());
				intent.putExtra("SEX", idcard.getSex());
				intent.putExtra("BIRTHDAY", idcard.getBirthday());
				intent.putExtra(ID_ADDRESS, idcard.getAddress());

				// setResult must come before finish for the caller to receive these extras.
				setResult(RESULT_OK, intent);
				finish();
				break;
			// Cancel path, used when OCR fails, the worker throws or decoding runs out of memory.
			// The caller gets no fields.
			case 3:
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
			default:
				mScanImageView
						.setBackgroundResource(R.drawable.scanning_1);
				TranslateAnimation ta = new TranslateAnimation(mScreenWidth - 20, 50
						- mScanWidth, 0, 0);
			}
		}
	};

	private byte[] bmpBtyes;
	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	Camera.PictureCallback myjpegCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass only reads dimensions. With inJustDecodeBounds the bitmap is null
			// and outWidth is filled in.
			opts.inJustDecodeBounds = true;
			mPictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					opts);

			// A 3264-pixel-wide photo gives 3264 / 1280 = 2.55, rounded up to 3. The decoder may
			// round that down to a power of two, so the result can end up wider than 1280.
			opts.inSampleSize = (int) Math.ceil((opts.outWidth)
					/ DEFAULT_WIDTH);
			Log.d("opts.inSampleSize", opts.inSampleSize + "");
			opts.inJustDecodeBounds = false;
			try {
				mPictureBitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length, opts);
				Log.d("压缩后图片",
						mPictureBitmap.getWidth() + "-"
								+ mPictureBitmap.getHeight());

				// Once the camera is released, onClick ignores taps during recognition.
				mPreviewRunning = false;
				closeCamera();// 停止照相

				bmpBtyes = data;
				// Saving and OCR run off the main thread. Any exception still sends the cancel
				// code, so a failure finishes the activity instead of leaving it waiting.
				new Thread() {
					public void run() {

						try {
							// 保存图片
							ImageUtils.saveBitmapToFile(mPictureBitmap,
									ocrFile);

							idcard = new IDCard();
							if (OcrEngine.doOCRbyPath(CameraActivity.this,
									ocrFile, DISCERN_FRONT, idcard)) {
								mHandler.sendEmptyMessage(OCR);
							} else {
								mHandler.sendEmptyMessage(3);
							}

						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(3);
						}

					}

				}.start();

				mImageView.setImageBitmap(mPictureBitmap);
				scanUI();
				// 开始

				mHandler.post(new Runnable() {

					public void run() {
						// Reposts itself every 2000 ms until onDestroy clears mHandler.
						mScanCount++;
						mHandler.sendEmptyMessage(SCAN);
						mHandler.postDelayed(this, 2000);
					}

				});

			}

			catch (java.lang.OutOfMemoryError e) {
				// Only the full-size decode and the steps after it are guarded. On
				// OutOfMemoryError the camera is released and the activity cancels.
				mPreviewRunning = false;
				closeCamera();// 停止照相
				e.printStackTrace();
				Toast.makeText(CameraActivity.this, "系统错误", Toast.LENGTH_LONG)
						.show();
				mHandler.sendEmptyMessage(3);
			}

		}

	};

	/**
	 * Nulls mCamera after release, so calls after the first do nothing. This covers the picture
	 * callback, surface loss, the back key and onDestroy.
	 */
	private void closeCamera() {
		if (mCamera != null) {

			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Replaces the live preview with the captured still and hides the tap hint and the focus
	 * frame.
	 */
	private void scanUI() {

		mImageView.setVisibility(View.VISIBLE);
		mSurfaceView.setVisibility(View.GONE);
		mHandImageView.setVisibility(View.GONE);
		mBorderImageView.setVisibility(View.GONE);

	}

	/**
	 * Opens a camera only when none is held. If no camera opens, it returns without starting a
	 * preview.
	 */
	public void initCamera() {

		if (mPreviewRunning == false && mCamera == null) {
			mCamera = Camera.open();
		}

		if (mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();

			List<Camera.Size> list = p.getSupportedPreviewSizes();
			// Picks the middle entry of the device's list. With 7 sizes, 7 / 2 = 3 selects the
			// fourth entry.
			Camera.Size s = list.get(list.size() / 2);
			Log.d(TAG, "previewSize:" + list.size() + ", width: " + s.width
					+ ", height: " + s.height);
			p.setPreviewSize(s.width, s.height); // 设置预览大小
			
			p.setPictureFormat(PixelFormat.JPEG);// JPEG格式
			p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO); // 自动闪光
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);// 自动对焦
			mCamera.setParameters(p);
		} else {
			return; // 没有可用的摄像头
		}

		// If setPreviewDisplay throws, the error is only printed and mPreviewRunning stays false,
		// so taps are ignored.
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();

			mPreviewRunning = true;
		} catch (IOException e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onClick(View v) {
		// 只在预览中对焦拍照，拍照期间再点击不处理
		if (v == mSurfaceView && mPreviewRunning) {
			// Cleared before autofocus so that a second tap before the picture arrives does
			// nothing.
			mPreviewRunning = false;
			mCamera.autoFocus(mAutoFocusCallback);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or
		// requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.camera);
		super.onCreate(savedInstanceState);

		mImageView = (ImageView) findViewById(R.id.idcard_image_view);

		mBorderImageView = (ImageView) findViewById(R.id.border_imageView);

		mHandImageView = (ImageView) findViewById(R.id.hand_imageView);

		mScanImageView = (ImageView) findViewById(R.id.scan_imageView);

		mSurfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);

		mSurfaceHolder = mSurfaceView.getHolder();

		mSurfaceHolder.addCallback(this);

		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		mSurfaceView.setVisibility(View.VISIBLE);

		mSurfaceView.setOnClickListener(this);

		// 手势提示图标闪烁
		mHandler.post(new Runnable() {

			public void run() {
				// The hint is hidden for 300 ms and shown for 1000 ms, in a loop that runs until
				// onDestroy clears mHandler.
				if (mHandImageView.getVisibility() == View.VISIBLE) {
					mHandImageView.setVisibility(View.GONE);
					mHandler.postDelayed(this, 300);
				} else {
					mHandImageView.setVisibility(View.VISIBLE);
					mHandler.postDelayed(this, 1000);
				}

			}
		});

		// Measuring with UNSPECIFIED specs gives the bar's natural width before layout, which the
		// sweep needs for its start offset.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mScanImageView.measure(w, h);
		mScanWidth = mScanImageView.getMeasuredWidth();
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The null token removes every pending runnable and message, which stops both loops and
		// drops any queued result.
		mHandler.removeCallbacksAndMessages(null);
		closeCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		initCamera();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Opening here means initCamera, run from surfaceChanged, reuses this camera instead of
		// opening another.
		if (mCamera == null) {
			mCamera = Camera.open();// 开启摄像头
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera whenever the preview surface goes away, and a later surfaceCreated
		// opens it again.
		mPreviewRunning = false;
		closeCamera();
	}

	/**
	 * Back finishes without setResult, so the caller receives the default RESULT_CANCELED.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeCamera();
			finish();
		}
		return false;
	}

}
