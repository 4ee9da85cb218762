/*
 * Hosts a web page in a WebView and lets that page use native features through the object
 * registered as "android": barcode scanning, OCR camera capture, exit confirmation, and saving or
 * reading stored login data. Activities started for the page report back in onActivityResult,
 * which hands results to the page by loading javascript: URLs that call page functions. On the HLJ
 * build a successful OCR capture is also scaled, watermarked and kept as Base64 in imageStr, which
 * the page reads through getImageStr. At creation a background thread asks UpdateAppServer whether
 * an update is needed, and myHandler turns its messages into the update, download and install
 * dialogs on the UI thread.
 */
package com.ralsarex.bss.crm.quickso;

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
import com.ralsarex.bss.crm.comm.DESEncryptUtil;
import com.ralsarex.bss.crm.version.UpdateAppServer;

import es.Zxing.Barcode.Scanner.CaptureScannerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class WebViewQuickSo extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * Shared by onCreate, the bridge and onActivityResult; every result reaches the page by
	 * loading a javascript: URL into this view.
	 */
	WebView webView;

	private Context context = null; // 当前上下文环境

	private ProgressDialog pdDialog = null;

	/**
	 * Base64 JPEG of the watermarked OCR image; null until an HLJ OCR capture succeeds, then
	 * replaced by each later one.
	 */
	private String imageStr = null;

	/**
	 * Created while the activity is being constructed, so it posts to the main thread; ocr uses it
	 * to start the camera activity from the UI thread rather than the bridge's thread.
	 */
	Handler mHandler = new Handler();

	private UpdateAppServer updateAppServer = null;

	/**
	 * Gets NEED_UPDATE_APP from the checkVersion thread and DOWN_FILE_SUCCESS from whoever holds
	 * it (it is passed to UpdateAppServer); other message codes are ignored.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case Const.NEED_UPDATE_APP:
					showUpdateDialog();
					break;
				case Const.DOWN_FILE_SUCCESS:
					haveDownLoad();
					break;
				}
			} finally {
				// Runs for every message, handled or not, and even if showing a dialog throws.
				closeProgressDialog();
			}
		}
	};

	/**
	 * Set by showProgressBar and handed to the download thread; haveDownLoad cancels it, so
	 * DOWN_FILE_SUCCESS must not arrive before showProgressBar has run.
	 */
	private ProgressDialog pBar = null; // 下载对话框

	final String mimeType = "text/html";

	final String key = "<des-key>";

	final String encoding = "utf-8";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before checkVersion, which passes it to UpdateAppServer.
		context = this;
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Only starts the check; any update prompt appears later, when myHandler receives the
		// result.
		checkVersion();
		setContentView(R.layout.webview_quickso);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Each public method of JavaScriptInterface becomes callable from the page as
		// window.android.method(...).
		webView.addJavascriptInterface(new JavaScriptInterface(this), "android");
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 设置滚动条的样式
		webView.setHorizontalScrollBarEnabled(false);

		// Only defers to the base class; installing any WebViewClient keeps link navigation inside
		// this WebView.
		class MyWebViewClient extends WebViewClient {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public MyWebViewClient() {
				super();

			}
		}
		MyWebViewClient wvc = new MyWebViewClient();
		webView.setWebViewClient(wvc);

		// Swaps the page's JavaScript alert and confirm boxes for native AlertDialogs.
		class MyWebChromeClient extends WebChromeClient {
			private Activity activity;

			public MyWebChromeClient(Activity activity) {
				super();
				this.activity = activity;
			}

			/**
			 * Returning true leaves the page's alert() call waiting until the OK button calls
			 * result.confirm().
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebViewQuickSo.this)
						.setTitle("提示")
						.setMessage(message)
						// setPositiveButton是绑定一个“确定”按钮，然后调用result.confirm();
						// 前端页面就可以继续进行了
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								});
				// 设置不可取消，这样就没有了屏蔽功能
				builder.setCancelable(false);
				builder.create();
				builder.show();
				// 只有当返回true时，才不会弹出默认的dialog
				return true;
			}

			// 内置对话框，防止使用javascript:confirm()弹出阻塞对话框
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				// In the page, confirm() returns true after result.confirm() and false after
				// result.cancel().
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebViewQuickSo.this).setTitle("请确认").setMessage(
						message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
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

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;
			}
		}
		webView.setWebChromeClient(new MyWebChromeClient(this)); // 辅助webView处理Javascript的对话框、网站图标、网站标题、加载进度

		//设置WebView不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Runs after both clients are installed, so the first page already gets the native dialogs
		// and bridge.
		webHtml();

	}

	/**
	 * 加载页面
	 */
	private void webHtml() {

		try {

			// The start page comes from the web_url string resource; if loading throws, the error
			// is logged and the view stays empty.
			String url = getString(R.string.web_url);
			Log.d("url :", url);
			webView.loadUrl(url);

		} catch (Exception ex) {
			Log.e("显示受理页面异常", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}

	}

	// 转义后放入 javascript 单引号字符串
	private static String escapeJs(String value) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; for example a'b\c becomes a\'b\\c.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Instances are exposed only through addJavascriptInterface in onCreate; mContext is the
	 * activity, used as the dialog owner.
	 */
	public class JavaScriptInterface { // js回调,必须为public,否则webView无法访问到
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Show a simple message dialog from the web page */
		public void showToast(String toast) {

			AlertDialog.Builder b = new AlertDialog.Builder(mContext)
					.setTitle("标题").setMessage("简单消息框")
					.setPositiveButton("确定", null);
			b.show();
		}

		/**
		 * Result returns under ACTIVITY_TML_CODE, where anything but "BACK" is passed to
		 * scanResultFromClient.
		 */
		public void scanTmlCode() {
			Intent intent = new Intent(WebViewQuickSo.this,
					CaptureScannerActivity.class);
			startActivityForResult(intent, Const.ACTIVITY_TML_CODE);
		}

		public void ocr() {
			Log.e("------------", "android.ocr2");

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// const_pad_version "SC" selects a camera activity in another app's package;
					// any other value uses the camera activity in this app's package.
					ComponentName componentName = null;
					if (getString(R.string.const_pad_version).equals("SC")) {
						componentName = new ComponentName(
								"com.ailk.ocrdiscern",
								"com.ailk.ui.camera.CameraActivity");
					} else {
						componentName = new ComponentName(
								"com.ralsarex.bss.crm.quickso",
								"com.ralsarex.bss.crm.quickso.WintoneCameraActivity");
					}

					Intent intent = new Intent();
					intent.setComponent(componentName);
					// Results, or errMsg, come back under ACTIVITY_INDENT_CODE.
					startActivityForResult(intent, Const.ACTIVITY_INDENT_CODE);
				}
			});

		}

		/**
		 * Returns null unless an HLJ OCR capture has finished in this activity instance.
		 */
		public String getImageStr() {
			return imageStr;
		}

		public void existApp() {
			// Same confirmation that the Back key shows.
			dialog();
		}

		public void scan() {
			Log.e("------------", "android.scanInfo");

			Intent intent = new Intent(WebViewQuickSo.this,
					CaptureScannerActivity.class);
			// Same scanner as scanTmlCode, with a different request code; onActivityResult treats
			// both alike apart from logging.
			startActivityForResult(intent, Const.ACTIVITY_QR_CODE);
		}

		/**
		 * 用于存储免密登录信息
		 * */
		public void setAutoLoginData(String staffNumber,
				String staffPassword, String keepCode) {
			SharedPreferences sp = getSharedPreferences("quickSoLow", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Any keepCode other than exactly "1", null included, blanks all three entries; only
			// "1" stores them.
			if (keepCode == null || !(keepCode.equals("1"))) {
				editor.putString("staffNumber", "");
				editor.putString("staffPassword", "");
				editor.putString("keepCode", "");
				// commit writes synchronously, so the log lines below read the new values.
				editor.commit();
			} else if (keepCode.equals("1")) {
				editor.putString("staffNumber", staffNumber);
				// The stored password is DES-encrypted; getAutoLoginData decrypts with the same
				// key, so the two keys must stay equal.
				String strEnc = DESEncryptUtil.encrypt(staffPassword,
						"<des-key>");
				editor.putString("staffPassword", strEnc);
				editor.putString("keepCode", keepCode);
				editor.commit();
			}
			Log.d("set_quickSoLow", sp.getString("staffNumber", "none"));
			Log.d("set_quickSoLow", sp.getString("keepCode", "none"));
		}

		/**
		 * 用于获取免密登录信息
		 * */
		public void getAutoLoginData() {
			// Sends nothing back as a return value; the data goes to the page's
			// getAutoLoginDataResult callback.
			SharedPreferences sp = getSharedPreferences("quickSoLow", MODE_PRIVATE);
			String staffNumber = sp.getString("staffNumber", "");
			String staffPassword = sp.getString("staffPassword", "");
			String strDes = "";
			// An empty stored password skips decryption and strDes stays "", so the page receives
			// an empty password.
			if (staffPassword != null && !staffPassword.equals("")) {
				strDes = DESEncryptUtil.decrypt(staffPassword, "<des-key>");
			}
			String keepCode = sp.getString("keepCode", "");
			Log.d("get_quickSoLow", staffNumber);
			Log.d("get_keepCode", keepCode);
			// 只交给本应用的页面（与 web_url 同源）
			Uri home = Uri.parse(getString(R.string.web_url));
			Uri page = Uri.parse(String.valueOf(webView.getUrl()));
			if (!(home.getScheme() + "://" + home.getAuthority())
					.equals(page.getScheme() + "://" + page.getAuthority())) {
				return;
			}
			// JSONObject.quote wraps and escapes each value, and escapeJs then fits the whole JSON
			// into a single-quoted literal; a number a'b ends up as "a\'b".
			String str = "{\"staffNumber\":" + JSONObject.quote(staffNumber)
					+ ",\"staffPassword\":" + JSONObject.quote(strDes) + ",\"keepCode\":"
					+ JSONObject.quote(keepCode) + "}";
			webView.loadUrl("javascript:getAutoLoginDataResult('" + escapeJs(str) + "')");
		}

	}



	static {
		// Loads the OpenCV native libraries once, when the class is first loaded.
		OpenCVLoader.initDebug();
	}

	/**
	 * Target width for the OCR image; the sample size is chosen so the decoded width comes out
	 * near this.
	 */
	private static final Double DEFAULT_WIDTH = 1280.0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imagePath = getString(R.string.ocr_file_dir);

		switch (requestCode) {
		case Const.ACTIVITY_INDENT_CODE:
			// Cancelled or data-less results return here, before the ocrfile.jpg cleanup at the
			// end of the method.
			if (data == null || resultCode == RESULT_CANCELED)
				return;

			// An errMsg extra is only shown in a dialog; nothing is sent to the page.
			if (data.getStringExtra("errMsg") != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("错误").setMessage(data.getStringExtra("errMsg"))
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								});
				builder.show();
				return;
			}

			// Only the HLJ build turns the captured image into imageStr; other builds just send
			// the recognised text fields.
			if ((resultCode == RESULT_OK)
					&& getString(R.string.const_pad_version).equals("HLJ")) {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A bounds-only decode reads the image size without loading its pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, opts);

				Log.d("原始图片", opts.outWidth + "-" + opts.outHeight);

				// A width of 3264 gives ceil(3264 / 1280.0) = 3; any width up to 1280 gives 1,
				// meaning no downsampling.
				opts.inSampleSize = (int) Math.ceil(opts.outWidth
						/ DEFAULT_WIDTH);

				Log.d("opts.inSampleSize", opts.inSampleSize + "");

				opts.inJustDecodeBounds = false;
				Bitmap source = BitmapFactory.decodeFile(imagePath, opts);

				source = addWaterMark(source);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 50 keeps the Base64 string small.
				source.compress(Bitmap.CompressFormat.JPEG, 50, baos);

				imageStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

				Log.d("压缩后图片大小", String.valueOf(imageStr.length()));
			}

			// Missing NAME, ADDRESS or NUM extras become empty strings, so the page always gets
			// all three keys.
			String str = "{\"cust_name\":\""
					+ (data.getStringExtra("NAME") == null ? "" : data
							.getStringExtra("NAME"))
					+ "\",\"cust_add\":\""
					+ (data.getStringExtra("ADDRESS") == null ? "" : data
							.getStringExtra("ADDRESS")) + "\",\"cust_num\":\""
					+ (data.getStringExtra("NUM") == null ? "" : data
							.getStringExtra("NUM")) + "\"}";

			Log.d("str:=====", str);

			webView.loadUrl("javascript:ocrResult('" + str + "')");

			break;

		case Const.ACTIVITY_TML_CODE:
			if (data == null)
				return;

			String tmlCode = data.getExtras().getString("scanResult");
			// A result of exactly "BACK" is not forwarded to the page.
			if (!"BACK".equals(tmlCode)) {
				webView.loadUrl("javascript:scanResultFromClient('"
						+ escapeJs(data.getExtras().getString("scanResult")) + "')");
			}

			break;
		case Const.ACTIVITY_QR_CODE:
			if (data == null || data.equals(""))
				return;

			String qrCode = data.getExtras().getString("scanResult");
			Log.d("二维码扫描信息", qrCode);

			if (!"BACK".equals(qrCode)) {
				webView.loadUrl("javascript:scanResultFromClient('"
						+ escapeJs(data.getExtras().getString("scanResult")) + "')");
			}

			break;
		default:

			break;

		}
		// Deletes the fixed capture file after every request code, including unknown ones, unless
		// a branch returned early.
		File ocrFile = new File("/mnt/sdcard/DCIM", "ocrfile.jpg");
		if (ocrFile.exists()) {
			ocrFile.delete();
		}

	}

	// 给图片添加水印
	private Bitmap addWaterMark(Bitmap source) {

		// The output is always landscape; a portrait source has its sides swapped and is rotated
		// onto it.
		boolean flag = source.getHeight() > source.getWidth();

		int width = flag ? source.getHeight() : source.getWidth();
		int height = flag ? source.getWidth() : source.getHeight();

		// 创建一个bitmap
		Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建一个新的横向位图
		Canvas cv = new Canvas(newb);

		cv.save();
		if (flag) {
			// Rotating -90 about (short/2, short/2) lands the image exactly in place: a 1000x1500
			// source maps point (x, y) to (y, 1000 - x), filling 0..1500 by 0..1000.
			cv.rotate(-90, height / 2, height / 2);
		}

		// 在 0，0坐标开始画入src
		cv.drawBitmap(source, 0, 0, null);
		// Restores the unrotated canvas so the text rotation below does not compound with it.
		cv.restore();

		// 准备文字
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
		String str = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1)
				+ "月" + cal.get(Calendar.DAY_OF_MONTH) + "日办理电信业务实名注册使用";
		TextPaint textPaint = new TextPaint();
		// Alpha 0x50 of 0xff makes the red text about 31 percent opaque.
		textPaint.setARGB(0x50, 0xff, 0x00, 0x00);
		textPaint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
		textPaint.setTextSize(55);

		// 添加水印（文字）
		cv.save();
		// All three lines share one -30 degree rotation about the centre and start 200 px in, 200
		// px apart vertically.
		cv.rotate(-30, width / 2, height / 2);
		cv.drawText(str, 200, height / 2, textPaint);
		cv.drawText(str, 200, height / 2 + 200, textPaint);
		cv.drawText(str, 200, height / 2 - 200, textPaint);
		cv.restore();
		return newb;
	}

	/**
	 * None of the gesture callbacks consume an event: each returns false or does nothing.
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {
			super.onConfigurationChanged(newConfig);
			// Both orientations request portrait, so the screen is held in portrait; any exception
			// is ignored.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			}
		} catch (Exception ex) {

		}
	};

	protected void dialog() // 实现是否退出当前页面
	{
		// Confirm closes the activity; Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						WebViewQuickSo.this.finish();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)

	{
		// Checking the repeat count opens one dialog per press even if Back is held; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)

		{
			dialog();
		}
		return false;
	}

	// 软件更新检测
	private void checkVersion() {
		// The update check runs on a new thread, off the UI thread, and posts NEED_UPDATE_APP only
		// when an update is needed; otherwise nothing follows.
		updateAppServer = new UpdateAppServer(context, myHandler,
				getString(R.string.const_pad_version),
                getString(R.string.update_app_url));
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (updateAppServer.isNeedUpdate()) {
					myHandler.obtainMessage(Const.NEED_UPDATE_APP).sendToTarget();
				}

			}
		}).start();
	}

	private void showUpdateDialog() {
		// Cannot be cancelled, so the user must choose; "暂不更新" just closes it.
		Dialog dialog = new AlertDialog.Builder(WebViewQuickSo.this)
				.setTitle("软件更新").setMessage("发现新版本！请及时更新！")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressBar();
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	// 下载对话框
	private void showProgressBar() {
		// Shown before the download thread starts; that thread is handed pBar and the dialog
		// cannot be dismissed by the user.
		pBar = new ProgressDialog(WebViewQuickSo.this);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍后...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setCancelable(false);
		pBar.setMax(100);
		pBar.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				updateAppServer.downApkFile(pBar);
			}
		}).start();
	}

	public void closeProgressDialog() {
		// pdDialog is nulled after dismissal, so repeated calls do nothing.
		if (pdDialog != null) {
			pdDialog.dismiss();
			pdDialog = null;
		}
	}

	// 下载完成后提示安装
	private void haveDownLoad() {
		pBar.cancel();
		Dialog installDialog = new AlertDialog.Builder(WebViewQuickSo.this)
				.setTitle("下载完成").setMessage("是否安装新的应用")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts the package installer, then closes this activity.
						installNewApk(); // 安装新的软件包
						WebViewQuickSo.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		installDialog.setCancelable(false);
		installDialog.show();
	}

	// 安装软件包
	private void installNewApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Expects the downloaded package as quickSoLow.apk in the root of external storage.
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "quickSoLow.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
