// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String displayName, String idToken, String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The ID token, or null when the options did not ask for one. */
    public String getIdToken() {
        return idToken;
    }

    /** The server auth code, or null when the options did not ask for one. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
