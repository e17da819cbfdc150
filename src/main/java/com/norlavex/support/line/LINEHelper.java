package com.norlavex.support.line;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * LINEHelper.java
 * LINESDK助手类
 *
 */
@SuppressWarnings("deprecation")
public class LINEHelper {
    /** 初始化LINE的结果,0:成功 */
    private static final int RESULT_INIT_LINE_SUCCESS = 0;

    /** 初始化LINE的结果,1:没有XML字段 */
    private static final int RESULT_INIT_LINE_WITHOUT_CHANNEL_ID = 1;

    /** 初始化LINE的结果,2:未配置LINE App */
    @SuppressWarnings("unused")
    private static final int RESULT_INIT_LINE_WITHOUT_SECRET = 2;

    /** 初始化LINE的结果,3:未安装LINE App */
    private static final int RESULT_INIT_LINE_WITHOUT_APP = 3;

    /**
     * LINE的回调 登录
     */
    public interface LINESignInCallback {
        /**
         * Receives the token string, the LINE user id and the display name, taken either from the
         * cached client or from a login result.
         */
        public void onSuccess(final String accessToken, final String lineId, final String userName);

        /**
         * Receives the login result's error data turned into a string.
         */
        public void onError(final String error);

        public void onCancel();
    }

    /**
     * LINE的回调 分享
     */
    public interface LINEShareCallback {
        /**
         * Called right after the share intent is started, not after the user finishes sharing in
         * LINE.
         */
        public void onSuccess();

        /**
         * Receives "no text", "no picture", "no link", "error" or the localized not-installed
         * message.
         */
        public void onError(final String error);

        public void onCancel();
    }

    /** instance */
    private static LINEHelper instance = null;

    /**
     * getInstance
     */
    public static synchronized LINEHelper getInstance() {
        // Lazily created under the class lock, so all callers share one set of callbacks and
        // flags.
        if (instance == null) {
            instance = new LINEHelper();
        }
        return instance;
    }

    /** LINESignInCallback */
    private LINESignInCallback mLINESignInCallback = null;

    /** LINEShareCallback */
    private LINEShareCallback mLINEShareCallback = null;

    /** LineApiClient */
    private LineApiClient mLineApiClient = null;

    /** 状态检测 */
    private boolean checkState = false;

    /** Login是否需要清除 */
    private boolean isNeedLogout = false;

    /** 防止外部实例化 */
    private LINEHelper() {
    }

