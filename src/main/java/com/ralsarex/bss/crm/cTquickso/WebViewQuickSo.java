/*
 * Hosts a web page in a WebView and gives its script native features through an object registered
 * as "android": photo capture for ID recognition, barcode and QR scanning, a stored notice flag
 * and an exit prompt. Each feature launches an activity, and onActivityResult turns the result
 * into a string that it hands back to the page by loading a javascript: URL. On HLJ builds a
 * successful capture is also shrunk, watermarked and stored as base64 in imageStr, which the page
 * reads later through getImageStr. A background version check starts during onCreate and reports
 * through myHandler, which shows the update prompt and, after the download, the install prompt.
 */
package com.ralsarex.bss.crm.cTquickso;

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
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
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

import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class WebViewQuickSo extends Activity implements GestureDetector.OnGestureListener {
	WebView webView;
	private Context context=null;
	private ProgressDialog pdDialog = null;
	private String imageStr = null;
	/**
	 * Target width in pixels for decoded photos; onActivityResult divides the photo width by it to
	 * choose the decode sample size.
	 */
	private static final Double DEFAULT_WIDTH = 1280.0;

	static {
		// Runs once when the class loads, before any instance exists; the boolean result of OpenCV
		// initialisation is ignored.
		OpenCVLoader.initDebug();
	}
	
	final String mimeType = "text/html";
	final String encoding = "utf-8";
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread, which ocr() needs because page script calls the bridge methods on another thread.
     */
    Handler mHandler=new Handler();
    private UpdateAppServer updateAppServer = null;   

	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before checkVersion below, which passes this context to UpdateAppServer.
		context=this;
		super.onCreate(savedInstanceState);
		//去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 检查版本更新
		checkVersion();
		setContentView(R.layout.webview_quickso);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches the JavaScriptInterface methods as android.methodName(...).
		webView.addJavascriptInterface(new JavaScriptInterface(this), "android");
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		webView.setHorizontalScrollBarEnabled(false);

		class MyWebViewClient extends WebViewClient {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		}
		MyWebViewClient wvc = new MyWebViewClient();
		webView.setWebViewClient(wvc);

		class MyWebChromeClient extends WebChromeClient {

			private Activity activity = null;

			public MyWebChromeClient(Activity activity) {
				this.activity = activity;
			}

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// 处理javascript中的alert
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true tells the WebView the alert is handled; the script stays blocked
				// until result.confirm() runs from the button.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebViewQuickSo.this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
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

			// 处理javascript中的confirm
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				// The OK button resolves the script's confirm() to true through result.confirm(),
				// and Cancel resolves it to false through result.cancel().
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebViewQuickSo.this);
				builder.setTitle("请确认").setMessage(message);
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
		}

		webView.setWebChromeClient(new MyWebChromeClient(this));
		// Every load goes to the network, so each visit gets the current page from the server.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webHtml();
	}
    /**
     * 加载页面
     */
	private void webHtml() {
		try {
			//写网页地址		
			String url = getString(R.string.web_url);
			Log.d("url :", url);
			webView.loadUrl(url);
		} catch (Exception ex) {
			Log.e("显示受理页面异常", "" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
    /**
     * 处理拍照识别及扫描的返回结果
     */
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		// The photo is decoded from this path, which comes from a string resource.
		String ocrFilePath = getString(R.string.ocr_file_dir);
		switch (requestCode) {
		case Const.ACTIVITY_INDENT_CODE:
			// A cancelled or empty result returns here, so the temp-file deletion at the end of
			// the method is skipped.
			if (data == null || resultCode == RESULT_CANCELED) {
				return;
			}
			// When the camera activity reports an error, only the dialog is shown and the page
			// receives no ocrResult call.
			if (data.getStringExtra("errMsg") != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("错误")
				.setMessage(data.getStringExtra("errMsg"))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				builder.show();
				return;
			}
			if (resultCode == RESULT_OK && getString(R.string.const_pad_version).equals("HLJ")) {
				//缩放图片
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(ocrFilePath, opts);
				Log.d("原始图片", opts.outWidth + "-" + opts.outHeight);
				// For example, a width of 3264 gives ceil(3264/1280) = 3, which the decoder rounds
				// down to the power of two 2, so the photo decodes 1632 wide; any width up to 1280
				// gives 1 and keeps full size.
				opts.inSampleSize = (int) Math.ceil(opts.outWidth
						/ DEFAULT_WIDTH);
				Log.d("opts.inSampleSize", opts.inSampleSize + "");
				opts.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeFile(ocrFilePath, opts);
				// 加水印
				bmp = addWaterMark(bmp);
				//图片转换为字符串
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 50 keeps the base64 string small.
				bmp.compress(CompressFormat.JPEG, 50, baos);
				// Kept until the next successful HLJ capture replaces it; captures on other
				// versions leave the previous value in place.
				imageStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				Log.d("压缩后图片大小", String.valueOf(imageStr.length()));
			}
			// An extra that is missing becomes an empty string, so the page always gets all three
			// keys, for example {"cust_name":"","cust_add":"...","cust_num":"..."}.
			String str = "{\"cust_name\":\""
				+ (data.getStringExtra("NAME")==null?"":data.getStringExtra("NAME"))
				+ "\",\"cust_add\":\""
				+ (data.getStringExtra("ADDRESS")==null?"":data.getStringExtra("ADDRESS"))
				+ "\",\"cust_num\":\""
				+ (data.getStringExtra("NUM")==null?"":data.getStringExtra("NUM"))
				+ "\"}";
			Log.d("str:=====", str);
			// JSONObject.quote turns the JSON text into a quoted, escaped JavaScript string
			// literal, so ocrResult receives a string it must parse itself.
			webView.loadUrl("javascript:ocrResult(" + JSONObject.quote(str) + ")");
			break;
		case Const.ACTIVITY_TML_CODE:
			String tmlCode = data.getExtras().getString("scanResult");
			// The scanner returns "BACK" when the user leaves without scanning, and then the page
			// gets no callback.
			if (!"BACK".equals(tmlCode))
			{
			webView.loadUrl("javascript:scanResultFromClient("
					+ JSONObject.quote(String.valueOf(data.getExtras().getString("scanResult"))) + ")");
			}
			break;
		case Const.ACTIVITY_QR_CODE:
			if (data != null && !data.equals("")) {
				// Same handling as the terminal-code scan; only the request code differs, so the
				// page uses one callback for both kinds of scan.
				String qrCode = data.getExtras().getString("scanResult");
				Log.d("二维码扫描信息", qrCode);
				if (!"BACK".equals(qrCode))
				{
	    		webView.loadUrl("javascript:scanResultFromClient("
	    				+ JSONObject.quote(String.valueOf(data.getExtras().getString("scanResult"))) + ")");
				}
			} else {
				return;
			}
			break;
		}		
		//删除临时文件
		File img = new File("/mnt/sdcard/DCIM", "ocrfile.jpg");
		if(img.exists()){
			img.delete();
		}
	}
	
    /**
     * 添加水印
     */
	private Bitmap addWaterMark(Bitmap bmp){
		//如果图像高度大于宽度，则旋转图片
		boolean rotate = false;
		// A portrait bitmap is turned on its side, so the result is always at least as wide as it
		// is tall.
		if (bmp.getHeight() > bmp.getWidth()) {
			rotate = true;
		}
		//新图片初始化
		int width = rotate? bmp.getHeight():bmp.getWidth();
		int height = rotate? bmp.getWidth():bmp.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		/* 如果不设置canvas画布为白色，则生成透明 */
		canvas.save();
		if (rotate) {
			// 图片旋转
			canvas.rotate(-90, height/2, height/2);
		}
		canvas.drawBitmap(bmp, 0, 0, null);
		canvas.restore();
		Calendar today = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; the text is the current date followed by a
		// fixed phrase.
		String watermarkStr = today.get(Calendar.YEAR) + "年"
				+ (today.get(Calendar.MONTH) + 1) + "月"
				+ today.get(Calendar.DAY_OF_MONTH) + "日办理电信业务实名注册使用";
		TextPaint textPaint = new TextPaint();
		//透明度，红色
		textPaint.setARGB(80, 255, 0, 0);
		//设置字体
		textPaint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
		textPaint.setTextSize(55.0f);
		canvas.save();
		// Three copies of the text at x=200, tilted 30 degrees about the centre and 200 pixels
		// apart vertically, cover the middle of the image.
		canvas.rotate(-30, width/2, height/2);
		int gap = 200;
		canvas.drawText(watermarkStr, gap, height/2, textPaint);
		canvas.drawText(watermarkStr, gap, (height/2 + gap), textPaint);
		canvas.drawText(watermarkStr, gap, (height/2 - gap), textPaint);
		canvas.restore();
		
		return bitmap;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		try {
            super.onConfigurationChanged(newConfig);

            // Both branches ask for portrait, so any configuration change that reaches here
            // returns the screen to portrait; exceptions are swallowed.
            if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ex) {
        }
		
	}
	
	/**
	 * Asks before closing; only the confirm button finishes the activity.
	 */
	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				WebViewQuickSo.this.finish();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the prompt, because auto-repeat events have a repeat
		// count above 0; the method returns false for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
		{
			dialog();
		}

		return false;
	}	
	
    /**
     * 检查版本
     */
	private void checkVersion() {
		// myHandler is a field set when the instance is built, so it already exists here even
		// though onCreate has not yet set the layout.
		updateAppServer = new UpdateAppServer(context, myHandler, 
				getString(R.string.const_pad_version),getString(R.string.update_app_url));
		// The update check runs on a worker thread and, when an update exists, reports back
		// through myHandler instead of touching the UI directly.
		new Thread(new Runnable() {
			public void run() {
				if(updateAppServer.isNeedUpdate()){
					myHandler.obtainMessage(Const.NEED_UPDATE_APP).sendToTarget();		
				}
			}
		}).start();
	}   
    /**
     * 版本提醒框
     */
	private void showUpdateDialog() {
		// It cannot be dismissed with back; "暂不更新" only closes it, and the check runs again on the
		// next onCreate.
		Dialog dialog = new AlertDialog.Builder(this).setTitle(
				"软件更新").setMessage(
				"发现新版本！请及时更新！").setPositiveButton("更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {					
						showProgressBar();
					}
				}).setNegativeButton("暂不更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
    /**
     * 显示下载进度
     */
	private ProgressDialog pBar = null;
	private void showProgressBar() {
		// Kept in a field because haveDownLoad cancels this same dialog; downApkFile receives it
		// to report progress on the 0–100 scale.
		pBar = new ProgressDialog(this);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍后...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setCancelable(false);
		pBar.setMax(100);		    	        
  		pBar.show();
      //线程下载新版本apk安装档
		new Thread(new Runnable() {

			public void run() {
				updateAppServer.downApkFile(pBar);
			}
		}).start();

	}
    /**
     * 线程通讯
     */
	private Handler myHandler = new Handler()
	{
		// Whatever message arrives, the finally block still runs closeProgressDialog, even when
		// showing a dialog throws.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try
			{
				switch (msg.what)
				{
				case Const.NEED_UPDATE_APP:
					showUpdateDialog();
					break;					
				case Const.DOWN_FILE_SUCCESS:
					haveDownLoad();//新的apk安装档已下载完毕
					break;					
				default:
					break;
				}
			}finally
			{
				closeProgressDialog();
			}
		}
	};
    /**
     * 提示框关闭
     */
	public void closeProgressDialog()
	{
		// Setting pdDialog to null after dismissing makes later calls do nothing.
		if(pdDialog!=null)
		{
			pdDialog.dismiss();
			pdDialog = null;
		}
	}
    /**
     * 下载完成提醒安装
     */
	private void haveDownLoad() {
		pBar.cancel();
		Dialog installDialog = new AlertDialog.Builder(this).setTitle(
				"下载完成").setMessage(
				"是否安装新的应用").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						//安装应用	
						installNewApk();
						// The activity finishes after starting the installer, so the installer
						// shows in its place.
						finish();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {						
					}
				}).create();
		installDialog.setCancelable(false);
		installDialog.show();
	}
    /**
     * 安装应用
     */
	private void installNewApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer opens the APK saved under this fixed name in external storage.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "quickSoLow.apk")),
						"application/vnd.android.package-archive");
		startActivity(intent);
	    
	}
	
	 public class JavaScriptInterface {
		 
		 Context mContext;
		 
		 JavaScriptInterface(Context c) {
	          mContext = c;
	      }
		 
	        public void showToast(String toast) {
	        	new AlertDialog.Builder(mContext).setTitle("标题").setMessage("简单消息框").setPositiveButton("确定",null).show();  
	        }
	        public void scanTmlCode()
	        {
	         	// The result returns to onActivityResult under ACTIVITY_TML_CODE.
	         	Intent intent = new Intent(WebViewQuickSo.this,CaptureScannerActivity.class);
	    		startActivityForResult(intent, Const.ACTIVITY_TML_CODE);
	        }
	        public void ocr() 
	        {
	        	Log.e("------------", "android.ocr2" );
	        	// Chooses the camera activity by the build's pad version: SC opens an external
	        	// package, JT and HLJ open this package's camera, and any other value opens
	        	// another package's camera; the result returns under ACTIVITY_INDENT_CODE.
	        	mHandler.post(new Runnable()
	        	{
					@Override
					public void run() {
						ComponentName componentName = null;
						if (getString(R.string.const_pad_version).equals("SC"))
						{
							//四川版本使用自定义拍照界面
							componentName = new ComponentName("com.ailk.ocrdiscern","com.ailk.ui.camera.CameraActivity");
						} 
						else if (getString(R.string.const_pad_version).equals("JT")
								|| getString(R.string.const_pad_version).equals("HLJ")) 
						{
							componentName = new ComponentName("com.ralsarex.bss.crm.cTquickso","com.ralsarex.bss.crm.cTquickso.WintoneCameraActivity");
						}
						else
						{
							componentName = new ComponentName("com.ralsarex.bss.crm.quickso","com.ralsarex.bss.crm.quickso.WintoneCameraActivity");
						}
						
						Intent intent = new Intent();
						intent.setComponent(componentName);
						startActivityForResult(intent, Const.ACTIVITY_INDENT_CODE);
					}});
	         }	
	        //返回图片信息BASE64字符串
	        public String getImageStr()
	        {
	        	// Null until an HLJ capture succeeds; the page should call this after ocrResult
	        	// has been delivered.
	        	return imageStr;
	        }
	        //退出应用程序
	        public void existApp()
	        {
	        	 // Shows the same exit prompt as the back key.
	        	 dialog();	        	
	        }
	        //二维码扫描
	        public void scan() 
	        {
	        	Log.e("------------", "android.scanInfo" );
	        	Intent intent = new Intent(WebViewQuickSo.this,CaptureScannerActivity.class);
	    		// The result returns under ACTIVITY_QR_CODE and reaches the page through
	    		// scanResultFromClient.
	    		startActivityForResult(intent, Const.ACTIVITY_QR_CODE);
	         }
	    	//设置首页公告标志值
			public void setNotice(String noticeFlag) {
				// Only "1" is stored as-is; null and every other value store an empty string, and
				// commit() writes synchronously before the log line reads the value back.
				SharedPreferences sp = getSharedPreferences(
						"quickSoLowNoticeFlag", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				Log.d("---------noticeFlag:", String.valueOf(noticeFlag));
				// ==1时表示有未读的公告，否则没有未读公告
				if (noticeFlag != null && noticeFlag.equals("1")) {
					editor.putString("noticeFlag", noticeFlag);
					editor.commit();
				} else {
					editor.putString("noticeFlag", "");
					editor.commit();
				}
				Log.d("--------set", sp.getString("noticeFlag", "none"));
			}
			//判断是否有未读的公告
			public void getNotice() {
				// Reads the flag written by setNotice, with an empty default, so the page gets
				// {"noticeFlag":"1"} or {"noticeFlag":""}.
				SharedPreferences sp = getSharedPreferences(
						"quickSoLowNoticeFlag", MODE_PRIVATE);
				String noticeFlag = sp.getString("noticeFlag", "");
				Log.d("--------get", noticeFlag);
				final String str = "{\"noticeFlag\":\"" + noticeFlag + "\"}";

				// The call is posted to the WebView so that loadUrl runs on the UI thread, not on
				// the script's calling thread.
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:getNoticeResult('" + str + "')");
					}
				});
			}
	    }


	
}
