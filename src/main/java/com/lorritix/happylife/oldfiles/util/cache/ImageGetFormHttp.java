/*
 * Blocking image download over HttpURLConnection that returns null on any failure instead of
 * throwing.
 */
package com.lorritix.happylife.oldfiles.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorritix.happylife.utils.MyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片
 */
public class ImageGetFormHttp {

    /**
     * 下载并解码图片，失败返回 null（须在非主线程调用）
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read are capped at 10 seconds apiece.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request. Any status other than 200 is logged and yields
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MyLog.i("ImageGetFormHttp", "download failed: " + connection.getResponseCode() + " " + url);
                return null;
            }
            in = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image, so callers get null in
            // that case too.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            MyLog.e("ImageGetFormHttp", "download failed: " + url, e);
            return null;
        } finally {
            // Runs on every path, early returns included, to close the stream and release the
            // connection.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
