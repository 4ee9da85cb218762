/*
 * Shared Robolectric cases for an app's WebView screen, run against each app by the subclasses in
 * each app package. Each test starts the activity through launch(), which fills activity and
 * webView. js() then calls the page's "android" bridge by reflection, and lastUrl() reads what the
 * WebView last loaded, which is how results handed back to the page as javascript: URLs are seen.
 * The update tests start a local HttpServer with serve() before launch(), and stopServer() shuts
 * it after each test. Scanner tests build a real CaptureScannerActivity from the intent the app
 * started, drive it with scanner(), and return its result to the launched activity.
 */
package com.ralsarex.bss.crm;

import static com.ralsarex.bss.crm.Support.click;
import static com.ralsarex.bss.crm.Support.idle;
import static com.ralsarex.bss.crm.Support.message;
import static com.ralsarex.bss.crm.Support.string;
import static com.ralsarex.bss.crm.Support.waitFor;
import static com.ralsarex.bss.crm.Support.waitForDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpServer;

import es.Zxing.Barcode.Scanner.CaptureScannerActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Each app's WebViewQuickSo, run by each app's WebViewQuickSoTest. */
@RunWith(RobolectricTestRunner.class)
public abstract class WebViewQuickSoCases {

	protected Activity activity;
	protected WebView webView;
	/**
	 * Set only by serve(). It stays null when a test runs without an update server, so stopServer
	 * has nothing to stop.
	 */
	private HttpServer server;
	/**
	 * Counts every request the server handled, whatever its path.
	 * sameVersionOrNoServerShowsNothing waits on it to know the app has asked at least once.
	 */
	private int requests;

	/**
	 * Stops with no delay so the port is free again for the next test's serve().
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Starts the app as the launcher does. */
	protected void launch() throws Exception {
		activity = Support.launch();
		webView = (WebView) Support.content(activity);
	}

