/*
 * Gives the camera preview a surface and registers itself on its own holder. All the callbacks
 * only log, except surfaceDestroyed, which stops and releases the shared CameraInterface camera.
 * getSurfaceHolder returns the holder that CameraInterface.doStartPreview takes.
 */
package com.calvenex.isommelier.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvenex.isommelier.util.LogHelper;

/**
 * Surface the camera preview is drawn on. The camera is released when the surface goes away.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraSurfaceView";
	private SurfaceHolder mSurfaceHolder;

	public CameraSurfaceView(Context context) {
		this(context, null);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogHelper.i(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogHelper.i(TAG, "surfaceChanged " + width + "x" + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogHelper.i(TAG, "surfaceDestroyed");
		// The camera is let go as soon as the surface is gone. doStopCamera does nothing if the
		// camera is already closed.
		CameraInterface.getInstance().doStopCamera();
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}
}
