package com.norlavex.support.utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 名称：StringUtil
 * 描述：文本加载工具
 */
public class StringUtil {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * Receives a loaded text, or hears that it could not be loaded.
     */
    public interface OnLoadStringCallback {
        public void onLoaded(String text);

        public default void onFailed() {
        }
    }

    /**
     * Loads the text at the URL on a worker thread and hands it to the callback there. When the
     * text cannot be loaded (no answer, or an HTTP error) the failure is logged and the callback
     * hears onFailed.
     */
    public static void uriToString(final String url, final OnLoadStringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        text = NetUtil.readText(connection.getInputStream());
                    } else {
                        LogUtil.debug("StringUtil -> uriToString(" + url + "):responseCode = " + responseCode);
                    }
                } catch (Exception e) {
                    LogUtil.debug("StringUtil -> uriToString(" + url + "):" + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (callback != null && text != null) {
                    callback.onLoaded(text);
                } else if (callback != null) {
                    callback.onFailed();
                }
            }
        }).start();
    }
}
