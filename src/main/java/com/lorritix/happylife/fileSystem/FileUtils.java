/*
 * Names photo files and writes bitmaps as JPEG files under AppConfig.BASE_PATH, creating that
 * directory on demand.
 */
package com.lorritix.happylife.fileSystem;

import android.graphics.Bitmap;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.utils.MyLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用目录 AppConfig.BASE_PATH 下的图片文件
 */
public class FileUtils {

    /**
     * 按当前时间生成照片文件名（不带扩展名），如 IMG_20150101_120000_123
     */
    public static String genPhotoFileName() {
        // 'IMG' is quoted so its letters are not read as pattern fields; the millisecond part
        // gives calls made in the same second different names.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * 把图片以 JPEG 存为 AppConfig.BASE_PATH/name.jpg，返回该文件；写入失败返回 null
     */
    public static File saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(AppConfig.BASE_PATH);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the directory is still missing, opening the
            // stream throws an IOException and the method returns null.
            dir.mkdirs();
        }
        File file = new File(dir, name + ".jpg");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            return file;
        } catch (IOException e) {
            MyLog.e("FileUtils", "保存图片失败：" + file.getPath(), e);
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
