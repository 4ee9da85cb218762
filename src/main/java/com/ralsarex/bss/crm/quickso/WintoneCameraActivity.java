/*
 * Takes a photo with the system camera into the path from R.string.ocr_file_dir, passes that path
 * to an external ID-card recognition activity, and returns the recognized fields to the caller.
 * onCreate starts the capture under DISCERN_FRONT, and onActivityResult then calls doOCRbypath,
 * which launches the recognizer under WENTONG_OCR_RESULT. That second result is parsed into idcard
 * or into an error string and routed through mHandler. mHandler finishes with RESULT_OK and the
 * card extras, or with RESULT_CANCELED and an errMsg extra. ocrFile is shared by every step, and
 * idcard must be set before DISCERN_BACK is sent.
 */
package com.ralsarex.bss.crm.quickso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralsarex.ocrengine.IDCard;

import java.io.File;

public class WintoneCameraActivity extends Activity {
	private static final String TAG = "WintoneCameraActivity";
	private static final int DISCERN_FRONT = 1;
	/**
	 * A Handler message code that means recognition succeeded, not a request code.
	 */
	private static final int DISCERN_BACK = 2;
	/**
	 * Request code for the recognizer launch, kept apart from DISCERN_FRONT so onActivityResult
	 * can tell the two results apart.
	 */
	private static final int WENTONG_OCR_RESULT = 8;

	/**
	 * Target width in pixels, held as a Double so the division in doOCRbypath is done in floating
	 * point before Math.ceil.
	 */
	private static final Double DEFAULT_WIDTH = 1280.0;

