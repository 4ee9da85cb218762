/*
 * Shows a full-screen camera preview, captures a photo of an ID card, runs OCR on it and returns
 * the recognized fields to the caller as an activity result. Surface callbacks open the camera and
 * start the preview. A tap on the surface starts autofocus, and the focus callback takes the
 * picture. The JPEG callback downsamples the image, closes the camera, starts OCR on a worker
 * thread and switches the screen to a scanning animation. The worker reports back through
 * mHandler, which finishes with RESULT_OK and the card fields, or with RESULT_CANCELED.
 */
package com.ralsarex.bss.crm.cTquickso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.ocrengine.IDCard;
import com.ralsarex.ocrengine.ImageUtils;
import com.ralsarex.ocrengine.OcrEngine;

import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity implements OnClickListener,
		Callback {
	private final static String TAG = "CAMERA_ACTIVITY";
	SurfaceView mSurfaceView;
	ImageView mImageView;
	SurfaceHolder mSurfaceHolder;
	/**
	 * Becomes true only after startPreview succeeds. It is cleared on tap, after capture and when
	 * the surface is destroyed, so further taps during a capture are ignored.
	 */
	boolean mPreviewRunning;
	Camera mCamera;
	private ImageView mScanImageView; //// 扫描条
	private ImageView mBorderImageView;
	private ImageView mHandImageView;
	private Bitmap mPictureBitmap;

	private byte bmpBtyes[];
	/**
	 * Message code for a successful OCR; 3 is the failure code handled next to it in mHandler.
	 */
	private static final int OCR = 2;

	/**
	 * Target width in pixels for the decoded photo; see the inSampleSize calculation in
	 * myjpegCallback.
	 */
	private static final Double DEFAULT_WIDTH = 1280.0;

	/**
	 * The downsampled bitmap is written here and read back by OcrEngine; the path is also returned
	 * to the caller as IMGPATH.
	 */
	private String ocrFile = "/mnt/sdcard/DCIM/ocrfile.jpg";
	/**
	 * Incremented every 2 seconds by the scan runnable; only odd values restart the sweep
	 * animation.
	 */
	private int mScanCount = 0;
	private int mScanWidth; /// 扫描条宽度
	private int mScreenWidth; /// 屏幕宽度
	private static final int SCAN = 1;
	private int mScanResult = -1; /// 当前识别的结果
	private IDCard idcard;
	
	public static final String ID_CARD = "ID_CARD";
	/**
	 * Keys under which the name, number and address are put in the result intent.
	 */
	public static final String ID_NAME = "NAME";
	public static final String ID_NUM = "NUM";
	public static final String ID_ADDRESS = "ADDRESS";

	/**
	 * Card side passed to OcrEngine; only DISCERN_FRONT is passed in this class.
	 */
	private static final int DISCERN_FRONT = 1; /// 识别身份证正面
	private static final int DISCERN_BACK = 2; /// 识别身份证背面


	/**
	 * The picture is taken whether or not focus succeeded; success only changes the border
	 * drawable. The null check covers a camera released while focusing.
	 */
	AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (mCamera != null) {
				if (success) {
					mBorderImageView.setBackgroundResource(R.drawable.focus_a);
				}
				mCamera.takePicture(mShutterCallback, myRawCallback,
						myjpegCallback);// 实现拍照
			}
		}
	};

	/**
	 * Nulls the field after release, so repeated calls from onDestroy, the back key and
	 * surfaceDestroyed do nothing extra.
	 */
	private void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();// 停止预览
			mCamera.release();// 释放相机
			mCamera = null;
		}
	}


	/**
	 * Created during activity construction, so messages run on the main thread, where setResult
	 * and view changes belong.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			TranslateAnimation mAnimation;
			switch (msg.what) {

			case SCAN: {
				if (msg.what == SCAN) {
					// With a tick every 2 seconds and a 2-second animation, counts 1, 3, 5… start
					// a sweep, one every 4 seconds.
					if (mScanCount % 2 == 1) {
						mScanImageView
								.setBackgroundResource(R.drawable.scanning);
						// The sweep goes from just off the left edge to near the right edge: with
						// a scan width of 100 and a screen width of 720, it runs from x = -50 to x
						// = 700.
						mAnimation = new TranslateAnimation(50 - mScanWidth,
								mScreenWidth - 20, 0.0f, 0.0f);
						mAnimation.setDuration(2000); /// 扫描到底：2秒
						mScanImageView.setAnimation(mAnimation);
						mAnimation.startNow();
						mScanImageView.setVisibility(View.VISIBLE);
					}
				}
			}
				break;
			case OCR: {
				
				Intent data=new Intent();
				data.putExtra("IMGPATH", ocrFile);
				data.putExtra(ID_NAME, idcard.getName());
				data.putExtra(ID_NUM, idcard.getNum());
				data.putExtra(ID_ADDRESS, idcard.getAddress());
				data.putExtra("SEX", idcard.getSex());
				data.putExtra("BIRTHDAY", idcard.getBirthday());
				data.putExtra(ID_ADDRESS, idcard.getAddress());
				setResult(Activity.RESULT_OK,data);
				finish();
			}
				break;

			// Failure path: OCR returned false, threw an exception, or decoding ran out of memory.
			case 3: {
				
				Intent data=new Intent();
				setResult(Activity.RESULT_CANCELED,data);
				finish();
			}
				break;

			default:
				mScanImageView.setBackgroundResource(R.drawable.scanning_1);
				mAnimation = new TranslateAnimation(mScreenWidth - 20, 50
						- mScanWidth, 0.0f, 0.0f);
				
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// 只在预览中对焦拍照，拍照期间再点击不处理
		if (v == mSurfaceView && mPreviewRunning) {
			mPreviewRunning = false;
			mCamera.autoFocus(mAutoFocusCallback);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(LayoutParams.FLAG_FULLSCREEN,
						LayoutParams.FLAG_FULLSCREEN);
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

		// Blinks the hand hint, hidden for 300 ms and shown for 1000 ms. The runnable reschedules
		// itself until onDestroy removes the handler's callbacks.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mHandImageView.getVisibility() == View.VISIBLE) {
					mHandImageView.setVisibility(View.GONE);
					mHandler.postDelayed(this, 300);// 设置延时时间

				} else {
					mHandImageView.setVisibility(View.VISIBLE);
					mHandler.postDelayed(this, 1000);// 设置延时时间
				}
			}
		});

		// 计算扫描条宽高
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mScanImageView.measure(w, h);
		mScanWidth = mScanImageView.getMeasuredWidth();
		Display display = getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		

	}

	Camera.ShutterCallback mShutterCallback = new ShutterCallback()
	// 快门时被调用的回调
	{
		public void onShutter() {
		}
	};

	Camera.PictureCallback myRawCallback = new Camera.PictureCallback()
	// 拍摄的未压缩原数据的回调
	{

		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};


	Camera.PictureCallback myjpegCallback = new Camera.PictureCallback()
	// 对jpeg图像数据的回调
	{

		public void onPictureTaken(byte[] data, Camera camera) {
			// Two-pass decode: the bounds-only pass returns no bitmap but fills outWidth. A
			// 3264-pixel photo gives ceil(2.55) = 3, which BitmapFactory rounds down to 2, so the
			// decoded width is 1632.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			mPictureBitmap = BitmapFactory.decodeByteArray(data, 0,data.length, opts);
			opts.inSampleSize = (int)Math.ceil(opts.outWidth/DEFAULT_WIDTH);
			Log.d("opts.inSampleSize",opts.inSampleSize+"");
			opts.inJustDecodeBounds = false;
			try{
				mPictureBitmap = BitmapFactory.decodeByteArray(data, 0,data.length, opts);				
				Log.d("压缩后图片",mPictureBitmap.getWidth()+"-"+mPictureBitmap.getHeight());
				// The camera is released before OCR starts; scanUI then hides the preview surface.
				mPreviewRunning = false;
				closeCamera();	

				bmpBtyes = data;	
				// OCR runs off the main thread; its result comes back through mHandler so
				// setResult runs on the UI thread. If it throws, the trace is printed and the
				// failure is sent.
				new Thread() {
					@Override
					public void run() {
						try {		
							ImageUtils.saveBitmapToFile(mPictureBitmap,ocrFile);	
							idcard = new IDCard();						
							if(OcrEngine.doOCRbyPath(CameraActivity.this, ocrFile, DISCERN_FRONT,idcard))
							{
								mHandler.sendEmptyMessage(OCR);
							}
							else
							{
								mHandler.sendEmptyMessage(3);
							}
	
						}
						 catch (Exception e) {
							 e.printStackTrace();
							 mHandler.sendEmptyMessage(3);
						}

					}
				}.start();
				// Shows the captured image while OCR runs. The runnable below ticks every 2
				// seconds until onDestroy removes it.
				mImageView.setImageBitmap(mPictureBitmap);
				scanUI();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mScanCount++;
						mHandler.sendEmptyMessage(SCAN);
						mHandler.postDelayed(this, 2000);
					}
				});
			}catch(OutOfMemoryError e){
				mPreviewRunning = false;
				closeCamera();	
				e.printStackTrace();
				Toast.makeText(CameraActivity.this, "系统错误", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(3);
			}

		}
	};

	
	private void scanUI(){
		mImageView.setVisibility(View.VISIBLE);
		mSurfaceView.setVisibility(View.GONE);
		mHandImageView.setVisibility(View.GONE);
		mBorderImageView.setVisibility(View.GONE);
	}

	/**
	 * Reuses a camera that surfaceCreated already opened. It applies parameters, then starts the
	 * preview. The middle entry of the supported preview sizes is chosen: with 9 sizes, index 4.
	 * If setPreviewDisplay throws, mPreviewRunning stays false and taps are ignored.
	 */
	public void initCamera() {
		if (!mPreviewRunning && mCamera == null) {
			mCamera = Camera.open();
		}
		if (mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();
			List<Size> previewSizes = p.getSupportedPreviewSizes();	
			Camera.Size previewSize = previewSizes.get(previewSizes.size() / 2);
			Log.d(TAG, "previewSize:" + previewSizes.size() + ", width: "
					+ previewSize.width + ", height: " + previewSize.height);
			p.setPreviewSize(previewSize.width, previewSize.height);// 设置预览尺寸
			p.setPictureFormat(PixelFormat.JPEG);
			p.setFlashMode(Parameters.FLASH_MODE_AUTO);
			p.setFocusMode(Parameters.FOCUS_MODE_AUTO);
			mCamera.setParameters(p);
		} else {
			return; // 没有可用的摄像头
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
			mPreviewRunning = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Removing all callbacks and messages stops the blinking and scan loops and drops an OCR
	 * result that arrives late.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		closeCamera();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the camera and finishes without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeCamera();
			finish();
		}

		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Every size or format change reapplies the parameters and restarts the preview.
		this.initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera early; initCamera then reuses this instance.
		if (mCamera == null)
			mCamera = Camera.open();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera cannot outlive its surface, so it is released here and the preview flag is
		// cleared.
		mPreviewRunning = false;
		closeCamera();
	}

	
}
