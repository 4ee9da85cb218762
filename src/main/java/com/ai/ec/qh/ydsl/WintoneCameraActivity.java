/*
 * Photographs an identity card with the system camera, passes the saved image to an external
 * recognizer app, and returns the recognized fields to the caller. onCreate starts the camera with
 * request code DISCERN_FRONT and has it write the shot to ocrFile. onActivityResult then calls
 * doOCRbypath, which starts the recognizer with request code WENTONG_OCR_RESULT. The recognizer's
 * result is checked stage by stage, and success or failure is posted to mHandler, whose messages
 * set this activity's result and finish it. ocrFile is the one path shared by the camera, the
 * recognizer request and the returned IMGPATH extra.
 */
package com.ai.ec.qh.ydsl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralsarex.ocrengine.IDCard;

import java.io.File;

/**
 * 文通身份证识别
 */
public class WintoneCameraActivity extends Activity {

    private static final String TAG = WintoneCameraActivity.class.getSimpleName();

    /**
     * Request code for the camera capture. DISCERN_BACK (value 2) is not a request code; it is the
     * handler's success message code.
     */
    private static final int DISCERN_FRONT = 0x0001;
    private static final int DISCERN_BACK = DISCERN_FRONT + 1;
    /**
     * Request code for the recognizer app. It differs from DISCERN_FRONT so that onActivityResult
     * can tell the two results apart.
     */
    private static final int WENTONG_OCR_RESULT = 0x0008;

    /**
     * Width in pixels that doOCRbypath scales the decoded image toward. Because it is a Double,
     * the width division there is done in floating point.
     */
    private static final Double DEFAULT_WIDTH = 1280D;

    private File ocrFile;
    private Bitmap mPictureBitmap;

