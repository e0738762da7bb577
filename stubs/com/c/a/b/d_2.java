// Stands in for Universal Image Loader's ImageLoader under the obfuscated name com.c.a.b.d_2 (class
// "d" renamed because package com.c.a.b.d exists); hands on to the real loader of UIL 1.9.5, which
// must have been initialised once (com.nostra13.universalimageloader.core.ImageLoader.getInstance()
// .init(...)).
package com.c.a.b;

import android.widget.ImageView;

import java.io.File;

public class d_2 {

    private static final d_2 instance = new d_2();

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private d_2() {
    }

    /** getInstance */
    public static d_2 a() {
        return instance;
    }

    /** displayImage(String, ImageView, DisplayImageOptions) */
    public void a(String uri, ImageView imageView, c_2 options) {
        loader.displayImage(uri, imageView, options == null ? null : options.options);
    }

    /** getDiskCache */
    public DiskCache f() {
        return new DiskCache(loader.getDiskCache());
    }

    /** UIL's com.nostra13.universalimageloader.cache.disc.DiskCache */
    public static final class DiskCache {

        private final com.nostra13.universalimageloader.cache.disc.DiskCache cache;

        DiskCache(com.nostra13.universalimageloader.cache.disc.DiskCache cache) {
            this.cache = cache;
        }

        /** get: the cached file of the image URI (may be null) */
        public File a(String imageUri) {
            return cache == null ? null : cache.get(imageUri);
        }
    }
}
