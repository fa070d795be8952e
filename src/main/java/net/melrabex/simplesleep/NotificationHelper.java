/*
 * Sets up and posts the app's notifications. The constructor registers one notification channel
 * per Channel value on Android 8.0 and above. createBuilder starts a builder bound to a channel's
 * id and icon, attachContentIntent makes a tap reopen MainActivity, and showNotification and
 * cancelNotification post or remove a notification by id. Channel ids are the upper-cased enum
 * names, and builders and channels match because both use channel.name().toUpperCase().
 */
package net.melrabex.simplesleep;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.core.ChannelLockscreenHelper;

import net.melrabex.simplesleep.activities.MainActivity;

public class NotificationHelper {
    public final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels are registered here, before any builder can refer to them. Creating a channel
        // whose id already exists is allowed, so every new helper can call this.
        createChannels();
    }

    public void attachContentIntent(Context context, NotificationCompat.Builder builder) {
        Intent startActivityIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front and
        // delivers the intent to it, instead of stacking a new copy.
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses the same PendingIntent
        // and refreshes its intent. Android 12 and above require a mutability flag such as
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                startActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        builder.setContentIntent(pendingIntent);
    }

    public NotificationCompat.Builder createBuilder(Context context, Channel channel) {
        // For SLEEP_TIMER the id is "SLEEP_TIMER"; the name is already upper case, so toUpperCase
        // leaves it as it is.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.name().toUpperCase());
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setChannelId(channel.name().toUpperCase());
        builder.setSmallIcon(channel.iconRes);

        return builder;
    }

    /**
     * Create all Notification-Channels that we need.
     */
    public final void createChannels() {
        // Notification channels exist only from Android 8.0; below that the loop is skipped, and
        // the channel id on the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (Channel channel : Channel.values()) {
                NotificationChannel notificationChannel = new NotificationChannel(channel.name().toUpperCase(), channel.title, channel.importance);
                // High-priority channels get no sound, no lights, a single zero-length vibration
                // pattern, and VISIBILITY_SECRET on the lock screen.
                if (channel.highPriority) {
                    notificationChannel.setSound(null, null);
                    notificationChannel.enableLights(false);
                    notificationChannel.setVibrationPattern(new long[]{0});
                    notificationChannel.enableVibration(true);
                    ChannelLockscreenHelper.applyLockscreenVisibility(notificationChannel, NotificationCompat.VISIBILITY_SECRET);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Uses the same Android 8.0 check as createChannels, so callers can tell whether channels were
     * registered.
     */
    public boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public void showNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    public enum Channel {
        /**
         * The only channel: title "Sleep Timer", the moon icon, the high-priority settings and
         * maximum importance.
         */
        SLEEP_TIMER("Sleep Timer", R.drawable.ic_moon, true, Importance.MAX);

        public final String title;
        public final int iconRes;
        public final boolean highPriority;
        /**
         * Holds the NotificationManager importance constant converted from Importance in the
         * constructor.
         */
        public int importance;

        Channel(String title, int iconRes, boolean highPriority, Importance importance) {
            this.title = title;
            this.iconRes = iconRes;
            this.highPriority = highPriority;

            // Maps the local Importance to NotificationManager's constants; for example, MAX
            // becomes IMPORTANCE_MAX. Every Importance value has a case, so importance is always
            // set.
            switch (importance) {
                case MIN:
                    this.importance = NotificationManager.IMPORTANCE_MIN;
                    break;

                case LOW:
                    this.importance = NotificationManager.IMPORTANCE_LOW;
                    break;

                case DEFAULT:
                    this.importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;

                case MAX:
                    this.importance = NotificationManager.IMPORTANCE_MAX;
                    break;
            }
        }
    }

    public enum Importance {
        MIN, LOW, DEFAULT, MAX
    }
}
