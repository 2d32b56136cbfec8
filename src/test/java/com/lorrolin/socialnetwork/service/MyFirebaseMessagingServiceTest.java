/*
 * Checks the Firebase messaging service under Robolectric. Data messages must become system
 * notifications keyed by their notId field, and each must open NotificationActivity when tapped. A
 * new token must go through registration, after which a user key, the token and the device
 * language are stored in SessionManager. The backend server is started for the class because the
 * icon URL and the registration both point at AppConfig.HOST.
 */
package com.lorrolin.socialnetwork.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.SessionManager;
import com.lorrolin.socialnetwork.activity.NotificationActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @BeforeClass
    public static void startBackend() {
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
    }

    @Test
    public void dataMessageShowsNotificationThatOpensNotifications() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "New follower");
        data.put("body", "ann follows you");
        data.put("user_icon", AppConfig.HOST + "data/default/profile/default_tiny.jpg");
        data.put("notId", "7");
        service.onMessageReceived(new RemoteMessage("sender", data));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // notId becomes the notification id, so the notification posted for "7" is looked up by 7.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("New follower", shadowOf(notification).getContentTitle().toString());
        assertEquals("ann follows you", shadowOf(notification).getContentText().toString());
        // A large icon is present only if the image at user_icon was loaded.
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        // A second notification still opens after the first was tapped.
        data.put("notId", "8");
        service.onMessageReceived(new RemoteMessage("sender", data));
        // PendingIntent.send throws once an intent is cancelled, so sending the first and then the
        // second checks that tapping one notification leaves the other usable.
        notification.contentIntent.send();
        shadowOf(manager).getNotification(8).contentIntent.send();

        data.put("notId", "not a number");
        // A notId that is not a number must post nothing and throw nothing, which leaves the count
        // at the two earlier notifications.
        service.onMessageReceived(new RemoteMessage("sender", data));
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsRegisteredAndItsKeyKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The static flag is reset so that the service goes through registration for this token.
        com.lorrolin.common.Utils.isRegistered = false;
        // No key exists before the token arrives, so any key found later comes from this
        // registration.
        assertNull(SessionManager.getUserKey(context));
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        // Registration finishes off the main thread, so the loop idles the main looper and sleeps
        // until a key appears. It gives up after 400 rounds of 20 ms, about 8 seconds.
        for (int i = 0; i < 400 && SessionManager.getUserKey(context) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(SessionManager.getUserKey(context).isEmpty());
        assertEquals("token-1", SessionManager.getRegToken(context));
        assertEquals(Locale.getDefault().getLanguage(), SessionManager.getRegUserLang(context));
    }
}
