/*
 * Shows the Facebook game-request dialog, limited to people who have not used the app, and reports
 * the outcome through the game-invitation callback held by FacebookHelper. onCreate builds the
 * callback manager, registers the dialog's result handler and shows the dialog. onActivityResult
 * forwards the dialog's result to that manager, which fires onSuccess, onError or onCancel. On
 * success, the recipient ids are looked up one at a time through FacebookHelper.requestFriendInfo,
 * collected into a list, and handed over in one onSuccess call. Every outcome path ends in
 * finish().
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

public class FacebookGameInvitationActivity extends Activity {

	/**
	 * Created in init(). It must exist before registerCallback and before any result reaches
	 * onActivityResult.
	 */
	private CallbackManager gameInvitationCallbackManager = null;
	private List<FacebookInvitedFriend> facebookInvitedFriends = null;
	private List<String> toList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		// Runs first because the callback manager it builds is registered with the dialog just
		// below.
		init();
		
		String contentTitle = getIntent().getStringExtra("contentTitle");
		String contentText = getIntent().getStringExtra("contentText");
		

		GameRequestDialog gameRequestDialog = new GameRequestDialog(FacebookGameInvitationActivity.this);
		gameRequestDialog.registerCallback(this.gameInvitationCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {

					@Override
					public void onSuccess(GameRequestDialog.Result result) 
					{
						
						facebookInvitedFriends = new ArrayList<FacebookInvitedFriend>();
						// Ids of the people the request went to. It is kept in a field because
						// every step of the lookup chain reads it again.
						toList = result.getRequestRecipients();
						
						LogUtil.debug("GameRequestDialog.Result -> onSuccess()");
						
						// A success with no recipients is reported as a cancel, not as a success
						// with an empty list.
						if (toList != null && toList.size () > 0)
						{
							
							requestFriendInfo (toList.get(0),0);
							
						}
						else
						{					
							handleGameInvitationCancel();
						}
						
					}

					@Override
					public void onError(FacebookException fbException) 
					{
						LogUtil.debug("GameRequestDialog.Result -> onError():message = " + fbException.getMessage());
						
						handleGameInvitationError(fbException.getMessage());
					}

					@Override
					public void onCancel() 
					{
						
						LogUtil.debug("GameRequestDialog.Result -> onCancel()");
						
						handleGameInvitationCancel();
					 
					}

				});
		
		GameRequestContent.Builder builder = new GameRequestContent.Builder();

		if (!FormatUtil.isEmpty(contentTitle))
		{
			builder.setTitle(contentTitle);
		}
		
		if (!FormatUtil.isEmpty(contentText))
		{
			builder.setMessage(contentText);
		}

		// APP_NON_USERS limits the selectable friends to those who have not used the app.
		builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		
		GameRequestContent content = builder.build();

		gameRequestDialog.show(content);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
								
		// Without this forward, the dialog's result never reaches the callback registered in
		// onCreate, so no outcome is reported and the activity stays open.
		gameInvitationCallbackManager.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         
        // A single back press is consumed and ignored, so the user leaves through the dialog's own
        // outcome. Repeated key events from a held key still go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
        {
            return true;
        } else 
        {
            return super.onKeyDown(keyCode, event);
        }
 
    }

	private void handleGameInvitationSuccess(List<FacebookInvitedFriend> facebookInvitedFriends)
	{
		if (FacebookHelper.getInstance().getFacebookGameInvitationCallback() != null)
		{
			FacebookHelper.getInstance().getFacebookGameInvitationCallback().onSuccess(facebookInvitedFriends);
		}
		
		// The activity closes here even when no callback was registered.
		finish();
	}
	
	private void handleGameInvitationCancel()
	{
		if (FacebookHelper.getInstance().getFacebookGameInvitationCallback() != null)
		{
			FacebookHelper.getInstance().getFacebookGameInvitationCallback().onCancel();
		}
		
		finish();
	}
	
	private void handleGameInvitationError(String errorMessage) 
	{
		if (FacebookHelper.getInstance().getFacebookGameInvitationCallback() != null)
		{
			FacebookHelper.getInstance().getFacebookGameInvitationCallback().onError(errorMessage);
		}
		
		finish();
	}
	
	// Requests the invited friends one after another, then reports them all
	private void requestFriendInfo (final String facebookUid, final int position)
	{
		// Each response starts the next lookup, so the requests never overlap. With three ids,
		// responses at positions 0 and 1 start lookups for 1 and 2. Position 2 equals size minus
		// 1, so the collected list is reported.
		FacebookHelper.getInstance().requestFriendInfo (facebookUid, position, new FacebookHelper.OnRequestUserInfoCallback() 
		{
			
			@Override
			public void onResponse(FacebookUser facebookUser,  int position) 
			{
				// FacebookHelper.requestFriendInfo builds a FacebookInvitedFriend for every
				// response, possibly with unset fields after a failed parse. So the cast holds,
				// and even a failed lookup adds an entry.
				if (facebookUser != null)
				{
					facebookInvitedFriends.add((FacebookInvitedFriend)facebookUser);
				}
				
				if (position < toList.size()-1)
				{
					requestFriendInfo (toList.get(position + 1), position +1 );
				}
				else
				{
					handleGameInvitationSuccess(facebookInvitedFriends);
				}
								
			}
		});
		
	}
						

	private void init()
	{
		gameInvitationCallbackManager = CallbackManager.Factory.create();
		
	}
		
}
