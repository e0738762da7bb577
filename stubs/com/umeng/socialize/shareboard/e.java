// Stands in for the UMeng share SDK's com.umeng.socialize.shareboard.ShareBoardConfig (obfuscated
// com.umeng.socialize.shareboard.e); the stand-in board has a single look, so the setting is only kept.
package com.umeng.socialize.shareboard;

public class e {

    /** board shown at the bottom of the screen */
    public static final int d = 3;

    int position = d;

    /** setShareboardPostion */
    public e f(int position) {
        this.position = position;
        return this;
    }
}
