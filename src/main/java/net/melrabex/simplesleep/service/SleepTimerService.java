package net.melrabex.simplesleep.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.List;

import app.actions.Action;
import app.core.Callback;

import net.melrabex.simplesleep.NotificationHelper;
import net.melrabex.simplesleep.R;

/**
 * Sleep Timer service for handling and tracking sleep timer.
 */
public class SleepTimerService extends Service {

    /**
     * Intent action to start the service. Will either resume or create a new sleep timer.
     * <p>
     * Intent runFor extra should be the ms to run for.
     */
    public static final String ACTION_START = "SLEEP_TIMER_START";

    /**
     * Action for time change.
     */
    public static final String ACTION_TIME_UPDATED = "SLEEP_TIMER_TIME_UPDATED";

    /**
     * Action for pause request
     */
    public static final String ACTION_PAUSE = "SLEEP_TIMER_PAUSE";

    /**
     * Action for stop request.
     */
    public static final String ACTION_STOP = "SLEEP_TIMER_STOP";

    /**
     * Action for adding 15 minutes to the timer.
     */
    public static final String ACTION_ADD = "SLEEP_TIMER_ADD";

    /**
     * Action for removing 15 minutes from the timer
     */
    public static final String ACTION_REMOVE = "SLEEP_TIMER_REMOVE";

    /**
     * Instance of the sleep timer service.
     */
    public static SleepTimerService instance;

    /**
     * Listener for status update.
     */
    @Nullable
    public static Callback<String> statusListener;

    /**
     * Listener for time update.
     */
    @Nullable
    public static Callback<Long> timeListener;

    /**
     * Remaining time stored when paused.
     */
    public long pausedRemaining;

    /**
     * Fade handler for decreasing the volume.
     */
    public Handler fadeHandler;

    /**
     * Timer handler.
     */
    public Handler handler;

    /**
     * Milliseconds that the timer will run for
     */
    public long durationMillis;

    /**
     * Time the timer started.
     */
    public long startTime;

    /**
     * Last status text shown on the timer notification.
     */
    public String lastStatus;

    /**
     * Id of the timer notification.
     */
    public final int timerNotificationId = 96684;

    /**
     * If a fade is happening (or has happened).
     */
    public boolean fadingOut;

    /**
     * Device volume before the fade starts.
     */
    public double originalVolume;

    /**
     * Notification helper.
     */
    public NotificationHelper notificationHelper;

    /**
     * Notification id for the notification before sleep.
     */
    public final int sleepNotificationId = 96685;

    /**
     * Builder for the timer notification.
     */
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Called on each time tick of 1s and will handle updating user on time and starting the fade.
     */
    private void onTick() {
        publishStatus();

        // The tick chain stops at zero; publishStatus has already started the fade by then.
        if (getRemaining() > 0) {
            scheduleTick();
        }
    }


