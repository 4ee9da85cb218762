/*
 * Takes one photo of an ID card front with the system camera and returns the fields read from it
 * to the calling activity. onCreate starts the camera, which writes to ocrFile. On RESULT_OK,
 * doOCRbypath shows a downsampled preview and runs OcrEngine on the full-size file in a worker
 * thread. Meanwhile a self-reposting runnable posts message 1 every 2 s to animate a scan line.
 * The worker fills idcard and posts 2, which returns the fields with RESULT_OK, or 3, which
 * returns RESULT_CANCELED; a cancelled camera also returns RESULT_CANCELED.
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

import com.ralsarex.ocrengine.IDCard;
import com.ralsarex.ocrengine.OcrEngine;

import java.io.File;

@SuppressWarnings("deprecation")
public class PrimaryCameraActivity extends Activity {
	private static final String TAG = "PrimaryCameraActivity";
	
    private File ocrFile;
    private byte[] bmpBtyes;
    
    private ImageView mImageView;
    private ImageView mScanImageView;
    private int mScanWidth;
    private int mScreenWidth;
    /**
     * Incremented on every 2 s tick; the scan animation starts only on odd counts, so it runs once
     * every 4 s.
     */
    private int mScanCount = 0;
    private Bitmap mPictureBitmap;
    /**
     * Target preview width used to pick inSampleSize.
     */
    private static final Double DEFAULT_WIDTH = 1280.0; 
    SurfaceHolder mSurfaceHolder;
    SurfaceView mSurfaceView;
    /**
     * Filled by the worker thread before it posts message 2; the handler reads it only in that
     * case.
     */
    private IDCard idcard;
    /**
     * DISCERN_FRONT is the camera request code, the animation message code and the mode passed to
     * OcrEngine.doOCRbyPath.
     */
    private final static int DISCERN_FRONT=1,DISCERN_BACK=2;	
    
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DISCERN_FRONT:
                if (msg.what == 1) {
                    if (mScanCount % 2 == 1) {
                        mScanImageView
                                .setBackgroundResource(R.drawable.scanning);
                        // Slides the scan line from just off the left edge to near the right.
                        // Example: a 100 px line on a 1080 px screen moves from x=-50 to x=1060
                        // over 2 s.
                        TranslateAnimation animation = new TranslateAnimation(
                                50 - mScanWidth, mScreenWidth - 20, 0, 0);
                        animation.setDuration(2000);
                        mScanImageView.setAnimation(animation);
                        animation.startNow();
                        mScanImageView.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 2:
            	// Returns the photo path and each card field to the caller, then closes.
            	Log.d(TAG, idcard.getFrontinfo());
                Intent resultIntent = new Intent();
                resultIntent.putExtra("IMGPATH", ocrFile.getAbsolutePath());
                resultIntent.putExtra("NAME", idcard.getName());
                resultIntent.putExtra("NUM", idcard.getNum());
                resultIntent.putExtra("ADDRESS", idcard.getAddress());
                resultIntent.putExtra("SEX", idcard.getSex());
                resultIntent.putExtra("BIRTHDAY", idcard.getBirthday());
                resultIntent.putExtra("ADDRESS",
                        idcard.getAddress());
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case 3:
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                break;

            default:
                mScanImageView.setBackgroundResource(R.drawable.scanning_1);
                new TranslateAnimation(mScreenWidth - 20, 50 - mScanWidth, 0, 0);
                break;
            }
        }
    };


    /**
     * Swaps the camera surface for the image view that shows the captured photo.
     */
    private void scanUI() {
        mImageView.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case DISCERN_FRONT:
            if (resultCode == RESULT_OK) {
                // Result codes other than OK and CANCELED do nothing, so the activity stays open.
                doOCRbypath(ocrFile.getAbsolutePath());
            } else if (resultCode == RESULT_CANCELED) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
            break;
        }
    }

    private void doOCRbypath(String imagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass reads only the dimensions; the second decodes with a sample size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        Log.d("原始图片", opts.outWidth + "-"+opts.outHeight);
        // Example: 4000 px wide gives ceil(3.125)=4, a 1000 px preview. For 3000 px, ceil gives 3,
        // which the decoder rounds down to 2, giving 1500 px. An unreadable file gives 0, so
        // decoding returns null and the log line below throws NullPointerException, caught as a
        // system error.
        opts.inSampleSize = (int) Math.ceil(opts.outWidth / DEFAULT_WIDTH);
        Log.d("opts.inSampleSize", opts.inSampleSize+"");
        opts.inJustDecodeBounds = false;
        try {
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
            mImageView.setImageBitmap(bitmap);
            scanUI();
            mPictureBitmap = bitmap;
            Log.d("压缩后图片", mPictureBitmap.getWidth() + "-"+mPictureBitmap.getHeight());
			// OCR reads the full-size file by path; the downsampled bitmap is only the preview.
			new Thread() {
				@Override
				public void run() {
					try {
						idcard = new IDCard();
						if (OcrEngine.doOCRbyPath(PrimaryCameraActivity.this,
								ocrFile.getAbsolutePath(), DISCERN_FRONT, idcard)) {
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

			// The runnable reposts itself every 2000 ms until onDestroy clears the handler. Its
			// first run makes mScanCount 1, so the animation starts at once.
			mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScanCount++;
                    mHandler.sendEmptyMessage(DISCERN_FRONT);
                    mHandler.postDelayed(this, 2000);
                }
            });

        } catch (java.lang.OutOfMemoryError | NullPointerException e) { // 内存不足，或照片无法解码
            e.printStackTrace();
            Toast.makeText(PrimaryCameraActivity.this, "系统错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature must come before setContentView, or the title
		// feature request throws.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.pricamera);
		super.onCreate(savedInstanceState);

		// The camera starts at once, but not again after recreation, when the pending result
		// reaches the new instance. Its photo is written to ocrFile and handled in
		// onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机  
        // Fixed path: each capture overwrites the previous photo.
        ocrFile = new File("/mnt/sdcard/DCIM", "ocrfile.jpg");// 生成pic路径
        //设置拍摄后图像存储的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ocrFile));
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
        // 计算扫描线宽(用于动画效果的实现)
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mScanImageView.measure(w, h);
        mScanWidth = mScanImageView.getMeasuredWidth();
        mScreenWidth = this.getWindowManager().getDefaultDisplay()
                .getWidth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the repeating animation runnable and any pending messages, so nothing fires on the
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
