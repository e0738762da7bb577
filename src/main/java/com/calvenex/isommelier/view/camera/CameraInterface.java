package com.calvenex.isommelier.view.camera;

import java.io.IOException;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.calvenex.isommelier.ui.activity.winecloud.PhotoSearchActy;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.util.LogHelper;

/**
 * The back camera of the photo search screen: open, portrait preview, torch, and taking the
 * label photo, which is then handed to PhotoSearchActy.
 */
public class CameraInterface {

	private static final String TAG = "CameraInterface";
	/** Smallest width, in px, of the preview and picture sizes picked. */
	private static final int MIN_SIZE_WIDTH = 800;

	private static CameraInterface mCameraInterface;
	private Camera mCamera;
	private boolean isPreviewing = false;

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	private CameraInterface() {
	}

	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/** Opens the back camera and tells the callback once it is open. */
	public void doOpenCamera(CamOpenOverCallback callback) {
		synchronized (this) {
			if (mCamera == null) {
				try {
					mCamera = Camera.open();
				} catch (RuntimeException e) {
					LogHelper.i(TAG, "open camera failed: " + e.getMessage());
				}
			}
			if (mCamera == null) {
				return;
			}
		}
		LogHelper.i(TAG, "camera opened");
		callback.cameraHasOpened();
	}

	/**
	 * Starts the preview on the holder in portrait, with preview and picture sizes whose aspect
	 * is closest to previewRate (screen height / width).
	 */
	public synchronized void doStartPreview(SurfaceHolder holder, float previewRate) {
		if (mCamera == null) {
			return;
		}
		if (isPreviewing) {
			mCamera.stopPreview();
			isPreviewing = false;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			params.setPictureFormat(ImageFormat.JPEG);
			Camera.Size pictureSize = getPropSize(params.getSupportedPictureSizes(), previewRate);
			if (pictureSize != null) {
				params.setPictureSize(pictureSize.width, pictureSize.height);
			}
			Camera.Size previewSize = getPropSize(params.getSupportedPreviewSizes(), previewRate);
			if (previewSize != null) {
				params.setPreviewSize(previewSize.width, previewSize.height);
			}
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			mCamera.setParameters(params);
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			isPreviewing = true;
		} catch (IOException e) {
			LogHelper.i(TAG, "start preview failed: " + e.getMessage());
		} catch (RuntimeException e) {
			LogHelper.i(TAG, "start preview failed: " + e.getMessage());
		}
	}

	/**
	 * Takes a photo, saves it turned upright and compressed at path, and opens PhotoSearchActy on
	 * it; an activity passed as context is finished, as after an album pick.
	 */
	public synchronized void doTakePicture(final String path, final Context context) {
		if (mCamera == null || !isPreviewing) {
			return;
		}
		isPreviewing = false;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (data == null) {
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				// The sensor is landscape and the preview is turned 90 degrees, so is the photo
				ImageUtil.saveImageFile(ImageUtil.getRotateBitmap(bitmap, 90f), path);
				ImageUtil.saveCompressBitmap(path, path, 800, 1200);
				Intent intent = new Intent(context, PhotoSearchActy.class);
				intent.putExtra("IMAGE_PATH", path);
				context.startActivity(intent);
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}

	public synchronized void doStopCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreviewing = false;
			mCamera.release();
			mCamera = null;
		}
	}

	public synchronized void openCameraFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public synchronized void closeCameraFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(mode)) {
			params.setFlashMode(mode);
			mCamera.setParameters(params);
		}
	}

	/** The size at least MIN_SIZE_WIDTH wide whose width / height is closest to rate. */
	private Camera.Size getPropSize(List<Camera.Size> sizes, float rate) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			if (s.width < MIN_SIZE_WIDTH || s.height <= 0) {
				continue;
			}
			if (best == null || Math.abs((float) s.width / s.height - rate) < Math.abs((float) best.width / best.height - rate)) {
				best = s;
			}
		}
		return best != null ? best : sizes.get(0);
	}
}
