/*
 * Device stand-in, continued: what Android and the outside do with the app's services, for the
 * play files. Play lines:
 *   push <title>|<body>   Firebase delivers a push message to the service the manifest declares
 *                         for com.google.firebase.MESSAGING_EVENT; prints the notification posted
 *   bind <Service> <what> a client binds the service (com.norlavex.game.background.<Service>) and
 *                         sends a Message with that what; prints the first reply (bounded wait)
 *   start <Service>       Android starts the service; for EglsGameLogService, prints the number of
 *                         lines of the last log broadcast and its last line (bounded wait).
 */
package stubs.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Services {

    private Services() {
    }

    /** Runs a services line; false when the line is none. */
    static boolean play(Device device, String[] w) {
        switch (w[0]) {
            case "push": {
                String[] text = (w.length > 2 ? w[1] + " " + w[2] : w[1]).split("\\|", 2);
                Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(Device.app().getPackageName())
                        .putExtra("from", "play").putExtra("gcm.notification.title", text[0])
                        .putExtra("gcm.notification.body", text.length > 1 ? text[1] : "");
                List<ResolveInfo> found = Device.app().getPackageManager().queryIntentServices(intent, 0);
                build(found.get(0).serviceInfo.name, intent).create().startCommand(0, 1);
                NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    Device.say("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                            + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (channel " + n.getChannelId()
                            + ", tap " + (n.contentIntent == null ? "nothing" : shadowOf(n.contentIntent).getSavedIntent()
                            .getComponent().getShortClassName()) + ")");
                }
                return true;
            }
            case "bind": {
                List<String> replies = new ArrayList<>();
                Service service = build("com.norlavex.game.background." + w[1], null).create().get();
                Message msg = Message.obtain(null, Integer.parseInt(w[2]));
                msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message reply) {
                        replies.add("reply what=" + reply.what + " " + reply.getData().getString("responseResult"));
                    }
                });
                try {
                    new Messenger(service.onBind(new Intent(Device.app(), service.getClass()))).send(msg);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
                device.waitFor("a reply of " + w[1], () -> !replies.isEmpty());
                Device.say(replies.get(0));
                return true;
            }
            case "start": {
                build("com.norlavex.game.background." + w[1], null).create().startCommand(0, 1);
                if (w[1].equals("EglsGameLogService")) {
                    device.waitFor("a log broadcast", () -> lastLog() != null);
                    device.settle();
                    String[] lines = lastLog().split("<br>");
                    Device.say("log broadcast (" + lines.length + " lines), the last: " + lines[lines.length - 1] + "<br>");
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The text of the log service's last broadcast, or null. */
    private static String lastLog() {
        String last = null;
        for (Intent i : new ArrayList<>(shadowOf(Device.app()).getBroadcastIntents())) {
            if ("com.norlavex.agm.ACTION_RECEIVER_WATCHER_LOG".equals(i.getAction())) last = i.getStringExtra("currentLog");
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    private static org.robolectric.android.controller.ServiceController<? extends Service> build(String name, Intent intent) {
        try {
            return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
