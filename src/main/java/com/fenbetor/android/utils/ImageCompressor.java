/*
 * Image helpers around BitmapFactory and Glide. compress and decodeBitmap both read the image
 * bounds first, pick a power-of-two inSampleSize through sampleSize and then decode. compress also
 * scales the decoded bitmap to fit exactly, encodes it as JPEG, and falls back to the file's raw
 * bytes when decoding fails. displayImage loads images through Glide with the singleton's stored
 * Context. deleteTemp removes files that sit next to a result image, but only inside a cache
 * directory.
 */
package com.fenbetor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩、解码与显示
 */
public class ImageCompressor {
    /**
     * Only guides the sample size in decodeBitmap, with no final scaling, so the result can exceed
     * it: 4000x3000 samples by 2 and decodes to 2000x1500.
     */
    private static final int MAX_DECODE_SIZE = 1280;

    private static ImageCompressor instance;
    private Context context;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCompressor(context);
        } else {
            // Each call replaces the stored Context, so displayImage uses whichever context was
            // passed last.
            instance.context = context;
        }
        return instance;
    }

    /**
     * 在ImageView中显示网络或本地图片
     */
    public void displayImage(ImageView imageView, String url) {
        if (imageView == null || StringUtils.isEmpty(url)) {
            return;
        }
        Object source = url;
        // Strings starting with "http" go to Glide as given; existing local paths are wrapped in a
        // File, and anything else is passed on as a string.
        if (!url.startsWith("http") && new File(url).exists()) {
            source = new File(url);
        }
        Glide.with(context).load(source).into(imageView);
    }

    /**
     * 把图片缩小到最大宽高以内并按质量压缩成JPEG；无法解码时返回文件原始内容
     */
    public static byte[] compress(String path, float maxWidth, float maxHeight, int quality) {
        Bitmap bitmap = decodeScaled(path, maxWidth, maxHeight);
        // decodeScaled returns null for a missing path, a file that is not an image, or a failed
        // decode.
        if (bitmap == null) {
            return readFile(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Recycled only after compress has copied the pixels into the output buffer.
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * 解码选取/裁剪得到的图片（限制尺寸避免内存过大）
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The bounds pass reads the dimensions without allocating pixels. It consumes the
            // stream, so the stream is opened again for the real decode.
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, MAX_DECODE_SIZE, MAX_DECODE_SIZE);
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除选图/裁剪过程中留在应用缓存目录里的临时图片，保留uri指向的结果文件
     */
    public static void deleteTemp(Context context, Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return;
        }
        // Only the uri's path is used, so the uri must point to a file path.
        File result = new File(uri.getPath());
        File dir = result.getParentFile();
        // Deletion is limited to folders whose absolute path starts with the internal or external
        // cache path.
        if (dir == null || !isInCacheDir(context, dir)) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only regular files other than the result are removed; subfolders are left alone.
            if (file.isFile() && !file.equals(result)) {
                file.delete();
            }
        }
    }

    private static boolean isInCacheDir(Context context, File dir) {
        String path = dir.getAbsolutePath();
        File[] cacheDirs = {context.getCacheDir(), context.getExternalCacheDir()};
        for (File cache : cacheDirs) {
            if (cache != null && path.startsWith(cache.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    static Bitmap decodeScaled(String path, float maxWidth, float maxHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Zero or negative bounds mean the file could not be read as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Sampling only gets within a factor of two of the bounds. For 3000x2000 with 800x800,
        // sampling by 2 gives 1500x1000, scale min(0.533, 0.8) gives 800x533.
        float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        // Images already within the bounds are not enlarged.
        if (scale < 1f) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may return the same instance, and recycling it then would destroy
            // the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static int sampleSize(int width, int height, float maxWidth, float maxHeight) {
        int sample = 1;
        // Keeps doubling while both halved sides still reach their bounds, so after sampling
        // neither side falls below its bound unless the sample is 1.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static byte[] readFile(String path) {
        // A null path gives an empty array. On an IOException, whatever was read before the
        // failure is returned.
        if (path == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
