// Stand-in for xUtils 2's HttpUtils: sends a real HTTP request (HttpURLConnection) on a background
// thread and hands the reply text to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Returns nothing in this stub, unlike xUtils 2, whose send returns an HttpHandler that the
     * caller can use to cancel the request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts a new thread of its own, whereas xUtils 2 queues its requests on a
        // shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                HttpException error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setConnectTimeout(TIMEOUT_MS);
                        connection.setReadTimeout(TIMEOUT_MS);
                        connection.setRequestMethod(method.name());
                        byte[] body = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        connection.setFixedLengthStreamingMode(body.length);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                        int status = connection.getResponseCode();
                        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                        text = in == null ? "" : readAll(in);
                        if (status < 200 || status >= 300) {
                            error = new HttpException("HTTP " + status + " " + connection.getResponseMessage());
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    error = new HttpException(e);
                    text = e.getMessage();
                }
                final String reply = text;
                final HttpException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<String>(reply));
                        } else {
                            callBack.onFailure(failure, reply == null || reply.length() == 0 ? failure.getMessage() : reply);
                        }
                    }
                });
            }
        }, "HttpUtils " + url).start();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
