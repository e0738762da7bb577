// Stands in for the UMeng share SDK's com.umeng.socialize.utils.ShareBoardlistener.
package com.umeng.socialize.utils;

import com.umeng.socialize.b.f;
import com.umeng.socialize.shareboard.h;

public interface ShareBoardlistener {
    void onclick(h snsPlatform, f share_media);
}
