/*
 * Turns each incoming Firebase Cloud Messaging message that has a notification part into a system
 * notification, using the payload's sound field as a keyword that picks the look and the tap
 * action. The single override reads the title and body from the message and picks a channel, icon,
 * light colour, auto-cancel setting and fixed notification id for the keyword. It then posts the
 * result through the system NotificationManager. A value matching none of the eight keywords is
 * instead opened as a URI when tapped. No state is kept between messages, so each call depends
 * only on the RemoteMessage it receives.
 */
package com.norsalix.schoolmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The class has no fields, so nothing carries over from one message to the next.
 */
public class ManagerFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Firebase calls this for each incoming message. For notification messages it is reached only
     * while the app is in the foreground, because in the background the system tray shows them
     * without running this code. Each call posts at most one notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // One default notification sound is shared by every branch. On Android 8 and later, the
        // channel's own sound, vibration and light settings override what the builder sets here.
        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Every switch branch assigns both variables before using them, so none can reach the
        // notify call unset.
        NotificationCompat.Builder mNotificationBuilder;
        NotificationManager mNotifyManager;

        // The payload's sound field is used as a selector, not as a sound. A message with no
        // notification part, or with no sound value, shows nothing, because switching on a null
        // String would throw. Matching is exact and case-sensitive, so any other spelling falls
        // through to the default branch.
        if (remoteMessage.getNotification() == null || remoteMessage.getNotification().getSound() == null)
            return;
        switch (remoteMessage.getNotification().getSound()) {

            // 111
            case "tavalod":
                // The second argument is the channel id, which matches the keyword here. On
                // Android 8 and later, a notification sent to a channel that was never created is
                // not shown. The vibration pattern starts with a pause: 1000 ms off, on, off, on,
                // off, which gives two one-second buzzes. The lights blink one second on and one
                // second off.
                mNotificationBuilder = new NotificationCompat.Builder(this, "tavalod")
                        .setSmallIcon(R.drawable.ic_gift)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.YELLOW, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Because each kind uses a fixed id, a second message of the same kind replaces
                // the one already showing instead of adding another entry.
                mNotifyManager.notify(111, mNotificationBuilder.build());
                break;

            // 222
            case "shahadat":
                // This has the same settings as the case above except for its channel, icon and
                // id. The yellow light marks the first four keywords apart from the red-lit ones
                // below.
                mNotificationBuilder = new NotificationCompat.Builder(this, "shahadat")
                        .setSmallIcon(R.drawable.ic_flag_black_shape)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.YELLOW, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyManager.notify(222, mNotificationBuilder.build());
                break;

            // 333
            case "eyd":
                // This has the same settings as the first case except for its channel, icon and
                // id.
                mNotificationBuilder = new NotificationCompat.Builder(this, "eyd")
                        .setSmallIcon(R.drawable.ic_confetti)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.YELLOW, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyManager.notify(333, mNotificationBuilder.build());
                break;

            // 444
            case "norooz":
                // This has the same settings as the first case except for its channel, icon and
                // id.
                mNotificationBuilder = new NotificationCompat.Builder(this, "norooz")
                        .setSmallIcon(R.drawable.ic_flags)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.YELLOW, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyManager.notify(444, mNotificationBuilder.build());
                break;

            // 555
            case "payment":
                // Tapping a payment, message or news notification opens Login. All three use
                // request code 0 with FLAG_UPDATE_CURRENT and FLAG_IMMUTABLE.
                mNotificationBuilder = new NotificationCompat.Builder(this, "payment")
                        .setSmallIcon(R.drawable.ic_notify_coins)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), Login.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // This is posted under its own id, 555, so a payment notice never replaces a
                // message or news notice, even though all three share one tap target.
                mNotifyManager.notify(555, mNotificationBuilder.build());
                break;

            // 666
            case "update":
                // Auto-cancel is off, so the notification stays in the shade after it is tapped.
                // The tap sends a VIEW intent for a fixed web address to whichever app handles it.
                mNotificationBuilder = new NotificationCompat.Builder(this, "update")
                        .setSmallIcon(R.drawable.ic_reload)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(false)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(Intent.ACTION_VIEW, Uri.parse("http://school-manager.example/?manager")), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The default branch also uses id 666, so an update notice and a link notice
                // replace each other instead of appearing side by side.
                mNotifyManager.notify(666, mNotificationBuilder.build());
                break;

            // 777
            case "message":
                // The three Login intents are equal under Intent.filterEquals and share request
                // code 0, so the system returns one PendingIntent for all of them.
                // FLAG_UPDATE_CURRENT then refreshes that PendingIntent rather than creating a new
                // one.
                mNotificationBuilder = new NotificationCompat.Builder(this, "message")
                        .setSmallIcon(R.drawable.ic_envelope_colored)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), Login.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyManager.notify(777, mNotificationBuilder.build());
                break;

            // 888
            case "news":
                // This matches the message case apart from its channel, icon and id. A tap opens
                // Login.
                mNotificationBuilder = new NotificationCompat.Builder(this, "news")
                        .setSmallIcon(R.drawable.ic_megaphone)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), Login.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyManager.notify(888, mNotificationBuilder.build());
                break;

            // any other sound value is treated as a link to open
            default:
                // Unmatched values go to one generic channel, whatever the text says. Auto-cancel
                // is off, as in the update case.
                mNotificationBuilder = new NotificationCompat.Builder(this, "ManagerChannel")
                        .setSmallIcon(R.drawable.ic_advertise)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setAutoCancel(false)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(notificationSoundURI)
                        .setLights(Color.RED, 1000, 1000)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(Intent.ACTION_VIEW, Uri.parse(remoteMessage.getNotification().getSound().trim())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                // The sound string is trimmed before parsing because Uri.parse does not strip
                // whitespace. For example, "  abc  " becomes "abc" instead of a URI with leading
                // spaces in its scheme or path.
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // This is the last branch, so it needs no break. Its id 666 is the same as the
                // update case's.
                mNotifyManager.notify(666, mNotificationBuilder.build());
        }
    }
}
