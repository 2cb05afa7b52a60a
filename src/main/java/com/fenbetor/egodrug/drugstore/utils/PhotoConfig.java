/*
 * Mutable options tied to the ImagePickView that receives the results. PhotoResultHandler reads
 * the crop flag, aspect ratio, output bounds and compress flag from it, and calls back through
 * getView.
 */
package com.fenbetor.egodrug.drugstore.utils;

/**
 * 界面想要的图片形式：裁剪（按 aspectX:aspectY）和/或缩小至
 * outputWidth x outputHeight 以内，存为 JPEG。
 */
public class PhotoConfig {
    public boolean compress;
    public boolean crop;
    public int aspectX;
    public int aspectY;
    public int outputWidth;
    public int outputHeight;

    private final ImagePickView view;

    public PhotoConfig(ImagePickView view) {
        this.view = view;
        reset();
    }

    public ImagePickView getView() {
        return view;
    }

    /**
     * Called by the constructor, so a new config starts with no crop, no compression, a 1:1 aspect
     * ratio and 800x800 bounds. Calling it again reuses the same config with those defaults.
     */
    public void reset() {
        compress = false;
        crop = false;
        aspectX = 1;
        aspectY = 1;
        outputWidth = 800;
        outputHeight = 800;
    }
}
