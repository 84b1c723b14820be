/*
 * Posts a high-importance notification that opens targetClass, then plays the default notification
 * sound and vibrates. Every call uses the same notification id, channel and request code, so each
 * new post replaces the previous one and updates its PendingIntent. On Android 8 and later the
 * channel is created before the builder refers to it.
 */
package com.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    /**
     * Used both as the notification id and as the PendingIntent request code.
     */
    static int NOTI_CHAT_SOCKET_DISCONNECT = 10;
    static final String CHANNEL_ID = "NOTI_CHAT_SOCKET_DISCONNECT";
    protected final static int VERSIONCODES_LOLLIPOP = 18;

    public static void notificate_AlertingBackgroundActivity(Context c, String title, String content,
                                                             int imgProgIcon, int smallprogIcon,
                                                             Class<?> targetClass) {
        if (c == null) {
            return;
        }

        int notifyID = NOTI_CHAT_SOCKET_DISCONNECT;

        final NotificationManager mNM = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent notificationIntent = new Intent(c, targetClass);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and updates it with
        // the new intent; nothing fills it in later, so it is immutable, as Android 12 requires.
        final PendingIntent contentItent = PendingIntent.getActivity(c, notifyID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From Android 8 a notification without a channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again with the same id on each call does not add a second one;
            // its name follows the latest title.
            mNM.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH));
        }
        final NotificationCompat.Builder builder_c = new NotificationCompat.Builder(c, CHANNEL_ID)
                .setTicker(content)
                .setContentTitle(title)
                .setContentText(content)
                .setColor(Color.RED)
                .setAutoCancel(true);

        // At or above the VERSIONCODES_LOLLIPOP level, smallprogIcon is used as the small icon.
        // Below it, imgProgIcon serves as both the small and the large icon.
        if (Build.VERSION.SDK_INT >= VERSIONCODES_LOLLIPOP) {
            builder_c.setSmallIcon(smallprogIcon);
            builder_c.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), imgProgIcon));
        } else {
            builder_c.setSmallIcon(imgProgIcon);
            builder_c.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), imgProgIcon));
        }

        builder_c.setContentIntent(contentItent);
        // The same intent is also set as the full-screen intent, so at high importance the system
        // may launch targetClass directly rather than only showing the notification.
        builder_c.setFullScreenIntent (contentItent, true);

        // Replaces any notification already shown under notifyID.
        mNM.notify(notifyID, builder_c.build());
        playSound_Notification(c);
        vibrate(c);
    }

    //알람 사운드 소리 설정
    private static void playSound_Notification(Context context){
        // Plays the default notification ringtone directly on each call, separately from the
        // notification's channel.
        RingtoneManager.getRingtone(context,RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_NOTIFICATION)).play();
    }

    private static void vibrate(Context context){
        Vibrator mVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A single vibration of 300 milliseconds.
        mVib.vibrate(300);
    }
}
