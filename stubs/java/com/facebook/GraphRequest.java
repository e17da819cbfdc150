// Stand-in for the Facebook SDK's com.facebook.GraphRequest. executeAsync answers on the main thread
// with the JSON the Graph API would give for this device's account: "/{uid}/friends" lists the two
// friends of the device account, "/{uid}" gives the requested fields (id, name, picture) of a user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.internal.DeviceAccount;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    /** Receives the answer of a request. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = answer();
                Log.i("GraphRequest", "stand-in: " + httpMethod + " " + graphPath + " -> " + answer);
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(answer));
                }
            }
        });
    }

    private JSONObject answer() {
        try {
            String[] parts = graphPath.replaceAll("^/+", "").split("/");
            String uid = parts[0];
            JSONObject json = new JSONObject();
            if (parts.length > 1 && parts[1].equals("friends")) {
                JSONArray data = new JSONArray();
                if (uid.equals(DeviceAccount.userId(0))) {
                    for (int i = 1; i <= 2; i++) {
                        data.put(new JSONObject().put("id", DeviceAccount.userId(i)).put("name", DeviceAccount.name(i)));
                    }
                }
                json.put("data", data);
                json.put("summary", new JSONObject().put("total_count", data.length()));
            } else {
                String fields = parameters.getString("fields", "id,name");
                List<String> wanted = Arrays.asList(fields.split(","));
                if (wanted.contains("id")) {
                    json.put("id", uid);
                }
                if (wanted.contains("name")) {
                    json.put("name", DeviceAccount.nameOf(uid));
                }
                if (wanted.contains("picture")) {
                    JSONObject data = new JSONObject()
                            .put("url", "https://graph.facebook.com/" + uid + "/picture")
                            .put("is_silhouette", true);
                    json.put("picture", new JSONObject().put("data", data));
                }
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
