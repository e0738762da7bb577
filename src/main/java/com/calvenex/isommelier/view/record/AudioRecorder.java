package com.calvenex.isommelier.view.record;

import java.io.File;

import android.media.MediaRecorder;

import com.calvenex.isommelier.util.LogHelper;

/**
 * Records the microphone to an AMR file with MediaRecorder.
 */
public class AudioRecorder {

	private static final String TAG = "AudioRecorder";
	private MediaRecorder mRecorder;
	private String mFilePath;

	public AudioRecorder() {
	}

	/** Starts recording into filePath; false when the recorder could not start. */
	public boolean start(String filePath) {
		stop();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(filePath);
			mRecorder.prepare();
			mRecorder.start();
			mFilePath = filePath;
			return true;
		} catch (Exception e) {
			LogHelper.i(TAG, "start failed: " + e.getMessage());
			mRecorder.release();
			mRecorder = null;
			new File(filePath).delete();
			return false;
		}
	}

	/**
	 * Stops recording. Returns the file written, or null when nothing was recording or the
	 * recording was too short to keep (the file is then deleted).
	 */
	public String stop() {
		if (mRecorder == null) {
			return null;
		}
		String path = mFilePath;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() fails and leaves no usable file
			LogHelper.i(TAG, "stop failed: " + e.getMessage());
			new File(path).delete();
			path = null;
		}
		mRecorder.release();
		mRecorder = null;
		mFilePath = null;
		return path;
	}
}
