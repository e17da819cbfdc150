// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog. show answers the
// registered callback itself, on the main thread: the request went to the two friends of this
// device's Facebook account. A static switch, set only by tests, makes it cancel instead.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.DeviceAccount;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    /** Tests only: when true, show answers onCancel. */
    public static volatile boolean cancelForTest = false;

    private FacebookCallback<Result> callback = null;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelForTest) {
                    Log.i("GameRequestDialog", "stand-in: request cancelled");
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                List<String> recipients = new ArrayList<String>();
                recipients.add(DeviceAccount.userId(1));
                recipients.add(DeviceAccount.userId(2));
                Log.i("GameRequestDialog", "stand-in: request \"" + content.getTitle() + "\" \"" + content.getMessage()
                        + "\" " + content.getFilters() + " sent to " + recipients);
                if (callback != null) {
                    callback.onSuccess(new Result("req" + System.currentTimeMillis(), recipients));
                }
            }
        });
    }

    /** Result of a sent request. */
    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
