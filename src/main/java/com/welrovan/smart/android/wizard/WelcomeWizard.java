/*
 * Makes sure a notification channel exists before callers post to it. The id passed in is returned
 * on every version, so callers can use it whether or not a channel was made.
 */
package com.welrovan.smart.android.wizard;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class WelcomeWizard {

    /**
     * Makes the notification channel once (O and up) and returns its id.
     */
    public static String getNotificationChannelId(Context context, String id, String name) {
        // Channels exist only from Android O; below it nothing is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return id;
    }
}
