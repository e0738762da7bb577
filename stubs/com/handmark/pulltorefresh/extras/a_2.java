// Stands in for Android-PullToRefresh's extras SoundPullEventListener under the obfuscated name
// com.handmark.pulltorefresh.extras.a_2 (ui/activity/DevicePairingActy); the project's own
// PullSoundListener is its deobfuscated twin.
package com.handmark.pulltorefresh.extras;

import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

public class a_2<V extends View> extends PullSoundListener<V> {

    public a_2(Context context) {
        super(context);
    }

    /** addSoundEvent */
    public void a(State state, int resId) {
        setSound(state, resId);
    }
}
