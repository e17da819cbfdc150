// Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginApi. getLoginIntent opens the
// stand-in login screen (LineAuthenticationActivity); getLoginResultFromIntent reads its answer.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public final class LineLoginApi {

    private LineLoginApi() {
    }

    /**
     * The params are ignored, so the requested scopes never reach the login screen, unlike the
     * SDK, whose login intent carries them.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent(context, LineAuthenticationActivity.class);
        intent.putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("Callback intent is null"));
        }
        String token = intent.getStringExtra(LineAuthenticationActivity.EXTRA_TOKEN);
        if (token == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, LineApiError.DEFAULT);
        }
        LineProfile profile = new LineProfile(intent.getStringExtra(LineAuthenticationActivity.EXTRA_USER_ID),
                intent.getStringExtra(LineAuthenticationActivity.EXTRA_DISPLAY_NAME));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, new LineCredential(new LineAccessToken(token)),
                LineApiError.DEFAULT);
    }
}
