/*
 * Hosts a web page in a full-screen WebView and bridges it to native features. The page calls
 * methods on the object registered as "android" to start an OCR camera activity, a barcode/QR
 * scanner or an exit prompt, or to save and read a notice flag. Results come back in
 * onActivityResult, which pushes them into the page by loading javascript: URLs that call
 * ocrResult or scanResultFromClient; getNotice answers through getNoticeResult. For the HLJ and QH
 * variants the OCR photo is downsampled, watermarked with the date, JPEG-compressed and
 * Base64-encoded into imageStr, which the page pulls through getImageStr. At start an update check
 * runs on a background thread and reports through myHandler on the UI thread, which drives the
 * update, download-progress and install dialogs.
 */
package com.ai.ec.qh.ydsl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsarex.bss.crm.comm.Const;
import com.ralsarex.bss.crm.version.UpdateAppServer;

import es.Zxing.Barcode.Scanner.CaptureScannerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import org.opencv.android.OpenCVLoader;

@SuppressWarnings("deprecation")
public class WebViewQuickSo extends Activity implements GestureDetector.OnGestureListener {
    static {
         // Loads OpenCV's packaged native library once, when the class is first loaded and before
         // any instance is created; its boolean result is ignored.
         OpenCVLoader.initDebug();
    }
    /**
    压缩后图片宽度
    */
    private final static Double DEFAULT_WIDTH = 1280.00;
	/**
	 * Shared by onCreate, the JavaScript bridge and onActivityResult; every loadUrl on it,
	 * including the javascript: callbacks, has to run on the UI thread.
	 */
	WebView webView;
	private Context context = null;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private ProgressDialog pdDialog = null;

	
	/**
	 * 证书压缩转义后字符串
	 */
	private String imageStr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set first because checkVersion, called a few lines later, hands this context to
		// UpdateAppServer.
		context = this;
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Only starts a background check whose answer arrives later via myHandler, so it does not
		// hold up the page load below.
		checkVersion();
		setContentView(R.layout.webview_quickso);

		webView = (WebView) this.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Because JavaScriptInterface is an inner class, its methods reach this activity's
		// webView, imageStr and startActivityForResult directly.
		webView.addJavascriptInterface(new JavaScriptInterface(this), "android");

		// 滚动条样式设为外部覆盖
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 取消横向滚动条
		webView.setHorizontalScrollBarEnabled(false);
		// Setting even this pass-through client keeps link navigation inside this WebView instead
		// of handing it to an external browser.
		class MyWebViewClient extends WebViewClient {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		}
		MyWebViewClient wvc = new MyWebViewClient();
		webView.setWebViewClient(wvc);

		class MyWebChromeClient extends WebChromeClient {
			private Activity activity;

			public MyWebChromeClient(Activity activity) {
				this.activity = activity;
			}
			/**
			 * Returning true tells WebView this client owns the dialog; the script stays paused
			 * until result.confirm() runs from the OK button, which is why the dialog cannot be
			 * closed any other way.
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewQuickSo.this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
			/**
			 * Same pattern for confirm(): OK answers the script's call with confirm(), Cancel with
			 * cancel().
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewQuickSo.this)
						.setTitle("请确认").setMessage(message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				// 不可取消，页面要等到确定或取消
				builder.setCancelable(false);

				builder.create().show();
				return true;
			}
			// 网页加载进度变化
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
			}

			// 收到网页标题
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// 在当前WebView中加载跳转地址
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);

				return true;
			}

		}

		webView.setWebChromeClient(new MyWebChromeClient(this));
		// Each load fetches the page from the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webHtml();
	}

	/**
	 * Loads the URL held in the web_url string resource; a failure is logged rather than thrown,
	 * so onCreate still completes.
	 */
	private void webHtml() {
		try {

			String url = getString(R.string.web_url);
			Log.d("url :", url);
			webView.loadUrl(url);
		} catch (Exception ex) {
			Log.e("显示受理页面异常", ex.getMessage() + "");
			ex.printStackTrace();
		}
	}

	/**
	 * 提供给JS调起本地功能接口
	 */
	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Ignores its argument and shows a fixed title and message with a single OK button.
		 */
		public void showToast(String toast) {
			new AlertDialog.Builder(mContext).setTitle("标题")
					.setMessage("简单消息框").setPositiveButton("确定", null).show();
		}

		/**
		 * The result returns under ACTIVITY_TML_CODE; scan below opens the same scanner with
		 * ACTIVITY_QR_CODE, and both end in the page's scanResultFromClient.
		 */
		public void scanTmlCode() {
			Intent intent = new Intent(WebViewQuickSo.this,
					CaptureScannerActivity.class);
			startActivityForResult(intent, Const.ACTIVITY_TML_CODE);
		}

