/*
 * Runs the sleep timer end to end. startTimer picks a time on the main screen and delivers the
 * start intent to SleepTimerService; later commands arrive as service intents or from notification
 * actions, and pass moves the main-looper clock in 50 ms steps. The tests check the service's
 * remaining time, its notification texts and actions, and the main screen's label and pickers.
 * Time up is reached with a 3-second timer, after which the music volume fades before the actions
 * run and the service stops itself.
 */
package net.melrabex.simplesleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

import net.melrabex.simplesleep.activities.MainActivity;
import net.melrabex.simplesleep.service.SleepTimerService;

public class SleepTimerTest extends AppTest {
    /**
     * Set by each test that needs the main screen; startText reads its label.
     */
    private MainActivity activity;

    private String startText() {
        return ((TextView) activity.findViewById(R.id.startText)).getText().toString();
    }

    /**
     * Returns null once the notification with that id has been cancelled.
     */
    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Sends an action the way a notification button does, then hands the intent to the service.
     */
    private void send(String action) {
        app.startService(new Intent(app, SleepTimerService.class).setAction(action));
        deliverServiceIntents();
    }

    @Test
    public void startRunsTheChosenTimeInTheForeground() throws Exception {
        activity = startTimer(5, 0);

        // 5 minutes are 5 × 60,000 = 300,000 ms.
        assertEquals(300_000L, service.durationMillis);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Sleeping in 5 mins", text(notification(service.timerNotificationId)));
        // The running notification has three actions, and actions[1] is the one that pauses and
        // resumes.
        assertEquals(3, notification(service.timerNotificationId).actions.length);
        assertEquals("Pause", startText());
        assertTrue(activity.cancelButton.isClickable());
        assertFalse(activity.timeChooser.secondPicker.isEnabled());
        assertEquals(300_000L, activity.preferences.getLong("last_time", 0));

        pass(Duration.ofMillis(3500));
        // 300,000 − 3,500 = 296,500 ms left.
        assertEquals(296_500L, service.getRemaining());
        // 296,500 ms are 4 min 56.5 s, and the pickers show 4:57, so the half second is rounded
        // up.
        assertEquals(4, activity.timeChooser.minutePicker.getValue());
        assertEquals(57, activity.timeChooser.secondPicker.getValue());
    }

    @Test
    public void pauseHoldsTheTimeLeftAndResumeGoesOnFromIt() throws Exception {
        activity = startTimer(5, 0);
        pass(Duration.ofSeconds(2));

        activity.startButton.performClick();
        deliverServiceIntents();
        Notification paused = notification(service.timerNotificationId);
        // 298,000 ms are shown as "4 mins": only the largest unit is shown, and it is rounded
        // down.
        assertEquals("Paused at 4 mins", text(paused));
        assertEquals("Resume", paused.actions[1].title.toString());
        assertEquals("Start", startText());

        pass(Duration.ofSeconds(10));
        // Ten seconds spent paused are not counted, so 298,000 ms are still left after the resume.
        paused.actions[1].actionIntent.send();
        deliverServiceIntents();
        assertEquals(298_000L, service.getRemaining());
        assertEquals("Pause", startText());
        // The resume keeps last_time at the picked 300,000 ms rather than storing the 298,000 ms
        // that are left.
        assertEquals(300_000L, activity.preferences.getLong("last_time", 0));
    }

