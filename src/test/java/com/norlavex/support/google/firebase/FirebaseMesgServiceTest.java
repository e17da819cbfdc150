/*
 * Delivers a push message the way Firebase does. deliver finds the single service that the
 * manifest declares for the messaging event, adds the extras as key and value pairs, creates and
 * starts that service with Robolectric, and returns the shadow notification manager for
 * inspection. The tests check the posted notification's text, icon, color, channel and tap target.
 * They also check that a data-only message posts nothing and that an application with no metadata
 * bundle still gets a notification.
 */
package com.norlavex.support.google.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import tallarex.mob.ggplay.zhanhunru.MainActivity;
import tallarex.mob.ggplay.zhanhunru.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** O2: a push message delivered to the service declared for the messaging event. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMesgServiceTest {

    /**
     * The Robolectric application whose package manager and notification manager deliver reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a message as Firebase does: the service the manifest declares for the event. */
    @SuppressWarnings("unchecked")
    private ShadowNotificationManager deliver(String... extras) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Exactly one service must answer the event, so that the class loaded below is the one the
        // manifest names.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, found.size());
        // Extras come in pairs of key then value, so an odd count would throw at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Loading the class named by the resolved service makes the test follow the manifest
        // instead of naming a service class itself.
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        // startCommand passes flags 0 and start id 1, and the service receives the intent given to
        // buildService.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() throws Exception {
        // Keys with the gcm.notification. prefix carry the title and body that make this a
        // notification message.
        ShadowNotificationManager nm = deliver("from", "sender1", "gcm.notification.title", "Event",
                "gcm.notification.body", "Double rewards today");

        // getNotification looks the notification up by id, so the service must have posted it with
        // id 0.
        Notification n = nm.getNotification(0);
        assertEquals("Event", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double rewards today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.egls_push_icon, n.getSmallIcon().getResId());
        // app.getColor resolves the resource, so this compares color values rather than resource
        // ids.
        assertEquals(app.getColor(R.color.egls_push_color), n.color);
        assertEquals("egls_push", n.getChannelId());
        // Android refuses a channel without a name
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.getNotificationChannel("egls_push").getName().length() > 0);

        // tapping it opens the app's launcher screen
        PendingIntent tap = n.contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        // Under Robolectric, sending the PendingIntent records the activity start, which
        // getNextStartedActivity then returns.
        tap.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagePostsNothing() throws Exception {
        ShadowNotificationManager nm = deliver("from", "sender1", "score", "10");
        // Without title or body extras, no notification is posted at all.
        assertEquals(0, nm.size());
    }

    @Test
    public void appWithoutMetaDataStillShowsTheNotification() throws Exception {
        // Setting the application's metaData bundle to null leaves no meta-data to read, yet the
        // notification's title must still come from the message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        ShadowNotificationManager nm = deliver("from", "sender1", "gcm.notification.title", "Event", "gcm.notification.body", "Hi");
        assertEquals("Event", nm.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
