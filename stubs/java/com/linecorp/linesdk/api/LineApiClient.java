// Stand-in for the LINE SDK's com.linecorp.linesdk.api.LineApiClient.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

/**
 * Carries only these two of the SDK client's calls.
 */
public interface LineApiClient {

    LineApiResponse<LineProfile> getProfile();

    LineApiResponse<LineAccessToken> getCurrentAccessToken();
}
