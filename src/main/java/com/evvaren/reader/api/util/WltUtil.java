/*
 * Converts raw WLT photo bytes to an Android Bitmap through the native Id2 decoder, returning null
 * on empty input or when decoding fails.
 */
package com.evvaren.reader.api.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renletec.jni.Id2;

/**
 * Wlt格式的照片转bmp
 */
public class WltUtil {

    private final static int defaultLen = 38862;
    /**
     * Wlt格式照片转图片
     * @param wltDataArray wlt原始数据
     * @return 图片
     */
    public static Bitmap decodeByteArray(byte[] wltDataArray) {
        if (wltDataArray == null || wltDataArray.length == 0) {
            return null;
        }
        // The native call fills a fixed-size buffer, and that whole buffer is handed to
        // BitmapFactory.
        byte[] bmpData = new byte[defaultLen];
        Id2 id2 = new Id2();
        if (id2.Wlt2Bmp(wltDataArray, bmpData)) {
            return BitmapFactory.decodeByteArray(bmpData, 0, defaultLen);
        }
        return null;
    }

}