    @Test
    public void cancelEndsTheTimerAndResetsTheScreen() throws Exception {
        activity = startTimer(5, 0);
        pass(Duration.ofSeconds(2));

        activity.cancelButton.performClick();
        deliverServiceIntents();
        // One more second lets the screen take in the service's stop.
        pass(Duration.ofSeconds(1));

        assertTrue(shadowOf(service).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals("Start", startText());
        assertFalse(activity.cancelButton.isClickable());
        assertTrue(activity.timeChooser.secondPicker.isEnabled());
        // The pickers go back to the stored 300,000 ms, not to the 298,000 ms that were left.
        assertEquals(300_000L, activity.timeChooser.getTime());
    }

    @Test
    public void addAndRemoveFifteenMinutes() throws Exception {
        activity = startTimer(30, 0);

        // 30 minutes are 1,800,000 ms; taking 900,000 ms off leaves 900,000.
        send(SleepTimerService.ACTION_REMOVE);
        assertEquals(900_000L, service.getRemaining());
        // Exactly 15 minutes left is not more than 15: nothing is taken off.
        send(SleepTimerService.ACTION_REMOVE);
        assertEquals(900_000L, service.getRemaining());

        send(SleepTimerService.ACTION_ADD);
        assertEquals(1_800_000L, service.getRemaining());
        assertEquals("Sleeping in 30 mins", text(notification(service.timerNotificationId)));
    }

    @Test
    public void timeAddedOrRemovedWhilePausedIsKeptForTheResume() throws Exception {
        activity = startTimer(5, 0);
        pass(Duration.ofSeconds(2));
        activity.startButton.performClick();
        deliverServiceIntents();

        // Paused at 298,000 ms, adding 15 minutes twice and taking 15 off once gives 298,000 +
        // 900,000 = 1,198,000 ms, which is 19 min 58 s. The 10 s that pass while paused change
        // nothing.
        send(SleepTimerService.ACTION_ADD);
        send(SleepTimerService.ACTION_ADD);
        send(SleepTimerService.ACTION_REMOVE);
        pass(Duration.ofSeconds(10));
        assertEquals("Paused at 19 mins", text(notification(service.timerNotificationId)));
        assertEquals(19, activity.timeChooser.minutePicker.getValue());
        assertEquals(58, activity.timeChooser.secondPicker.getValue());

        activity.startButton.performClick();
        deliverServiceIntents();
        assertEquals(1_198_000L, service.getRemaining());
    }

    /**
     * After 3 s the 3-second timer has ended and the fade has begun, with the music volume set
     * before the start.
     */
    private AudioManager timeUpWithVolume(int volume) throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        activity = startTimer(0, 3);
        pass(Duration.ofSeconds(3));
        return audio;
    }

    @Test
    public void timeUpFadesTheVolumeThenRunsTheActionsAndStops() throws Exception {
        AudioManager audio = timeUpWithVolume(12);

        Notification sleeping = notification(service.sleepNotificationId);
        assertEquals("Going to sleep", text(sleeping));
        assertEquals("Cancel", sleeping.actions[0].title.toString());
        assertEquals("+15 Min", sleeping.actions[1].title.toString());
        // The volume is still 12 when time is up, then drops to 7 and to 2 over two 4-second spans
        // while the service keeps running.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        pass(Duration.ofSeconds(4));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        pass(Duration.ofSeconds(4));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(service.isRunning());

        pass(Duration.ofSeconds(1));
        // Pause Media is on from the first start: it takes audio focus and mutes the music.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The sleep notification is cancelled once the service stops.
        assertNull(notification(service.sleepNotificationId));
        assertEquals("Start", startText());
    }

    @Test
    public void addingTimeDuringTheFadeGivesTheVolumeBack() throws Exception {
        AudioManager audio = timeUpWithVolume(12);
        pass(Duration.ofSeconds(3));

        // actions[1] of the sleep notification is "+15 Min".
        notification(service.sleepNotificationId).actions[1].actionIntent.send();
        deliverServiceIntents();
        pass(Duration.ofSeconds(10));

        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(notification(service.sleepNotificationId));
        // 900,000 − 3,000 (the fade) − 10,000 (after) = 887,000 ms, so the seconds spent fading
        // also come off the added 15 minutes.
        assertEquals(887_000L, service.getRemaining());
    }

    @Test
    public void timeLeftIsShownInItsLargestUnit() throws Exception {
        activity = startTimer(5, 0);
        // With startTime set to now and no time passing, formatRemaining works from durationMillis
        // alone.
        service.startTime = ShadowSystem.currentTimeMillis();
        // 3,725,000 ms (1 h 2 min 5 s) shows "1 hour", and 119,999 ms shows "1 min", so the unit
        // is rounded down; a count of 1 takes the singular.
        long[] times = {7_200_000L, 3_725_000L, 60_000L, 119_999L, 59_000L, 1_000L};
        String[] shown = {"2 hours", "1 hour", "1 min", "1 min", "59 secs", "1 sec"};
        for (int i = 0; i < times.length; i++) {
            service.durationMillis = times[i];
            assertEquals(shown[i], service.formatRemaining());
        }
    }

    @Test
    public void pickersSplitATimeIntoHoursMinutesAndSeconds() throws Exception {
        TimeChooserView chooser = launch().timeChooser;

        // 3,723,999 ms are 1 h 2 min 3 s plus 999 ms. The pickers drop the milliseconds, so
        // getTime gives 3,723,000 ms.
        chooser.setTimeInstant(3_723_999L);
        assertEquals(1, chooser.hourPicker.getValue());
        assertEquals(2, chooser.minutePicker.getValue());
        assertEquals(3, chooser.secondPicker.getValue());
        assertEquals(3_723_000L, chooser.getTime());

        // 86,399,000 ms are 23:59:59, the most that the three pickers can hold.
        chooser.setTimeInstant(86_399_000L);
        assertEquals(86_399_000L, chooser.getTime());
    }
}
