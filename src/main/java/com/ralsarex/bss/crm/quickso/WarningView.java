/*
 * Draws an ID-card alignment guide over the screen: a gray hint line near one long edge and a
 * green rectangle with the card's width-to-height ratio, centered on the display. Each onDraw
 * reads the display size and orientation, works out the geometry in landscape coordinates, and
 * rotates the canvas in portrait so the same layout appears. The static ocrBorder sets the
 * rectangle size, and draw(int) just requests a repaint.
 */
package com.ralsarex.bss.crm.quickso;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class WarningView extends View {

	private String TAG = "camera";
	private Context context;

	/**
	 * Static, so one value is shared by every instance; it is read on each onDraw and sets the
	 * rectangle height as a percentage of the shorter screen side.
	 */
	public static int ocrBorder = 70; // 取值为0~100。

	public WarningView(Context context) {
		super(context);
		this.context = context;
	}

	public WarningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * The argument is unused; this only schedules onDraw.
	 */
	public void draw(int warning) {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint txtPaint = new Paint();
		txtPaint.setTextSize(25f);
		txtPaint.setColor(Color.GRAY);

		// 获得当前窗体界面的用户操作载体对象
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Configuration config = context.getResources().getConfiguration();
		Log.d("orientation", "ORIENTATION_LANDSCAPE" + (config.orientation == Configuration.ORIENTATION_LANDSCAPE));
		Log.d("orientation", "ORIENTATION_PORTRAIT" + (config.orientation == Configuration.ORIENTATION_PORTRAIT));

		Display display = windowManager.getDefaultDisplay();
		
		int width = display.getWidth();
		int height = display.getHeight();

		Log.d(TAG, "height=" + height);

		Log.d(TAG, "widht=" + width);
		String txtWarning = "请将身份证和边框对齐";
		Log.d(TAG, "txtWarning=" + txtWarning);
		Log.d(TAG, "height=" + (height / 2 - txtPaint.getTextSize() * txtWarning.length() / 2));
		// Centers an estimated text width (text size times character count) along the longer side:
		// 10 characters at 25 give 250, so on a 1280 side txtX is 515.
		float txtX = (Math.max(width, height) - txtPaint.getTextSize() * txtWarning.length()) / 2;
		float txtY = txtPaint.getTextSize() + 5;
		Log.d(TAG, "txtX=" + txtX + ",txtY=" + txtY);

		// 身份证宽高比
		double ratio = 1.5852;
		// Integer division happens before the rounding: 720x1280 at 70 gives 504, so rectWidth
		// becomes 799.
		int rectHeight = (int) (Math.min(width, height) * ocrBorder / 100 + 0.5);
		int rectWidth = (int) (rectHeight * ratio + 0.5);

		Log.d(TAG, "rectWidth=" + rectWidth);
		Log.d(TAG, "rectHeight=" + rectHeight);


		float centerWidth = (Math.max(width, height) - rectWidth) / 2;
		float centerHeight = (Math.min(width, height) - rectHeight) / 2;
		Log.d(TAG, "centerWidth=" + centerWidth + ",centerHeight=" + centerHeight);


		// 竖屏时旋转画布，按横屏坐标绘制
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// After a 90° rotation, landscape point (x, y) appears at screen (-y, x), so y values
			// must be negative: centerHeight -612 puts the rectangle at screen x 108 to 612 on a
			// 720 width.
			canvas.rotate(90);
			txtY -= width;
			centerHeight = -(Math.min(width, height) + rectHeight) / 2;
		}

		canvas.drawText(txtWarning, txtX, txtY, txtPaint);

		Paint greenPaint = new Paint();
		greenPaint.setTextSize(3f);
		greenPaint.setColor(Color.GREEN);
		greenPaint.setStrokeWidth(5f);

		Log.d(TAG, "centerWidth=" + centerWidth);
		Log.d(TAG, "centerHeight=" + centerHeight);


		// Four segments, one point pair per edge, closing the rectangle.
		float[] pts = { centerWidth, centerHeight, rectWidth + centerWidth, centerHeight,
				rectWidth + centerWidth, centerHeight, rectWidth + centerWidth, rectHeight + centerHeight,
				rectWidth + centerWidth, rectHeight + centerHeight, centerWidth, rectHeight + centerHeight,
				centerWidth, rectHeight + centerHeight, centerWidth, centerHeight };
		canvas.drawLines(pts, greenPaint);
	}

}
