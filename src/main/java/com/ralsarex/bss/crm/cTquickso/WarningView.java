/*
 * Draws a gray prompt line and a green ID-card-shaped frame over the camera view. Each onDraw
 * reads the display size and orientation. It sizes the frame from the shorter screen side and
 * centers text and frame along the longer side. In portrait it rotates the canvas so the layout
 * still reads as landscape.
 */
package com.ralsarex.bss.crm.cTquickso;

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

/**
 * 绘制提示文字和身份证识别框
 */
public class WarningView extends View {

	private String             TAG              = "camera";

	private Context            context          = null;

    //识别框短边占屏幕短边的百分比，识别框的长边是短边的 1.5852 倍
	public static int ocrBorder = 70;
	public WarningView(Context context) {
		super(context);
		this.context = context;
	}

	public WarningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * Only calls invalidate, so onDraw recomputes the frame from the current display and
	 * orientation.
	 */
	public void draw(int warning) {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint p = new Paint();
		// 设置字体大小
		p.setTextSize(25);
		// 设置头部提示文字的颜色
		p.setColor(Color.GRAY);
		
		Configuration myConfig = this.context.getResources()
				.getConfiguration();
		Log.d("orientation", "ORIENTATION_LANDSCAPE"
				+ (myConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
		Log.d("orientation", "ORIENTATION_PORTRAIT"
				+ (myConfig.orientation == Configuration.ORIENTATION_PORTRAIT));

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		Display  defaultDisplay =wm.getDefaultDisplay();
		int height=defaultDisplay.getHeight();
		int width=defaultDisplay.getWidth();
		
		Log.d(TAG, "height="+height);
		Log.d(TAG, "widht="+width);
		
		// 提示文字
		String txtWarning = "请将身份证和边框对齐";
		Log.d(TAG, "txtWarning="+txtWarning);
		
		Log.d(TAG, "height="+(height / 2 - txtWarning.length()*p.getTextSize() / 2));
		// Text width is estimated as character count times text size, e.g. 10 × 25 = 250, so on a
		// 1280-pixel long side txtX = (1280 - 250) / 2 = 515.
		float  txtX=(Math.max(height, width) - txtWarning.length()*p.getTextSize())/2;
		float  txtY=5+p.getTextSize();
		Log.d(TAG, "txtX="+txtX +",txtY="+txtY);
		
		// Integer math runs before the rounding, e.g. 720 × 70 / 100 = 504 high, and 504 × 1.5852
		// + 0.5 = 799.44, which gives 799 wide.
		int rectHeight=(int)(Math.min(height, width)* ocrBorder/100 +0.5);
		int rectWidth=(int)(rectHeight*1.5852+0.5);// 身份证的长宽比3.370/2.125
		Log.d(TAG, "rectWidth="+rectWidth);
		Log.d(TAG, "rectHeight="+rectHeight);
		
		// These are the frame's top-left corner, using integer division, e.g. (1280 - 799) / 2 =
		// 240 and (720 - 504) / 2 = 108.
		float centerWidth=(Math.max(height, width)-rectWidth)/2;
		float centerHeight=(Math.min(height, width)-rectHeight)/2;
		Log.d(TAG, "centerWidth="+centerWidth +",centerHeight="+centerHeight);
		
		// After a 90-degree rotation, drawing y maps to negative screen x, so y values must be
		// negative to stay visible, e.g. -(720 + 504) / 2 = -612.
		if(myConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			canvas.rotate(90);
			txtY=txtY-width;
			centerHeight=-(Math.min(height, width)+rectHeight)/2;
		}
		// 绘制头部提示文字
		canvas.drawText(
				txtWarning,
				txtX,
				txtY, p);
		// 绘制矩形框

		Paint greenP = new Paint();
		// 设置画笔的文字大小
		greenP.setTextSize(3);
		// 设置画笔的颜色为绿色
		greenP.setColor(Color.GREEN);
		greenP.setStrokeWidth(5);

		Log.d(TAG, "centerWidth="+centerWidth);
		Log.d(TAG, "centerHeight="+centerHeight);
		// 画矩形框的四条边
		canvas.drawLines(new float[] { centerWidth, centerHeight,
				rectWidth + centerWidth, centerHeight, rectWidth + centerWidth,
				centerHeight, rectWidth + centerWidth,
				
				rectHeight + centerHeight, rectWidth + centerWidth,
				rectHeight + centerHeight, centerWidth,
				rectHeight + centerHeight, centerWidth,
				rectHeight + centerHeight,

				centerWidth, centerHeight

		}, greenP);

	}

}
