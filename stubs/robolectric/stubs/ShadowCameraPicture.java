package stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera's picture: Robolectric's ShadowCamera hands an empty byte[0] to
 * takePicture's jpeg callback; this one hands over the JPEG put in {@link #inFront} by a test or
 * a start (null when nothing is in front of the camera).
 */
@Implements(Camera.class)
public class ShadowCameraPicture extends ShadowCamera {

	/** The JPEG bytes of what is in front of the camera. */
	public static byte[] inFront;

	/** Takes everything away; tests call it before they put their own state in. */
	public static void reset() {
		inFront = null;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, null);
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(inFront, null);
		}
	}
}
