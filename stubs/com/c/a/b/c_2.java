// Stands in for Universal Image Loader's DisplayImageOptions (and its Builder as c_2.a_2) under the
// obfuscated name com.c.a.b.c_2 (class "c" renamed because package com.c.a.b.c exists); wraps the real
// options of UIL 1.9.5.
package com.c.a.b;

public class c_2 extends DisplayImageOptions {

    c_2(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        super(options);
    }

    /** DisplayImageOptions.Builder */
    public static class a_2 {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** showImageOnLoading */
        public a_2 b(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** showImageForEmptyUri */
        public a_2 c(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** showImageOnFail */
        public a_2 d(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** cacheInMemory */
        public a_2 b(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** cacheOnDisk */
        public a_2 d(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** build */
        public c_2 d() {
            return new c_2(builder.build());
        }
    }
}
