/*
 * Plays a sound resource whenever the pull-to-refresh view enters a state that has one registered.
 * setSound and clearSounds edit the state-to-resource map that onPullEvent reads. Each playback
 * stops and releases the previous MediaPlayer before creating a new one, so at most one player is
 * held at a time.
 */
package com.handmark.pulltorefresh.extras;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.HashMap;

public class PullSoundListener<V extends View> implements OnPullEventListener<V> {
	
	private final Context context;
	private final HashMap<State, Integer> soundMap;
	
	private MediaPlayer mediaPlayer;

	public PullSoundListener(Context context) {
		this.context = context;
		soundMap = new HashMap<State, Integer>();
	}

	@Override
	public final void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction) {
		final Integer resId = soundMap.get(state);
		if (null != resId) {
			playSound(resId);
		}
	}

	public void setSound(State state, int resId) {
		soundMap.put(state, resId);
	}
	
	public void clearSounds() {
		soundMap.clear();
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	
	private void playSound(int resId) {
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		
		// MediaPlayer.create returns null when the resource cannot be prepared; then nothing plays
		// and getMediaPlayer returns null.
		mediaPlayer = MediaPlayer.create(context, resId);
		if (null != mediaPlayer) {
			mediaPlayer.start();
		}
	}
}