		public void ocr() {
			Log.e("------------", "android.ocr2");
			// Bridge methods are called on a WebView worker thread, so the launch is posted to
			// mHandler, which was created on the UI thread with the activity.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ComponentName componentName = null;
					// The const_pad_version resource picks the camera: SC, JT or HLJ, QH (this
					// package) and any other value each name a different explicit component, so
					// that app must be installed; its answer returns under ACTIVITY_INDENT_CODE.
					if (getString(R.string.const_pad_version).equals("SC")) {
						componentName = new ComponentName(
								"com.ailk.ocrdiscern",
								"com.ailk.ui.camera.CameraActivity");
					} else if (getString(R.string.const_pad_version).equals("JT")
							|| getString(R.string.const_pad_version).equals("HLJ")) {
						componentName = new ComponentName(
								"com.ralsarex.bss.crm.cTquickso",
								"com.ralsarex.bss.crm.cTquickso.WintoneCameraActivity");
					} else if(getString(R.string.const_pad_version).equals("QH")){
                        componentName = new ComponentName(
                                "com.ai.ec.qh.ydsl",
                                "com.ai.ec.qh.ydsl.WintoneCameraActivity");
                    } 
					else {
						componentName = new ComponentName(
								"com.ralsarex.bss.crm.quickso",
								"com.ralsarex.bss.crm.quickso.WintoneCameraActivity");
					}

					Intent intent = new Intent();
					intent.setComponent(componentName);
					startActivityForResult(intent, Const.ACTIVITY_INDENT_CODE);
				}
			});
		}

		/**
		 * Returns null until an HLJ or QH OCR result has produced a photo; after that it keeps the
		 * latest one until a new photo replaces it.
		 */
		public String getImageStr() {
			return imageStr;
		}

		/**
		 * Shows the same exit prompt as the hardware back key.
		 */
		public void existApp() {
			dialog();
		}

		public void scan() {
			Log.e("------------", "android.scanInfo");
			Intent intent = new Intent(WebViewQuickSo.this,
					CaptureScannerActivity.class);
			startActivityForResult(intent, Const.ACTIVITY_QR_CODE);
		}

		// 保存公告标识
		public void setNotice(String noticeFlag) {
			// Only the exact string "1" is kept; null or any other value is stored as an empty
			// string, so getNotice yields "1" or "". commit writes synchronously, before the
			// read-back log below.
			SharedPreferences sp = getSharedPreferences(
					"quickSoLowNoticeFlag", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			Log.d("---------noticeFlag:", String.valueOf(noticeFlag));
			if (noticeFlag != null && noticeFlag.equals("1")) {
				editor.putString("noticeFlag", noticeFlag);
				editor.commit();
			} else {
				editor.putString("noticeFlag", "");
				editor.commit();
			}
			Log.d("--------set", sp.getString("noticeFlag", "none"));

		}

		// 读取公告标识并回传给页面
		public void getNotice() {
			SharedPreferences sp = getSharedPreferences(
					"quickSoLowNoticeFlag", Context.MODE_PRIVATE);
			String noticeFlag = sp.getString("noticeFlag", "");
			Log.d("--------get", noticeFlag);
			// For example, a stored "1" gives {"noticeFlag":"1"}; values written by setNotice
			// contain no quote characters.
			final String str = "{\"noticeFlag\":\"" + noticeFlag + "\"}";
			// Posted to the WebView because this bridge method runs off the UI thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:getNoticeResult('" + str + "')");
				}
			});
		}

	}

	/**
	 * Each gesture callback returns false or does nothing, so no gesture is consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Created with the activity on the UI thread, so runnables posted from the bridge run there.
	 */
	Handler mHandler = new Handler();

	/**
	 * 转义后可安全放入javascript单引号字符串
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so those added for quotes and line breaks are not doubled
		// again; O'Hare becomes O\'Hare and a newline becomes the two characters \n, keeping the
		// value inside the single-quoted javascript: argument.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Read for every request code but only used when an HLJ or QH photo is decoded.
		String imagePath = getString(R.string.ocr_file_dir);
		switch (requestCode) {
		case Const.ACTIVITY_INDENT_CODE:
			// This return, like the errMsg one below, skips the photo deletion at the end of the
			// method.
			if (data == null || resultCode == RESULT_CANCELED) {
				return;
			}
			// An errMsg extra takes precedence over any data: it is shown in a dialog and the page
			// gets no ocrResult.
			if (data.getStringExtra("errMsg") != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("错误")
						.setMessage(data.getStringExtra("errMsg"))

						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();

									}
								});
				builder.show();
				return;

			}
			// Only a RESULT_OK for the HLJ or QH variant replaces imageStr; other variants leave
			// it unchanged.
			if (resultCode == Activity.RESULT_OK
					&& ( getString(R.string.const_pad_version).equals("HLJ")
							|| getString(R.string.const_pad_version).equals("QH"))) {
				// 对照片进行压缩
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 设置为ture只读取图片大小，不为像素申请内存空间
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				// The sample size comes from the width alone: a 4160-pixel-wide photo gives
				// ceil(4160/1280.0) = ceil(3.25) = 4, a quarter-size decode 1040 wide; any width
				// up to 1280 gives 1, a full-size decode. The decoder rounds other values down to
				// a power of two, so 3 acts as 2.
				Log.d("原始图片", options.outWidth + "-" + options.outHeight);
				// 缩放的比例
				options.inSampleSize = (int) Math.ceil(options.outWidth/(DEFAULT_WIDTH));
				Log.d("opts.inSampleSize", options.inSampleSize + "");
				
				// 设置为false解析文件
				options.inJustDecodeBounds = false;
				// Decodes the pixels with the sample size left in the same options object by the
				// bounds pass.
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
				// 图片水印处理
				bitmap = addWaterMark(bitmap);
				// The watermarked copy is JPEG-encoded at quality 50, then Base64-encoded with
				// DEFAULT flags, which insert line breaks; the page fetches it through
				// getImageStr, not through ocrResult.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// 把压缩后的数据存放到baos中
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				// 把图片转换为BASE64编码字符串
				imageStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				Log.d("压缩后图片大小", String.valueOf(imageStr.length()));

			}

			// A missing extra becomes an empty string; with only NAME set the result is
			// {"cust_name":"...","cust_add":"","cust_num":""}.
			String str = "{\"cust_name\":\""
					+ ((data.getStringExtra("NAME") == null) ? ""
							: data.getStringExtra("NAME"))
					+ "\",\"cust_add\":\""
					+ ((data.getStringExtra("ADDRESS") == null) ? ""
							: data.getStringExtra("ADDRESS"))
					+ "\",\"cust_num\":\""
					+ ((data.getStringExtra("NUM") == null) ? "" : data
							.getStringExtra("NUM")) + "\"}";
			Log.d("str:=====", str);
			// The whole JSON is escaped once more for the single-quoted JavaScript string, so a
			// quote in a name reaches the page intact.
			webView.loadUrl("javascript:ocrResult('" + escapeJs(str) + "')");
			break;

		case Const.ACTIVITY_TML_CODE:
			// "BACK" is the result that means the user left the scanner, so the page is called
			// back only for a real code.
			String tmlCode = data.getExtras().getString("scanResult");
			if (!"BACK".equals(tmlCode)) {
				webView.loadUrl("javascript:scanResultFromClient('"
						+ escapeJs(data.getExtras().getString("scanResult")) + "')");
			}

			break;
		case Const.ACTIVITY_QR_CODE:
			// 用于接收二维码扫描返回信息
			if (data == null || data.equals("")) {
				return;
			}
			String qrCode = data.getExtras().getString("scanResult");
			Log.d("二维码扫描信息", qrCode);
			if (!"BACK".equals(qrCode)) {
				webView.loadUrl("javascript:scanResultFromClient('"
						+ escapeJs(data.getExtras().getString("scanResult")) + "')");
			}

			break;
		}

		// 删除拍照照片
		File ocrFile = new File("/mnt/sdcard/DCIM", "ocrfile.jpg");
		// Reached after any case that breaks, including an unrecognised request code; removes the
		// fixed DCIM capture if present.
		if (ocrFile.exists()) {
			ocrFile.delete();
		}

	}

	/**
	 * Returns a new landscape ARGB_8888 bitmap with the input turned upright and three translucent
	 * red dated text lines drawn across it.
	 */
	private Bitmap addWaterMark(Bitmap bitmap) {
		int width, height;
		// A portrait input becomes landscape: the new canvas swaps width and height.
		boolean rotate = bitmap.getHeight() > bitmap.getWidth();
		width = (rotate) ? bitmap.getHeight() : bitmap.getWidth();
		height = (rotate) ? bitmap.getWidth(): bitmap.getHeight();
		Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.save();
		if (rotate) {
			// Rotating -90 degrees about (h/2, h/2), where h is the new height (the old width),
			// maps old (x, y) to (y, h - x); a 960x1280 input gives a 1280x960 canvas with pivot
			// (480, 480), so old (0, 0) lands at (0, 960) and old (960, 1280) at (1280, 0),
			// exactly filling it.
			cv.rotate(-90, height / 2, height / 2);

		}
		cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入原图片
		// Drops the rotation so the text is laid out on the unrotated canvas.
		cv.restore();

		// Month adds one to Calendar's zero-based value; the date is local.
		Calendar cal = Calendar.getInstance();
		String watermarkStr = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1)
				+ "月" + cal.get(Calendar.DAY_OF_MONTH) + "日办理电信业务实名注册使用";
		TextPaint textPaint = new TextPaint();

		// Alpha 80 of 255 keeps the photo readable beneath the red text.
		textPaint.setARGB(80, 255, 0, 0);
		textPaint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
		textPaint.setTextSize(55);
		cv.save();
		// The three copies start 200 pixels from the left, 200 pixels above, at and below the
		// vertical centre, all tilted 30 degrees counter-clockwise about the canvas centre.
		cv.rotate(-30, width / 2, height / 2);
		cv.drawText(watermarkStr, 200, height / 2, textPaint);
		cv.drawText(watermarkStr, 200, height / 2+200, textPaint);
		cv.drawText(watermarkStr, 200, height / 2-200, textPaint);
		cv.restore();
		return newb;
	}

	// 屏幕方向变化时保持竖屏
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// Both orientations request portrait, so the screen ends up in portrait after any
			// change; exceptions are swallowed.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 当前为横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 当前为竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Shared by existApp and the back key; only the confirm button finishes the activity.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press prompts; auto-repeats while the key is held are ignored, so a long
		// press does not stack dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			dialog();
		}
		return false;
	}

	// 以下为升级
	private UpdateAppServer updateAppServer = null;

	/**
	 * The check runs on a new thread; only a positive answer is sent, as NEED_UPDATE_APP to
	 * myHandler, so showUpdateDialog runs on the UI thread and nothing appears when no update is
	 * needed.
	 */
	private void checkVersion() {
		updateAppServer = new UpdateAppServer(context, myHandler,
				getString(R.string.const_pad_version),
				 getString(R.string.update_app_url));
		new Thread(new Runnable() {
			public void run() {
				if (updateAppServer.isNeedUpdate()) {
					myHandler.obtainMessage(Const.NEED_UPDATE_APP).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * The update button starts the download through showProgressBar; the other button only closes
	 * the dialog.
	 */
	private void showUpdateDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage("发现新版本！请及时更新！")
				.setPositiveButton("更新", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
										int which) {
									showProgressBar();
								}
							})
				.setNegativeButton("暂不更新", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
										int which) {
							}
						})
				.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * pBar, max 100, is shown on the UI thread before the download thread starts and is handed to
	 * downApkFile; haveDownLoad cancels it when DOWN_FILE_SUCCESS arrives.
	 */
	private void showProgressBar() {
		pBar = new ProgressDialog(this);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍后...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setCancelable(false);
		pBar.setMax(100);
		pBar.show();
		new Thread(new Runnable() {
			public void run() {
				updateAppServer.downApkFile(pBar);
			}
		}).start();
	}

	/**
	 * 关闭进度条
	 */
	public void closeProgressDialog() {
		// Clears the field after dismissing, so repeated calls do nothing.
		if (pdDialog != null) {
			pdDialog.dismiss();
			pdDialog = null;
		}
	}

	/**
	 * Created on the UI thread with the activity, so messages from the update threads are handled
	 * there; the finally block runs closeProgressDialog after every message, recognised or not.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case Const.DOWN_FILE_SUCCESS:
					haveDownLoad();
					break;
				case Const.NEED_UPDATE_APP:
					showUpdateDialog();
					break;
				}
			} finally {
				closeProgressDialog();
			}
		}
	};

	private ProgressDialog pBar = null;

	private void haveDownLoad() {
		// Closes the download progress from showProgressBar before offering installation.
		pBar.cancel();
		Dialog installDialog = new AlertDialog.Builder(this)
				.setTitle("下载完成")
				.setMessage("是否安装新的应用")
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 安装文件
								installNewApk() ;
								// The activity finishes right after handing the package to the
								// installer.
								finish() ;
								
							}
						})
				.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		installDialog.setCancelable(false);
		installDialog.show();
	}

	/**
	 * 开启新下载的安装包
	 */
	private void installNewApk() {
		// Opens quickSoLow.apk from the root of external storage with the package-archive MIME
		// type, which hands it to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "quickSoLow.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	// 以上为升级

}
