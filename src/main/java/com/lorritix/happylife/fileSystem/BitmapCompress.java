/*
 * Shrinks a bitmap by re-encoding it as JPEG at falling quality and decoding the result.
 */
package com.lorritix.happylife.fileSystem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class BitmapCompress {

    /** 压缩后的目标大小（KB） */
    private static final int MAX_SIZE_KB = 100;

    /**
     * 逐步降低 JPEG 质量，直到不超过 100KB（质量最低到 10），返回解码后的图片；null 原样返回
     */
    public static Bitmap compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division to whole KB lets 103423 bytes (100 KB) pass. Quality drops 100, 90, ...
        // 10, so there are at most nine re-encodes, and the loop stops at 10 even if the image is
        // still too large.
        while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && quality > 10) {
            // Without reset, the next encode would append to the previous bytes.
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(bais);
        return bitmap == null ? image : bitmap;
    }
}
