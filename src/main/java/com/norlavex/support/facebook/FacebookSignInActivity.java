package com.norlavex.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.components.EglsTester;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs the user in to Facebook (started by FacebookHelper.requestLogin, no extras), reports the
 * result to the sign-in callback held by FacebookHelper as onSuccess(accessToken, userId, name),
 * onCancel() or onError(), then finishes. The token of an earlier sign-in is reused unless
 * FacebookHelper asks for a logout first.
 */
public class FacebookSignInActivity extends Activity {

	private CallbackManager mCallbackManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				EglsTester.printDebug("FacebookSignInActivity -> onSuccess():uid = " + loginResult.getAccessToken().getUserId());
				handleSignInSuccess(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				EglsTester.printDebug("FacebookSignInActivity -> onCancel()");
				if (FacebookHelper.getInstance().getFacebookSignInCallback() != null) {
					FacebookHelper.getInstance().getFacebookSignInCallback().onCancel();
				}
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				EglsTester.printDebug("FacebookSignInActivity -> onError():message = " + error.getMessage());
				if (FacebookHelper.getInstance().getFacebookSignInCallback() != null) {
					FacebookHelper.getInstance().getFacebookSignInCallback().onError();
				}
				finish();
			}
		});

		if (FacebookHelper.getInstance().isNeedLogout()) {
			// A logout was asked for (token refused, account switch or bind): forget the old
			// session so that the user signs in again.
			LoginManager.getInstance().logOut();
		} else if (AccessToken.getCurrentAccessToken() != null) {
			handleSignInSuccess(AccessToken.getCurrentAccessToken());
			return;
		}

		List<String> permissions = new ArrayList<String>();
		permissions.add("public_profile");
		if (FacebookHelper.getInstance().isSetUserFriendPermission()) {
			permissions.add("user_friends");
		}
		if (FacebookHelper.getInstance().isSetEmailPermission()) {
			permissions.add("email");
		}
		LoginManager.getInstance().logInWithReadPermissions(this, permissions);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the token in FacebookHelper and hands (token, uid, name) to the sign-in callback.
	 */
	private void handleSignInSuccess(AccessToken accessToken) {
		FacebookHelper.getInstance().setAccessToken(accessToken);
		FacebookHelper.getInstance().setNeedLogout(false);
		Profile profile = Profile.getCurrentProfile();
		String name = profile != null ? profile.getName() : "";
		if (FacebookHelper.getInstance().getFacebookSignInCallback() != null) {
			FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(accessToken.getToken(), accessToken.getUserId(), name);
		}
		finish();
	}
}
