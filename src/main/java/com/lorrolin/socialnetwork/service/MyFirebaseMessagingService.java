/*
 * Turns incoming push messages that carry a data payload into notifications that open
 * NotificationActivity when tapped, and passes each newly issued messaging token to Utils.regUser.
 * The payload keys "notId", "title", "body" and "user_icon" supply the request code and
 * notification ID, the title, the text and a large-icon picture URL. Any exception while the
 * notification is being built or posted is caught and logged, so a malformed payload produces no
 * notification instead of a crash.
 */
package com.lorrolin.socialnetwork.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrolin.common.AppConfig;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.NotificationActivity;
import com.lorrolin.socialnetwork.utils.Utils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Declared outside the try so the log line after the catch can still print it when the
            // try fails partway through.
            String userPic="";
            try{
                Map<String, String> params = remoteMessage.getData();

                 userPic= params.get("user_icon");

                Intent intent = new Intent(this, NotificationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // ONE_SHOT lets this intent be sent once only; the notId request code gives each
                // notification its own.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(params.get("notId")),
                        intent, PendingIntent.FLAG_ONE_SHOT);


                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setContentTitle(params.get("title"));
                // Lollipop and later get the transparent launcher drawable as the small icon, and
                // older versions get the regular launcher drawable.
                notificationBuilder.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_launcher_transperent : R.drawable.ic_launcher);
                notificationBuilder.setContentText(params.get("body"));
                // The large icon is the bitmap that AppConfig.getBitmapFromURL returns for the
                // user_icon URL.
                notificationBuilder.setLargeIcon(AppConfig.getBitmapFromURL(userPic));
                // Auto-cancel removes the notification once the user taps it.
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Reusing notId as the notification ID means a later message with the same notId
                // replaces the shown notification instead of adding another. A missing or
                // non-numeric notId makes Integer.parseInt throw NumberFormatException, which the
                // catch below logs.
                notificationManager.notify(Integer.parseInt(params.get("notId")) /* ID of notification */, notificationBuilder.build());
            }catch(Exception e){
                Log.d(TAG, "Exception: " + e.getMessage());
            }
            Log.d(TAG, "Exception: =" + userPic);

        }
    }


    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        Log.d("rrrrrrrrrrrrr2", "token=" + s);
        // Passes the new token, together with the application context, on to Utils.regUser.
        Utils.regUser(getApplicationContext(), s);

    }
}
