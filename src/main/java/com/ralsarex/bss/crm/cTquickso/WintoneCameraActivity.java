/*
 * Launches the system camera to write a photo into a fixed file, then decodes a downscaled copy
 * and hands the file path to an external activity reached through the "wintone.idcard" action.
 * That activity's status codes and field arrays come back to onActivityResult, which turns them
 * into an IDCard or an error text. mHandler then sets either RESULT_OK with the card fields or
 * RESULT_CANCELED with "errMsg", and finishes. Control runs onCreate, camera (request 1),
 * onActivityResult, doOCRbypath, recognizer (request 8), onActivityResult again, then mHandler.
 * ocrFile and idcard are shared across these steps, and idcard must be filled before message 2 is
 * handled.
 */
package com.ralsarex.bss.crm.cTquickso;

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

/**
 * 调用系统相机拍摄证件照片，并交给 wintone.idcard 识别，识别结果通过 setResult 返回
 */
public class WintoneCameraActivity extends Activity {

	private static final String TAG = "WintoneCameraActivity";

	// ********************************wintone add **********************************/
	private Bitmap mPictureBitmap = null;
	/**
	 * Request code for the camera capture started in onCreate.
	 */
	private static final int DISCERN_FRONT = 1;
	/**
	 * Handler message code meaning idcard is filled and the success result can be sent; it is
	 * never used as a request code.
	 */
	private static final int DISCERN_BACK = 2;
	/**
	 * Request code for the recognizer activity started in doOCRbypath.
	 */
	private static final int WENTONG_OCR_RESULT = 8;
	/**
	 * Target decode width; as a Double it makes the division in doOCRbypath floating point rather
	 * than integer.
	 */
	private static final Double DEFAULT_WIDTH = 1280.0; // 宽