	/** Calls the page's bridge "android" as the page's JavaScript does. */
	protected Object js(String method, Object... args) throws Exception {
		// Methods are matched by name and argument count only, so argument types are not checked.
		// The first matching method that getMethods lists is the one called.
		Object bridge = shadowOf(webView).getJavascriptInterface("android");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				Object result = m.invoke(bridge, args);
				// Calls idle() after the method returns and before the result goes back, so the
				// caller's assertions see the state after that step.
				idle();
				return result;
			}
		}
		// Reached when no public method has that name and argument count, e.g. js("scan", "x")
		// when scan takes no arguments.
		throw new NoSuchMethodException(method);
	}

	/**
	 * Results the app sends to the page appear here as javascript: URLs, so most assertions read
	 * this instead of page state.
	 */
	protected String lastUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * The first loaded URL must be the web_url string resource, with the bridge registered and
	 * JavaScript enabled.
	 */
	@Test
	public void opensFromLauncherAndLoadsWebUrlWithBridge() throws Exception {
		launch();
		assertEquals(string(activity, "web_url"), lastUrl());
		assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	/** The update server's stand-in: version.txt and quickSoLow.apk under the app's pad version. */
	private void serve(String version, byte[] apk) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		URI url = URI.create(string(app, "update_app_url"));
		// The served directory is the path of update_app_url with const_pad_version and a slash
		// appended. For a path "/up/" and a pad version "v", the files sit at "/up/v/version.txt"
		// and "/up/v/quickSoLow.apk".
		String dir = url.getPath() + string(app, "const_pad_version") + "/";
		// Binds to the host and port of the app's own update URL, so the app reaches this server
		// with its resources unchanged.
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", exchange -> {
			requests++;
			String path = exchange.getRequestURI().getPath();
			// Any other path gets a 404 with no body (length -1). So does the apk path when apk is
			// null, which failedDownloadClosesTheProgress uses.
			byte[] body = path.equals(dir + "version.txt") ? version.getBytes()
					: path.equals(dir + "quickSoLow.apk") ? apk : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// 20000 bytes of 7 give the download a known size and content, which is later compared
		// byte for byte with the saved file.
		byte[] apk = new byte[20000];
		Arrays.fill(apk, (byte) 7);
		// "2" is taken as newer here, while sameVersionOrNoServerShowsNothing serves "1" and gets
		// no dialog.
		serve("2", apk);
		launch();
		click(waitForDialog("软件更新"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog done = waitForDialog("下载完成");
		// The progress dialog is picked from all shown dialogs because by now the completion
		// dialog is the latest one.
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(100, bar.getProgress());
		assertFalse(bar.isShowing());
		// The app saves the download at the root of external storage under the served file name.
		File file = new File(Environment.getExternalStorageDirectory(), "quickSoLow.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		click(done, DialogInterface.BUTTON_POSITIVE);
		// Confirming the completion dialog starts the package installer on the saved file and
		// finishes the activity.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedDownloadClosesTheProgress() throws Exception {
		// A null apk makes the apk path answer 404, while version.txt still reports a newer
		// version.
		serve("2", null);
		launch();
		click(waitForDialog("软件更新"), DialogInterface.BUTTON_POSITIVE);
		// Right after confirming, the latest dialog is the progress bar.
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !bar.isShowing());
		Support.settle();
		// After settling, the bar is still the latest dialog, so no completion dialog followed the
		// failed download, and the activity keeps running.
		assertEquals(bar, ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sameVersionOrNoServerShowsNothing() throws Exception {
		serve("1", new byte[1]);
		launch();
		// Waits until the app has asked the server, so the missing dialog is checked after the
		// version check and not before it.
		waitFor(() -> requests > 0);
		Support.settle();
		assertNull(ShadowDialog.getLatestDialog());
		// The server is then stopped and cleared, so the second launch finds nothing on the update
		// port and must also show no dialog.
		server.stop(0);
		server = null;
		launch();
		Support.settle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backKeyAndExistAppAskBeforeExit() throws Exception {
		launch();
		// The back key asks before leaving instead of finishing. The negative button keeps the
		// activity, and the page's existApp call asks the same question, whose positive button
		// finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗?", message(dialog));
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		js("existApp");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗?", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageAlertConfirmAndToastShowDialogs() throws Exception {
		launch();
		JsResult alert = new JsResult(r -> { });
		// onJsAlert must return true, which means the app handles the alert itself. Its OK button
		// must then confirm the JsResult.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, lastUrl(), "已保存", alert));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("已保存", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(alert.getResult());

		JsResult ok = new JsResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsConfirm(webView, lastUrl(), "提交吗?", ok);
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ok.getResult());
		JsResult no = new JsResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsConfirm(webView, lastUrl(), "提交吗?", no);
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(no.getResult());
		// A confirm dialog stays open on the back key, so the page waiting on confirm() still gets
		// an answer from a button.
		shadowOf(webView).getWebChromeClient().onJsConfirm(webView, lastUrl(), "提交吗?", new JsResult(r -> { }));
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue("the page waits for an answer", ShadowDialog.getLatestDialog().isShowing());

		// showToast shows a dialog with a fixed message, not the text passed (here "x").
		js("showToast", "x");
		assertEquals("简单消息框", message(ShadowDialog.getLatestDialog()));
	}

	/** An NV21 preview frame of the camera's preview size that shows the code. */
	private static byte[] frame(Camera camera, BarcodeFormat format, String text) throws Exception {
		// The frame is white with the code drawn in black. The Y plane of width*height bytes is
		// filled with 255, and the chroma plane after it with 128, which is neutral grey.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is encoded 40 pixels smaller than the preview in each direction, leaving room
		// for a 20-pixel white margin on each side.
		BitMatrix code = new MultiFormatWriter().encode(text, format, size.width - 40, size.height - 40);
		// NV21 holds a full-size Y plane plus a half-size interleaved chroma plane. A 640x480
		// preview therefore needs 640*480*3/2 = 460800 bytes, of which the first 307200 are Y.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		// The bounds stop at size-20 so that, with the 20-pixel offset, the last row or column
		// written is size-1, even if the matrix came out larger than asked.
		for (int y = 0; y < Math.min(code.getHeight(), size.height - 20); y++) {
			for (int x = 0; x < Math.min(code.getWidth(), size.width - 20); x++) {
				if (code.get(x, y)) {
					// Row-major Y index at row y+20, column x+20. A value of 0 is black.
					nv21[(y + 20) * size.width + x + 20] = 0;
				}
			}
		}
		return nv21;
	}

	/** Runs the scanner that the page started; a null format leaves it with the back key. */
	private void scanner(int requestCode, BarcodeFormat format, String text) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The request code tells which page action started the scanner: 3 for scan and 2 for
		// scanTmlCode in the tests below.
		assertEquals(requestCode, started.requestCode);
		assertEquals(CaptureScannerActivity.class.getName(), started.intent.getComponent().getClassName());
		// The scanner is built from the exact intent the app started, so any extras the app set
		// reach it.
		Activity scan = Robolectric.buildActivity(CaptureScannerActivity.class, started.intent).setup().get();
		SurfaceView preview = (SurfaceView) Support.content(scan);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The surface callbacks are fired by hand. The camera is then asserted to be previewing.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reads the scanner's private camera field by name.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		if (format == null) {
			scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			// A blank frame of the right size must not end the scan. The scanner keeps running
			// until a frame holds a readable code.
			shadowOf(camera).invokePreviewCallback(new byte[camera.getParameters().getPreviewSize().width
					* camera.getParameters().getPreviewSize().height * 3 / 2]);
			assertFalse(scan.isFinishing());
			shadowOf(camera).invokePreviewCallback(frame(camera, format, text));
			// Decoding a code releases the camera.
			assertTrue(shadowOf(camera).isReleased());
		}
		// Either way, by back key or by decoded code, the scanner finishes.
		assertTrue(scan.isFinishing());
		// The scanner's result code and intent are fed back to the launching activity by hand, so
		// its result handling runs.
		shadowOf(activity).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
	}

	/**
	 * Both actions hand the decoded text to the page through scanResultFromClient: a QR code for
	 * scan and a CODE_128 barcode for scanTmlCode.
	 */
	@Test
	public void scanAndScanTmlCodeHandTheCodeToThePage() throws Exception {
		launch();
		js("scan");
		scanner(3, BarcodeFormat.QR_CODE, "ORDER:42;id=7");
		assertTrue(lastUrl(), lastUrl().startsWith("javascript:scanResultFromClient("));
		assertTrue(lastUrl(), lastUrl().contains("ORDER:42;id=7"));
		js("scanTmlCode");
		scanner(2, BarcodeFormat.CODE_128, "6901234567892");
		assertTrue(lastUrl(), lastUrl().startsWith("javascript:scanResultFromClient("));
		assertTrue(lastUrl(), lastUrl().contains("6901234567892"));
	}

	/**
	 * Leaving either scanner loads nothing, so the last URL is still the start page.
	 */
	@Test
	public void leavingTheScannerCallsNothing() throws Exception {
		launch();
		js("scan");
		scanner(3, null, null);
		js("scanTmlCode");
		scanner(2, null, null);
		assertEquals(string(activity, "web_url"), lastUrl());
	}

	@Test
	public void ocrResultReachesThePageWithTheWatermarkedPhoto() throws Exception {
		launch();
		js("ocr");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1 starts the app's WintoneCameraActivity, found by class name under the
		// app's package.
		assertEquals(1, started.requestCode);
		assertEquals(activity.getPackageName() + ".WintoneCameraActivity", started.intent.getComponent().getClassName());
		// Puts a 600 by 800 photo where ocr_file_dir points, where the camera screen leaves its
		// photo.
		File photo = Support.photo(string(activity, "ocr_file_dir"), 600, 800);
		Intent reply = new Intent().putExtra("NAME", "张三").putExtra("ADDRESS", "西宁市城中区")
				.putExtra("NUM", "630102198001010011");
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, reply);
		assertTrue(lastUrl(), lastUrl().startsWith("javascript:ocrResult("));
		assertTrue(lastUrl(), lastUrl().contains("张三") && lastUrl().contains("西宁市城中区")
				&& lastUrl().contains("630102198001010011"));
		// getImageStr returns the photo as Base64 JPEG text, which must begin with the JPEG marker
		// bytes 0xFF 0xD8.
		byte[] jpeg = Base64.decode((String) js("getImageStr"), Base64.DEFAULT);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		Bitmap marked = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The marked image must come back 800 wide and 600 high, and the photo file must be gone
		// afterwards.
		assertEquals(800, marked.getWidth());
		assertEquals(600, marked.getHeight());
		assertFalse(photo.exists());
	}

	/**
	 * An errMsg extra, even with RESULT_OK, becomes an error dialog and the page gets no call.
	 */
	@Test
	public void ocrErrorShowsErrorDialog() throws Exception {
		launch();
		js("ocr");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("errMsg", "识别失败"));
		assertEquals("错误", Support.title(ShadowDialog.getLatestDialog()));
		assertEquals("识别失败", message(ShadowDialog.getLatestDialog()));
		assertEquals(string(activity, "web_url"), lastUrl());
	}
}
