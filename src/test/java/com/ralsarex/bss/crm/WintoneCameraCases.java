/*
 * Shared cases for an app's ID-card camera screen; each app package runs them by naming its
 * activity in screen(). The screen first starts the system camera to write a photo to the
 * ocr_file_dir path. It then hands that path to a recognizer started with the action
 * wintone.idcard, and finishes with either the card's fields or an errMsg extra. photographed()
 * plays the first two steps and returns the recognizer request, so each test only varies the
 * recognizer's reply, which codes() helps build.
 */
package com.ralsarex.bss.crm;

import static com.ralsarex.bss.crm.Support.idle;
import static com.ralsarex.bss.crm.Support.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Each app's WintoneCameraActivity, run by each app's WintoneCameraActivityTest. */
@RunWith(RobolectricTestRunner.class)
public abstract class WintoneCameraCases {

	protected abstract Class<? extends Activity> screen();

	private Activity activity;
	/**
	 * The last photo photographed() wrote. removePhoto deletes it after each test.
	 */
	private File photo;

	@Before
	public void setUp() {
		Support.mediaProvider();
	}

	@After
	public void removePhoto() {
		if (photo != null) {
			photo.delete();
		}
	}

	/** Opens the screen, lets the system camera take the photo, and returns the recognizer's request. */
	private ShadowActivity.IntentForResult photographed() throws Exception {
		activity = Robolectric.buildActivity(screen()).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		String path = string(activity, "ocr_file_dir");
		assertEquals(Uri.fromFile(new File(path)), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The photo is written only after the camera intent has been checked, before the camera's
		// reply is delivered.
		photo = Support.photo(path, 1600, 1000);
		// A null reply intent is enough, because the screen reads the photo from the path it
		// chose.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult recognizer = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("wintone.idcard", recognizer.intent.getAction());
		assertEquals(path, recognizer.intent.getStringExtra("lpFileName"));
		return recognizer;
	}

	/**
	 * Builds the four return codes the recognizer reports, one per stage, in the order the screen
	 * checks them.
	 */
	private static Intent codes(int authority, int init, int load, int recog) {
		return new Intent().putExtra("ReturnAuthority", authority).putExtra("ReturnInitIDCard", init)
				.putExtra("ReturnLoadImageToMemory", load).putExtra("ReturnRecogIDCard", recog);
	}

	@Test
	public void recognizedCardGoesBackToTheCaller() throws Exception {
		ShadowActivity.IntentForResult recognizer = photographed();
		// Field names and results are parallel arrays; the screen takes each value from the
		// position of its name.
		Intent reply = codes(0, 0, 0, 1)
				.putExtra("GetFieldName", new String[] { "类型", "姓名", "性别", "民族", "出生", "住址", "号码" })
				.putExtra("GetRecogResult", new String[] { "二代证", "张三", "男", "汉", "19800101", "西宁市城中区",
						"630102198001010011" });
		shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK, reply);
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("张三", result.getStringExtra("NAME"));
		assertEquals("男", result.getStringExtra("SEX"));
		assertEquals("19800101", result.getStringExtra("BIRTHDAY"));
		assertEquals("西宁市城中区", result.getStringExtra("ADDRESS"));
		assertEquals("630102198001010011", result.getStringExtra("NUM"));
		// IMGPATH must be the absolute path of the photo taken.
		assertEquals(photo.getAbsolutePath(), result.getStringExtra("IMGPATH"));
	}

	@Test
	public void firstFailingStageIsReported() throws Exception {
		String[][] cases = { { "-100000", "未识别，错误代码： -100000" }, { "-3", "识别软件激活失败， 错误代码：-3" },
				{ "0,-5", "识别初始化失败，错误代码：-5" }, { "0,0,3", "识别载入图像失败，请重新识别，错误代码：3" },
				{ "0,0,1", "识别载入图像失败，识别初始化失败,请重试，错误代码：1" }, { "0,0,2", "识别载入图像失败，错误代码：2" },
				{ "0,0,0,-1", "识别失败，错误代码：-1" } };
		// photographed() builds a fresh screen for each case, since each case finishes its screen.
		for (String[] c : cases) {
			ShadowActivity.IntentForResult recognizer = photographed();
			// Defaults are -100000, 0, 0 and 1, and a case overwrites them from the front. For
			// example, "0,-5" gives {0, -5, 0, 1}, so the second stage is the first to fail, and
			// its message carries -5.
			int[] code = { -100000, 0, 0, 1 };
			String[] given = c[0].split(",");
			for (int i = 0; i < given.length; i++) {
				code[i] = Integer.parseInt(given[i]);
			}
			shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK,
					codes(code[0], code[1], code[2], code[3]));
			idle();
			// Every failing stage ends with RESULT_CANCELED and that stage's message.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			assertEquals(c[1], shadowOf(activity).getResultIntent().getStringExtra("errMsg"));
		}
	}

	@Test
	public void unusableRepliesAreReportedAsFailures() throws Exception {
		ShadowActivity.IntentForResult recognizer = photographed();
		// A cancelled recognizer gets the same message as code -100000.
		shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("未识别，错误代码： -100000", shadowOf(activity).getResultIntent().getStringExtra("errMsg"));
		recognizer = photographed();
		shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK,
				codes(0, 0, 0, 1).putExtra("GetFieldName", new String[] { "类型", "姓名" }));
		idle();
		assertEquals("识别证件信息失败！", shadowOf(activity).getResultIntent().getStringExtra("errMsg"));

		// The camera reports success but its photo can't be decoded.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		activity = Robolectric.buildActivity(screen()).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// Overwrites the file at the ocr_file_dir path, left by the earlier photographed() call,
		// with zero bytes.
		Files.write(photo.toPath(), new byte[0]);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		// The screen finishes without starting the recognizer.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void cameraCancelIsPassedOn() throws Exception {
		activity = Robolectric.buildActivity(screen()).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent().getStringExtra("errMsg"));
		assertFalse(shadowOf(activity).getResultIntent().hasExtra("NAME"));
	}
}
