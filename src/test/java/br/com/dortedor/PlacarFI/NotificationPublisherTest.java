/*
 * Calls NotificationPublisher.onReceive directly with an intent carrying a notification and its
 * id. It then checks, through the shadow notification manager, that exactly that notification was
 * posted under that id.
 */
package br.com.dortedor.PlacarFI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherTest {

    @Test
    public void postsTheNotificationUnderTheIdItCarries() {
        Application app = RuntimeEnvironment.getApplication();
        // A small icon is set because Android does not post a notification without one.
        Notification notification = new Notification.Builder(app)
                .setContentTitle("Flamengo X Vasco").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        Intent intent = new Intent(app, NotificationPublisher.class)
                .putExtra(NotificationPublisher.NOTIFICATION_ID_EXTRA, 4321)
                .putExtra(NotificationPublisher.NOTIFICATION_EXTRA, notification);

        new NotificationPublisher().onReceive(app, intent);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one is posted, so the receiver posts nothing else. The title check then shows it
        // is the notification the intent carried.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Flamengo X Vasco",
                shadowOf(manager).getNotification(4321).extras.getString(Notification.EXTRA_TITLE));
    }
}
