package com.calvenex.isommelier.winecloud;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, pointed at a bottle: its picture is the JPEG a test sets (Robolectric's
 * own camera hands over an empty picture).
 */
@Implements(Camera.class)
public class LabelCamera extends ShadowCamera {
	static byte[] picture = new byte[0];

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(picture, camera);
		}
	}
}
