/*
 * Singleton that sets a readiness flag in checkState and lets requestLogin report the given user
 * id to a caller-supplied callback only after that flag is set. checkState must run before
 * requestLogin; otherwise requestLogin returns silently. With resultCode fixed at the success
 * code, checkState always ends with the flag true.
 */
package com.norlavex.support.gameplus;

import android.app.Activity;

import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

public class GamePlusHelper {

    private static final int RESULT_INIT_GAMEPLUS_SUCCESS = 0;

    private static final int RESULT_INIT_GAMEPLUS_WITHOUT_APP_ID = 1;

    private static final int RESULT_INIT_GAMEPLUS_WITHOUT_SECRET = 2;

    private static final int RESULT_INIT_GAMEPLUS_WITHOUT_APP = 3;

    /**
     * Created lazily by getInstance, so every caller shares this one helper and its flag.
     */
    private static GamePlusHelper instance = null;

    /**
     * False until checkState runs; isReady returns it and requestLogin reads it through isReady.
     */
    private boolean checkState = false;

    private boolean isNeedLogout = false;

    private GamePlusSignInCallback mGamePlusSignInCallback;

    /**
     * Synchronized so two threads making the first call cannot each build a separate instance.
     */
    public static synchronized GamePlusHelper getInstance() {
        if (instance == null)
            instance = new GamePlusHelper();
        return instance;
    }

    private GamePlusHelper() {
    }

    /**
     * Detection status
     */
    public void checkState(Activity activity) {

        int resultCode = RESULT_INIT_GAMEPLUS_SUCCESS;
        LogUtil.debug("GamePlusHelper -> checkState():resultCode = " + resultCode);

        // Every code other than success, including unknown ones through default, leaves the helper
        // not ready.
        switch (resultCode) {
            case RESULT_INIT_GAMEPLUS_WITHOUT_APP:
            case RESULT_INIT_GAMEPLUS_WITHOUT_APP_ID:
            case RESULT_INIT_GAMEPLUS_WITHOUT_SECRET:
                checkState = false;
                break;
            case RESULT_INIT_GAMEPLUS_SUCCESS:
                checkState = true;
                break;
            default:
                checkState = false;
                break;
        }
    }

    /**
     * Whether the detection in checkState() succeeded
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * Request login(Signup)
     */
    public void requestLogin(Activity activity, String userId, GamePlusSignInCallback loginCallback) {
        // When the flag is false, no callback is invoked at all, so the caller gets no success or
        // error.
        if (isReady()) {

            // Kept in a field, replacing any callback from an earlier request.
            mGamePlusSignInCallback = loginCallback;

            // An id that FormatUtil.isEmpty rejects is reported through onError with the literal
            // message "error"; any other id goes to onSuccess unchanged.
            if (FormatUtil.isEmpty(userId)) {
                if (mGamePlusSignInCallback != null) {
                    mGamePlusSignInCallback.onError(userId, "error");
                }
            } else {
                if (mGamePlusSignInCallback != null) {
                    mGamePlusSignInCallback.onSuccess(userId);
                }
            }
        }
    }


    /**
     * Login(Signup) callback
     */
    public interface GamePlusSignInCallback {
        void onSuccess(String userid);

        void onError(String userid, String errMsg);
    }

}
