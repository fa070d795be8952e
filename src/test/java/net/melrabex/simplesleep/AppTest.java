package net.melrabex.simplesleep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

import app.actions.Action;
import net.melrabex.simplesleep.activities.MainActivity;
import net.melrabex.simplesleep.service.SleepTimerService;

/**
 * Plays Android for the tests: starts the app from its launcher entry and hands the intents that
 * it sends to SleepTimerService on to the service, creating it when none runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected Activity screen;
    protected ActivityController<? extends Activity> screenController;
    protected SleepTimerService service;
    private ServiceController<SleepTimerService> serviceController;

    @Before
    public void resetStatics() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // Frames wait for the time that passes instead of moving the clock on.
        ShadowChoreographer.setPaused(true);
        Action.preferences = null;
        SleepTimerService.instance = null;
        SleepTimerService.statusListener = null;
        SleepTimerService.timeListener = null;
        MainActivity.billingClient = null;
        MainActivity.productDetailsList = null;
        // "..." is the price that is shown until a product loads; PrimeTest expects "Get Prime for
        // ...".
        MainActivity.primePrice = "...";
        BillingClient.storeProducts.clear();
        BillingClient.storePurchases.clear();
        AdLoader.lastLoaded = null;
        // Material keeps its Snackbar queue statically: one left by an earlier test would hold it.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Starts the activity that the manifest names as the launcher. */
    protected MainActivity launch() throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = launch.resolveActivityInfo(app.getPackageManager(), 0).name;
        // setup() takes the activity through create, start and resume, so its views are live on
        // return.
        MainActivity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(MainActivity.class), launch).setup().get();
        screen = activity;
        return activity;
    }

    /** Opens the activity that the screen asked for, as Android would. */
    protected <T extends Activity> T open(Class<T> expected) {
        // Each started activity is taken off the queue, so a second open needs a second start.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        screenController = Robolectric.buildActivity(expected, intent).setup();
        screen = screenController.get();
        return expected.cast(screen);
    }

    /** Starts the app and a timer of the time picked on its main screen. */
    protected MainActivity startTimer(int minutes, int seconds) throws ClassNotFoundException {
        MainActivity activity = launch();
        activity.timeChooser.minutePicker.setValue(minutes);
        activity.timeChooser.secondPicker.setValue(seconds);
        activity.startButton.performClick();
        deliverServiceIntents();
        return activity;
    }

    /** Delivers the service intents sent so far, as Android would. */
    protected void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A service that stopped itself is destroyed, and the next intent gets a fresh
            // instance, as Android would do it.
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                if (serviceController != null) {
                    serviceController.destroy();
                }
                serviceController = Robolectric.buildService(SleepTimerService.class).create();
                service = serviceController.get();
            }
            // Every start gets startId 1, because the tests never count start ids.
            serviceController.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Lets the given time pass on the main looper, drawing the screen as Android does. */
    protected void pass(Duration time) {
        // Time moves in 50 ms steps, so a remainder rounds up: 130 ms passes 150. Each step draws
        // a frame, so the paused Choreographer lets animations go on.
        for (long passed = 0; passed < time.toMillis(); passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (screen != null) {
                screen.getWindow().getDecorView().draw(new Canvas());
            }
        }
    }
}
