/*
 * Turns incoming Firebase messages into a system notification that opens the Devices activity. On
 * Android O and later, it creates or updates a high-importance channel named from the message's
 * notification payload. It then builds the notification with the data payload's uuid, action and
 * time copied into the launch intent, posts it, and appends the uuid to a shared string in
 * DoorbellApplication. Below O the message is only logged, and any exception along the way is
 * logged and swallowed.
 */
package com.garmelix.doorbell;

import app.util.DebugLog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dravivia.garmelix.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garmelix.doorbell.activity.Devices;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onDeletedMessages() {
        // Only logs the event.
        DebugLog.logError("JJJJ44","onDeletedMessages");
    }



    @Override
    public void onMessageReceived(RemoteMessage message) {
       DebugLog.logError("JJJJ44","onMessageReceived");
        String chan_Id,chan_title,chann_Description;

        try {
            int sdk_version = android.os.Build.VERSION.SDK_INT;
            if(sdk_version>=Build.VERSION_CODES.O) {
                // RemoteMessage.getNotification() is null for a data-only message, so such a
                // message throws here and ends in the catch block with nothing shown.
                chan_Id = message.getNotification().getChannelId();
                chan_title = message.getNotification().getTitle();
                chann_Description = message.getNotification().getBody();

                // Creating a channel whose id already exists updates its name and description
                // rather than adding a second channel.
                NotificationChannel notificationChannel=
                        new NotificationChannel(chan_Id,chan_title, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationChannel.setDescription(chann_Description);
                ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);

                NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,chan_Id);
                builder.setTicker("Garmelix");
                builder.setSmallIcon(R.drawable.logo_notification);
                builder.setContentTitle(chan_title);
                builder.setContentText(chann_Description);
                // Extras come from the data payload; a missing key puts a null extra in the
                // intent.
                Intent intent = new Intent(this, Devices.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("uuid", message.getData().get("uuid"));
                intent.putExtra("action",message.getData().get("action"));
                intent.putExtra("time",message.getData().get("time"));

                PendingIntent pendingIntent;
                // From API 31 a PendingIntent needs an explicit mutability flag, so FLAG_IMMUTABLE
                // is used there and FLAG_ONE_SHOT below; FLAG_UPDATE_CURRENT gives the shared
                // request code 1 this message's extras instead of the previous one's.
                if (sdk_version>=Build.VERSION_CODES.S){
                    pendingIntent =PendingIntent.getActivity(this, 1
                            , intent
                            ,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }else {
                    pendingIntent =PendingIntent.getActivity(this, 1
                            , intent
                            ,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                }
                builder.setContentIntent(pendingIntent);
                Notification notification=builder.build();
                // Assignment replaces any flags the builder set and leaves only FLAG_AUTO_CANCEL,
                // so tapping the notification dismisses it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                // With the fixed id 9999, each new message replaces the previously shown
                // notification instead of stacking.
                notificationManager.notify(9999,notification);
                // Runs only after notify returns, and appends "_" plus the uuid to a static
                // string; for example, a current value "_a" and uuid "b" give "_a_b".
                DoorbellApplication.notifiedUuids = DoorbellApplication.notifiedUuids+"_"+message.getData().get("uuid");
            }

        }catch (Exception e){
            // Only the exception message is logged, not the stack trace.
            DebugLog.logError("JJJJ44",e.getMessage());
        }


    }
}
