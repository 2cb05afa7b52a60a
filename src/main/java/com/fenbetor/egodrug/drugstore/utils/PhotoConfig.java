package com.fenbetor.egodrug.drugstore.utils;

/**
 * How a screen wants its picked image: cropped (at aspectX:aspectY) and/or scaled down to fit
 * outputWidth x outputHeight and saved as JPEG.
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

    public void reset() {
        compress = false;
        crop = false;
        aspectX = 1;
        aspectY = 1;
        outputWidth = 800;
        outputHeight = 800;
    }
}
