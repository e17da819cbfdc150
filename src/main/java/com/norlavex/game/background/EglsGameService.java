/*
 * Bound service that, once a client asks, polls a push URL every ten seconds and forwards each
 * successful reply to that client. onBind hands out the binder of a Messenger that wraps
 * AGMGameServiceHandler. A client sends a message with what 1 and its own Messenger in replyTo.
 * The handler then starts a background loop that posts a fixed JSON body to the URL in the app
 * meta-data key EGLS_PUSH_URL. On HTTP 200 the loop sends back a message with what 2 that carries
 * the response text.
 */
package com.norlavex.game.background;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * AGM服务
 */
public class EglsGameService extends Service {

    /**
     * The Handler is made with this field, on the thread that creates the service, and it handles
     * messages there. The network work therefore has to move to its own thread.
     */
    final Messenger mMessenger = new Messenger(new AGMGameServiceHandler());

    public class AGMServiceBinder extends Binder {
        /**
         * Returns the enclosing service instance. onBind gives out the Messenger binder, not this
         * one.
         */
        EglsGameService getService() {
            return EglsGameService.this;
        }
    }

    public EglsGameService() {

    }

    public static class AGMGameServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Final so the polling thread and the response callback can reply to the
                    // client that asked.
                    final Messenger clientMessenger = msg.replyTo;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The loop has no exit, so it polls for the life of the process, and
                            // each further message with what 1 starts another loop.
                            while (true) {

                                JSONObject jsonObject = new JSONObject();

                                try {
                                    jsonObject.put("game", "zhdj");
                                    jsonObject.put("roleId", "1000000001");
                                    jsonObject.put("locale", "1");
                                    jsonObject.put("mac", "EXAMPLEDEVICE0000000000000000000000000000000000");
                                    jsonObject.put("sign", "");
                                    // The URL is read from the meta-data on every pass.
                                    String url = AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getString("EGLS_PUSH_URL");
                                    EglsTester.printDebug("Thread -> run():url = " + url);

                                    NetUtil.doPost(0, url, jsonObject, new NetUtil.OnResponseCallback() {
                                        @Override
                                        public void onResponse(int requestCode, int responseCode, String responseResult, String message) {

                                            // Any other response code is dropped, and the client
                                            // gets nothing for that pass.
                                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                                // No target handler is set because the client's
                                                // Messenger delivers the message. what 2 marks a
                                                // poll reply.
                                                Message msg = Message.obtain(null, 2);
                                                Bundle bundle = new Bundle();
                                                // Appending empty text turns a null result into the
                                                // text "null".
                                                bundle.putString("responseResult", responseResult + "");
                                                msg.setData(bundle);
                                                EglsTester.printDebug("responseResult : " + responseResult);
                                                try {
                                                    clientMessenger.send(msg);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // An interrupt only cuts this wait short, and the loop carries
                                    // on.
                                    Thread.sleep(10 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /*
     * Return the Handler's Messenger interface to let the Client interact with this Service
     */
    @Override
    public IBinder onBind(Intent intent) {
        EglsTester.printDebug("EglsGameService -> onBind()");
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EglsTester.printDebug("EglsGameService -> onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        EglsTester.printDebug("EglsGameService -> onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EglsTester.printDebug("EglsGameService -> onStartCommand():flags = " + flags);
        EglsTester.printDebug("EglsGameService -> onStartCommand():startId = " + startId);
        // Sticky, so the system may recreate the service after killing it. Polling still starts
        // only when a bound client sends a message.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EglsTester.printDebug("EglsGameService -> onDestroy()");
        super.onDestroy();
    }

}
