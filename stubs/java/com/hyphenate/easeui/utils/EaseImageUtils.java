// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.utils): where the
// thumbnail of a picture is kept ("th" + its name, next to it) and decoding a picture scaled down
// to about the size asked.
package com.hyphenate.easeui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class EaseImageUtils {
    public static String getThumbnailImagePath(String imagePath) {
        if (imagePath == null) {
            return "";
        }
        File image = new File(imagePath);
        return new File(image.getParentFile(), "th" + image.getName()).getAbsolutePath();
    }

    public static Bitmap decodeScaleImage(String imagePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
