/*
 * Turns text into a QR code Bitmap with ZXing. The text is encoded to a BitMatrix, each module is
 * copied into an ARGB pixel array, and the array is written into a new bitmap.
 */
package com.fenbetor.egodrug.drugstore.module.barCode.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 绘制二维码。
 */
public class QrCodeUtils {

    /**
     * 文本的正方形二维码，白底黑码，边长 size 像素；文本无法编码时返回 null。
     */
    public static Bitmap createQrCode(String text, int size) {
        // Rejects empty text and non-positive sizes up front, so ZXing is never asked to encode
        // them.
        if (text == null || text.length() == 0 || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text such as Chinese be encoded. MARGIN 1 keeps a one-module quiet
        // zone, narrower than ZXing's default of 4.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        // Uses the matrix's own size rather than size, because ZXing returns a larger matrix when
        // size is too small for the code.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: at width 100, module (x=3, y=2) lands at index
                // 2*100+3 = 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
