/*
 * Handles Firebase Cloud Messaging callbacks: a new token is saved to Settings.firebaseToken, and
 * a message with a notification payload becomes a local notification that opens the app's launch
 * activity. Data payloads are only logged. sendNotification takes its icon and colour resources
 * from meta-data, falling back to named drawable and colour resources. On API 26 and later it also
 * uses a notification channel when the meta-data supplies one.
 */
package com.norlavex.support.google.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMesgService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        LogUtil.debug("FirebaseMesgService -> onNewToken():token = " + token);
        // Keeps the shared token current after a rotation, replacing the value FirebaseHelper
        // fetched.
        Settings.firebaseToken = token;
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.debug("FirebaseMesgService -> onMessageReceived():token = " + Settings.firebaseToken);
        LogUtil.debug("FirebaseMesgService -> onMessageReceived():from = " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            LogUtil.debug("FirebaseMesgService -> onMessageReceived():data = " + remoteMessage.getData());
        }

        // Only a notification payload produces a visible notification; data-only messages post
        // nothing.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            sendNotification(title, body);
        }
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String title, String message) {
        LogUtil.debug("FirebaseMesgService -> sendNotification():title = " + title);
        LogUtil.debug("FirebaseMesgService -> sendNotification():text = " + message);
        // Empty or null text is replaced with "" before it reaches the builder.
        if (FormatUtil.isEmpty(title)) {
            title = "";
        }
        if (FormatUtil.isEmpty(message)) {
            message = "";
        }

        int notifiIconId = AppUtil.getAppMeta(this).getInt("com.google.firebase.messaging.default_notification_icon", 0);
        int notifiIconColor = AppUtil.getAppMeta(this).getInt("com.google.firebase.messaging.default_notification_color", 0);
        // A value of 0 means the meta-data key is absent, so the named app resources are used
        // instead.
        if (notifiIconId <= 0) {
            notifiIconId = ResUtil.getDrawableId(this, "egls_push_icon");
        }
        if (notifiIconColor <= 0) {
            notifiIconColor = ResUtil.getColorId(this, "egls_push_color");
        }

        Intent launchIntent = AppUtil.getLaunchIntent(this, getPackageName());

        // Request code 0 with FLAG_ONE_SHOT lets the pending intent fire only once; FLAG_IMMUTABLE
        // stops receivers from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // notifiIconColor is a colour resource id here, resolved to a packed ARGB int.
        int colorArgb = getResources().getColor(notifiIconColor);
        // The unsigned shift keeps alpha in 0..255; for example 0xFF336699 gives a=255, r=51,
        // g=102, b=153, and Color.argb rebuilds the same colour.
        int a = (colorArgb & 0xFF000000) >>> 24;
        int r = (colorArgb & 0x00FF0000) >> 16;
        int g = (colorArgb & 0x0000FF00) >> 8;
        int b = colorArgb & 0x000000FF;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(notifiIconId)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(Color.argb(a, r, g, b))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        // A null meta-data bundle or a failed lookup counts as missing, and the notification is
        // then posted without a tap action.
        boolean isMetaDataMissing = false;
        try {
            if (getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData == null) {
                isMetaDataMissing = true;
            }
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            isMetaDataMissing = true;
        }

        if (!isMetaDataMissing) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is registered only on API 26+ and only when meta-data names a channel id. It
        // is named after the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Stays "" if the lookup throws, so no channel is set.
            String notifiChannelId = "";
            try {
                notifiChannelId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.firebase.messaging.default_notification_channel_id", "");
            } catch (NullPointerException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!FormatUtil.isEmpty(notifiChannelId)) {
                NotificationChannel channel = new NotificationChannel(notifiChannelId, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(notifiChannelId);
            }
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
