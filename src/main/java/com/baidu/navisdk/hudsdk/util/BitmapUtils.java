package com.baidu.navisdk.hudsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes the junction images that arrive Base64-encoded in the enlarge-road message.
 */
public class BitmapUtils {

    /**
     * Returns null when the text is not valid Base64.
     */
    public static byte[] decodeBase64Str(String str) {
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogUtil.e("BitmapUtils", "bad Base64 image: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null for no bytes or bytes that are no image (PNG, JPEG, WEBP ...).
     */
    public static Bitmap bytes2Bimap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
