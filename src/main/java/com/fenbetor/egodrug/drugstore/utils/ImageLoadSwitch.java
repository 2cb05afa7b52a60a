package com.fenbetor.egodrug.drugstore.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds image loading back while a list is flung and lets it go on when the list rests.
 */
public class ImageLoadSwitch {

    public static void pause() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.pause();
        }
    }

    public static void resume() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.resume();
        }
    }
}
