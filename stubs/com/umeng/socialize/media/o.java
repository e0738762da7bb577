// Stands in for the UMeng share SDK's com.umeng.socialize.media.UMImage (obfuscated
// com.umeng.socialize.media.o): an image given by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class o {

    final String imageUrl;

    public o(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
