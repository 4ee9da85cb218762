/*
 * Robolectric tests for four activities that each subclass supplies: a custom camera that shoots
 * and recognises a card, two screens that hand off to the system camera, and a demo that
 * recognises photos and reads cards from the box. Shadow state is reset before each test and
 * written photos are deleted after it, so no test sees another's card. Screens are driven by
 * clicks, faked camera callbacks and injected results, and waitFor polls the main looper for
 * outcomes that arrive later.
 */
package com.ralsarex.bss.crm;

import static com.ralsarex.bss.crm.Support.id;
import static com.ralsarex.bss.crm.Support.idle;
import static com.ralsarex.bss.crm.Support.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratra.pub.IDCardImage;
import com.valratra.pub.IDCardModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowCameraPicture;
import stubs.ShadowIstJni;

/** The camera and box screens of quickso and cTquickso, run by each app's ScreensTest. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenCases {

	/** The photo that CameraActivity and PrimaryCameraActivity write and recognise. */
	private static final String OCR_FILE = "/mnt/sdcard/DCIM/ocrfile.jpg";
	/**
	 * The path the box demo must ask the reader to save the card photo to. It is deleted after
	 * each test.
	 */
	private static final String READER_PHOTO = "/sdcard/idc.bmp";

	/**
	 * Each subclass names its app's version of these four screens.
	 */
	protected abstract Class<? extends Activity> camera();

	protected abstract Class<? extends Activity> primary();

	protected abstract Class<? extends Activity> yunmai();

	protected abstract Class<? extends Activity> istOcr();

	@Before
	public void setUp() {
		// The box model, reachability, card and camera picture live in static shadow fields, so
		// they are cleared before every test.
		ShadowIstJni.reset();
		ShadowCameraPicture.reset();
		Support.mediaProvider();
		// The DCIM folder must exist before any screen writes the photo there.
		new File(OCR_FILE).getParentFile().mkdirs();
	}

	@After
	public void removePhotos() {
		// Also removes the .txt that Support.printed writes beside the photo, so a later test that
		// prints nothing gets a card that cannot be read.
		for (String path : new String[] { OCR_FILE, OCR_FILE + ".txt", READER_PHOTO }) {
			new File(path).delete();
		}
	}

	/**
	 * The expected values are those in Support.FRONT, plus the path the photo was saved to.
	 */
	private static void assertFront(Intent result) {
		assertEquals("张三", result.getStringExtra("NAME"));
		assertEquals("630102198001010011", result.getStringExtra("NUM"));
		assertEquals("西宁市城中区", result.getStringExtra("ADDRESS"));
		assertEquals("男", result.getStringExtra("SEX"));
		assertEquals("19800101", result.getStringExtra("BIRTHDAY"));
		assertEquals(OCR_FILE, result.getStringExtra("IMGPATH"));
	}

	/**
	 * Set only by tests that later call destroy(). Screens built just to cancel are never assigned
	 * here.
	 */
	private ActivityController<? extends Activity> screen;

	/** Closes the screen and checks that nothing it scheduled is left to run. */
	private void destroy() {
		screen.destroy();
		// Reads the activity's mHandler field, so each tested screen must have one. The check
		// fails if any message or callback is still queued after destruction.
		assertFalse(((Handler) ReflectionHelpers.getField(screen.get(), "mHandler")).hasMessagesOrCallbacks());
	}

	/** Opens CameraActivity with the picture in front of the camera, then taps to focus and shoot. */
	private Activity shoot() throws Exception {
		// A 1600 by 1000 JPEG is what the shadowed camera returns when a picture is taken.
		Bitmap card = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ShadowCameraPicture.inFront = jpeg.toByteArray();
		screen = Robolectric.buildActivity(camera()).setup();
		Activity activity = screen.get();
		SurfaceView surface = activity.findViewById(id(activity, "id", "mySurfaceView"));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks itself, so the test creates the surface and
		// reports a 1280 by 720 size.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
		}
		// The screen must keep its camera in mCamera for this lookup to find it.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		surface.performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// A successful focus makes the screen take the picture, and the camera must already be
		// released when the callback returns.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertTrue(shadowOf(camera).isReleased());
		return activity;
	}

	@Test
	public void cameraActivityRecognisesThePicture() throws Exception {
		// Printing the front before shooting lets recognition succeed; the cancel test below
		// prints nothing.
		Support.printed(OCR_FILE, Support.FRONT);
		Activity activity = shoot();
		ImageView border = activity.findViewById(id(activity, "id", "border_imageView"));
		// After the shot, the border's background comes from focus_a.
		assertEquals(id(activity, "drawable", "focus_a"), shadowOf(border.getBackground()).getCreatedFromResId());
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The saved photo is half the captured width: 1600 becomes 800.
		assertEquals(800, BitmapFactory.decodeFile(OCR_FILE).getWidth());
		assertFront(shadowOf(activity).getResultIntent());
		destroy();
	}

	@Test
	public void cameraActivityCancelsWhenTheCardCannotBeReadOrSaved() throws Exception {
		// With no text printed, recognition fails and the screen cancels.
		Activity activity = shoot();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Putting a directory at the photo's path makes saving fail, which is the second way to
		// cancel.
		new File(OCR_FILE).delete();
		assertTrue("the photo can't be written there", new File(OCR_FILE).mkdir());
		Activity unsaved = shoot();
		waitFor(unsaved::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unsaved).getResultCode());
	}

	/** Opens the screen and returns the system camera's request, which writes to OCR_FILE. */
	private ShadowActivity.IntentForResult systemCamera(Activity activity) {
		// Takes the next request to start an activity for a result, which must be an image capture
		// writing to OCR_FILE, and returns it so a result can be injected.
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(new File(OCR_FILE)), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		return camera;
	}

	@Test
	public void primaryCameraRecognisesThePhotoOrCancels() throws Exception {
		screen = Robolectric.buildActivity(primary()).setup();
		Activity activity = screen.get();
		ShadowActivity.IntentForResult camera = systemCamera(activity);
		// Recreating the screen, as a configuration change does, must not start the camera a
		// second time. The new instance then receives the result.
		screen.recreate();
		assertNull("the camera is not opened twice", shadowOf(activity).getNextStartedActivityForResult());
		activity = screen.get();
		Support.photo(OCR_FILE, 1600, 1000);
		Support.printed(OCR_FILE, Support.FRONT);
		// No result data is passed because the camera writes to the EXTRA_OUTPUT file.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFront(shadowOf(activity).getResultIntent());
		destroy();

		// This screen is not kept in screen, so destroy() is not run for it.
		Activity cancelled = Robolectric.buildActivity(primary()).setup().get();
		shadowOf(cancelled).receiveResult(systemCamera(cancelled).intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void yunmaiCameraShowsThePhotoSweepsAndReturns() throws Exception {
		screen = Robolectric.buildActivity(yunmai()).setup();
		Activity activity = screen.get();
		ShadowActivity.IntentForResult camera = systemCamera(activity);
		File photo = Support.photo(OCR_FILE, 1600, 1000);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ImageView shown = activity.findViewById(id(activity, "id", "idcard_image_view"));
		assertEquals(View.VISIBLE, shown.getVisibility());
		// The shown bitmap is scaled from 1600 to 800 wide, while the camera surface stays hidden.
		assertEquals(800, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, activity.findViewById(id(activity, "id", "mySurfaceView")).getVisibility());
		waitFor(activity::isFinishing);
		// The sweep image is visible by the time the screen finishes.
		assertEquals(View.VISIBLE, activity.findViewById(id(activity, "id", "scan_imageView")).getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The bmpBtyes field must hold the photo file's exact bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) ReflectionHelpers.getField(activity, "bmpBtyes"));
		destroy();

		Activity cancelled = Robolectric.buildActivity(yunmai()).setup().get();
		shadowOf(cancelled).receiveResult(systemCamera(cancelled).intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	/**
	 * The recognition or read result as the demo screen shows it.
	 */
	private static String text(Activity activity) {
		return ((TextView) activity.findViewById(id(activity, "id", "resultText"))).getText().toString();
	}

	/**
	 * Clicks the button found by resource name, then runs what the click posted to the main
	 * looper.
	 */
	private static void press(Activity activity, String button) {
		activity.findViewById(id(activity, "id", button)).performClick();
		idle();
	}

	@Test
	public void istOcrDemoRecognisesAPhotographedFront() throws Exception {
		Activity activity = Robolectric.buildActivity(istOcr()).setup().get();
		press(activity, "btnOpenCam");
		// Opening the camera adds a WarningView window to the window manager, and it must be gone
		// once the photo comes back.
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(wm);
		assertTrue(windows.getViews().stream().anyMatch(v -> v.getClass().getSimpleName().equals("WarningView")));
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The demo chooses its own photo path, so the test reads it from the capture request.
		String path = camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath();
		// A portrait 600 by 900 photo. The demo rotates it in place, so it reads back as 900 by
		// 600.
		Support.photo(path, 600, 900);
		Support.printed(path, Support.FRONT);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(windows.getViews().stream().noneMatch(v -> v.getClass().getSimpleName().equals("WarningView")));
		Bitmap turned = BitmapFactory.decodeFile(path);
		assertEquals(900, turned.getWidth());
		assertEquals(600, turned.getHeight());
		waitFor(() -> text(activity).contains("张三"));
		assertTrue(text(activity), text(activity).contains("630102198001010011") && text(activity).contains("西宁市城中区"));
		// Redoing with the same photo and printed text gives the same result.
		press(activity, "btnRedo");
		waitFor(() -> text(activity).contains("张三"));
		// Without the printed text, recognition returns an ERR code and the screen shows it.
		new File(path + ".txt").delete();
		press(activity, "btnRedo");
		waitFor(() -> text(activity).contains("ERR"));
		// The recogniser fails outright: the earlier result is not shown again.
		ReflectionHelpers.setStaticField(IDCardImage.class, "idCardImage", new IDCardImage() {
			@Override
			public String getFrontInfo(Context context, String photo) {
				throw new IllegalStateException("recogniser failed");
			}
		});
		try {
			press(activity, "btnRedo");
			waitFor(() -> text(activity).contains("识别失败"));
		} finally {
			ReflectionHelpers.setStaticField(IDCardImage.class, "idCardImage", null);
		}
	}

	@Test
	public void istOcrDemoReadsTheCardOnTheBoxAndBreaks() throws Exception {
		// Sets up a reachable box of model CB. Its card's properties hold the front fields plus
		// the issuing office and the validity dates.
		ShadowIstJni.model = "CB";
		ShadowIstJni.reachable = true;
		ShadowIstJni.card = new Properties();
		ShadowIstJni.card.load(new StringReader(Support.FRONT + "issue=西宁市公安局\nstart_date=20100101\nend_date=20300101\n"));
		Activity activity = Robolectric.buildActivity(istOcr()).setup().get();
		press(activity, "btnIdc");
		// The photo request appears only after the read finishes, so the test polls for it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
		// The demo asks the reader to save the photo to READER_PHOTO, and result 0 in the reply
		// marks success.
		assertEquals("ist.idcard.getbmp", photo.intent.getAction());
		assertEquals(READER_PHOTO, photo.intent.getStringExtra("params"));
		Support.photo(READER_PHOTO, 102, 126);
		shadowOf(activity).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().putExtra("result", 0));
		// Front and back fields appear with their labels, and the photo is shown at its own 102
		// pixel width.
		assertTrue(text(activity), text(activity).contains("姓名:张三") && text(activity).contains("签发机关:西宁市公安局")
				&& text(activity).contains("有效期截止:20300101"));
		ImageView image = activity.findViewById(id(activity, "id", "imgView"));
		assertEquals(102, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// The reader fails outright, then the box is out of reach: the earlier card is not shown again.
		ReflectionHelpers.setStaticField(IDCardModule.class, "idCardModule", new IDCardModule() {
			@Override
			public String read(Context context) {
				throw new IllegalStateException("reader failed");
			}
		});
		try {
			press(activity, "btnIdc");
			waitFor(() -> text(activity).equals("读取身份证失败"));
			assertNull(shadowOf(activity).getNextStartedActivityForResult());
		} finally {
			ReflectionHelpers.setStaticField(IDCardModule.class, "idCardModule", null);
		}
		// The read fails with the same text first with the box unreachable, then with no card on
		// the reader.
		ShadowIstJni.reachable = false;
		press(activity, "btnIdc");
		waitFor(() -> text(activity).equals("读取身份证失败"));
		ShadowIstJni.reachable = true;

		ShadowIstJni.card = null;
		press(activity, "btnIdc");
		waitFor(() -> text(activity).equals("读取身份证失败"));

		// Breaking the connection replaces the text with the disconnected message.
		press(activity, "btnBreak");
		assertEquals("设备连接已断开！", text(activity));

		// The demo's options menu must be created and must hold action_settings.
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(id(activity, "id", "action_settings")));
	}
}
