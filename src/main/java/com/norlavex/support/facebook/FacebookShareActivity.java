/*
 * Builds one piece of share content from the intent extras and shows it in Facebook's share
 * dialog. The dialog's outcome returns through onActivityResult into the CallbackManager, which
 * calls the callback registered on the dialog. Every path ends by reporting to FacebookHelper's
 * share callback, when one is set, and finishing, so the activity never stays open after a result.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shows the Facebook share dialog for an image or a link, reports the result to the share callback
 * held by FacebookHelper (onSuccess(), onCancel() or onError(message)), then finishes.
 * Extras: contentType is "imageBase64" (the image is in the shared preference share_image),
 * "imageFilePath" (contentImage is the file) or "link" (contentUrl is the link).
 */
public class FacebookShareActivity extends Activity {

	/**
	 * Created at the start of onCreate, before the dialog registers with it, and fed by
	 * onActivityResult.
	 */
	private CallbackManager mCallbackManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCallbackManager = CallbackManager.Factory.create();

		String contentType = getIntent().getStringExtra("contentType");
		String contentImage = getIntent().getStringExtra("contentImage");
		String contentUrl = getIntent().getStringExtra("contentUrl");
		LogUtil.debug("FacebookShareActivity -> onCreate():contentType = " + contentType);

		ShareContent content = null;
		// A link share needs a non-empty contentUrl; an empty one leaves content null and ends in
		// the "no content" error.
		if ("link".equals(contentType)) {
			if (!FormatUtil.isEmpty(contentUrl)) {
				content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl)).build();
			}
		} else {
			Bitmap bitmap = null;
			if ("imageBase64".equals(contentType)) {
				// The image comes from shared preferences, not the intent; the empty default means
				// nothing was stored, and no bitmap is built.
				String imageBase64 = FileUtil.getSPString(this, "share_image", "");
				if (!FormatUtil.isEmpty(imageBase64)) {
					byte[] bytes = Base64.decode(imageBase64, Base64.DEFAULT);
					// BitmapFactory returns null for bytes it cannot decode, so a bad image also
					// ends in the "no content" error.
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
			} else if ("imageFilePath".equals(contentType)) {
				if (!FormatUtil.isEmpty(contentImage)) {
					bitmap = BitmapFactory.decodeFile(contentImage);
				}
			}
			// Any contentType other than the three known ones leaves bitmap null here.
			if (bitmap != null) {
				SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
				content = new SharePhotoContent.Builder().addPhoto(photo).build();
			}
		}

		// Missing or undecodable input stops here: the dialog is never shown, the callback gets
		// onError("no content"), and the activity finishes.
		if (content == null) {
			handleShareError("no content");
			return;
		}

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				LogUtil.debug("FacebookShareActivity -> onSuccess():postId = " + result.getPostId());
				// FacebookHelper may hold no callback; the result is then dropped, but the
				// activity still finishes.
				if (FacebookHelper.getInstance().getFacebookShareCallback() != null) {
					FacebookHelper.getInstance().getFacebookShareCallback().onSuccess();
				}
				finish();
			}

			@Override
			public void onCancel() {
				LogUtil.debug("FacebookShareActivity -> onCancel()");
				if (FacebookHelper.getInstance().getFacebookShareCallback() != null) {
					FacebookHelper.getInstance().getFacebookShareCallback().onCancel();
				}
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				LogUtil.debug("FacebookShareActivity -> onError():message = " + error.getMessage());
				handleShareError(error.getMessage());
			}
		});
		shareDialog.show(content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the dialog's result never reaches the callback registered in
		// onCreate.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by the missing-content path and the dialog's onError path, so both report the same
	 * way.
	 */
	private void handleShareError(String message) {
		if (FacebookHelper.getInstance().getFacebookShareCallback() != null) {
			FacebookHelper.getInstance().getFacebookShareCallback().onError(message);
		}
		finish();
	}
}
