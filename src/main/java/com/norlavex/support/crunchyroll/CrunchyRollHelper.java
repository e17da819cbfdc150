package com.norlavex.support.crunchyroll;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.StringUtil;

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
        String loginUrl = "http://" + passportUrl + LOGIN_PATH + "?udid="
                + Uri.encode(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
        StringUtil.uriToString(loginUrl, new StringUtil.OnLoadStringCallback() {
            @Override
            public void onLoaded(String text) {
                String[] fields = text.trim().split("\\|", -1);
                answer(fields.length == 3 && fields[0].length() > 0 && fields[1].length() > 0 ? fields : null, crSignInCallback);
            }

            @Override
            public void onFailed() {
                answer(null, crSignInCallback);
            }
        });
    }

    /**
     * Hands the session (token, accountId, region), or a sign-in error when it is null, to the
     * callback on the main thread.
     */
    private void answer(final String[] session, final CRSignInCallback crSignInCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    LogUtil.debug("CrunchyRollHelper -> requestLogin():accountId = " + session[1]);
                    isNeedLogout = false;
                    crSignInCallback.onSuccess(session[0], session[1], session[2]);
                } else {
                    LogUtil.debug("CrunchyRollHelper -> requestLogin():error");
                    crSignInCallback.onError();
                }
            }
        });
    }

    public void setNeedLogout(boolean need) {
        isNeedLogout = need;
    }

    public boolean isNeedLogout() {
        return isNeedLogout;
    }
}
