// Stands in for the UMeng share SDK's com.umeng.socialize.media.UMWeb (obfuscated
// com.umeng.socialize.media.r): a web link with title, description and thumbnail.
package com.umeng.socialize.media;

public class r {

    final String url;
    String title;
    String description;
    o thumb;

    public r(String url) {
        this.url = url;
    }

    /** setTitle */
    public void b(String title) {
        this.title = title;
    }

    /** setDescription */
    public void a(String description) {
        this.description = description;
    }

    /** setThumb */
    public void a(o thumb) {
        this.thumb = thumb;
    }
}
