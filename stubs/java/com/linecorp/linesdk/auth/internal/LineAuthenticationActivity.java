// Stand-in for the LINE SDK's login screen, com.linecorp.linesdk.auth.internal.LineAuthenticationActivity
// (declared in the manifest, as the SDK's is). It signs this device's LINE account in at once:
// the session is kept for LineApiClient, and the result (RESULT_OK) carries the token, user id
// and display name that LineLoginApi.getLoginResultFromIntent reads as SUCCESS. A static switch,
// set only by tests, makes it answer a cancel instead: RESULT_CANCELED with a result that carries
// no token, which getLoginResultFromIntent reads as CANCEL.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.internal.DeviceSession;

public class LineAuthenticationActivity extends Activity {

    public static final String EXTRA_CHANNEL_ID = "line.channel_id";
    public static final String EXTRA_TOKEN = "line.access_token";
    public static final String EXTRA_USER_ID = "line.user_id";
    public static final String EXTRA_DISPLAY_NAME = "line.display_name";

    /** Tests only: when true, the login is cancelled. */
    public static volatile boolean cancelForTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelForTest) {
            Log.i("LineLogin", "stand-in: login cancelled");
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        LineAccessToken token = new LineAccessToken(DeviceSession.token());
        LineProfile profile = new LineProfile(DeviceSession.userId(), DeviceSession.displayName());
        DeviceSession.signIn(token, profile);
        Log.i("LineLogin", "stand-in: channel " + getIntent().getStringExtra(EXTRA_CHANNEL_ID) + " logged in "
                + profile.getUserId());
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, token.getTokenString());
        data.putExtra(EXTRA_USER_ID, profile.getUserId());
        data.putExtra(EXTRA_DISPLAY_NAME, profile.getDisplayName());
        setResult(RESULT_OK, data);
        finish();
    }
}
