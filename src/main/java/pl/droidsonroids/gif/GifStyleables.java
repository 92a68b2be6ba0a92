package pl.droidsonroids.gif;

public final class GifStyleables {

    /** Styleable attribute arrays and their indices for the GIF views. */
    public static final class Styleable {

        /**
         * Entry order matters: each index constant below names a position in this array.
         */
        public static final int[] GifTextureView = {2130837646, 2130837663};
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView = {2130837644};
        public static final int GifView_freezesAnimation = 0;
    }
}