    public void checkState(Activity activity) {
        // With an empty channel id, checkState is set to false and no new client is built.
        if (FormatUtil.isEmpty(Settings.lineChannelId)) {
            LogUtil.debug("FacebookHelper -> checkState():resultCode = " + RESULT_INIT_LINE_WITHOUT_CHANNEL_ID);
            checkState = false;
        } else {
            LogUtil.debug("FacebookHelper -> checkState(" + Settings.lineChannelId + "):resultCode = " + RESULT_INIT_LINE_SUCCESS);
            // The client is built on the application context, not the activity, so it does not
            // depend on this activity staying alive.
            this.mLineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), Settings.lineChannelId).build();
            checkState = true;
        }
    }

    /**
     * 获取状态
     *
     * @return true 通过<br />
     *         false 没有通过
     */
    public boolean isReady() {
        return checkState;
    }

    public void onDestroy(Activity activity){
        // Only the share callback is dropped; the sign-in callback stays until the next
        // requestLogin replaces it.
        mLINEShareCallback = null;
    }

    /**
     * onActivityResult
     *
     * @param activity Activity
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (isReady()) {
            switch (requestCode) {
                // 99699 matches the request code used in handleLoginRequest; other request codes
                // are ignored.
                case 99699: // LINE登录对应的请求Code
                    final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    // SUCCESS and CANCEL are handled by name; every other response code is
                    // reported as an error.
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            // 登录成功
                            final String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                            final String uid = result.getLineProfile().getUserId();
                            final String displayName = result.getLineProfile().getDisplayName();
                            // Routed through handleLoginSuccess so that isNeedLogout is cleared
                            // just as on the cached-token path.
                            handleLoginSuccess(accessToken, uid, displayName);
                            break;
                        case CANCEL:
                            // 用户取消了登录
                            if (mLINESignInCallback != null) {
                                mLINESignInCallback.onCancel();
                            }
                            break;
                        default:
                            // 登录失败
                            if (mLINESignInCallback != null) {
                                mLINESignInCallback.onError(result.getErrorData().toString());
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 登录请求
     *
     * @param activity Activity
     * @param lineSignInCallback lineSignInCallback
     */
    public void requestLogin(final Activity activity, final LINESignInCallback lineSignInCallback) {
        if (isReady() && activity != null) {
            LogUtil.debug("LINEHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
        } else {
            return;
        }

        // The callback is stored before the background work so that both the cached path and a
        // later onActivityResult reach it; a newer request replaces it.
        mLINESignInCallback = lineSignInCallback;
        // The client lookups run on the shared AsyncTask pool, so callbacks from the cached path
        // are called on that pool thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // When a logout was requested, cached credentials are skipped and the login
                    // screen is always shown.
                    if (isNeedLogout) {
                        handleLoginRequest(activity);
                    } else if (mLineApiClient != null
                            && mLineApiClient.getProfile() != null
                            && mLineApiClient.getCurrentAccessToken() != null) {
                        LogUtil.debug("LINEHelper -> requestLogin():had data");
                        // If getResponseData returns null here, the exception is caught below and
                        // the login screen is opened instead.
                        final String accessToken = mLineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                        LogUtil.debug("LINEHelper -> requestLogin():accessToken obtained");
                        final String uid = mLineApiClient.getProfile().getResponseData().getUserId();
                        LogUtil.debug("LINEHelper -> requestLogin():uid = " + uid);
                        final String displayName = mLineApiClient.getProfile().getResponseData().getDisplayName();
                        LogUtil.debug("LINEHelper -> requestLogin():displayName = " + displayName);
                        handleLoginSuccess(accessToken, uid, displayName);
                    } else {
                        LogUtil.debug("LINEHelper -> requestLogin():no data");
                        handleLoginRequest(activity);
                    }
                } catch (final Exception e) {
                    // Any failure while reading cached data falls back to the login screen.
                    handleLoginRequest(activity);
                }
            }
        });
    }

    /**
     * handleLoginRequest
     *
     * @param activity Activity
     */
    private void handleLoginRequest(final Activity activity) {
        // App-to-Appログイン(LINE Loginを利用)
        final Intent intent = LineLoginApi.getLoginIntent(
                activity,
                Settings.lineChannelId,
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
        // The code must stay 99699, the value onActivityResult checks.
        activity.startActivityForResult(intent, 99699);
    }

    /**
     * handleLoginSuccess
     *
     * @param accessToken accessToken
     * @param uid uid
     * @param displayName displayName
     */
    private void handleLoginSuccess(final String accessToken, final String uid, final String displayName) {
        LogUtil.debug("LINEHelper -> handleLoginSuccess(" + uid + "," + displayName + ")");

        // Clearing the flag means the next requestLogin may reuse the cached token again.
        isNeedLogout = false;
        if (mLINESignInCallback != null) {
            mLINESignInCallback.onSuccess(accessToken, uid, displayName);
        }
    }

    /**
     * 设置登录时是否需要清除
     *
     * @param flag flag
     */
    public void setNeedLogout(final boolean flag) {
        // Setting true makes the next requestLogin skip cached credentials.
        isNeedLogout = flag;
    }

    /**
     * @return 登录是否需要清除
     */
    public boolean isNeedLogout() {
        return isNeedLogout;
    }

    /**
     * 文字的分享
     *
     * @param text 文字
     * @param callback 回调
     */
    public void shareText(final Activity activity, final String text, LINEShareCallback callback) {
        LogUtil.debug("LINEHelper -> shareText(" + text + ")");

        // The callback is stored before validation, so even the empty-text error reaches it.
        mLINEShareCallback = callback;
        if (FormatUtil.isEmpty(text)) {
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("no text");
            }
            return;
        }

        try {
            // If LINE is not installed, no intent is started and the callback gets the localized
            // not-installed message.
            if (checkInstallation(activity)) {
                // The text is URL-encoded as UTF-8, a space as %20. For example, "a b" becomes "a%20b".
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("line://msg/text/" + URLEncoder.encode(text, "utf-8").replace("+", "%20")));
                // onSuccess follows startActivity directly, so it means only that LINE was opened.
                activity.startActivity(intent);
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onSuccess();
                }
            } else {
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("error");
            }
        }
    }

    /**
     * 图片的分享
     *
     * @param filePath 文件路径
     * @param callback 回调
     */
    public void shareImage(final Activity activity, final String filePath, LINEShareCallback callback) {
        LogUtil.debug("LINEHelper -> shareImage(" + filePath + ")");

        mLINEShareCallback = callback;
        if (FormatUtil.isEmpty(filePath)) {
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("no picture");
            }
            return;
        } else {
            final File file = new File(filePath);
            // The path must name an existing regular file; a directory or a missing path gives "no
            // picture".
            if (!file.exists() || !file.isFile()) {
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onError("no picture");
                }
                return;
            }
        }

        try {
            if (checkInstallation(activity)) {
                // Unlike text and links, the file path is appended to the URI without URL
                // encoding.
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("line://msg/image/" + filePath));
                activity.startActivity(intent);
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onSuccess();
                }
            } else {
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("error");
            }
        }
    }

    /**
     * 链接的分享
     *
     * @param url 链接
     * @param callback 回调
     */
    public void shareLink(final Activity activity, final String url, LINEShareCallback callback) {
        LogUtil.debug("LINEHelper -> shareLink(" + url + ")");

        mLINEShareCallback = callback;
        if (FormatUtil.isEmpty(url)) {
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("no link");
            }
            return;
        }

        try {
            if (checkInstallation(activity)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("line://msg/text/" + URLEncoder.encode(url, "utf-8").replace("+", "%20")));
                activity.startActivity(intent);
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onSuccess();
                }
            } else {
                if (mLINEShareCallback != null) {
                    mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (mLINEShareCallback != null) {
                mLINEShareCallback.onError("error");
            }
        }
    }

    /**
     * installation check
     *
     * @param activity Activity
     * @return true LINE installed<br />
     *         false LINE uninstalled
     */
    private boolean checkInstallation(Activity activity) {
        boolean lineInstalled;
        try {
            // Checks for the LINE app by its package name; an uninstalled package throws
            // NameNotFoundException, which is read as not installed.
            PackageInfo info = activity.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            lineInstalled = info != null ? true : false;
        } catch (PackageManager.NameNotFoundException e) {
            lineInstalled = false;
        }
        return lineInstalled;
    }
}