    /**
     * Called everytime the fade step happens. Will decrease the volume.
     *
     * @param audioManager Audio Manager to decrease the volume
     * @param newVolume    Volume to set
     * @param step         Current step
     * @param total        Steps it will take to fade out
     */
    private void fadeStep(AudioManager audioManager, double newVolume, int step, int total) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.floor(newVolume), 0);

        // Only the final step finishes sleep; earlier steps only lower the volume.
        if (step == total - 1) {
            fadeHandler.removeCallbacksAndMessages(null);
            finishSleep();
            // Cleared so that a later cancelFade does not touch a handler whose callbacks have
            // already run.
            fadeHandler = null;
        }
    }

    /**
     * Cancels the fade out if it was not yet finished and sets the device volume back to what it was before.
     */
    public final void cancelFade() {
        // Without an active fade there is no volume to restore, so nothing is changed.
        if (!fadingOut) return;

        if (fadeHandler != null) {
            fadeHandler.removeCallbacksAndMessages(null);
        }

        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // The restored volume is the level read in startFade, not any change the user made during
        // the fade.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) originalVolume, 0);

        notificationHelper.cancelNotification(sleepNotificationId);

        fadingOut = false;
    }

    /**
     * Formats the remainder as a string.
     *
     * @return Formatted string.
     */
    public final String formatRemaining() {
        // The remaining milliseconds are cast to int, and each unit is then floored. For example,
        // 3,725,000 ms gives 3725 s, 62 min and 1 hour, so only the largest nonzero unit is shown.
        int secondsRemaining = (int) getRemaining();
        secondsRemaining = (int) Math.floor(secondsRemaining / 1000F);
        int minutesRemaining = (int) Math.floor(secondsRemaining / 60F);
        int hoursRemaining = (int) Math.floor(minutesRemaining / 60F);

        // A negative remaining time falls through to the seconds branch and shows as a negative
        // number of secs.
        if (hoursRemaining > 0) {
            return hoursRemaining == 1 ? hoursRemaining + " hour" : hoursRemaining + " hours";
        } else if (minutesRemaining > 0) {
            return minutesRemaining == 1 ? minutesRemaining + " min" : minutesRemaining + " mins";
        }

        return secondsRemaining == 1 ? secondsRemaining + " sec" : secondsRemaining + " secs";
    }

    /**
     * Checks the current status and publishes it via the listener.
     */
    public final void publishStatus() {
        // While fading, the timer notification and listeners are frozen so the countdown does not
        // restart the fade.
        if (fadingOut) return;

        // Once the remaining time reaches zero the fade starts; because fadingOut is then set,
        // later calls return early and the fade cannot start twice.
        if (getRemaining() <= 0) {
            startFade();
            if (timeListener != null)
                timeListener.invoke(0L);
        } else {
            if (timeListener != null)
                timeListener.invoke(getRemaining());

            String status = formatRemaining();

            // The notification is rebuilt only when the rounded text changes, for example from "5
            // mins" to "4 mins", not on every one-second tick.
            if (!status.equals(lastStatus)) {
                lastStatus = status;
                updateNotification((isPaused() ? "Paused at " : "Sleeping in ") + status);
            }
        }
    }

    /**
     * Displays the before sleep notification.
     */
    public final void showSleepNotification() {
        NotificationCompat.Builder builder = notificationHelper.createBuilder(this, NotificationHelper.Channel.SLEEP_TIMER);

        builder.setContentTitle("Sleep Timer");

        builder.setContentText("Going to sleep");

        Intent stopIntent = new Intent(this, SleepTimerService.class);
        stopIntent.setAction(SleepTimerService.ACTION_STOP);
        // All PendingIntents here use request code 0; they stay separate only because their
        // actions differ, and FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent addIntent = new Intent(this, SleepTimerService.class);
        addIntent.setAction(SleepTimerService.ACTION_ADD);
        PendingIntent addPendingIntent = PendingIntent.getService(this, 0, addIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        builder.addAction(R.drawable.ic_icon_close, "Cancel", stopPendingIntent);
        builder.addAction(R.drawable.ic_icon_pause, "+15 Min", addPendingIntent);

        builder.setOngoing(true);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        // An all-zero pattern and a null sound keep the alert silent even though default sound and
        // lights are requested.
        builder.setVibrate(new long[]{0, 0});
        builder.setSound(null);


        builder.setShowWhen(false);

        notificationHelper.showNotification(sleepNotificationId, builder.build());
    }

    /**
     * Displays the starting soon notification.
     */
    public final void showStartingNotification() {
        notificationBuilder = notificationHelper.createBuilder(this, NotificationHelper.Channel.SLEEP_TIMER);

        notificationBuilder.setContentTitle("Sleep Timer");

        notificationBuilder.setContentText("Starting Timer...");

        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        notificationBuilder.setVibrate(new long[]{0, 0});
        notificationBuilder.setSound(null);

        updateActions();

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Called from onCreate, so the service is in the foreground before any start command is
        // handled.
        startForeground(timerNotificationId, notificationBuilder.build());
    }

    /**
     * Called when the service was created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(this);
        }

        showStartingNotification();

        handler = new Handler();
        // Set last, after the handler exists, so code reading the instance finds it ready to
        // schedule ticks.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when a new start command is sent to the service.
     *
     * @param intent  Intent.
     * @param flags   Flags.
     * @param startId Start Id.
     * @return Start Sticky
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_START:
                    if (isPaused()) {
                        // On resume, the time saved at pause becomes the new duration, measured
                        // from the startTime reset below.
                        durationMillis = pausedRemaining;
                    } else {
                        // The value is in milliseconds; without a runFor extra the timer runs for
                        // 1000 ms.
                        durationMillis = intent.getLongExtra("runFor", 1000);
                    }

                    cancelFade();

                    if (statusListener != null)
                        statusListener.invoke(SleepTimerService.ACTION_START);

                    // Wall-clock time is used here and in getRemaining, so changing the device
                    // clock shifts the remaining time.
                    startTime = System.currentTimeMillis();
                    lastStatus = "";
                    // Clearing this ends the paused state, because isPaused only checks that it is
                    // nonzero.
                    pausedRemaining = 0;

                    System.out.println("SleepTimerService: Start");

                    publishStatus();
                    handler.removeCallbacksAndMessages(null);
                    scheduleTick();
                    break;

                case ACTION_PAUSE:
                    if (statusListener != null)
                        statusListener.invoke(SleepTimerService.ACTION_PAUSE);
                    // While paused, startTime and durationMillis keep counting down, so this
                    // stored value is what a resume continues from.
                    pausedRemaining = getRemaining();
                    updateNotification("Paused at " + formatRemaining());

                    // Stops the pending tick so the countdown and the fade check halt while
                    // paused.
                    handler.removeCallbacksAndMessages(null);
                    break;

                case ACTION_ADD:
                    if (isPaused()) pausedRemaining += 900_000; else durationMillis += 900_000;

                    cancelFade();

                    // Drops any pending tick before scheduling a new one, so only one tick chain
                    // runs at a time; while paused none is scheduled.
                    handler.removeCallbacksAndMessages(null);
                    if (!isPaused()) scheduleTick();

                    if (statusListener != null)
                        statusListener.invoke(ACTION_TIME_UPDATED);

                    publishStatus();
                    break;

                case ACTION_REMOVE:

                    // Time is removed only when more than 15 minutes remain, so this action can
                    // never bring the timer to zero or below.
                    if (getRemaining() > 900_000) {
                        if (isPaused()) pausedRemaining -= 900_000; else durationMillis -= 900_000;

                        if (statusListener != null)
                            statusListener.invoke(ACTION_TIME_UPDATED);
                    }

                    publishStatus();
                    break;

                case ACTION_STOP:
                    cancelFade();
                    stopTimer();
                    break;
            }
        }

        // If the system restarts the service, it delivers a null intent, which the null check
        // above ignores.
        return START_STICKY;
    }

    /**
     * Finishes sleep transition, running the enabled actions and stopping the timer.
     */
    public final void finishSleep() {
        notificationHelper.cancelNotification(sleepNotificationId);

        List<Action> actions = Action.getActions(this);
        for (Action action : actions) {
            if (action.isEnabled()) {
                action.execute(this);
            }
        }

        stopTimer();
    }

    /**
     * Starts the fade out timer.
     */
    public final void startFade() {
        showSleepNotification();
        // Set right after the sleep notification is shown, so that publishStatus stops updating
        // the timer while the fade runs.
        fadingOut = true;

        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // The volume is read before the first step lowers it so that cancelFade can restore it.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        final int steps = 10;

        this.fadeHandler = new Handler();

        for (int i = 0; i < steps; i++) {
            // Each step drops a tenth of the original volume; with an original volume of 15 the ten
            // steps set 15, 13, 12, 10, 9, 7, 6, 4, 3, 1.
            double newVolume = (originalVolume / steps) * (steps - i);
            int index = i;
            // Step i runs i seconds after the fade starts, so the ten steps span about 9 seconds
            // and the last one (index 9) ends the sleep.
            this.fadeHandler.postAtTime(() -> fadeStep(audioManager, newVolume, index, steps), SystemClock.uptimeMillis() + 1000 * i);
        }
    }

    /**
     * Stops the timer and sleep service.
     */
    public final void stopTimer() {
        if (statusListener != null)
            statusListener.invoke(SleepTimerService.ACTION_STOP);

        pausedRemaining = 0;
        durationMillis = 0;

        // Only timer ticks are removed here; fade callbacks live on fadeHandler and are cleared by
        // cancelFade or the last fade step.
        handler.removeCallbacksAndMessages(null);

        stopSelf();

        // The notifications are cancelled explicitly because stopSelf does not remove
        // notifications posted through the helper.
        notificationHelper.cancelNotification(timerNotificationId);
        notificationHelper.cancelNotification(sleepNotificationId);
    }

    /**
     * Updates the actions on the timer notification.
     */
    public final void updateActions() {
        notificationBuilder.clearActions();

        Intent stopIntent = new Intent(this, SleepTimerService.class);
        stopIntent.setAction(SleepTimerService.ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseIntent = new Intent(this, SleepTimerService.class);
        // The same button sends START while paused, which resumes from pausedRemaining.
        pauseIntent.setAction(isPaused() ? SleepTimerService.ACTION_START : SleepTimerService.ACTION_PAUSE);
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent addIntent = new Intent(this, SleepTimerService.class);
        addIntent.setAction(SleepTimerService.ACTION_ADD);
        PendingIntent addPendingIntent = PendingIntent.getService(this, 0, addIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.addAction(R.drawable.ic_icon_clock, "+15 Min", addPendingIntent);
        notificationBuilder.addAction(R.drawable.ic_icon_pause, isPaused() ? "Resume" : "Pause", pausePendingIntent);
        notificationBuilder.addAction(R.drawable.ic_icon_stop, "Stop", stopPendingIntent);
    }

    /**
     * Updates the timer notification.
     *
     * @param text Text to set as content text.
     */
    public final void updateNotification(String text) {
        notificationBuilder.setContentText(text);
        notificationBuilder.setWhen(System.currentTimeMillis());

        updateActions();

        notificationHelper.showNotification(timerNotificationId, notificationBuilder.build());
    }

    /**
     * Gets the instance of the sleep timer service.
     *
     * @return Instance of sleep timer.
     */
    public static SleepTimerService getInstance() {
        return instance;
    }

    /**
     * Sets the status listener.
     *
     * @param statusListener Listener to set.
     */
    public static void setStatusListener(@Nullable Callback<String> statusListener) {
        SleepTimerService.statusListener = statusListener;
    }

    /**
     * Sets the time listener.
     *
     * @param timeListener Listener to set.
     */
    public static void setTimeListener(@Nullable Callback<Long> timeListener) {
        SleepTimerService.timeListener = timeListener;
    }

    /**
     * Get's how much time is remaining.
     *
     * @return Remaining time in ms.
     */
    public long getRemaining() {
        // While paused this is the time saved at pause. The result is negative once the deadline
        // has passed; callers treat anything at or below zero as expired.
        return isPaused() ? pausedRemaining : durationMillis - (System.currentTimeMillis() - startTime);
    }

    /**
     * Checks if the timer is paused.
     *
     * @return true if is.
     */
    public boolean isPaused() {
        // A pause saved with exactly 0 ms left counts as not paused.
        return pausedRemaining != 0;
    }

    /**
     * Checks if the timer is running or not.
     *
     * @return true if is.
     */
    public boolean isRunning() {
        // stopTimer sets the duration to 0, so this turns false after a stop.
        return durationMillis != 0;
    }

    /**
     * Schedules the "onTick" function to run again.
     */
    public final void scheduleTick() {
        handler.postDelayed(this::onTick, 1000);
    }
}
