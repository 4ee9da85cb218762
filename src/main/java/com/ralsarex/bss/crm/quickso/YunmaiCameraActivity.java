/*
 * Takes a photo with the system camera into the path from R.string.ocr_file_dir, shows the
 * downscaled picture with a sweeping scan bar, reads the file's bytes on a background thread, and
 * then finishes. onCreate starts the capture and looks up the views. onActivityResult then calls
 * doOCRbypath, which swaps the surface view for the image, starts the read thread, and starts a
 * repeating runnable that drives the scan animation through mHandler. When the read ends, mHandler
 * finishes with RESULT_OK and no extras, or with RESULT_CANCELED and an errMsg extra on an
 * IOException. onDestroy clears the handler so the runnable stops.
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class YunmaiCameraActivity extends Activity {
	private final static String TAG = "PrimaryCameraActivity";
	private final static int DISCERN_FRONT = 1;
	/**
	 * Handler code for a finished read. Message 1 drives the scan bar and message 3 reports an
	 * error.
	 */
	private final static int DISCERN_BACK = 2;

	private static final Double DEFAULT_WIDTH = 1280.0;

	private Bitmap mPictureBitmap;
	private File ocrFile; // 拍照图片存放路径
	private ImageView mImageView;
	private ImageView mScanImageView;

	private int mScreenWidth; // 屏幕宽
	private int mScanWidth; // 扫描条宽
	/**
	 * Incremented on each two-second tick of the runnable in doOCRbypath, and odd values start the
	 * animation.
	 */
	private int mScanCount = 0; // 扫描次数

	SurfaceHolder mSurfaceHolder;
	SurfaceView mSurfaceView;

	/**
	 * Filled by the background thread before DISCERN_BACK is sent.
	 */
	private byte[] bmpBtyes;

	/**
	 * Called after the bitmap is set, so the photo replaces the surface view.
	 */
	private void scanUI() {
		mImageView.setVisibility(View.VISIBLE);
		mSurfaceView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DISCERN_FRONT) {
			if (resultCode == RESULT_OK) {
				// 拍照返回，识别
				doOCRbypath(ocrFile.getAbsolutePath());
			} else if (resultCode == RESULT_CANCELED) {
				// no，通知主Activity，直接返回
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			}

		}
	}

	private void doOCRbypath(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		Log.d("原始图片", opts.outWidth + "-" + opts.outHeight);
		// For example, a width of 4000 gives ceil(3.125) = 4 and a 1000-pixel decode, while 1280
		// or less gives 1.
		opts.inSampleSize = (int) Math.ceil(opts.outWidth / DEFAULT_WIDTH);
		Log.d("opts.inSampleSize", opts.inSampleSize + "");
		opts.inJustDecodeBounds = false;

		try {
			// A null result is still set on the view and scanUI runs, after which getWidth throws
			// into the catch below.
			Bitmap bmap = BitmapFactory.decodeFile(imagePath, opts);
			mImageView.setImageBitmap(bmap);
			scanUI();

			mPictureBitmap = bmap;
			Log.d("压缩后图片", mPictureBitmap.getWidth() + "-" + mPictureBitmap.getHeight());
			// Reads the original file rather than the downscaled bitmap. The message it sends is
			// handled back on the main thread.
			new Thread() {
				@Override
				public void run() {
					try {
						bmpBtyes = toByteArray(imagePath);
						mHandler.sendEmptyMessage(DISCERN_BACK);
					} catch (IOException e) {
						mHandler.obtainMessage(3, e.toString()).sendToTarget();
					}
				}
			}.start();
			// Runs at once, then reposts itself every 2000 ms until onDestroy clears the handler.
			// Message 1 is only a handler code here, despite sharing its value with DISCERN_FRONT.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 发送并处理扫描条
					mScanCount++;
					// Counts 1, 2, 3 and so on, so the animation restarts on every other tick,
					// that is, every 4 seconds.
					mHandler.sendEmptyMessage(1);
					mHandler.postDelayed(this, 2000);
				}
			});

		} catch (OutOfMemoryError | NullPointerException e) { // 内存不足，或照片无法解码
			e.printStackTrace();
			Toast.makeText(this, "系统错误", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private byte[] toByteArray(String filename) throws IOException {

		File f = new File(filename);
		if (!f.exists()) {
			throw new FileNotFoundException(filename);
		}

		// The initial capacity is the file length cast to int, and the stream grows if more bytes
		// arrive.
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so the thread in doOCRbypath sends message 3 with this exception's text.
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closing a ByteArrayOutputStream has no effect, so it cannot fail the read.
			bos.close();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 加上full screen 属性
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 加上 no title 属性
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature must run before content is added, so it comes first.
		setContentView(R.layout.pricamera);
		super.onCreate(savedInstanceState);
		ocrFile = new File(getString(R.string.ocr_file_dir));

		// Capture starts before the views are looked up. Its result is delivered only after
		// onCreate returns, so the view fields are set before doOCRbypath uses them.
		if (savedInstanceState == null) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ocrFile));
			startActivityForResult(camera, DISCERN_FRONT);
		}
		mImageView = (ImageView) findViewById(R.id.idcard_image_view);
		mScanImageView = (ImageView) findViewById(R.id.scan_imageView);

		mSurfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceView.setVisibility(View.VISIBLE);

		// An UNSPECIFIED measure gives the scan bar's natural width before layout.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mScanImageView.measure(w, h);
		mScanWidth = mScanImageView.getMeasuredWidth(); // 获得扫描条宽度

		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 获得屏幕宽度

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISCERN_BACK:
				// 识别完成，直接返回
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_OK, resultIntent);
				finish();

				break;

			case 1: // 开始扫描
				if (msg.what == 1 && (mScanCount % 2 == 1)) {
					mScanImageView.setBackgroundResource(R.drawable.scanning);
					// Sweeps horizontally from 50 - mScanWidth to mScreenWidth - 20 over 2000 ms.
					// For example, a 100-pixel bar on a 1080-pixel screen moves from -50 to 1060.
					TranslateAnimation anim = new TranslateAnimation(50 - mScanWidth, mScreenWidth - 20, 0.0F, 0.0F);
					anim.setDuration(2000L);
					anim.setRepeatCount(10);
					mScanImageView.setAnimation(anim);
					anim.startNow();
					mScanImageView.setVisibility(View.VISIBLE);
				}
				break;

			case 3:
				Intent errIntent = new Intent();
				errIntent.putExtra("errMsg", (String) msg.obj);
				setResult(Activity.RESULT_CANCELED, errIntent);
				finish();
				break;
			// Any other message code switches the scan bar to the scanning_1 drawable.
			default: // 扫描结束
				mScanImageView.setBackgroundResource(R.drawable.scanning_1);
				TranslateAnimation anim = new TranslateAnimation(mScreenWidth - 20, 50 - mScanWidth, 0.0F, 0.0F);
				break;
			}
		}
	};

}
