// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient. This
// device's Google account stays signed in on the device, so silentSignIn answers with it (an id,
// name, ID token and server auth code made from android.os.Build), also after signOut, which only
// ends the app's session. A static switch, set only by tests, makes sign-in fail instead.
package com.google.android.gms.auth.api.signin;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignInClient {

    /** Tests only: when true, silentSignIn fails (status 4, SIGN_IN_REQUIRED). */
    public static volatile boolean failForTest = false;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (failForTest) {
            Log.i("GoogleSignIn", "stand-in: sign-in required");
            return Tasks.forException(new Exception("4: SIGN_IN_REQUIRED"));
        }
        UUID uuid = UUID.nameUUIDFromBytes(("google|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.SERIAL
                + "|" + Build.FINGERPRINT).getBytes());
        String id = "1" + Long.toString(uuid.getMostSignificantBits() & 0x00FFFFFFFFFFFFFFL)
                + Long.toString(uuid.getLeastSignificantBits() & 0xFFFFFFL);
        String idToken = options.getIdTokenClientId() == null ? null
                : "eyJ." + UUID.nameUUIDFromBytes(("google-id-token|" + id + "|" + options.getIdTokenClientId()).getBytes());
        String authCode = options.getServerAuthCodeClientId() == null ? null
                : "4/" + UUID.nameUUIDFromBytes(("google-auth-code|" + id + "|" + System.nanoTime()).getBytes());
        String name = "Google " + Build.MODEL + " " + id.substring(id.length() - 4);
        Log.i("GoogleSignIn", "stand-in: signed in " + id);
        return Tasks.forResult(new GoogleSignInAccount(id, name, idToken, authCode));
    }

    public Task<Void> signOut() {
        Log.i("GoogleSignIn", "stand-in: signed out");
        return Tasks.forResult(null);
    }
}
