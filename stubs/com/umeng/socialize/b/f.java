// Stands in for the UMeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (obfuscated
// com.umeng.socialize.b.f): the share platforms util/share/ShareMenuBoard names.
package com.umeng.socialize.b;

public enum f {
    FACEBOOK, TWITTER, INSTAGRAM, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, TENCENT, QZONE, MORE, SMS, EMAIL,
    FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, GOOGLEPLUS, YNOTE, EVERNOTE
}