	/**
	 * Path comes from the ocr_file_dir string resource; the camera writes here and the recognizer
	 * is told to read it.
	 */
	private File ocrFile;
	private IDCard idcard;
	/**
	 * Runs on the main thread: message 2 copies idcard fields and the photo path into a RESULT_OK
	 * intent, message 3 returns msg.obj as errMsg with RESULT_CANCELED, and other codes are
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISCERN_BACK:
				Intent resultData = new Intent();
				resultData.putExtra("IMGPATH", ocrFile.getAbsolutePath());
				resultData.putExtra("NAME", idcard.getName());
				resultData.putExtra("NUM", idcard.getNum());
				resultData.putExtra("ADDRESS", idcard.getAddress());
				resultData.putExtra("SEX", idcard.getSex());
				resultData.putExtra("BIRTHDAY", idcard.getBirthday());
				WintoneCameraActivity.this.setResult(Activity.RESULT_OK,
						resultData);
				WintoneCameraActivity.this.finish();
				break;
			case 3:
				Intent errorData = new Intent();
				errorData.putExtra("errMsg",(String)msg.obj);
				WintoneCameraActivity.this.setResult(Activity.RESULT_CANCELED,errorData);
				WintoneCameraActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK capture starts decoding and recognition, a cancel passes RESULT_CANCELED up, and
		// any other result code is ignored.
		if (requestCode == DISCERN_FRONT) {
			if (resultCode == RESULT_OK) {
				doOCRbypath(ocrFile.getAbsolutePath());
			} else if (resultCode == RESULT_CANCELED) {
				Intent resultData = new Intent();
				this.setResult(Activity.RESULT_CANCELED, resultData);
				WintoneCameraActivity.this.finish();
			}
		} else if (requestCode == WENTONG_OCR_RESULT) { // WINTONE的返回
			// 识别程序未返回数据时按未识别处理
			if (data == null) {
				// An empty intent makes every getIntExtra below return -100000, which leads to the
				// first error branch.
				data = new Intent();
			}
			// -100000 marks a missing extra; success needs three zero status codes and a positive
			// recognition code.
			int ReturnAuthority = data.getIntExtra("ReturnAuthority", -100000);
			int ReturnInitIDCard = data.getIntExtra("ReturnInitIDCard", -100000);
			int ReturnLoadImageToMemory = data.getIntExtra(
					"ReturnLoadImageToMemory", -100000);
			int ReturnRecogIDCard = data
					.getIntExtra("ReturnRecogIDCard", -100000);
			if (ReturnAuthority == 0 && ReturnInitIDCard == 0
					&& ReturnLoadImageToMemory == 0 && ReturnRecogIDCard > 0) {
				String recoginfo = "";
				String[] fieldname = (String[]) data
						.getSerializableExtra("GetFieldName");
				String[] fieldvalue = (String[]) data
						.getSerializableExtra("GetRecogResult");
				try {
					if (fieldname != null) {
						// Builds one "name:value;" line per non-null field name, used only for the
						// log below.
						for (int i = 0, k = fieldname.length; i < k; i++) {
							if (fieldname[i] != null)
								recoginfo += fieldname[i] + ":" + fieldvalue[i]
										+ ";\n";
						}
					}
					Log.e("------------", "识别信息:" + recoginfo);
					idcard = new IDCard();
					// Fields are read by fixed index: 1 name, 2 sex, 3 nation, 4 birthday, 5
					// address, 6 number; a null or too-short array throws and is reported through
					// the catch as message 3.
					idcard.setName(fieldvalue[1]);
					idcard.setSex(fieldvalue[2]);
					idcard.setBirthday(fieldvalue[4]);
					idcard.setNation(fieldvalue[3]);
					idcard.setAddress(fieldvalue[5]);
					idcard.setNum(fieldvalue[6]);

					// The result is set through the handler, so it happens after onActivityResult
					// returns.
					mHandler.sendEmptyMessage(DISCERN_BACK);

				} catch (Exception e) {
					e.printStackTrace();

					Message msg = new Message();
					msg.obj = "识别证件信息失败！";
					msg.what = 3;
					mHandler.sendMessage(msg);
				}

			} else {
				String strInfo = "";
				// The first failing code decides the text; for example, authority 0, init 0 and
				// load 3 gives the retry message with code 3.
				if (ReturnAuthority == -100000)
					strInfo = "未识别，错误代码： " + ReturnAuthority;
				else if (ReturnAuthority != 0)
					strInfo = "识别软件激活失败， 错误代码：" + ReturnAuthority;
				else if (ReturnInitIDCard != 0)
					strInfo = "识别初始化失败，错误代码：" + ReturnInitIDCard;
				else if (ReturnLoadImageToMemory != 0) {
					if (ReturnLoadImageToMemory == 3)
						strInfo = "识别载入图像失败，请重新识别，错误代码：" + ReturnLoadImageToMemory;
					else if (ReturnLoadImageToMemory == 1) {
						strInfo = "识别载入图像失败，识别初始化失败,请重试，错误代码：" + ReturnLoadImageToMemory;
					} else
						strInfo = "识别载入图像失败，错误代码：" + ReturnLoadImageToMemory;

				} else
					strInfo = "识别失败，错误代码：" + ReturnRecogIDCard;
				Log.e("------------", "识别结果 :" + strInfo);
				Message msg = new Message();
				msg.obj = strInfo;
				msg.what = 3;
				mHandler.sendMessage(msg);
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
		Log.d("------------", "imagePath:" + imagePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		Log.d("原始图片", opts.outWidth + "-" + opts.outHeight);
		// 图片缩放处理
		opts.inSampleSize = (int) Math.ceil(opts.outWidth / DEFAULT_WIDTH);
		Log.d("opts.inSampleSize", opts.inSampleSize + "");
		opts.inJustDecodeBounds = false;
		// Only the size of this bitmap is logged; a null result makes getWidth throw
		// NullPointerException, which is caught at the end.
		Bitmap mbit = BitmapFactory.decodeFile(imagePath, opts);

		try {
			// 压缩后的bitmap
			mPictureBitmap = mbit;
			Log.d("压缩后图片", mPictureBitmap.getWidth() + "-"
					+ mPictureBitmap.getHeight());

			try {
				// An implicit action; if no activity handles it, startActivityForResult throws,
				// and the catch shows a toast and finishes.
				Intent i = new Intent("wintone.idcard");
				Bundle myBundle = new Bundle();
				int nMainID = 2;
				int[] nSubID = null;

				String devcode = "DEVCODE_PLACEHOLDER";
				myBundle.putString("cls", "checkauto.com.IdcardRunner");
				myBundle.putInt("nTypeInitIDCard", 0);
				// Uses ocrFile's path, which is also the imagePath passed in from
				// onActivityResult.
				myBundle.putString("lpFileName", ocrFile.getAbsolutePath());
				myBundle.putInt("nTypeLoadImageToMemory", 0);
				myBundle.putInt("nMainID", nMainID);
				myBundle.putIntArray("nSubID", nSubID);
				myBundle.putString("datefile", "");
				myBundle.putString("devcode", devcode);
				myBundle.putBoolean("isCut", true);
				myBundle.putString("returntype", "withvalue");
				i.putExtras(myBundle);
				startActivityForResult(i, WENTONG_OCR_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "没有找到应用程序wintone.idcard",
						Toast.LENGTH_SHORT).show();
				this.finish();
			}

		} catch (OutOfMemoryError | NullPointerException e) { // 内存不足，或照片无法解码
			e.printStackTrace();
			Toast.makeText(this, "系统错误", Toast.LENGTH_LONG).show();
			this.finish();
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window setup runs before super.onCreate, and no layout is set because the camera covers
		// the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		ocrFile = new File(getString(R.string.ocr_file_dir));
		// Only the first creation starts the camera; after recreation the pending result still
		// arrives, and ocrFile is rebuilt from the same resource.
		if (savedInstanceState == null) {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ocrFile));
			startActivityForResult(intent, DISCERN_FRONT);

		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
