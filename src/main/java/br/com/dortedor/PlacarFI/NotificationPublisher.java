/*
 * Receives a broadcast carrying a Notification and an int id, and posts that notification through
 * the system NotificationManager under that id.
 */
package br.com.dortedor.PlacarFI;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * This string is the extra's key, not the id itself. Senders must put the id under this key,
     * or notify receives 0.
     */
    public static String NOTIFICATION_ID_EXTRA = "100234";
    public static String NOTIFICATION_EXTRA= "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION_EXTRA);
        int notificationId = intent.getIntExtra(NOTIFICATION_ID_EXTRA, 0);
        notificationManager.notify(notificationId, notification);
    }
}
