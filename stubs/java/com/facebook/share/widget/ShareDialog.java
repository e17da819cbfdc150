// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. show answers the
// registered callback itself, on the main thread, as if the post was made, and logs what was shared.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback = null;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("ShareDialog", "stand-in: shared " + content);
                if (callback != null) {
                    callback.onSuccess(new Sharer.Result("post" + System.currentTimeMillis()));
                }
            }
        });
    }
}
