/*
 * Disk cache for bitmaps. getFile maps a URL to a fixed path, getImage decodes that file, and
 * saveBitmap writes a PNG there. The same URL always maps to the same file, so a later save
 * overwrites the earlier one.
 */
package com.lorritix.happylife.oldfiles.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.oldfiles.util.MD5Encoder;
import com.lorritix.happylife.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件缓存：AppConfig.BASE_PATH/imgCache 下，文件名为地址的 MD5
 */
public class ImageFileCache {
    private static final String CACHDIR = "imgCache";

    private File getFile(String url) {
        return new File(AppConfig.BASE_PATH + "/" + CACHDIR, MD5Encoder.encode(url));
    }

    /**
     * 读取缓存的图片，没有时返回 null
     */
    public Bitmap getImage(String url) {
        File file = getFile(url);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // A file that no longer decodes is removed, so the next read misses cleanly and a save
            // can rewrite it.
            file.delete();
        }
        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap, String url) {
        if (bitmap == null) {
            return;
        }
        File file = getFile(url);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            // The directory must exist before FileOutputStream opens the file, or the open fails.
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            // A failed save is only logged, and the caller is not told.
            MyLog.e("ImageFileCache", "保存缓存失败：" + file.getPath(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