	private IDCard idcard;
	private Bitmap mPictureBitmap;
	private File ocrFile; // 拍照图片存放路径

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result codes other than OK and CANCELED do nothing and leave the activity open.
		if (requestCode == DISCERN_FRONT) {
			if (resultCode == RESULT_OK) {
				//拍照返回，识别
				doOCRbypath(ocrFile.getAbsolutePath());
				
			} else if (resultCode == RESULT_CANCELED) {
				// no，通知主Activity，直接返回
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			}
		} else if (requestCode == WENTONG_OCR_RESULT) {
			// 识别程序未返回数据时按未识别处理
			if (data == null) {
				// With an empty Intent every getIntExtra below returns -100000, so the else branch
				// reports the result as unrecognized.
				data = new Intent();
			}
			// -100000 marks an extra the recognizer did not send. Success needs the first three
			// codes to be 0 and the recognition code to be positive.
			int ReturnAuthority = data.getIntExtra("ReturnAuthority", -100000);// 识别软件激活
			int ReturnInitIDCard = data.getIntExtra("ReturnInitIDCard", -100000);// 识别初始化
			int ReturnLoadImageToMemory = data.getIntExtra("ReturnLoadImageToMemory", -100000);// 识别载入图像
			int ReturnRecogIDCard = data.getIntExtra("ReturnRecogIDCard", -100000);// 识别输出

			if ((ReturnAuthority == 0) && (ReturnInitIDCard == 0) && (ReturnLoadImageToMemory == 0) && (ReturnRecogIDCard > 0)) {
				String result = "";
				// The name array only feeds the log string. Card fields are read from fieldvalue
				// by fixed positions 1 to 6, so a missing or shorter array throws here and ends in
				// the catch below.
				String[] fieldname = (String[]) data.getSerializableExtra("GetFieldName");
				String[] fieldvalue = (String[]) data.getSerializableExtra("GetRecogResult");
				try {
					if (fieldname != null) {
						int count = fieldname.length;
						for (int i = 0; i < count; i++) {
							if (fieldname[i] != null) {
								result += fieldname[i] + ":" + fieldvalue[i] + ";\n";
							}
						}
					}
					Log.e("------------", "识别信息:" + result);
					idcard = new IDCard();
					idcard.setName(fieldvalue[1]);
					idcard.setSex(fieldvalue[2]);
					idcard.setBirthday(fieldvalue[4]);
					idcard.setNation(fieldvalue[3]);
					idcard.setAddress(fieldvalue[5]);
					idcard.setNum(fieldvalue[6]);

					// idcard is assigned before this message is queued, so the handler can read
					// it.
					mHandler.sendEmptyMessage(DISCERN_BACK);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "识别证件信息失败！";
					// 3 is the handler's failure code, and the string in obj becomes the errMsg
					// extra.
					msg.what = 3;
					mHandler.sendMessage(msg);
				}

			} else {
				// Only the first failing code is reported, checked in call order.
				String str = "";
				// A missing authority code is tested before the nonzero test, so an absent result
				// reads as unrecognized rather than as an activation failure.
				if (ReturnAuthority == -100000) {
					str = "未识别，错误代码： " + ReturnAuthority;
				} else if (ReturnAuthority != 0) {
					str = "识别软件激活失败， 错误代码：" + ReturnAuthority;
				} else if (ReturnInitIDCard != 0) {
					str = "识别初始化失败，错误代码：" + ReturnInitIDCard;
				} else if (ReturnLoadImageToMemory != 0) {
					if (ReturnLoadImageToMemory == 3) {
						str = "识别载入图像失败，请重新识别，错误代码：" + ReturnLoadImageToMemory;
					} else if (ReturnLoadImageToMemory == 1) {
						str = "识别载入图像失败，识别初始化失败,请重试，错误代码：" + ReturnLoadImageToMemory;

					} else {
						str = "识别载入图像失败，错误代码：" + ReturnLoadImageToMemory;
					}

				} else {
					// Reached only when the first three codes are 0, so the recognition code is 0
					// or negative.
					str = "识别失败，错误代码：" + ReturnRecogIDCard;
				}
				Log.e("------------", "识别结果 :" + str);

				Message msg = new Message();
				msg.obj = str;
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	private void doOCRbypath(String imagePath) {
		Log.d("------------", "imagePath:" + imagePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		Log.d("原始图片", opts.outWidth + "-" + opts.outHeight);
		
		// For example, a photo 4000 pixels wide gives ceil(4000 / 1280.0) = ceil(3.125) = 4 and
		// decodes at 1000 pixels wide, while a width of 1280 or less gives 1.
		opts.inSampleSize = (int) Math.ceil(opts.outWidth / DEFAULT_WIDTH);
		Log.d("opts.inSampleSize", opts.inSampleSize + "");
		opts.inJustDecodeBounds = false;

		// Returns null when the file can't be decoded, and the getWidth call below then throws
		// into the outer catch. The recognizer is given the file path, not this bitmap.
		Bitmap bmap = BitmapFactory.decodeFile(imagePath, opts);
		try {
			mPictureBitmap = bmap;
			
			Log.d("压缩后图片", mPictureBitmap.getWidth() + "-" + mPictureBitmap.getHeight());

			try {
				// Implicit intent by action string. If no activity handles it,
				// startActivityForResult throws ActivityNotFoundException, which the catch turns
				// into a toast and finish.
				Intent intent = new Intent("wintone.idcard");
				Bundle bundle = new Bundle();
				int[] nSubID = null;
				bundle.putString("cls", "checkauto.com.IdcardRunner");
				bundle.putInt("nTypeInitIDCard", 0);
				bundle.putString("lpFileName", ocrFile.getAbsolutePath());
				bundle.putInt("nTypeLoadImageToMemory", 0);
				bundle.putInt("nMainID", 2);
				bundle.putIntArray("nSubID", nSubID);
				bundle.putString("datefile", "");

				bundle.putString("devcode", "YOUR_DEVCODE");
				bundle.putBoolean("isCut", true);
				bundle.putString("returntype", "withvalue");

				intent.putExtras(bundle);
				// The result comes back to onActivityResult under WENTONG_OCR_RESULT.
				startActivityForResult(intent, WENTONG_OCR_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "没有找到应用程序wintone.idcard", Toast.LENGTH_SHORT).show();
				finish();
			}

		} catch (OutOfMemoryError | NullPointerException e) { // 内存不足，或照片无法解码
			e.printStackTrace();
			Toast.makeText(this, "系统错误", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 加上full screen 属性  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		//加上 no title 属性  
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
		super.onCreate(savedInstanceState);
		
		// The path is rebuilt the same way on every creation, so after recreation onActivityResult
		// still reads the file the camera wrote.
		ocrFile = new File(getString(R.string.ocr_file_dir));
		
		// Skipped on recreation so the camera is not launched twice. The pending result is still
		// delivered.
		if (savedInstanceState == null) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ocrFile));
			startActivityForResult(camera, DISCERN_FRONT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Message 2 returns the card fields, message 3 returns an error, and any other code is
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISCERN_BACK:
				// 识别完成，返回ocr信息
				Intent resultIntent = new Intent();
				// Reads idcard, which is non-null here because only the success path in
				// onActivityResult sends this code, after assigning it.
				resultIntent.putExtra("IMGPATH", ocrFile.getAbsolutePath());
				resultIntent.putExtra("NAME", idcard.getName());
				resultIntent.putExtra("NUM", idcard.getNum());
				resultIntent.putExtra("ADDRESS", idcard.getAddress());
				resultIntent.putExtra("SEX", idcard.getSex());
				resultIntent.putExtra("BIRTHDAY", idcard.getBirthday());
				setResult(Activity.RESULT_OK, resultIntent);
				finish();

				break;

			case 3:
				Intent errIntent = new Intent();
				errIntent.putExtra("errMsg", (String) msg.obj);
				setResult(Activity.RESULT_CANCELED, errIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};

}
