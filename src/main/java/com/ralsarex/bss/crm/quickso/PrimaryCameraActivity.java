/*
 * Opens the system camera as soon as it is created, with the photo going to ocrFile. After a
 * successful capture it shows a downsampled copy and loops a scan animation, while a worker thread
 * runs OcrEngine.doOCRbyPath on the full-size file. The activity then finishes with RESULT_OK and
 * the card fields as extras, or with RESULT_CANCELED. mHandler handles three messages: 1 is an
 * animation tick, 2 is success and 3 is failure.
 */
package com.ralsarex.bss.crm.quickso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.ocrengine.IDCard;
import com.ralsarex.ocrengine.OcrEngine;

import java.io.File;

public class PrimaryCameraActivity extends Activity {
	SurfaceView mSurfaceView;
	SurfaceHolder mSurfaceHolder;
	private ImageView mImageView;
	private IDCard idcard;
	/**
	 * Increased every 2000 ms by the repeating runnable. The sweep plays only on odd counts, so it
	 * runs once every 4 seconds.
	 */
	private int mScanCount = 0;
	private static final String TAG = "PrimaryCameraActivity";
	private Bitmap mPictureBitmap;
	private ImageView mScanImageView;
	private int mScanWidth;
	private int mScreenWidth;
	private File ocrFile;
	/**
	 * The target preview width that decides the sample size in doOCRbypath.
	 */
	private static final Double DEFAULT_WIDTH = 1280.0;
	private static final int DISCERN_FRONT = 1;
	private static final int DISCERN_BACK = 2;
	private byte[] bmpBtyes;

	// 扫描图片
	private void scanUI() {
		mImageView.setVisibility(View.VISIBLE);
		mSurfaceView.setVisibility(View.GONE);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.what == 1) {
					// 图片动画效果
					if (mScanCount % 2 == 1) {
						mScanImageView.setBackgroundResource(R.drawable.scanning);
						TranslateAnimation translateAnimation = new TranslateAnimation(50 - mScanWidth,
								mScreenWidth - 20, 0, 0);
						translateAnimation.setDuration(2000);
						mScanImageView.setAnimation(translateAnimation);
						translateAnimation.startNow();
						mScanImageView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				// idcard is filled by the worker thread before it sends message 2.
				Log.d(TAG, idcard.getFrontinfo());
				Intent intent = new Intent();
				intent.putExtra("IMGPATH", ocrFile.getAbsolutePath()); // 图片路径
				intent.putExtra("NAME", idcard.getName());
				intent.putExtra("NUM", idcard.getNum());
				intent.putExtra("ADDRESS", idcard.getAddress());
				intent.putExtra("SEX", idcard.getSex()); // 性别
				intent.putExtra("BIRTHDAY", idcard.getBirthday()); // 出生日期
				intent.putExtra("ADDRESS", idcard.getAddress()); // 地址
				setResult(RESULT_OK, intent);
				// finish leads to onDestroy, which stops the repeating animation runnable.
				finish();
				break;
			case 3:
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
			default:
				// scanning
				mScanImageView.setBackgroundResource(R.drawable.scanning_1);
				TranslateAnimation translateAnimation = new TranslateAnimation(mScreenWidth - 20, 50 - mScanWidth, 0, 0);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only DISCERN_FRONT is handled, and any other result code is ignored.
		if (requestCode == DISCERN_FRONT) {
			if (resultCode == RESULT_OK) {
				doOCRbypath(ocrFile.getAbsolutePath());
			} else if (resultCode == RESULT_CANCELED) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	}

	private void doOCRbypath(String imgpath) {
		// 压缩图片
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the size without loading the pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgpath, opts);

		Log.d("原始图片", opts.outWidth + "-" + opts.outHeight);
		// For a photo 4000 wide, ceil(4000/1280.0)=ceil(3.125)=4, so about 1000 pixels of width
		// are decoded.
		opts.inSampleSize = (int) Math.ceil(opts.outWidth / DEFAULT_WIDTH);
		Log.d("opts.inSampleSize", opts.inSampleSize + "");
		opts.inJustDecodeBounds = false;

		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imgpath, opts);
			mImageView.setImageBitmap(bitmap);
			scanUI();

			mPictureBitmap = bitmap;

			Log.d("压缩后图片", mPictureBitmap.getWidth() + "-" + mPictureBitmap.getHeight());
			new Thread() {
				@Override
				public void run() {
					try {

						idcard = new IDCard();
						// OCR runs on the full-size file, not on the downsampled bitmap, and each
						// outcome sends message 2 or 3.
						if (OcrEngine.doOCRbyPath(PrimaryCameraActivity.this, ocrFile.getAbsolutePath(), DISCERN_FRONT,
								idcard)) {
							mHandler.sendEmptyMessage(2);
						} else {
							mHandler.sendEmptyMessage(3);
						}
					} catch (Exception e) {

						e.printStackTrace();
						mHandler.sendEmptyMessage(3);
					}
				}
			}.start();

			// The runnable posts itself again every 2000 ms until onDestroy removes it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mScanCount++;
					mHandler.sendEmptyMessage(1);
					mHandler.postDelayed(this, 2000);
				}
			});
		} catch (OutOfMemoryError | NullPointerException e) { // 内存不足，或照片无法解码
			e.printStackTrace();
			Toast.makeText(PrimaryCameraActivity.this, "系统错误", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pricamera);
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The path is fixed, so each capture overwrites the previous photo.
		ocrFile = new File("/mnt/sdcard/DCIM", "ocrfile.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ocrFile));
		// The result arrives after onCreate returns, so the views below are set by then. After
		// recreation the pending result reaches the new instance, so the camera is not opened again.
		if (savedInstanceState == null) {
			startActivityForResult(intent, DISCERN_FRONT);
		}
		mImageView = (ImageView) findViewById(R.id.idcard_image_view);
		mScanImageView = (ImageView) findViewById(R.id.scan_imageView);
		mSurfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceView.setVisibility(View.VISIBLE);

		// Measuring with UNSPECIFIED gives the scan image its natural width before layout, for use
		// in the animation bounds.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mScanImageView.measure(w, h);
		mScanWidth = mScanImageView.getMeasuredWidth();
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending animation ticks, so the runnable does not keep posting itself after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

}
