/*
 * Lets the user read an ID card in two ways and shows the result. The camera path: onBtnOpenCam
 * adds a floating overlay and opens the system camera, which writes to CAMERA_FRONT.
 * onActivityResult then removes the overlay, and scaleCameraFront and discernFront resize the
 * photo and recognize it. The card-reader path: onBtnIdc calls IDCardModule on a worker thread,
 * and the handler parses its JSON and launches an activity that writes the card photo, which
 * onActivityResult then shows. Worker threads only set resultStr or jsonStr and post a message,
 * and the handler on the main thread updates the views and dismisses the shared progress dialog.
 */
package com.ralsarex.bss.crm.cTquickso;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratra.pub.BoxManager;
import com.valratra.pub.IDCardImage;
import com.valratra.pub.IDCardModule;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class IstOcrDemoActivity extends Activity implements View.OnClickListener {
	private Button btnOpenCam, btnRedo, btnIdc,btnBreak;
	private TextView resultText;
	private ImageView imgView;
	private Activity context;
	/**
	 * The camera writes here, discernFront reads it, and scaleCameraFront rewrites it in place, so
	 * all three must use the same path.
	 */
	private String CAMERA_FRONT = Environment.getExternalStorageDirectory()
			.getPath() + "/camera_front.jpg";

	/**
	 * Request code for the camera intent, and the value onActivityResult switches on to resize and
	 * recognize the photo.
	 */
	private static final int DISCERN_FRONT = 4, DISCERN_BACK = 5;
	/**
	 * Request code for the bitmap activity launched by the handler; it differs from DISCERN_FRONT,
	 * so onActivityResult can tell the two returns apart.
	 */
	private final static int MSG_IDCARD = 6;
	/**
	 * Replaced on each onBtnIdc or discernFront call; the handler dismisses whichever dialog is
	 * current.
	 */
	private ProgressDialog progressDialog;
	private String TAG = "istOcrDemo";
	/**
	 * Fetched lazily; initFloatView replaces it with the application context's WindowManager,
	 * which closeFloatView then reuses to remove the view.
	 */
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams;
	/**
	 * Non-null exactly while the overlay is attached; closeFloatView resets it to null so the next
	 * initFloatView adds a fresh one.
	 */
	private WarningView warningView;
	/**
	 * Written by worker threads or the handler before they post, then read on the main thread by
	 * the handler and by the bitmap activity's result.
	 */
	private String resultStr;
	/**
	 * Set by the reader thread before it posts MSG_IDCARD_OK; null signals a failed read.
	 */
	private String jsonStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ist_ocr_demo);
		
		btnOpenCam = (Button) findViewById(R.id.btnOpenCam);
		btnOpenCam.setOnClickListener(this);

		btnRedo = (Button) findViewById(R.id.btnRedo);
		btnRedo.setOnClickListener(this);
		
		btnIdc = (Button) findViewById(R.id.btnIdc);
		btnIdc.setOnClickListener(this);
		
		btnBreak=(Button) findViewById(R.id.btnBreak);
		btnBreak.setOnClickListener(this);
		
		resultText = (TextView) findViewById(R.id.resultText);

		imgView = (ImageView) findViewById(R.id.imgView);
		// Loads OpenCV's native libraries from inside the app package, without a separate manager
		// app.
		OpenCVLoader.initDebug();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ist_ocr_demo, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		// Views whose ids are not listed fall through and do nothing.
		switch (v.getId()) {
		case R.id.btnOpenCam:
			onBtnOpenCam();
			break;
		case R.id.btnRedo:
			onBtnRedo();
			break;
		case R.id.btnIdc:
			onBtnIdc();
			break;
		case R.id.btnBreak:
			onBtnBreak();
			break;
		}
	}
	/**
	 * Each button handler calls this first, so an earlier photo or result never stays next to a
	 * new action.
	 */
	private void clearImg(){
		imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		resultText.setText("");
	}
	

	/**
	 * 关闭设备
	 */
	@SuppressWarnings("deprecation")
	private void onBtnBreak() {
		clearImg();
		BoxManager.getInstance().closeBluetoothConnection();
		resultText.setText("设备连接已断开！");
	}

	/**
	 * 获取身份证
	 */
	private final static int MSG_IDCARD_OK = 2;// 获得身份证
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every message
	 * first dismisses the progress dialog, whichever path posted it.
	 */
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case MSG_IDCARD_OK:// 获得身份证
				// 读取失败时没有json串
				if (jsonStr == null) {
					resultStr = "读取身份证失败";
					resultText.setText(resultStr);
					break;
				}
				try {
					Log.d(TAG, "jsonStr: " + jsonStr);
					JSONObject json = new JSONObject(jsonStr);
					// A missing "result" key throws JSONException, which the catch below reports
					// as a failed read.
					String result = json.getString("result");
					// Only "0" counts as success; the fields are read only then, and any missing
					// one throws JSONException, shown as a failed read.
					if ("0".equals(result)) {
						StringBuilder sb = new StringBuilder();
						sb.append("姓名:").append(json.getString("name")).append("   ");
						sb.append("性别:").append(json.getString("sex")).append("\r\n");
						sb.append("民族:").append(json.getString("nation")).append("   ");
						sb.append("生日:").append(json.getString("birth")).append("\r\n");
						sb.append("地址:").append(json.getString("address")).append("\r\n");
						sb.append("号码:").append(json.getString("idcard_number")).append("\r\n");
						sb.append("签发机关:").append(json.getString("issue")).append("\r\n");
						sb.append("有效期起始:").append(json.getString("start_date")).append("\r\n");
						sb.append("有效期截止:").append(json.getString("end_date")).append("\r\n");
						resultStr = sb.toString();// 解析身份证
						
						//解析图片
						Intent intent = new Intent("ist.idcard.getbmp");
						intent.putExtra("params", "/sdcard/idc.bmp");
						startActivityForResult(intent,  MSG_IDCARD);
					} else {
						resultStr = "读取身份证失败";
						resultText.setText(resultStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultStr = "读取身份证失败";
					resultText.setText(resultStr);
				}
				break;

			// Formats discernFront's result. Fallback text has no comma and is shown as it is;
			// "ERR…" strings also pass through unparsed.
			case 1:// 重新识别
				StringBuilder resultBuilder = new StringBuilder("<b>识别结果</b>");

				if (resultStr == null || resultStr.startsWith("ERR")
						|| resultStr.indexOf(",") <= -1) {
					resultBuilder.append("<br>").append(resultStr);
				} else {
					String name = "", sex = "", birthday = "", nation = "", address = "", idCard = "";

					// split drops trailing empty strings, so "a,b,c,d,e," yields 5 parts and is
					// shown raw; a seventh or later field is dropped.
					String[] resultArray = resultStr.split(",");

					if (resultArray.length >= 6) {
						name = resultArray[0];
						sex = resultArray[1];
						birthday = resultArray[2];
						nation = resultArray[3];
						address = resultArray[4];
						idCard = resultArray[5];
						resultBuilder.append("<br>姓名：\t").append(name);
						resultBuilder.append("<br>性别： \t").append(sex);
						resultBuilder.append("<br>生日： \t").append(birthday);
						resultBuilder.append("<br>名族： \t").append(nation);
						resultBuilder.append("<br>地址： \t").append(address);
						resultBuilder.append("<br>号码：         ").append(idCard);
					} else {
						resultBuilder.append("<br>").append(resultStr);
					}
				}
				resultText.setText(Html.fromHtml(resultBuilder.toString()));
				break;

			default:
				break;
			}

		};
	};
	private boolean hasRunning = false;//打开摄像头的条件标识符

	/**
	 * 读取身份证
	 */
	private void onBtnIdc() {
		// The dialog appears before the thread starts; the handler dismisses it when MSG_IDCARD_OK
		// arrives.
		clearImg();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("读取中，请稍候。。。");
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					// Blocking read on the worker thread, with the activity passed as context.
					jsonStr = IDCardModule.getInstance().read(IstOcrDemoActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					jsonStr = null; // 不显示上一张卡
				} finally {
					// Posted in finally, so the dialog is dismissed after success and after an
					// exception alike.
					handler.sendEmptyMessage(MSG_IDCARD_OK);
				}
			}
		}.start();

	}

	/**
	 * Recognizes the file already at CAMERA_FRONT again, without taking a new photo.
	 */
	private void onBtnRedo() {
		clearImg();
		//重新识别
		discernFront();
	}
	

	/**
	 * 打开摄像头
	 */
	private void onBtnOpenCam() {
		clearImg();
		try {
			resultText.setText("");
			// 打开摄像头前初始化悬浮窗

			initFloatView();
			// If initFloatView failed and warningView is still null, this throws, and the catch
			// below skips the camera launch.
			warningView.draw(0);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			

			// EXTRA_OUTPUT makes the camera save the full-size photo at this file instead of
			// returning a thumbnail in the result intent.
			File out = new File(CAMERA_FRONT);
			// 创建Uri
			Uri uri = Uri.fromFile(out); // file是使用 new File()创建的文件
			// 指定照片保存路径（SD卡）
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, DISCERN_FRONT);
			Log.d(TAG, "cameraFront: " + CAMERA_FRONT);
		} catch (Exception e) {
			Log.e(TAG,"btn_camera_native error: ",e);
		}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode=" + requestCode + " ,resultCode=" + resultCode);
		try {
			// wm is still null if this instance never opened the overlay.
			if (wm == null) {
				wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			}
			switch (requestCode) {
			case DISCERN_FRONT:
				try {
					hasRunning = false;
					// The overlay is removed whether the photo was taken or cancelled; only
					// RESULT_OK goes on to resize and recognize.
					closeFloatView();
					Log.d(TAG, "resultCode=" + resultCode);
					if (resultCode == RESULT_OK) {
						// Must run before discernFront, because recognition reads the rewritten
						// file.
						scaleCameraFront();
						discernFront();
					} else {
						hasRunning = false;
						closeFloatView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The text built by the handler is shown first; the image is loaded only when the
			// returned "result" extra is 0. A result intent without extras throws here, and the
			// outer catch swallows it.
			case MSG_IDCARD:
				resultText.setText(resultStr);
				if (data != null) {
					int result = data.getExtras().getInt("result");
					if(0 == result){
						imgView.setImageBitmap(BitmapFactory.decodeFile("/sdcard/idc.bmp"));
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the overlay so its window is not left attached after the activity ends.
	 */
	@Override
	protected void onDestroy() {
		closeFloatView();
		super.onDestroy();
	}

	/**
	 * 创建悬浮窗
	 */
	private void initFloatView() {
		// Sizes a guide from the screen. Example: 1080×1920 gives h=1920, h_roi=(int)1440.5=1440,
		// w_roi=(int)(2282.69+0.5)=2283, x=-2283/8=-285. Only x affects the layout; w, h_roi and
		// w_roi are otherwise only logged.
		try {
			hasRunning = true;
			if (wm == null) {
				wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			}

			Display display = wm.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			int h = Math.max(width, height);
			int w = Math.min(width, height);
			int h_roi = (int) (h * 0.75 + 0.5);
			int w_roi = (int) (h_roi * 1.5852 + 0.5);

			Log.d(TAG, "height: " + height + " ,width: " + width + " ,h: " + h
					+ " ;w: " + w + " ;green h: " + h_roi + " ;w: " + w_roi);
			wm = (WindowManager) getApplicationContext().getSystemService(
					WINDOW_SERVICE);
			// 设置LayoutParams(全局变量）相关参数
			wmParams = new WindowManager.LayoutParams();
			// TYPE_PHONE is a system window drawn above other apps, so the overlay stays visible
			// over the camera; it needs the system-alert-window permission.
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要
			wmParams.format = PixelFormat.RGBA_8888;
			// Not focusable and not touchable, so every touch passes through to the camera
			// underneath.
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			wmParams.gravity = Gravity.CENTER;
			wmParams.x = -w_roi / 8;
			wmParams.y = 0;

			// Added only when no overlay exists, so repeated opens never stack views.
			// 实例化GuideLayout类并添加到窗口管理
			if (warningView == null) {
				warningView = new WarningView(this);
				wm.addView(warningView, wmParams);
			}
		} catch (Exception e) {
			Log.d(TAG, "initFloatView error: ", e);
		}
	}

	/**
	 * 关闭悬浮窗
	 */
	private void closeFloatView() {
		// Safe to call repeatedly: with no overlay it only sets warningView to null.
		try {
			if (wm == null) {
				wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			}
			if (wm == null) {
				return;
			}
			// 关闭悬浮窗
			try {
				if (warningView != null) {
					// warningView is cleared even when removal throws, so a later open still
					// creates a new overlay.
					wm.removeView(warningView.getRootView());
				}
				warningView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/*
	 * 将相机保存的文件缩放（竖图再旋转）后写回原文件
	 */
	private void scaleCameraFront() {
		// Portrait photos are narrowed to at most 1216 px wide, rotated and always rewritten.
		// Example: 3000×4000 becomes 1216×1621, then 1621×1216. Landscape photos are rewritten
		// only when taller than 1216 px: 4000×3000 becomes 1621×1216, and 1280×960 is left as it
		// is. If decoding returns null, the log line throws and onActivityResult skips
		// recognition.
		Bitmap bMap = BitmapFactory.decodeFile(CAMERA_FRONT);
		Configuration cf = getResources().getConfiguration();
		Log.d(TAG, "camera ok. orientation==" + cf.orientation + ",ROW="
				+ bMap.getHeight() + ",COL=" + bMap.getWidth());

		if (bMap.getHeight() > bMap.getWidth()) {
			if (bMap.getWidth() > 1216) {
				bMap = Bitmap.createScaledBitmap(bMap, 1216,
						bMap.getHeight() * 1216 / bMap.getWidth(), true);
				System.gc();
			}
			Matrix matrix = new Matrix();
			matrix.reset();
			// Rotating by 270° turns the portrait image into landscape.
			matrix.postRotate(270);
			bMap = Bitmap.createBitmap(bMap, 0, 0,
					bMap.getWidth(), bMap.getHeight(), matrix, true);
			System.gc();
			try {
				// Save the new Bitmap
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(CAMERA_FRONT));
				// Overwrites the camera's file at full JPEG quality; a failed write is ignored,
				// and the original file stays.
				bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {
			}
		} else {
			if (bMap.getHeight() > 1216) {
				bMap = Bitmap.createScaledBitmap(bMap,
						bMap.getWidth() * 1216 / bMap.getHeight(), 1216, true);
				System.gc();
				try {
					// Save the new Bitmap
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(CAMERA_FRONT));
					bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} catch (Exception e) {
				}
			}
		}
		Log.d(TAG, "camera over.ROW=" + bMap.getHeight() + ",COL="
				+ bMap.getWidth());
	}

	/**
	 * 调用系统相机识别进入此方法
	 */
	private void discernFront() {

		// Shows the dialog, then recognizes on a worker thread. A null result or an exception is
		// replaced by fallback text, so case 1 never shows an old result, and message 1 is posted
		// in finally.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("识别中，请稍候。。。");
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				try {
					resultStr = IDCardImage.getInstance().getFrontInfo(IstOcrDemoActivity.this,
							CAMERA_FRONT);
					if (resultStr == null) {
						resultStr = "识别失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultStr = "识别失败"; // 不显示上一次的结果
				} finally {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
}
