// Stands in for the UMeng share SDK's com.umeng.socialize.shareboard.SnsPlatform (obfuscated
// com.umeng.socialize.shareboard.h): one button of the share board.
package com.umeng.socialize.shareboard;

public class h {

    /** keyword */
    public String b;

    public h(String keyword) {
        this.b = keyword;
    }
}
