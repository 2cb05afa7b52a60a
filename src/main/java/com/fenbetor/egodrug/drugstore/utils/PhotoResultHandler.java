/*
 * Keeps one pick in progress in static fields. getGalleryIntent or getCameraIntent records the
 * config and the step, and handleResult consumes them. With crop set, a gallery or camera result
 * launches the system crop activity under REQUEST_CROP and moves the step to CROP, so the next
 * result passes through handleResult again. Otherwise, and after the crop, the image is optionally
 * downsampled into a cache JPEG and passed to onImagePicked or onImageCropped. A result other than
 * RESULT_OK ends the pick with onImageCancel.
 */
package com.fenbetor.egodrug.drugstore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenbetor.egodrug.drugstore.util.CameraHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 为 {@link ImagePickView} 构建相册和相机 intent，并把结果处理成
 * 界面要求的图片（见 {@link PhotoConfig}）：经系统裁剪界面裁剪
 * 和/或缩放成 JPEG 文件，再回调界面。
 * 界面用自己的请求码启动 intent，并把每个结果交给
 * {@link #handleResult}；handler 记住进行中的选取（其配置与界面），直到
 * 结果返回或调用 {@link #release()}。
 */
public class PhotoResultHandler {
    /** handler 自己启动的裁剪界面的请求码。 */
    public static final int REQUEST_CROP = 0x3C1;

    /**
     * Values of pending. NONE means no pick is waiting for a result.
     */
    private static final int NONE = 0;
    private static final int GALLERY = 1;
    private static final int CAMERA = 2;
    private static final int CROP = 3;

    /**
     * Static, so only one pick can be in flight; building a new intent replaces the previous
     * config and step.
     */
    private static int pending = NONE;
    private static PhotoConfig current;
    /**
     * Set by getCameraIntent. The camera writes its image here, so the result intent is not read
     * for camera picks.
     */
    private static Uri cameraUri;
    /**
     * Output file of the crop step; read back when the CROP result arrives.
     */
    private static Uri cropUri;

    public static Intent getGalleryIntent(PhotoConfig config) {
        current = config;
        pending = GALLERY;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public static Intent getCameraIntent(PhotoConfig config) {
        current = config;
        pending = CAMERA;
        File file = new File(CameraHelper.getCameraPath());
        // Removes any earlier capture from the fixed path before the camera writes to it.
        if (file.exists()) {
            file.delete();
        }
        cameraUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        return intent;
    }

    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // With no pick pending, or after release, results are ignored, so a host can forward every
        // onActivityResult call.
        if (pending == NONE || current == null) {
            return;
        }
        // While a crop is pending, only REQUEST_CROP results count and the crop stays pending. The
        // gallery and camera steps don't check the request code at all.
        if (pending == CROP && requestCode != REQUEST_CROP) {
            return;
        }
        PhotoConfig config = current;
        ImagePickView view = config.getView();
        int step = pending;
        // Cleared up front so each result is consumed once; startCrop sets it back to CROP when a
        // crop follows.
        pending = NONE;
        if (resultCode != Activity.RESULT_OK) {
            view.onImageCancel();
            return;
        }
        Uri uri;
        if (step == GALLERY) {
            // A gallery result carries the chosen image's URI as the intent's data.
            uri = data == null ? null : data.getData();
        } else if (step == CAMERA) {
            uri = cameraUri;
        } else {
            uri = cropUri;
        }
        if (uri == null) {
            view.onPickError("没有取得图片");
            return;
        }
        // Cropping happens once, because a result from the crop step skips this branch. With both
        // crop and compress set, the flow is: gallery result, then crop, then the crop result is
        // compressed and passed to onImageCropped.
        if (step != CROP && config.crop) {
            startCrop(activity, view, config, uri);
            return;
        }
        // An IOException from decoding or writing becomes onPickError. current stays set, but
        // pending is already NONE, so later results are ignored.
        if (config.compress) {
            try {
                uri = compress(activity, uri, config);
            } catch (IOException e) {
                view.onPickError("图片处理失败");
                return;
            }
        }
        if (step == CROP) {
            view.onImageCropped(uri);
        } else {
            view.onImagePicked(uri);
        }
    }

    /** 丢弃进行中的选取及其界面（在界面的 onDestroy 中调用）。 */
    public static void release() {
        // Clearing current also drops the view reference the config holds.
        pending = NONE;
        current = null;
        cameraUri = null;
        cropUri = null;
    }

    private static void startCrop(Context context, ImagePickView view, PhotoConfig config, Uri source) {
        // Each crop writes to a new timestamped file in the cache.
        cropUri = Uri.fromFile(newImageFile(context, "crop"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", config.aspectX);
        intent.putExtra("aspectY", config.aspectY);
        intent.putExtra("outputX", config.outputWidth);
        intent.putExtra("outputY", config.outputHeight);
        intent.putExtra("scale", true);
        // Asks the crop activity to write to EXTRA_OUTPUT instead of returning a bitmap in the
        // result; handleResult then reads cropUri.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Set before launching so the crop's result is recognised as the CROP step.
        pending = CROP;
        view.startPickActivity(intent, REQUEST_CROP);
    }

    /** 将图片缩小到配置尺寸以内并写成 JPEG 文件。 */
    private static Uri compress(Context context, Uri source, PhotoConfig config) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions and decodes no pixels.
        bounds.inJustDecodeBounds = true;
        decode(context, source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        // A non-positive output size leaves that side unbounded by using the image's own size.
        int maxWidth = config.outputWidth > 0 ? config.outputWidth : bounds.outWidth;
        int maxHeight = config.outputHeight > 0 ? config.outputHeight : bounds.outHeight;
        int sample = 1;
        // Finds the largest power-of-two sample that keeps both decoded sides at or above the
        // bounds. For 4000x3000 with 800x800: at sample 1, halving gives 2000x1500, both at least
        // 800, so the sample becomes 2; at sample 2, quartering gives 1000x750, and 750 is below
        // 800, so the loop stops and the image decodes at about 2000x1500.
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(context, source, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        // Exact factor that fits the bitmap within the bounds, capped at 1 so it never enlarges.
        // Continuing the example: min(800/2000, 800/1500) = 0.4, giving 800x600.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the same bitmap; recycling it in that case would
            // destroy the result.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File file = newImageFile(context, "pick");
        OutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 80. The finally block closes the stream and recycles the bitmap even
            // if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return Uri.fromFile(file);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // "file" URIs, such as the camera and crop outputs, are opened directly; other URIs go
        // through the content resolver, which may return null.
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static File newImageFile(Context context, String prefix) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }
}
