// Stands in for Universal Image Loader's com.nostra13.universalimageloader.core.ImageLoader, as the app
// names it in package com.c.a.b; hands on to the real loader of UIL 1.9.5, which must have been
// initialised once (com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(...)).
package com.c.a.b;

import android.widget.ImageView;

public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader.displayImage(uri, imageView, options == null ? null : options.options);
    }
}
