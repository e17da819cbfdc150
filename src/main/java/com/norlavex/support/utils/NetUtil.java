package com.norlavex.support.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 名称：NetUtil
 * 描述：HTTP请求工具
 */
public class NetUtil {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * Answer of a request.
     */
    public interface OnResponseCallback {
        /**
         * @param requestCode    the code given to the request
         * @param responseCode   the HTTP status, or -1 when no answer came
         * @param responseResult the body of the answer, or null
         * @param message        the HTTP message, or the error
         */
        public void onResponse(int requestCode, int responseCode, String responseResult, String message);
    }

    /**
     * Posts the JSON object (application/json, UTF-8) on a worker thread and calls the callback
     * there with the answer.
     */
    public static void doPost(final int requestCode, final String url, final JSONObject jsonObject, final OnResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int responseCode = -1;
                String responseResult = null;
                String message;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    byte[] body = (jsonObject == null ? "{}" : jsonObject.toString()).getBytes(StandardCharsets.UTF_8);
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body);
                    outputStream.close();
                    responseCode = connection.getResponseCode();
                    message = connection.getResponseMessage();
                    InputStream inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (inputStream != null) {
                        responseResult = readText(inputStream);
                    }
                } catch (Exception e) {
                    message = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                LogUtil.debug("NetUtil -> doPost(" + requestCode + "," + url + "):responseCode = " + responseCode);
                if (callback != null) {
                    callback.onResponse(requestCode, responseCode, responseResult, message);
                }
            }
        }).start();
    }

    /**
     * Reads a stream to its end as UTF-8 text and closes it.
     */
    static String readText(InputStream inputStream) throws java.io.IOException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inputStream.close();
        }
    }
}
