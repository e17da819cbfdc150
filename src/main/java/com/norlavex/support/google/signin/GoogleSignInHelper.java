package com.norlavex.support.google.signin;

import android.app.Activity;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * GoogleSignInHelper.java
 * Google sign-in: signs in the Google account of the device and hands its server auth code (or,
 * without one, its ID token) to the caller, for the server to check with Settings.googleClientId.
 */
public class GoogleSignInHelper {

    /**
     * Google sign-in callback. onGetAuthCode and onGetIdToken carry (code or token, uid, name).
     */
    public interface GoogleSignInCallback {
        public void onCancel();

        public void onError(String error);

        public void onGetAuthCode(String authCode, String uid, String name);

        public void onGetIdToken(String idToken, String uid, String name);
    }

    private static GoogleSignInHelper instance = null;

    public static synchronized GoogleSignInHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    private GoogleSignInOptions mGoogleSignInOptions = null;

    private GoogleSignInCallback mGoogleSignInCallback = null;

    private boolean checkState = false;

    /** Whether the next login must end the current session first. */
    private boolean isNeedLogout = false;

    private GoogleSignInHelper() {
    }

    /**
     * Ready only with a non-empty Settings.googleClientId, for which both a server auth code and
     * an ID token are asked.
     */
    public void checkState(Activity activity) {
        if (FormatUtil.isEmpty(Settings.googleClientId)) {
            LogUtil.debug("GoogleSignInHelper -> checkState():without client id");
            checkState = false;
        } else {
            LogUtil.debug("GoogleSignInHelper -> checkState(" + Settings.googleClientId + ")");
            mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(Settings.googleClientId)
                    .requestServerAuthCode(Settings.googleClientId)
                    .build();
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * Signs in. When not ready or without an activity, it returns without calling the callback.
     * After setNeedLogout(true) the current session is signed out first.
     */
    public void requestLogin(Activity activity, GoogleSignInCallback googleSignInCallback) {
        if (isReady() && activity != null) {
            LogUtil.debug("GoogleSignInHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
        } else {
            return;
        }

        mGoogleSignInCallback = googleSignInCallback;
        final GoogleSignInClient client = GoogleSignIn.getClient(activity, mGoogleSignInOptions);
        if (isNeedLogout) {
            client.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    signIn(client);
                }
            });
        } else {
            signIn(client);
        }
    }

    public void setNeedLogout(boolean need) {
        isNeedLogout = need;
    }

    private void signIn(GoogleSignInClient client) {
        client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();
                    LogUtil.debug("GoogleSignInHelper -> signIn():uid = " + account.getId());
                    isNeedLogout = false;
                    if (mGoogleSignInCallback == null) {
                        return;
                    }
                    if (!FormatUtil.isEmpty(account.getServerAuthCode())) {
                        mGoogleSignInCallback.onGetAuthCode(account.getServerAuthCode(), account.getId(), account.getDisplayName());
                    } else {
                        mGoogleSignInCallback.onGetIdToken(account.getIdToken(), account.getId(), account.getDisplayName());
                    }
                } else {
                    String error = task.getException() != null ? task.getException().getMessage() : "error";
                    LogUtil.debug("GoogleSignInHelper -> signIn():error = " + error);
                    if (mGoogleSignInCallback != null) {
                        mGoogleSignInCallback.onError(error);
                    }
                }
            }
        });
    }
}
