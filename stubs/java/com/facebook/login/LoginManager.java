// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. A login answers, on the main
// thread, the callback registered last with the Facebook account of this device (it grants the
// permissions asked for), and makes it the current access token and profile. A static switch,
// set only by tests, makes the login cancel instead.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.DeviceAccount;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    /** Tests only: when true, a login answers onCancel. */
    public static volatile boolean cancelForTest = false;

    private static LoginManager instance = null;

    private FacebookCallback<LoginResult> callback = null;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        Log.i("LoginManager", "stand-in: logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final HashSet<String> granted = new HashSet<String>(permissions);
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelForTest) {
                    Log.i("LoginManager", "stand-in: login cancelled");
                    if (target != null) {
                        target.onCancel();
                    }
                    return;
                }
                AccessToken accessToken = new AccessToken(DeviceAccount.token(), DeviceAccount.userId(0));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(accessToken.getUserId(), DeviceAccount.name(0)));
                Log.i("LoginManager", "stand-in: logged in " + accessToken.getUserId() + " " + granted);
                if (target != null) {
                    target.onSuccess(new LoginResult(accessToken, granted));
                }
            }
        });
    }
}
