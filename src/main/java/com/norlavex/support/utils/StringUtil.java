package com.norlavex.support.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 名称：StringUtil
 * 描述：文本加载工具
 */
public class StringUtil {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * Receives a loaded text.
     */
    public interface OnLoadStringCallback {
        public void onLoaded(String text);
    }

    /**
     * Loads the text at the URL on a worker thread and hands it to the callback there. When the
     * text cannot be loaded (no answer, or an HTTP error) the callback is not called and the
     * failure is logged.
     */
    public static void uriToString(final String url, final OnLoadStringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        LogUtil.debug("StringUtil -> uriToString(" + url + "):responseCode = " + responseCode);
                        return;
                    }
                    InputStream inputStream = connection.getInputStream();
                    String text = NetUtil.readText(inputStream);
                    if (callback != null) {
                        callback.onLoaded(text);
                    }
                } catch (Exception e) {
                    LogUtil.debug("StringUtil -> uriToString(" + url + "):" + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