    /**
     * Filled in onActivityResult just before DISCERN_BACK is posted. The handler reads it, so it
     * must be set before that message is sent.
     */
    private IDCard idcard;

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the activity. Each setResult and finish here runs on a later turn of that loop, after
     * onActivityResult has returned.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DISCERN_BACK:
                Intent intent = new Intent();
                intent.putExtra("IMGPATH", ocrFile.getAbsolutePath());
                intent.putExtra("NAME", idcard.getName());
                intent.putExtra("NUM", idcard.getNum());
                intent.putExtra("ADDRESS", idcard.getAddress());
                intent.putExtra("SEX", idcard.getSex());
                intent.putExtra("BIRTHDAY", idcard.getBirthday());
                setResult(RESULT_OK, intent);
                WintoneCameraActivity.this.finish();
                break;
            // Failure code posted only from onActivityResult. Every sender puts a String into
            // msg.obj, which is why this cast holds.
            case 3:// 身份证识别失败
                Intent errIntent = new Intent();
                errIntent.putExtra("errMsg", (String) msg.obj);
                setResult(RESULT_CANCELED, errIntent);
                WintoneCameraActivity.this.finish();
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果是拍照返回
        if (requestCode == DISCERN_FRONT) {
            if (resultCode == RESULT_OK) {
                doOCRbypath(ocrFile.getAbsolutePath());
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled capture returns RESULT_CANCELED with an intent but no errMsg, unlike
                // a recognition failure, which carries one.
                Intent getImageIntent = new Intent();
                setResult(RESULT_CANCELED, getImageIntent);
                finish();
            }
            // 如果是OCR识别
        } else if (requestCode == WENTONG_OCR_RESULT) {
            // 识别程序未返回数据时按未识别处理
            if (data == null) {
                data = new Intent();
            }
            // -100000 marks an extra that the recognizer did not send. With the empty intent
            // created above, all four codes take this value.
            int ReturnAuthority = data.getIntExtra("ReturnAuthority", -100000);
            int ReturnInitIDCard = data.getIntExtra("ReturnInitIDCard", -100000);
            int ReturnLoadImageToMemory = data.getIntExtra("ReturnLoadImageToMemory", -100000);
            int ReturnRecogIDCard = data.getIntExtra("ReturnRecogIDCard", -100000);
            // Success needs the first three stages to return 0 and recognition to return a
            // positive value. For example, codes 0,0,0,0 fall to the else branch and report a
            // recognition failure with code 0.
            if (ReturnAuthority == 0 && ReturnInitIDCard == 0 && ReturnLoadImageToMemory == 0 && ReturnRecogIDCard > 0) {
                int nCount = 0;
                String textResult = "";
                String[] fieldname = (String[]) data.getSerializableExtra("GetFieldName");
                String[] fieldvalue = (String[]) data.getSerializableExtra("GetRecogResult");
                try {
                    if (fieldname != null) {
                        nCount = fieldname.length;
                        for (int j = 0; j < nCount; j++) {
                            if (fieldname[j] == null) {
                                continue;
                            }
                            textResult += (fieldname[j] + ":" + fieldvalue[j] + ";\n");
                        }
                    }
                    Log.e("------------", "识别信息:" + textResult);
                    idcard = new IDCard();
                    // Fields are read by fixed positions 1 to 6 of the value array. A null or
                    // shorter array throws here, and the catch turns that into failure message 3.
                    idcard.setName(fieldvalue[1]);
                    idcard.setSex(fieldvalue[2]);
                    idcard.setBirthday(fieldvalue[4]);
                    idcard.setNation(fieldvalue[3]);
                    idcard.setAddress(fieldvalue[5]);
                    idcard.setNum(fieldvalue[6]);
                    mHandler.sendEmptyMessage(DISCERN_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "识别证件信息失败！";
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }

            else {
                String result = "";
                // Stages are checked in order, and the sentinel check must come first because
                // -100000 is also nonzero.
                if (ReturnAuthority == -100000) {
                    result = "未识别，错误代码： " + ReturnAuthority;
                } else if (ReturnAuthority != 0) {
                    result = "识别软件激活失败， 错误代码：" + ReturnAuthority;
                } else if (ReturnInitIDCard != 0) {
                    result = "识别初始化失败，错误代码：" + ReturnInitIDCard;
                } else if (ReturnLoadImageToMemory != 0) {
                    // Example: load code 3 asks the user to retry, code 1 adds an initialization
                    // hint, and any other nonzero code gets the generic load message.
                    if (ReturnLoadImageToMemory == 3) {
                        result = "识别载入图像失败，请重新识别，错误代码：" + ReturnLoadImageToMemory;
                    } else if (ReturnLoadImageToMemory == 1) {
                        result = "识别载入图像失败，识别初始化失败,请重试，错误代码：" + ReturnLoadImageToMemory;
                    } else {
                        result = "识别载入图像失败，错误代码：" + ReturnLoadImageToMemory;
                    }
                } else {
                    result = "识别失败，错误代码：" + ReturnRecogIDCard;
                }
                Log.e("------------", "识别结果 :" + result);
                // 识别失败直接关闭当前页面
                Message msg = new Message();
                msg.obj = result;
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 调取文通识别
     *
     * @param imgPath
     */
    private void doOCRbypath(String imgPath) {
        Log.d("------------", "imagePath:" + imgPath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        Log.d("原始图片", opts.outWidth + "-" + opts.outHeight);
        // Example: a photo 4000 pixels wide gives ceil(4000 / 1280.0) = ceil(3.125) = 4, so it
        // decodes about 1000 pixels wide. Any width up to 1280 gives 1.
        opts.inSampleSize = (int) Math.ceil(opts.outWidth / DEFAULT_WIDTH);
        Log.d("opts.inSampleSize", opts.inSampleSize + "");
        opts.inJustDecodeBounds = false;
        // The bitmap is only logged; the recognizer reads the file itself. A file that cannot be
        // decoded yields null, and the getWidth call below then throws into the outer catch.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
        try {
            mPictureBitmap = bitmap;
            Log.d("压缩后图片", mPictureBitmap.getWidth() + "-" + mPictureBitmap.getHeight());
            try {
                // If no app handles this action, startActivityForResult throws. The catch then
                // finishes without setResult, so the caller receives RESULT_CANCELED with no data.
                Intent intent = new Intent("wintone.idcard");
                Bundle bundle = new Bundle();
                // 第一步：初始化类名，包名加类名的全称,必填
                bundle.putString("cls", "checkauto.com.IdcardRunner");
                // 第二步：初始化授权
                bundle.putInt("nTypeInitIDCard", 0);
                // 第三步：提供待识别图像的全路径
                bundle.putString("lpFileName", ocrFile.getAbsolutePath());
                // 图像类型，0：文件
                bundle.putInt("nTypeLoadImageToMemory", 0);
                bundle.putInt("nMainID", 2);
                int[] nSubID = null;
                bundle.putIntArray("nSubID", nSubID);
                String strInfo1 = "";
                bundle.putString("datefile", strInfo1);
                // 第四步：开发码，认证用
                String strInfo2 = "YOUR_DEVCODE";
                bundle.putString("devcode", strInfo2);
                // 第五步：自动采边时传true
                bundle.putBoolean("isCut", true);
                // 第六步：返回方式
                bundle.putString("returntype", "withvalue");
                intent.putExtras(bundle);
                startActivityForResult(intent, WENTONG_OCR_RESULT);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "没有找到应用程序wintone.idcard", Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (OutOfMemoryError | NullPointerException err) { // 内存不足，或照片无法解码
            err.printStackTrace();
            Toast.makeText(this, "系统错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before any content is attached to the window, so this
        // runs ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Set on every creation, including recreation, so the path is valid again when a pending
        // camera result arrives.
        ocrFile = new File(getString( R.string.ocr_file_dir));
        // Only the first creation starts the camera, so a recreated instance does not launch a
        // second capture.
        if (savedInstanceState == null) {
            // 启动拍照
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ocrFile));
            startActivityForResult(intent, DISCERN_FRONT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
