/*
 * Static helpers for copying to the clipboard, closing streams, recycling bitmaps, and reading or
 * writing whole files as text. The read paths (readFile, readFileFromAssets) only open a stream
 * and pass it to inputStream2String, which reads it line by line and then closes it. The write
 * path encodes text as UTF-8. Failures are logged through MyLog rather than thrown, so callers
 * learn of them only through a null string, a -1 result, or a target file left unchanged.
 */
package com.lorritix.happylife.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.ClipboardManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 各种IO工具封装.
 */
public class ABIOUtil {

    /**
     * Log tag used by every error message in this class.
     */
    public static final String TAG = ABIOUtil.class.getSimpleName();

    /**
     * 复制到剪贴板.
     *
     * @param context
     */
    public static void copy(Context context, String content) {
        // Uses the android.text ClipboardManager, whose setText replaces the current clipboard
        // content with plain text.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);
    }

    /**
     * 关闭{@link Closeable}.
     *
     * @param closeables
     */
    public static void closeIO(Closeable... closeables) {
        // A null array and null entries are skipped. A failure closing one item is logged, and the
        // loop goes on to close the rest.
        if (null != closeables && closeables.length > 0) {
            for (Closeable closeable : closeables) {
                if (null != closeable) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        MyLog.e(TAG, "close IO ERROR...", e);
                    }
                }
            }
        }
    }

    /**
     * 回收{@link Bitmap}.
     *
     * @param bitmaps
     */
    public static void recycleBitmap(Bitmap... bitmaps) {
        // Each non-null bitmap that is not already recycled is recycled once; null entries are
        // skipped.
        if (!ABTextUtil.isEmpty(bitmaps)) {
            for (Bitmap bm : bitmaps) {
                if (null != bm && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
    }

    /**
     * 复制文件.
     *
     * @param from
     * @param to
     */
    public static void copyFile(final File from, final File to) {
        // If the source is null or missing, or the target is null, the error is logged and nothing
        // is written.
        if (null != from && from.exists()) {
            if (null == to) {
                MyLog.e(TAG, "file(to) is null!!");
            } else {
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = new FileInputStream(from);
                    // FileOutputStream truncates an existing target, so the copy overwrites it
                    // rather than appending.
                    if (!to.exists()) {
                        to.createNewFile();
                    }
                    os = new FileOutputStream(to);

                    // Copies in 1 KB chunks. read returns -1 at end of stream, and only the len
                    // bytes actually read are written.
                    byte[] buffer = new byte[1024];
                    int len;
                    while (true) {
                        len = is.read(buffer);
                        if (-1 == len) {
                            break;
                        }
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage(), e);
                } finally {
                    // Both streams are closed in finally even when the copy fails partway, so a
                    // partly written target can remain.
                    closeIO(is, os);
                }
            }
        } else {
            MyLog.e(TAG, "file(from) is null or is not exists!!");
        }
    }

    /**
     * 读取文件的内容为字符串.
     *
     * @param filePath
     * @return
     */
    public static String readFile(final String filePath) {
        // If the file cannot be opened, is stays null and inputStream2String returns null, so
        // callers get null instead of an exception.
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
        return inputStream2String(is);
    }

    /**
     * 读取文件的内容为字符串.
     *
     * @param file
     * @return
     */
    public static String readFile(final File file) {
        // A null file throws here, before any logging happens.
        return readFile(file.getPath());
    }

    /**
     * 读取Assets目录下的指定文件(包含路径).
     *
     * @param context
     * @param path
     * @return
     */
    public static String readFileFromAssets(final Context context, final String path) {
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(path);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
        return inputStream2String(is);
    }

    /**
     * 读取inputStream转成字符串.
     *
     * @param is
     * @return
     */
    public static String inputStream2String(final InputStream is) {
        // readLine strips line terminators and the loop does not add them back, so "a\nb" comes
        // back as "ab". The platform default charset is used. A null stream yields null, and an
        // error partway through yields the text read up to that point.
        String result = null;
        if (is != null) {
            BufferedReader br = null;
            StringBuilder resultSb = null;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                resultSb = new StringBuilder();
                String sp;
                while (true) {
                    sp = br.readLine();
                    if (null == sp) {
                        break;
                    }
                    resultSb.append(sp);
                }
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage(), e);
            } finally {
                // The stream is closed here, so callers must not reuse it after this call.
                closeIO(is);
            }
            if (null != resultSb) {
                result = resultSb.toString();
            }
        }
        return result;
    }


    /**
     * 将内容写入文件(写入内容作为String进去).
     *
     * @param path
     * @param content
     * @return
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int writeFile(final String path, final String content) {
        // Returns 0 on success and -1 on any exception, including a null path or null content.
        int result = 0;
        FileOutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so the content replaces what was
            // there.
            out = new FileOutputStream(path);
            out.write(content.getBytes(Charset.forName("UTF-8")));
            out.flush();
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
            result = -1;
        } finally {
            closeIO(out);
        }
        return result;
    }

    /**
     * 将内容写入文件.
     *
     * @param file
     * @param content
     * @return
     */
    public static int writeFile(final File file, final String content) {
        // file.getPath() runs outside the try, so a null file throws instead of returning -1.
        return writeFile(file.getPath(), content);
    }
}
