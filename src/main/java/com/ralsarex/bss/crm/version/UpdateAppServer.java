/*
 * Checks an update server for a newer build and downloads its installer. Both requests go through
 * open(), which joins updateUrl, padVersion, a slash and the file name, so each pad version reads
 * its own version.txt and quickSoLow.apk. isNeedUpdate compares the server's number with the
 * installed versionCode and turns any failure into false. downApkFile streams the package into
 * external storage while moving the progress dialog, then posts DOWN_FILE_SUCCESS through the
 * handler.
 */
package com.ralsarex.bss.crm.version;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.ralsarex.bss.crm.comm.Const;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新。更新服务器上每个版本（const_pad_version）一个目录：
 * {updateUrl}{padVersion}/version.txt 为最新的 versionCode，{updateUrl}{padVersion}/quickSoLow.apk 为其安装包
 */
public class UpdateAppServer {

	private static final String TAG = "UpdateAppServer";
	private static final String APK_NAME = "quickSoLow.apk";

	private Context context;
	private Handler handler;
	private String padVersion;
	private String updateUrl;

	public UpdateAppServer(Context context, Handler handler, String padVersion, String updateUrl) {
		this.context = context;
		this.handler = handler;
		this.padVersion = padVersion;
		this.updateUrl = updateUrl;
	}

	/**
	 * 服务器上的版本比已安装的新时返回true；服务器不可用或没有版本号时返回false
	 */
	public boolean isNeedUpdate() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(open("version.txt")
					.getInputStream(), "UTF-8"));
			int serverVersion;
			try {
				// Only the first line counts, with surrounding spaces trimmed. An empty body makes
				// readLine return null; that exception, like a non-numeric line, ends in the catch
				// and gives false.
				serverVersion = Integer.parseInt(reader.readLine().trim());
			} finally {
				reader.close();
			}
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			Log.d(TAG, "server: " + serverVersion + ", installed: " + versionCode);
			// The check is strictly greater, so a server 42 against an installed 42 needs no
			// update.
			return serverVersion > versionCode;
		} catch (Exception e) {
			Log.e(TAG, "版本检查失败: " + e);
			return false;
		}
	}

	/**
	 * 下载安装包到外部存储的 quickSoLow.apk，完成后通知 DOWN_FILE_SUCCESS；失败时关闭进度框
	 */
	public void downApkFile(ProgressDialog pBar) {
		try {
			HttpURLConnection conn = open(APK_NAME);
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), APK_NAME));
			try {
				byte[] buffer = new byte[4096];
				// A long keeps count * 100 from overflowing an int once more than about 21 MB have
				// arrived.
				long count = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					// When the server sends no length, getContentLength is -1 and the bar waits
					// for the final 100. With a length of 8192, 2048 bytes read gives 25.
					if (length > 0) {
						pBar.setProgress((int) (count * 100 / length));
					}
				}
			} finally {
				in.close();
				out.close();
			}
			pBar.setProgress(100);
			handler.sendEmptyMessage(Const.DOWN_FILE_SUCCESS);
		} catch (IOException e) {
			Log.e(TAG, "下载失败: " + e);
			pBar.dismiss();
		}
	}

	private HttpURLConnection open(String file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(updateUrl + padVersion + "/" + file).openConnection();
		conn.setConnectTimeout(Const.connectTimeout);
		conn.setReadTimeout(Const.readTimeout);
		return conn;
	}
}
