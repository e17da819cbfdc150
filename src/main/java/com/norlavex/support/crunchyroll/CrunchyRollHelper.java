package com.norlavex.support.crunchyroll;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * CrunchyRollHelper.java
 * CrunchyRoll sign-in, through the passport host.
 *
 * The login endpoint (agreed with the passport host's HTTP stand-in):
 * GET http://{passportUrl}/crunchyroll/login?udid={Settings.deviceSerialNumber + Settings.deviceUniqueNumber}
 * answers HTTP 200 with the plain text "token|accountId|region" for the CrunchyRoll account of that
 * device. Any other status, a failed request or another body is a sign-in error.
 */
public class CrunchyRollHelper {

    /** Path of the login endpoint on the passport host. */
    private static final String LOGIN_PATH = "/crunchyroll/login";

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * CrunchyRoll sign-in callback. onSuccess carries (token, accountId, region).
     */
    public interface CRSignInCallback {
        public void onCancel();

        public void onError();

        public void onSuccess(String accessToken, String accountId, String region);
    }

    private static CrunchyRollHelper instance = null;

    public static synchronized CrunchyRollHelper getInstance() {
        if (instance == null) {
            instance = new CrunchyRollHelper();
        }
        return instance;
    }

    /** Whether the stored CrunchyRoll session must not be reused. */
    private boolean isNeedLogout = false;

    private CrunchyRollHelper() {
    }

    /**
     * Asks the passport host for this device's CrunchyRoll session, on a worker thread; the
     * callback is called on the main thread.
     *
     * @param activity the page that asked
     * @param passportUrl the passport host (no scheme)
     * @param crSignInCallback the callback
     */
    public void requestLogin(Activity activity, final String passportUrl, final CRSignInCallback crSignInCallback) {
        LogUtil.debug("CrunchyRollHelper -> requestLogin(" + passportUrl + "):isNeedLogout = " + isNeedLogout);
        final String loginUrl = "http://" + passportUrl + LOGIN_PATH + "?udid="
                + Uri.encode(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] session = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(loginUrl).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    connection.setRequestMethod("GET");
                    int statusCode = connection.getResponseCode();
                    LogUtil.debug("CrunchyRollHelper -> requestLogin():statusCode = " + statusCode);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String body = reader.readLine();
                        reader.close();
                        if (body != null) {
                            String[] fields = body.trim().split("\\|", -1);
                            if (fields.length == 3 && fields[0].length() > 0 && fields[1].length() > 0) {
                                session = fields;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String[] result = session;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            LogUtil.debug("CrunchyRollHelper -> requestLogin():accountId = " + result[1]);
                            isNeedLogout = false;
                            crSignInCallback.onSuccess(result[0], result[1], result[2]);
                        } else {
                            LogUtil.debug("CrunchyRollHelper -> requestLogin():error");
                            crSignInCallback.onError();
                        }
                    }
                });
            }
        }).start();
    }

    public void setNeedLogout(boolean need) {
        isNeedLogout = need;
    }

    public boolean isNeedLogout() {
        return isNeedLogout;
    }
}
