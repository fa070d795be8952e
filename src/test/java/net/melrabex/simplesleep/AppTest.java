package net.melrabex.simplesleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
    protected SleepTimerService service;
    private ServiceController<SleepTimerService> serviceController;

    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        Action.preferences = null;
        SleepTimerService.instance = null;
        SleepTimerService.statusListener = null;
        SleepTimerService.timeListener = null;
        MainActivity.billingClient = null;
        MainActivity.productDetailsList = null;
        MainActivity.primePrice = "...";
        BillingClient.storeProducts.clear();
        BillingClient.storePurchases.clear();
        AdLoader.lastLoaded = null;
    }

    /** Starts the activity that the manifest names as the launcher. */
    protected MainActivity launch() throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = launch.resolveActivityInfo(app.getPackageManager(), 0).name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(MainActivity.class), launch).setup().get();
    }

    /** Delivers the service intents sent so far, as Android would. */
    protected void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                if (serviceController != null) {
                    serviceController.destroy();
                }
                serviceController = Robolectric.buildService(SleepTimerService.class).create();
                service = serviceController.get();
            }
            serviceController.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Lets the given time pass on the main looper. */
    protected void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
