/*
 * Builds and posts one notification each time the alarm broadcast arrives, using the intent's id
 * extra (0 when absent) as both the notification id and the PendingIntent request code.
 */
package com.dorvolio.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Posts the evening reminder that ReminderScheduler's alarm asks for; tapping it opens the game. */
public class MyReceiver extends BroadcastReceiver {
    static final String CHANNEL = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8 and later drop notifications that have no channel; creating a channel that
        // already exists leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // NEW_TASK is needed because a receiver's context is not an activity.
        Intent open = new Intent(context, AndroidLauncher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With the same id and request code, a later reminder replaces the earlier one along with
        // its intent.
        PendingIntent content = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE);
        nm.notify(id, builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Chess")
                .setContentText("Your chess game is waiting.")
                .setContentIntent(content)
                .setAutoCancel(true)
                .build());
    }
}
