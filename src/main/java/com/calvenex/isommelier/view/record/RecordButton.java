/*
 * Records a voice note while the button is held, using the AudioRecorder given to setAudioRecord.
 * The file goes into a record folder and is named from the setWineInfo values and the clock. A
 * press starts recording. A release keeps the file only when the button was held at least
 * MIN_RECORD_TIME, and a cancel throws it away. isRecording links each start to the matching stop.
 */
package com.calvenex.isommelier.view.record;

import java.io.File;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.calvenex.isommelier.util.LogHelper;

/**
 * Hold-to-talk button of the wine detail screen: records a voice note while pressed, into
 * record/&lt;ssid&gt;_&lt;wine id&gt;_&lt;vintage id&gt;_&lt;time&gt;.amr in the app's files. A note shorter
 * than a second, or a cancelled press, is thrown away.
 */
public class RecordButton extends Button {

	private static final String TAG = "RecordButton";
	private static final long MIN_RECORD_TIME = 1000;

	private AudioRecorder mAudioRecorder;
	private String ssid;
	private String wineId;
	private String vintageId;
	private boolean isRecording = false;
	private long mStartTime;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAudioRecord(AudioRecorder audioRecorder) {
		this.mAudioRecorder = audioRecorder;
	}

	/** The decanter, wine and vintage the next notes belong to. */
	public void setWineInfo(String ssid, String wineId, String vintageId) {
		this.ssid = ssid;
		this.wineId = wineId;
		this.vintageId = vintageId;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			// Hold time is measured on the uptime clock from mStartTime; a release after 800 ms
			// gives 800 >= 1000 false, so the note is deleted.
			stopRecording(SystemClock.uptimeMillis() - mStartTime >= MIN_RECORD_TIME);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRecording(false);
			break;
		}
		return super.onTouchEvent(event);
	}

	private void startRecording() {
		if (mAudioRecorder == null || isRecording) {
			return;
		}
		// External app storage can be unavailable and give null; the internal files folder is used
		// then.
		File dir = getContext().getExternalFilesDir("record");
		if (dir == null) {
			dir = new File(getContext().getFilesDir(), "record");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			LogHelper.i(TAG, "cannot create " + dir);
			return;
		}
		String name = ssid + "_" + wineId + "_" + vintageId + "_" + System.currentTimeMillis() + ".amr";
		// A failed start leaves isRecording false, so the release that follows does nothing.
		isRecording = mAudioRecorder.start(new File(dir, name).getAbsolutePath());
		mStartTime = SystemClock.uptimeMillis();
	}

	private void stopRecording(boolean keep) {
		if (!isRecording) {
			return;
		}
		// Cleared first so a later UP or CANCEL cannot stop the recorder twice; stop() gives null
		// when it already discarded an unusable file.
		isRecording = false;
		String path = mAudioRecorder.stop();
		if (path != null && !keep) {
			new File(path).delete();
			path = null;
		}
		LogHelper.i(TAG, "voice note: " + path);
	}
}
