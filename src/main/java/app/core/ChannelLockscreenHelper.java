/*
 * Static wrapper that sets how a notification channel appears on the lock screen.
 */
package app.core;

import android.app.NotificationChannel;

public final class ChannelLockscreenHelper {

    public static void applyLockscreenVisibility(NotificationChannel channel, int visibility) {
        channel.setLockscreenVisibility(visibility);
    }
}
