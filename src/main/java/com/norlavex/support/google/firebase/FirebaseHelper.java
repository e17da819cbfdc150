/*
 * Decides whether Firebase push is usable: it requires the notification icon and colour meta-data,
 * then fetches the instance id token asynchronously into Settings.firebaseToken. isReady returns
 * the flag, which changes only when the completion listener runs. Reading it right after
 * checkState can therefore still give false. The result-code constants appear only in debug logs.
 */
package com.norlavex.support.google.firebase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FirebaseHelper {

    private static final int RESULT_INIT_FIREBASE_SUCCESS = 0;

    private static final int RESULT_INIT_FIREBASE_WITHOUT_SETTING = 1;

    private static final int RESULT_INIT_FIREBASE_ERROR = 2;

    private static FirebaseHelper instance = null;

    /**
     * Written by the async completion listener, or at once when the meta-data is missing.
     */
    private boolean checkState = false;

    public static synchronized FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    private FirebaseHelper() {
    }

    public boolean isReady() {
        return checkState;
    }

    public void checkState(Activity activity) {
        int notifiIconId = AppUtil.getAppMeta(activity).getInt("com.google.firebase.messaging.default_notification_icon", 0);
        int notifiIconColor = AppUtil.getAppMeta(activity).getInt("com.google.firebase.messaging.default_notification_color", 0);
        // Both values default to 0 when the key is absent, and resource ids are positive, so both
        // must be set to a resource for the token fetch to start.
        if (notifiIconId > 0 && notifiIconColor > 0) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (task.isSuccessful()) {
                                // Stored globally; FirebaseMesgService.onNewToken later replaces
                                // it when the token changes.
                                Settings.firebaseToken = task.getResult().getToken();
                                checkState = true;
                                LogUtil.debug("FirebaseHelper -> checkState():resultCode = " + RESULT_INIT_FIREBASE_SUCCESS);
                            } else {
                                // A failed fetch leaves Settings.firebaseToken untouched, so any
                                // earlier token is kept.
                                checkState = false;
                                LogUtil.debug("FirebaseHelper -> checkState():resultCode = " + RESULT_INIT_FIREBASE_ERROR);
                            }
                        }
                    });
        } else {
            checkState = false;
            LogUtil.debug("FirebaseHelper -> checkState():resultCode = " + RESULT_INIT_FIREBASE_WITHOUT_SETTING);
        }
    }
}
