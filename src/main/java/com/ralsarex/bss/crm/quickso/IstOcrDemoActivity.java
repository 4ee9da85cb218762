/*
 * Reads an ID card in one of two ways and shows the result on screen. The first way takes a photo
 * with the system camera into CAMERA_FRONT while an overlay is shown, then has IDCardImage
 * recognize it. The second way reads the card with IDCardModule, then asks another activity for
 * the card photo. For both ways, a worker thread fills resultStr or jsonStr and sends message 1 or
 * 2, and the handler renders it on the UI thread. The card-reader path finishes in
 * onActivityResult under MSG_IDCARD.
 */
package com.ralsarex.bss.crm.quickso;

import android.annotation.SuppressLint;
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
import android.os.Message;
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
	/**
	 * The capture intent writes the photo to this path, scaleCameraFront rewrites it in place, and
	 * discernFront reads it, so all three must share this one path.
	 */
	private String CAMERA_FRONT = Environment.getExternalStorageDirectory().getPath() + "/camera_front.jpg";
	private static final int DISCERN_FRONT = 4;
	private static final int DISCERN_BACK = 5;
	private static final int MSG_IDCARD = 6;
	/**
	 * Set true when the overlay is shown and cleared when the camera returns.
	 */
	private boolean hasRunning = false;
	private String TAG = "istOcrDemo";
	private WindowManager.LayoutParams wmParams;
	private WindowManager wm = null;
	private WarningView warningView;
	private Button btnOpenCam;
	private Button btnRedo;// 重识别
	private Button btnIdc;
	private Button btnBreak;
	private TextView resultText;
	private ProgressDialog progressDialog;
	/**
	 * Written by the worker thread in onBtnIdc and read by the handler for message 2, which always
	 * comes after the write.
	 */
	private String jsonStr;// 读取身份证返回的json串

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// 识别结果样式
				StringBuilder result = new StringBuilder("<b>识别结果</b>");
				// Text starting with "ERR", or with no comma, is shown as it is. For example,
				// "a,b,c,d,e,f,g" splits into 7 fields, the first 6 are shown by position and the
				// 7th is dropped. "a,b" has fewer than 6 fields and is shown whole.
				if(resultStr!=null&&!resultStr.startsWith("ERR")&&resultStr.indexOf(",")>-1){
					String[] resultArray = resultStr.split(",");
					if(resultArray.length>=6){//识别结果正常，至少有6个字段
						result.append("<br>姓名：\t").append(resultArray[0]);
						result.append("<br>性别： \t").append(resultArray[1]);
						result.append("<br>生日： \t").append(resultArray[2]);
						result.append("<br>名族： \t").append(resultArray[3]);
						result.append("<br>地址： \t").append(resultArray[4]);
						result.append("<br>号码：         ").append(resultArray[5]);
					}else{
						result.append("<br>").append(resultStr);
					}
				}else{
					result.append("<br>").append(resultStr);
				}
				// fromHtml turns the <b> and <br> tags into bold text and line breaks.
				resultText.setText(Html.fromHtml(result.toString()));
				break;
			case 2:
				// 读取失败时没有json串
				if (jsonStr == null) {
					resultStr = "读取身份证失败";
					resultText.setText(resultStr);
					break;
				}
				try {
					Log.d(TAG, "jsonStr: " + jsonStr);
					JSONObject json = new JSONObject(jsonStr);
					// "0" marks a successful read. A missing key throws JSONException, shown as a
					// failed read.
					if ("0".equals(json.getString("result"))) {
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
						resultStr = sb.toString();

						// The text is not shown here. onActivityResult, under MSG_IDCARD, shows
						// resultStr and then the photo written to /sdcard/idc.bmp.
						Intent intent = new Intent("ist.idcard.getbmp");
						intent.putExtra("params", "/sdcard/idc.bmp");
						startActivityForResult(intent, MSG_IDCARD);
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
			}

		}
	};
	private ImageView imgView;
	private Activity context;
	/**
	 * Shared by the recognition thread, the handler and onActivityResult, and holds the last text
	 * that was built for display.
	 */
	private String resultStr;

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

		btnBreak = (Button) findViewById(R.id.btnBreak);
		btnBreak.setOnClickListener(this);

		resultText = (TextView) findViewById(R.id.resultText);
		imgView = (ImageView) findViewById(R.id.imgView);

		// Loads the OpenCV native library from the app package before any recognition runs.
		OpenCVLoader.initDebug();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ist_ocr_demo, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOpenCam:
			onBtnOpenCam();
			break;
		case R.id.btnRedo:
			onBtnRedo();
			break;
		case R.id.btnIdc://读取身份证
			onBtnIdc();
			break;
		case R.id.btnBreak://断开
			onBtnBreak();
			break;
		}
	}

	/**
	 * 清空imgView和文字识别区
	 */
	private void clearImg() {
		// Puts the launcher icon back and clears the text, so nothing from a previous card stays
		// visible.
		imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		resultText.setText("");
	}
	// 断开蓝牙
	private void onBtnBreak() {
		clearImg();
		BoxManager.getInstance().closeBluetoothConnection();
		resultText.setText("设备连接已断开！");
	}
	
	/**
	 * 读取身份证信息和图像
	 */
	private void onBtnIdc() {
		clearImg();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("读取中，请稍候。。。");
		progressDialog.show();
		// The read runs off the UI thread. The finally block sends message 2 whether read returns
		// or throws, so the progress dialog is always dismissed.
		new Thread() {
			public void run() {
				try {
					jsonStr = IDCardModule.getInstance().read(IstOcrDemoActivity.this);
				} catch (Exception e) {

					e.printStackTrace();
					jsonStr = null; // 不显示上一张卡
				} finally {
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	/**
	 * 重识别
	 */
	private void onBtnRedo() {
		clearImg();
		// Runs recognition again on the file already at CAMERA_FRONT, without taking a new photo.
		discernFront();// 拍摄后开始识别，过程显示等待样式
	}

	private void onBtnOpenCam() {
		clearImg();
		try {
			resultText.setText("");
			// The overlay is created before the camera starts, so it is already on screen over the
			// camera app.
			initFloatView();// 显示提示框
			warningView.draw(0);
			Intent cameraFrontIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			File cameraFrontFile = new File(CAMERA_FRONT);
			Uri outUri = Uri.fromFile(cameraFrontFile);
			cameraFrontIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
			// The reply is handled under DISCERN_FRONT in onActivityResult.
			startActivityForResult(cameraFrontIntent, DISCERN_FRONT);
			Log.d(TAG, "cameraFront: " + CAMERA_FRONT);
		} catch (Exception e) {
			Log.e(TAG, "btn_camera_native error: ", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode=" + requestCode + " ,resultCode=" + resultCode);

		try {
			// Fetched here as well because onActivityResult can run in a new instance where
			// initFloatView was never called.
			if (wm == null) {
				wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			}
			switch (requestCode) {
			case DISCERN_FRONT: // 启动本地摄像头程序
				try {
					// The overlay is closed whether or not the capture succeeded. If
					// scaleCameraFront throws, the inner catch stops discernFront from running.
					hasRunning = false;
					closeFloatView();
					Log.d(TAG, "resultCode=" + resultCode);
					if (resultCode == RESULT_OK) { // 是否正常返回
						scaleCameraFront();
						discernFront();// 拍摄后开始识别，过程显示等待样式
					} else {
						hasRunning = false;
						closeFloatView();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			
			case MSG_IDCARD:
				resultText.setText(resultStr);
				
				//显示图片
				if (data != null) {
					// The image is decoded from the file only when the extra "result" is 0.
					int ret = data.getExtras().getInt("result");
					if (ret == 0) {
						// 如果成功，就显现
						imgView.setImageBitmap(BitmapFactory.decodeFile("/sdcard/idc.bmp"));
					}
				}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// A view added through the window manager stays attached until it is removed, so it is
		// removed here.
		closeFloatView();
		super.onDestroy();
	}

	// 显示绿色框
	private void initFloatView() {
		try {
			hasRunning = true;
			if (wm == null) {
				wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			}
			Display display = wm.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			// Taking the longer side as h makes the sizes the same in portrait and landscape.
			int h = Math.max(width, height);
			int w = Math.min(width, height);
			// 算法参数设定：gh = h*0.75; gw = gh*1.5852
			int gh = (int) (h * 0.75 + 0.5);
			int gw = (int) (gh * 1.5852 + 0.5);
			Log.d(TAG, "height: " + height + " ,width: " + width + " ,h: " + h + " ;w: " + w + " ;green h: " + gh
					+ " ;w: " + gw);
			// wm now holds the window manager from the application context, and closeFloatView
			// later removes the view through this same instance.
			wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wmParams = new WindowManager.LayoutParams();
			// The overlay is a separate window that can neither take focus nor be touched, so
			// touches pass through to the window below it.
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
			wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
			// 设置Window flag
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			wmParams.gravity = Gravity.CENTER;

			wmParams.x = -gw / 8; // 以屏幕中心为原点，设置x、y初始值
			wmParams.y = 0;
			// At most one overlay is added. closeFloatView sets warningView to null so that the
			// next call adds a new one.
			if (warningView == null) {
				warningView = new WarningView(this);
				wm.addView(warningView, wmParams);
			}
		} catch (Exception e) {
			Log.d(TAG, "initFloatView error: ", e);
		}
	}

	private void closeFloatView() {
		try {
			if (wm == null) {
				wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			}
			if (wm != null) {
				try {
					if (warningView != null) {
						wm.removeView(warningView.getRootView());
					}
					// This is reached only if removeView does not throw. Otherwise the old view
					// stays in the field, and initFloatView will not add another.
					warningView = null;
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	private void scaleCameraFront() {
		// If the file cannot be decoded, decodeFile returns null, the next line throws, and the
		// catch in onActivityResult skips recognition.
		Bitmap bmap = BitmapFactory.decodeFile(CAMERA_FRONT);
		Configuration config = getResources().getConfiguration();
		Log.d(TAG, "camera ok. orientation==" + config.orientation + ",ROW=" + bmap.getHeight() + ",COL="
				+ bmap.getWidth());
		// A portrait photo's width is capped at 1216 with its aspect ratio kept, then it is
		// rotated 270°. For example, 3000x4000 becomes 1216x1621 (4000*1216/3000), which turns to
		// 1621x1216.
		if (bmap.getHeight() > bmap.getWidth()) {
			if (bmap.getWidth() > 1216) {
				bmap = Bitmap.createScaledBitmap(bmap, 1216, bmap.getHeight() * 1216 / bmap.getWidth(), true);
				System.gc();
			}
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.postRotate(270);
			bmap = Bitmap.createBitmap(bmap, 0, 0, bmap.getWidth(), bmap.getHeight(), matrix, true);
			System.gc();
			try {
				// Write failures are ignored, and recognition still runs on whatever is in the
				// file.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(CAMERA_FRONT));
				bmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {
			}
		} else {
			// A landscape photo is capped at a height of 1216, so 4000x3000 becomes 1621x1216. The
			// file is rewritten only when scaling happened.
			if (bmap.getHeight() > 1216) {
				bmap = Bitmap.createScaledBitmap(bmap, bmap.getWidth() * 1216 / bmap.getHeight(), 1216, true);
				System.gc();
				try {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(CAMERA_FRONT));
					bmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} catch (Exception e) {
				}
			}
		}
		Log.d(TAG, "camera over.ROW=" + bmap.getHeight() + ",COL=" + bmap.getWidth());
	}

	/**
	 * 识别身份证正面
	 */
	private void discernFront() {
		// A new dialog is made on each call, and handler message 1 dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("识别中，请稍候。。。");
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					// A null return and an exception both end as "识别失败". The finally block always
					// sends message 1.
					resultStr = IDCardImage.getInstance().getFrontInfo(IstOcrDemoActivity.this, CAMERA_FRONT);
					if (resultStr == null) {
						resultStr = "识别失败";
					}
				} catch (Exception e) {

					e.printStackTrace();
					resultStr = "识别失败"; // 不显示上一次的结果
				} finally {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}

}
