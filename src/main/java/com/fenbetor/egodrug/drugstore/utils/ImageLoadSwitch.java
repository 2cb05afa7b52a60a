/*
 * Forwards pause and resume to the Universal Image Loader singleton, but only once it has been
 * initialised; before that, both calls do nothing.
 */
package com.fenbetor.egodrug.drugstore.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表快速滑动时暂停图片加载，列表停下时恢复。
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
