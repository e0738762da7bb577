/*
 * Runs a full-screen camera screen that finds an image for a photo search, taken with the shutter
 * or picked from the gallery, and hands its path to PhotoSearchActy. The camera is opened on a
 * background thread one second after each resume. A request counter, shared with onStop under the
 * activity's lock, stops an opener started by an earlier resume from opening the camera after the
 * screen has stopped. Once the camera reports it is open, cameraHasOpened starts the preview. It
 * uses the surface size and preview rate that initViewParams set during onCreate.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.FileUtil;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.view.camera.CameraInterface;
import com.calvenex.isommelier.view.camera.CameraSurfaceView;
import com.calvenex.isommelier.view.camera.DisplayUtil;

public class CameraSearchActy extends BaseNormalActivity implements CameraInterface.CamOpenOverCallback {
	private ImageButton btnShutter;
	private ImageView btn_camera_light, btn_album, btn_question_tips;
	private CameraSurfaceView surfaceView = null;
	/**
	 * Stays -1 until initViewParams stores the screen rate; cameraHasOpened passes it to
	 * doStartPreview.
	 */
	private float previewRate = -1f;
	private final static int ALBUMS = 1;
	/**
	 * Output path shared by the shutter and album flows; each use assigns a fresh temp file before
	 * writing to it.
	 */
	private String ALBUM_PATH;
	/**
	 * Local mirror of the flash state, flipped on each tap of the light button so the icon and the
	 * camera call stay in step.
	 */
	private boolean IS_LIGHT_ON = false;
	/**
	 * Generation counter: each onResume takes a new number and onStop bumps it, so only the newest
	 * pending opener still matches.
	 */
	private int cameraRequest = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winecloud_camera_search);
		initBanner(this, getString(R.string.winecloud_Photo_Search));
		bindViews();
		bindListener();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the same tip layout as the first-use guide on demand; tapping anywhere on the
		// inflated view dismisses it.
		case R.id.winecloud_camera_question:
			final Dialog dialog = new Dialog(mContext, R.style.Transparent_fullscreen);
			View view = getLayoutInflater().inflate(R.layout.dialog_firstuse_tips_3, null);
			dialog.setContentView(view);
			dialog.show();
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.winecloud_camera_light:
			if (IS_LIGHT_ON) {
				IS_LIGHT_ON = false;
				btn_camera_light.setImageResource(R.drawable.winecloud_camera_light);
				CameraInterface.getInstance().closeCameraFlashLight();
			} else {
				IS_LIGHT_ON = true;
				btn_camera_light.setImageResource(R.drawable.winecloud_camera_light_on);
				CameraInterface.getInstance().openCameraFlashLight();
			}
			break;
		case R.id.winecloud_album:
			getAlbum();
			break;
		case R.id.btn_shutter:
			// Each shot gets its own temp file; when BaseUtil.isNull rejects the path, no picture
			// is requested.
			ALBUM_PATH = FileUtil.getSaveImageTempFile();
			if (!BaseUtil.isNull(ALBUM_PATH)) {
				CameraInterface.getInstance().doTakePicture(ALBUM_PATH, this);
			}
			break;
		default:
			break;
		}
	}

	private void getAlbum() {// 获取图片
		// Result comes back to onActivityResult under request code ALBUMS.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, ALBUMS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an ALBUMS result with RESULT_OK and non-null data is handled; a cancelled pick
		// leaves the camera screen open.
		switch (requestCode) {
		case ALBUMS:
			switch (resultCode) {
			case RESULT_OK:
				if (data != null) {
					Uri selectedImage = Uri.parse(data.getDataString());
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// The null projection returns every column. getColumnIndex returns -1 when
					// the provider has no DATA column.
					Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
					String picturePath = null;
					if (cursor != null) {
						try {
							// Index is read before moveToFirst so an empty cursor and a missing
							// column both leave picturePath null.
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							if (cursor.moveToFirst() && columnIndex >= 0) {
								picturePath = cursor.getString(columnIndex);
							}
						} finally {
							cursor.close();
						}
					}
					// Paths under shared storage are used where they are. Any other image is
					// decoded from the URI and copied to a temp file first. If the copy fails,
					// the search is not started.
					if (picturePath != null
							&& (picturePath.contains("/storage/") || picturePath.contains("/mnt/sdcard"))) {

					} else {
						try {
							picturePath = FileUtil.getSaveImageTempFile();
							ImageUtil.saveImageFile(FileUtil.decodeUriAsBitmap(mContext, selectedImage), picturePath);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					// The chosen image is compressed into a second temp file with limits 800 and
					// 1200. That copy's path goes to PhotoSearchActy, and finish removes the
					// camera from the back stack.
					ALBUM_PATH = FileUtil.getSaveImageTempFile();
					ImageUtil.saveCompressBitmap(picturePath, ALBUM_PATH, 800, 1200);
					Intent intent = new Intent();
					intent.setClass(mContext, PhotoSearchActy.class);
					intent.putExtra("IMAGE_PATH", ALBUM_PATH);
					startActivity(intent);
					finish();
				}
				break;
			}
			break;
		default:
			break;
		}

	}

	/** 是否首次进入提示 */
	private void showFirstUseGuideDialog() {
		// The flag is written before the dialog is shown, so the guide appears only once per
		// stored preferences, even if it is never dismissed.
		SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(Constant.ISOMMELIER,
				MODE_PRIVATE);
		if (!sharedPreferences.getBoolean("hadShowDesc3", false)) {
			sharedPreferences.edit().putBoolean("hadShowDesc3", true).commit();
			final Dialog dialog = new Dialog(mContext, R.style.Transparent_fullscreen);
			View view = getLayoutInflater().inflate(R.layout.dialog_firstuse_tips_3, null);
			dialog.setContentView(view);
			dialog.show();

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void bindViews() {
		surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
		btnShutter = (ImageButton) findViewById(R.id.btn_shutter);
		btn_camera_light = (ImageView) findViewById(R.id.winecloud_camera_light);
		btn_album = (ImageView) findViewById(R.id.winecloud_album);
		btn_question_tips = (ImageView) findViewById(R.id.winecloud_camera_question);
	}

	@Override
	protected void bindListener() {
		btnShutter.setOnClickListener(this);
		btn_camera_light.setOnClickListener(this);
		btn_album.setOnClickListener(this);
		btn_question_tips.setOnClickListener(this);
	}

	@Override
	protected void init() {
		initViewParams();
		showFirstUseGuideDialog();
	}

	private void initViewParams() {
		// Stretches the preview surface to the full screen metrics; the rate stored alongside must
		// match this sizing for doStartPreview.
		LayoutParams params = surfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this);
		surfaceView.setLayoutParams(params);

		// 手动设置拍照ImageButton的大小为80dip×80dip
		LayoutParams p2 = btnShutter.getLayoutParams();
		p2.width = DisplayUtil.dip2px(this, 80);
		p2.height = DisplayUtil.dip2px(this, 80);
		btnShutter.setLayoutParams(p2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: first resume takes 1; if onStop runs within the second, cameraRequest becomes
		// 2, the sleeping thread sees 1 != 2 and skips opening; the next resume takes 3.
		final int request;
		synchronized (this) {
			request = ++cameraRequest;
		}
		new Thread() {
			public void run() {
				try {
					// The delay is not cut short in a useful way: an interrupt is only logged and
					// the generation check still runs.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Check and open share the lock with onStop's increment and stop, so a stop cannot
				// slip between them.
				synchronized (CameraSearchActy.this) {
					if (request == cameraRequest) {
						CameraInterface.getInstance().doOpenCamera(CameraSearchActy.this);
					}
				}
			}
		}.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		synchronized (this) {
			// Bumped under the lock before stopping, which invalidates any opener still sleeping.
			cameraRequest++;
			CameraInterface.getInstance().doStopCamera();
		}
	}

	@Override
	public void cameraHasOpened() {
		// Called back through CamOpenOverCallback after doOpenCamera, which received this
		// activity.
		SurfaceHolder holder = surfaceView.getSurfaceHolder();
		CameraInterface.getInstance().doStartPreview(holder, previewRate);
	}

}
