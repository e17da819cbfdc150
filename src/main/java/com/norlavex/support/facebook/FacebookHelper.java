/*
 * Singleton that wraps the Facebook SDK for login, sharing, game invitations and friend lookups,
 * and holds the caller's callbacks for the activities it launches. checkState must run first: it
 * sets the ready flag only when Settings.facebookAppId is non-empty, and methods that check
 * isReady do nothing, or return null or false, until then. Login, share and invitation calls store
 * their callback and start an activity, which reads the callback back through the getters. Friend
 * queries send asynchronous Graph requests and answer through their callbacks directly. A token
 * set through setAccessToken is needed before friend or signed-in-user queries produce anything.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper 
{
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares these callbacks,
	 * flags, the token and the friend list.
	 */
	private static FacebookHelper instance = null;
	/**
	 * Result codes that checkSettingFile returns and checkState switches on.
	 */
	private final int RESULT_INIT_FACEBOOK_SUCCESS = 0;
	private final int RESULT_INIT_FACEBOOK_WITHOUT_APPID = 1;
	private final int RESULT_INIT_FACEBOOK_WITHOUT_SECRET = 2;
	private final int RESULT_INIT_FACEBOOK_WITHOUT_APP = 3;

	/**
	 * Each stored callback is overwritten by the next request of its kind, so only the most recent
	 * caller is notified.
	 */
	private FacebookSignInCallback mFacebookSignInCallback = null;
	private FacebookShareCallback mFacebookShareCallback = null;
	private FacebookGameInvitationCallback mFacebookGameInvitationCallback = null;
	private FacebookGetUserFriendsCallback mFacebookGetUserFriendsCallback = null;
	
	// Facebook Permission
	private boolean isSetUserFriend = false;
	private boolean isSetEmail = false;
	
	
	/**
	 * True only after checkState found an app id and initialized the SDK; read through isReady.
	 */
	private boolean checkState = false;
	/**
	 * Only stored, returned, and logged in requestLogin; no logic in this class branches on it.
	 */
	private boolean isNeedLogout = false;
	
	/**
	 * Stays null until setAccessToken is called. getUserFriends and getSignInUser produce no
	 * result while it is null.
	 */
	private AccessToken mAccessToken = null;
	
	/**
	 * Rebuilt on each friends response that has entries, set to null when the data array is empty,
	 * and cleared by onDestroy.
	 */
	private List<FacebookUserFriend> facebookUserFriends = null;
	
	/**
	 * Get the singleton instance of FacebookHelper
	 * @return
	 */
	public static synchronized FacebookHelper getInstance() 
	{
		// The synchronized method keeps two threads from each creating an instance on the first
		// call.
		if (instance == null) 
		{
			instance = new FacebookHelper();
		}
		
		return instance;
	}

	/**
	 * Constructor
	 */
	private FacebookHelper() 
	{

	}
	
	/**
	 * Check Facebook status
	 * @param activity
	 */
	public void checkState (Activity activity)
	{
		// The SDK is initialized with the application context taken from EglsSupport, not with the
		// passed activity. Without an app id, the flag is set false and the SDK is left
		// uninitialized.
		int resultCode = checkSettingFile ();		
		
		switch (resultCode)
		{
			case RESULT_INIT_FACEBOOK_SUCCESS:
				
				LogUtil.debug("FacebookHelper -> checkState(" + Settings.facebookAppId +")" + ":resultCode = " + resultCode);
				
				checkState = true;	
				
				FacebookSdk.sdkInitialize(EglsSupport.getInstance().getApplication().getApplicationContext());
								
				break;
				
			case RESULT_INIT_FACEBOOK_WITHOUT_APPID:
				
				LogUtil.debug("FacebookHelper -> checkState()" + ":resultCode = " + resultCode);
				
				checkState = false;
				break;
				
		}
		
		
	}
	
	/**
	 * Return check state
	 * 
	 */
	
	public boolean isReady()
	{
		return checkState;
	}
	
	/**
	 * Clears the callbacks and cached friends
	 * @param activity
	 */
	public void onDestroy (Activity activity)
	{
		// After this, a result that arrives finds a null callback and is not delivered. The
		// invitation activity checks for null before calling.
		mFacebookSignInCallback = null;
		mFacebookShareCallback = null;
		mFacebookGameInvitationCallback = null;
		mFacebookGetUserFriendsCallback = null;
		
		facebookUserFriends = null;
	}
	
	/**
	 * Logs the app activation
	 * @param activity
	 */
	public void activateApp (Activity activity)
	{
		// Skipped until checkState succeeds, because this class initializes the SDK only there.
		if (isReady())
		{
			AppEventsLogger.activateApp(activity);
		}
	}
	
	/**
	 * Logs the app deactivation
	 * @param activity
	 */
	public void deactivateApp (Activity activity)
	{
		if (isReady())
		{
			AppEventsLogger.deactivateApp(activity);
		}
	}
	
	/**
	 * User sign in 
	 * @param activity
	 * @param facebookSignInCallback
	 */
	public void requestLogin (Activity activity, FacebookSignInCallback facebookSignInCallback)
	{
		if (isReady())
		{
			EglsTester.printDebug("FacebookHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
			
			
			// Stored before the activity starts, so that activity can fetch it through
			// getFacebookSignInCallback.
			mFacebookSignInCallback = facebookSignInCallback;
			
			
			
			// With a null activity, the callback is still replaced, but no sign-in starts and
			// nothing here calls it.
			if (activity != null)
			{									
				Intent intent = new Intent (activity, FacebookSignInActivity.class);
				activity.startActivity(intent);	
				
			}
						
		}	
	}
	
	/**
	 * User share image 
	 * @param activity
	 * @param bitmap
	 * @param facebookShareCallback
	 */
	public void shareImage (Activity activity, Bitmap bitmap, FacebookShareCallback facebookShareCallback)
	{
		if (isReady())
		{
			LogUtil.debug("FacebookHelper -> shareImage()");
			
			
			mFacebookShareCallback = facebookShareCallback;
			
			// The bitmap is compressed to PNG at quality 100, Base64-encoded, and passed to
			// FileUtil.setSPString under share_image. The Intent then carries only the imageBase64
			// type marker, not the image bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			
			String imageBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			
			FileUtil.setSPString(activity, "share_image", imageBase64);
			

			Intent intent = new Intent (activity, FacebookShareActivity.class);
			intent.putExtra("contentType", "imageBase64");		
			intent.putExtra("contentImage", "");
			intent.putExtra("contentUrl", "");
			activity.startActivity(intent);			
					
		}
		
	}
	
	/**
	 * User share image "File" 
	 * @param activity
	 * @param imageFilePath
	 * @param facebookShareCallback
	 */
	public void shareImage (Activity activity, String imageFilePath, FacebookShareCallback facebookShareCallback)
	{
		if (isReady())
		{
			LogUtil.debug("FacebookHelper -> shareImage()");
			
			mFacebookShareCallback = facebookShareCallback;
																			
			// The path is passed in the Intent exactly as given; this method does not check that
			// the file exists.
			Intent intent = new Intent (activity, FacebookShareActivity.class);
			intent.putExtra("contentType", "imageFilePath");		
			intent.putExtra("contentImage", imageFilePath);
			intent.putExtra("contentUrl", "");
			activity.startActivity(intent);						
					
		}
		
	}
	
	
	/**
	 * User share link 
	 * @param activity
	 * @param contentUrl
	 * @param facebookShareCallback
	 */
	public void shareLink (Activity activity, String contentUrl, FacebookShareCallback facebookShareCallback)
	{
		if (isReady())
		{
			LogUtil.debug("FacebookHelper -> shareLink()");
			
			mFacebookShareCallback = facebookShareCallback;
																				
			// Empty strings fill the unused extras, so the share activity receives all three keys
			// for every content type.
			Intent intent = new Intent (activity, FacebookShareActivity.class);
			intent.putExtra("contentType", "link");		
			intent.putExtra("contentImage", "");
			intent.putExtra("contentUrl", contentUrl);
			activity.startActivity(intent);						
			
		}
		
	}
	
	/**
	 * Request invitation dialog for game
	 * 
	 * @param activity
	 * @param contentTitle
	 * @param contentText
	 * @param facebookGameInvitationCallback
	 */
	public void requestGameInvitation (Activity activity, String contentTitle, String contentText, FacebookGameInvitationCallback facebookGameInvitationCallback)
	{
		if (isReady())
		{
			LogUtil.debug("FacebookHelper -> requestGameInvitation()");
			
			// The title and text may be empty or null. The invitation activity sets them on the
			// dialog only when FormatUtil.isEmpty reports them non-empty.
			mFacebookGameInvitationCallback = facebookGameInvitationCallback;
			
			Intent intent = new Intent (activity, FacebookGameInvitationActivity.class);	
			intent.putExtra("contentTitle", contentTitle);	
			intent.putExtra("contentText", contentText);	
			activity.startActivity(intent);
			
		}
		
		
	}
	
	/**
	 * Get user's friend information 
	 * 
	 * @param activity
	 * @param facebookGetUserFriendsCallback FacebookGetUserFriendsCallback object
	 * 
	 */
	public void getUserFriends(Activity activity, FacebookGetUserFriendsCallback facebookGetUserFriendsCallback)
	{
		if (isReady())
		{
			LogUtil.debug("FacebookHelper -> getUserFriends()");
			
			// Without a token, nothing is stored or requested, and the callback is never called.
			if (mAccessToken != null)
			{
												
				mFacebookGetUserFriendsCallback = facebookGetUserFriendsCallback;
																											
				// The Graph path is the token's user id followed by /friends, sent as a GET with
				// no extra parameters.
				GraphRequest request = new GraphRequest(mAccessToken, "/"+ mAccessToken.getUserId() + "/friends",null, HttpMethod.GET, 
						new GraphRequest.Callback() 
						{
							
						@Override
						public void onCompleted(GraphResponse response) 							
						{
								try
								{
			
									// When the response has no JSON body, the cached list is left
									// as it was from an earlier call, and that earlier list is
									// what the callback receives.
									JSONObject jsonObject = response.getJSONObject();
									
									if (jsonObject != null)
									{
										JSONArray jsonArray = jsonObject.getJSONArray("data");
										
										// A missing data key makes getJSONArray throw. The catch
										// absorbs it and the cached list is left unchanged.
										if (jsonArray != null && jsonArray.length() != 0)
										{
											facebookUserFriends = new ArrayList<FacebookUserFriend>();
											
											for (int i = 0; i < jsonArray.length(); i++)
											{
												FacebookUserFriend friend = new FacebookUserFriend();
												friend.setUid(jsonArray.getJSONObject(i).optString ("id"));
												friend.setNickName(jsonArray.getJSONObject(i).optString("name"));
												
												// The picture URL is built from the uid by
												// getUserPictureUrl, not read from this response.
												friend.setPicUrl(getUserPictureUrl (friend.getUid()));
												
												
												LogUtil.debug("FacebookHelper -> getUserFriends():friend.getUid = " + friend.getUid());
												LogUtil.debug("FacebookHelper -> getUserFriends():friend.getNickName() = " + friend.getNickName());
												LogUtil.debug("FacebookHelper -> getUserFriends():friend.getPicUrl() = " + friend.getPicUrl());
												
												facebookUserFriends.add(friend);
												
												
											}
										}
										else
										{
											// Facebook user has no friends
											
											facebookUserFriends = null;

										}
										
										
										
									}
									
									
									
								}catch (Exception e)
								{
									e.printStackTrace();
								}
								finally
								{
									// Runs after a normal parse or an exception, so each completed
									// request calls back once, possibly with null.
									if (mFacebookGetUserFriendsCallback != null)
									{
										mFacebookGetUserFriendsCallback.onResponse(facebookUserFriends);
									}										
									
								}
								
								
						}
						
					
						}); // Request callback
	
				// Returns at once; onCompleted runs later, when the request finishes.
				request.executeAsync();
				
	
							
			}
			
		}
				
	}
	
	/**
	 * Request the information of signed in user
	 * 
	 * @return FacebookUser
	 */
	public FacebookUser getSignInUser (){
		
		if (isReady())
		{
			LogUtil.debug("FacebookHelper -> getSignInUser()");
	
			if (mAccessToken != null)
			{	
				FacebookUser facebookUser = new FacebookUser();
				
				// User's uid
				facebookUser.setUid(mAccessToken.getUserId());
				
				
				// When no profile is cached, the nickname is the empty string rather than null.
				Profile profile = Profile.getCurrentProfile();
				facebookUser.setNickName(profile != null ? profile.getName() : "");
				
				facebookUser.setPicUrl(getUserPictureUrl (mAccessToken.getUserId()));
				
				return facebookUser;
				
			}
		}
		
		return null;
		
	}
	
	/**
	 * Request permission 
	 * @param activity
	 * @param permission
	 */
	
	public void requestPermission (Activity activity, String permission)
	{
		
		if (isReady())
		{
			
			// Each call asks for exactly one read permission. The outcome arrives through the
			// SDK's login callback, not as a return value here.
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));	
			
			
		}
		
		
	}
	
	/**
	 * Check if the permission was granted in the login result
	 * @param loginResult
	 * @param permission
	 */
	
	public boolean isGrantedPermission (LoginResult loginResult, String permission)
	{
		
		boolean isGranted = false;
		
		if (isReady())
		{
			
			// Only permissions granted in this login attempt count. Before checkState succeeds,
			// the method returns false without reading loginResult.
			Set<String> grantedPermissions = loginResult.getRecentlyGrantedPermissions();
			isGranted = grantedPermissions.contains(permission);
					
		}
		
		return isGranted;
		
	}
	
	/**
	 * Get current facebook accessToken
	 * 
	 * @return AccessToken
	 */
	public AccessToken getAccessToken (){
		
		return mAccessToken;
	}
	
	
	/**
	 * Set current facebook accessToken
	 * @param accessToken
	 */
	public void setAccessToken (AccessToken accessToken){
		
		// The friend list, signed-in user and friend-info requests all use the token set here.
		mAccessToken = accessToken;
	}
	
	public boolean isSetUserFriendPermission()
	{
		return isSetUserFriend;
	}
	
	public void setUserFriendPermission(boolean isSet)
	{
		isSetUserFriend = isSet;
	}
	
	public boolean isSetEmailPermission()
	{
		return isSetEmail;
	}
	
	public void setEmailPermission(boolean isSet)
	{
		isSetEmail = isSet;
	}
	
	public void setNeedLogout (boolean need)
	{
		isNeedLogout = need;
	}
	
	public boolean isNeedLogout()
	{
		return isNeedLogout;
	}
	
	public FacebookSignInCallback getFacebookSignInCallback()
	{
		return mFacebookSignInCallback;
	}
	
	public FacebookShareCallback getFacebookShareCallback()
	{
		return mFacebookShareCallback;
	}
	
	public FacebookGameInvitationCallback getFacebookGameInvitationCallback()
	{
		return mFacebookGameInvitationCallback;
	}
	

	

	// *******************************************************************

	/**
	 * Check if the Facebook app id is set
	 * 
	 */
	private int checkSettingFile ()
	{
		// Only the app id is checked, so this returns only the success code or the missing-app-id
		// code.
		if (!FormatUtil.isEmpty(Settings.facebookAppId))
		{
			
			return RESULT_INIT_FACEBOOK_SUCCESS;
		}
		else
		{			
			return RESULT_INIT_FACEBOOK_WITHOUT_APPID;
		}
		
	}
	
	/**
	 * Check if the user has installed Facebook app 
	 * 
	 */
	public boolean checkInstallation ()
	{
		boolean result = false;
		
		try
		{
			// A package that is not installed makes getPackageInfo throw NameNotFoundException,
			// which maps to false. This check does not depend on isReady.
			PackageInfo appInfo = EglsSupport.getInstance().getApplication().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			
			if (appInfo != null)
			{
				result = true;
			}
			else
			{
				result = false;
			}
			
		}catch (PackageManager.NameNotFoundException e)
		{
			
			result = false;
		}
		
		return result;
		
	}
	

	
	/**
	 * Get facebook user's profile image 
	 * 
	 * @param uid
	 */
	private String getUserPictureUrl (String uid)
	{
		// For uid 42, the result is the graph host, then 42, then /picture?type=large. The string
		// is only built; no request is made.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("http://graph.facebook.com/");
		buffer.append(uid);
		buffer.append("/picture?type=large");
		
		return buffer.toString();
		
	}
	
	/**
	 * Get informations of user request notifies
	 * 
	 * @param uid
	 */
	public void requestFriendInfo (String uid, final int position, final OnRequestUserInfoCallback callback)
	{
		
		// Not gated on isReady. It uses whatever token is currently held, including null.
		Bundle params = new Bundle();
		
		// Asks only for id, name and picture. The picture arrives as a nested object that holds
		// data.url.
		params.putString("fields", "id,name,picture");
		
		GraphRequest request = new GraphRequest (mAccessToken, "/" + uid, params, HttpMethod.GET, 
				new GraphRequest.Callback() {
					
					@Override
					public void onCompleted(GraphResponse response) {
						
						// Created before parsing, so the callback receives an object even when the
						// body is empty or parsing fails. Its fields then stay unset.
						FacebookInvitedFriend facebookInvitedFriend = new FacebookInvitedFriend();
						try
						{
							JSONObject jsonObject = response.getJSONObject();
							
							if (jsonObject != null)
							{
			
								JSONObject subJsonObject;
								
								String id = jsonObject.optString ("id", "");
								String name = jsonObject.optString("name", "");
								//Picture 專屬欄位
								String picture = jsonObject.optString("picture", "");
								String data = "";
								String picUrl = "";
								
								// A missing picture yields "", and new JSONObject("") throws. The
								// catch then skips the setters below, so id and name stay unset as
								// well.
								if (picture != null)
								{
									subJsonObject = new JSONObject (picture);
									
									if (subJsonObject != null)
									{
										data = subJsonObject.optString ("data", "");
									}
									
									// The URL is unwrapped from picture to data to url. For a
									// picture value of {"data":{"url":"u"}}, picUrl becomes u.
									subJsonObject = new JSONObject (data);
									
									if (subJsonObject != null)
									{
										picUrl = subJsonObject.optString ("url", "");
									}
																		
								}
								
												
								
								facebookInvitedFriend.setUid(id);
								facebookInvitedFriend.setNickName(name);
								facebookInvitedFriend.setPicUrl(picUrl);
							}
							
							
							
						}catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							
							// Fires in finally, so every completed request answers once with its
							// original position. The invitation activity uses that position to
							// pick the next id.
							if(callback != null)
							{
								callback.onResponse(facebookInvitedFriend, position);
							}
						}					
						
					}
				});
		
		request.executeAsync();
		
		
	}
	
	/**
	 * user sign in back interface
	 * 
	 */
	public interface FacebookSignInCallback 
	{
		/**
		 * User sign in 
		 * 
		 * @param uid
		 * @param nickName
		 * @param picUrl
		 */
		public void onSuccess(String uid, String nickName, String picUrl);
		
		/**
		 * User sign in cancel
		 * 
		 */
		public void onCancel();
		
		/**
		 * User sign in error
		 * 
		 */
		public void onError();
		

	}
	
	/**
	 * user share back interface
	 * 
	 */
	public interface FacebookShareCallback 
	{
		/**
		 * User share success
		 * 
		 */
		public void onSuccess();
		
		/**
		 * User share cancel
		 * 
		 */
		public void onCancel();
		
		/**
		 * User share error
		 * 
		 */
		public void onError(String message);
		

	}
	
	/**
	 * user send invitation interface
	 * 
	 */
	public interface FacebookGameInvitationCallback 
	{
		/**
		 * Send invitation success
		 * 
		 * @param invitedFriends
		 */
		public void onSuccess(List<FacebookInvitedFriend> invitedFriends);
		
		/**
		 * User send invitation cancel
		 * 
		 */
		public void onCancel();
		
		/**
		 * User send invitation error
		 * 
		 */
		public void onError(String errorMessage);
		

	}
	
	/**
	 * user request notifies interface
	 * 
	 */
	public interface FacebookGetUserFriendsCallback 
	{
		/**
		 * Request friends info Response
		 * 
		 * @param facebookUserFriends
		 */
		public void onResponse(List<FacebookUserFriend> facebookUserFriends);

	}
	
	/**
	 * Answers a single friend lookup. The position echoes the index passed to requestFriendInfo,
	 * so a sequential caller knows which id just finished.
	 */
	public interface OnRequestUserInfoCallback 
	{
		/**
		 * Request notify response
		 * 
		 * @param facebookUser
		 * @param position
		 */
		public void onResponse(FacebookUser facebookUser, int position);
	}

	
	
}
