package com.brivodex.shipin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    private static final int THUMB_SIZE = 150;
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int IMAGE_SIZE = 1280;

    /**
     * A small JPEG thumbnail of the picture at path (at most 150 px a side and 32 KB, as WeChat
     * asks), or null when there is no path or no picture.
     */
    public static byte[] getImageByte(String path) {
        if (path == null) {
            return null;
        }
        // Decoded at reduced size first, then scaled to fit 150 px.
        Bitmap bitmap = decode(path, THUMB_SIZE);
        if (bitmap == null) {
            return null;
        }
        // Example: 250 x 200 becomes 150 x 120; smaller pictures keep their size.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        // Quality steps 90, 80, ... 20 until under 32 KB; the quality-20 result is kept even when
        // larger.
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > THUMB_MAX_BYTES && quality > 10);
        return out.toByteArray();
    }

    /**
     * The picture at path, scaled down so that no side is far above 1280 px; null when none.
     */
    public static Bitmap getimage(String path) {
        return path == null ? null : decode(path, IMAGE_SIZE);
    }

    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; an unreadable file leaves it at -1, so sample stays 1.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while the halved size still reaches maxSide: 4000 px with 1280 gives sample 2, a
        // 2000 px picture.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
