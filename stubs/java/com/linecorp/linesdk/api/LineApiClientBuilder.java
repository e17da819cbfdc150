// Stand-in for the LINE SDK's com.linecorp.linesdk.api.LineApiClientBuilder. Its client answers with
// the session of the last login made on this device; before any login, each call answers an error
// (whose getResponseData throws, as the SDK's does).
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.internal.DeviceSession;

public class LineApiClientBuilder {

    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<LineProfile> getProfile() {
                LineProfile profile = DeviceSession.getProfile();
                if (profile == null) {
                    return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR, new LineApiError("not logged in"));
                }
                return LineApiResponse.createAsSuccess(profile);
            }

            @Override
            public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
                LineAccessToken token = DeviceSession.getAccessToken();
                if (token == null) {
                    return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR, new LineApiError("not logged in"));
                }
                return LineApiResponse.createAsSuccess(token);
            }
        };
    }
}
