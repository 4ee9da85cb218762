/*
 * Writes a bitmap to a file path as a JPEG at quality 100, closing the stream even when
 * compression throws.
 */
package com.ralsarex.ocrengine;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

	/**
	 * 将图片以JPEG格式保存到指定路径
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}
}
