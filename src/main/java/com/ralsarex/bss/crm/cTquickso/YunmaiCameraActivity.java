/*
 * Launches the system camera to write a photo into a fixed file, then shows a downscaled copy in
 * an image view in place of the surface view and plays a sliding scan animation. While the
 * animation plays, a background thread reads the file's raw bytes into bmpBtyes. A self-reposting
 * runnable sends message 1 every 2 seconds to drive the animation, and the worker sends message 2
 * on success or 3 with the exception text. Both of those messages set the result and finish.
 * onDestroy clears the handler queue, which stops the repeating runnable.
 */
package com.ralsarex.bss.crm.cTquickso;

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

/**
 * 调用系统相机拍摄照片，显示照片并播放扫描动画
 */
 public class YunmaiCameraActivity extends Activity {

	private static final String TAG = "PrimaryCameraActivity";

	private ImageView mImageView;
	private ImageView mScanImageView;// 图片扫描
	/**
	 * Display width in pixels, used as the far end of the animation path.
	 */
	private int mScreenWidth;// 屏幕尺寸
	/**
	 * Natural width of the scan image, measured in onCreate, so the animation can start with the
	 * image off the left edge.
	 */
	private int mScanWidth;// 扫描图片
	/**
	 * Incremented on each 2-second tick; the animation restarts only on odd counts.
	 */
	private int mScanCount = 0;
	/**
	 * Written by the worker thread in doOCRbypath.
	 */
	private byte[] bmpBtyes;

	// ********************************wintone add **********************************/
	private Bitmap mPictureBitmap = null;
	private static final int DISCERN_FRONT = 1;
	private static final int DISCERN_BACK = 2;
	private static final Double DEFAULT_WIDTH = 1280.0; // 宽

	private File ocrFile;
	
	/**
	 * Runs on the main thread: message 1 comes from the ticker, 2 from the worker on success
	 * (empty RESULT_OK), and 3 with an error string (RESULT_CANCELED with errMsg).
	 */
	Handler mHandler = new Handler() {  
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.what == 1) {
					// 奇数次时播放扫描动画
					if (mScanCount % 2 == 1) {
						mScanImageView.setBackgroundResource(
								R.drawable.scanning);
						TranslateAnimation animation = new TranslateAnimation(
								50 - mScanWidth, mScreenWidth - 20, 0, 0); // 屏幕右侧
						animation.setDuration(2000);
						animation.setRepeatCount(10);
						mScanImageView.setAnimation(animation);
						animation.startNow();
						mScanImageView.setVisibility(View.VISIBLE);
					}
				}
				break;

			case DISCERN_BACK:
				Intent resultData = new Intent();
				YunmaiCameraActivity.this.setResult(Activity.RESULT_OK, resultData);
				YunmaiCameraActivity.this.finish();
				break;
			case 3:
				Intent errorData = new Intent();
				errorData.putExtra("errMsg",(String)msg.obj);
				YunmaiCameraActivity.this.setResult(Activity.RESULT_CANCELED,errorData);
				YunmaiCameraActivity.this.finish();
				break;
			default:
				mScanImageView.setBackgroundResource(
						R.drawable.scanning_1);
				TranslateAnimation animation = new TranslateAnimation(
						mScreenWidth - 20, 50 - mScanWidth, 0, 0); // 屏幕左侧

				break;
			}
		}
	};
	
	/**
	 * Replaces the camera surface with the decoded photo.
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
				doOCRbypath(ocrFile.getAbsolutePath());
			} else if (resultCode == RESULT_CANCELED) {
				Intent resultData = new Intent();
				this.setResult(Activity.RESULT_CANCELED, resultData);
				YunmaiCameraActivity.this.finish();
			}
		} 
	}

	/**
	 * 图片路劲初始化
	 * 
	 * @param imagePath
	 */
	private void doOCRbypath(String imagePath) {

		// ************* wintone OCR **************//
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		Log.d("原始图片", opts.outWidth + "-" + opts.outHeight);
		// 图片缩放处理
		opts.inSampleSize = (int) Math.ceil(opts.outWidth / DEFAULT_WIDTH);
		Log.d("opts.inSampleSize", opts.inSampleSize + "");
		opts.inJustDecodeBounds = false;

		try {
			// A file that cannot be decoded gives null, and the size log below then throws
			// NullPointerException, which the catch handles.
			Bitmap mbit = BitmapFactory.decodeFile(imagePath, opts);
			mImageView.setImageBitmap(mbit);
			 scanUI();

			// 压缩后的bitmap
			mPictureBitmap = mbit;
			Log.d("压缩后图片", mPictureBitmap.getWidth() + "-"
					+ mPictureBitmap.getHeight());

			// The whole file is read off the main thread; when reading ends, the success message
			// finishes the activity whatever the animation's state.
			new Thread() {
				public void run() {
					try {
						bmpBtyes = toByteArray(imagePath);
						mHandler.sendEmptyMessage(DISCERN_BACK);
					} catch (IOException e) {
						mHandler.obtainMessage(3, e.toString()).sendToTarget();
					}
				}
			}.start();

			// The first run is posted at once, so mScanCount becomes 1 and the animation starts
			// immediately; each run then schedules the next after 2000 ms.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 每隔 2 秒执行一次
					mScanCount++;
					mHandler.sendEmptyMessage(1);
					mHandler.postDelayed(this, 2000);
				}
			});
		} catch (OutOfMemoryError | NullPointerException e) { // 内存不足，或照片无法解码
			e.printStackTrace();
			Toast.makeText(this, "系统错误", Toast.LENGTH_LONG).show();
			this.finish();
		}

	}
	
	/**
	 * Reads the whole file into memory in 1024-byte chunks; a missing file throws
	 * FileNotFoundException, and read errors are logged and rethrown after the stream is closed.
	 */
	private byte[] toByteArray(String filename) throws IOException {  
	     
	    File f = new File(filename);  
	    if (!f.exists()) {  
	        throw new FileNotFoundException(filename);  
	    }  

	    // The buffer starts at the file's length so it does not have to grow while reading.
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
	        throw e;  
	    } finally {  
	        try {  
	            if (in != null) {  
	                in.close();  
	            }  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        bos.close();  
	    }  
	}
	
	
	SurfaceView mSurfaceView;
	SurfaceHolder mSurfaceHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is set before super.onCreate; requestWindowFeature above must come before
		// setContentView.
		setContentView(R.layout.pricamera);
		super.onCreate(savedInstanceState);

		ocrFile = new File(getString(R.string.ocr_file_dir));
		// The camera launches before the views are looked up, but its result arrives later, so the
		// view fields are set by the time doOCRbypath runs.
		if (savedInstanceState == null) {
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ocrFile));
			startActivityForResult(intent, DISCERN_FRONT);
		}

		mImageView = (ImageView) findViewById(R.id.idcard_image_view);
		mScanImageView = (ImageView) findViewById(R.id.scan_imageView);
		mSurfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);

		mSurfaceHolder = mSurfaceView.getHolder();
		
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
		 mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		mSurfaceView.setVisibility(View.VISIBLE);

			// UNSPECIFIED specs in both directions let the scan image report its natural width
			// before layout.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mScanImageView.measure(w, h);
			mScanWidth = mScanImageView.getMeasuredWidth();
			mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the repeating ticker and any queued messages so nothing touches the views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
	}

}
