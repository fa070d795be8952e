/*
 * Drives the actions screen through the app's own UI: each test reaches ActionsActivity by
 * clicking setButton on a freshly launched main screen, clicks rows found by their title, and then
 * checks the row icon's alpha and the "action_" + title flag in Preferences. In these tests an
 * icon alpha of 1 goes with an enabled action, 0 with a disabled one, and 0.6 with one that is
 * locked without Prime. Prime is bought by putting a purchased "prime" entry into the
 * BillingClient store before the main screen starts. The last two tests set the enabled actions
 * directly, let a 3-second timer run out, and check the device state that the actions leave.
 */
package net.melrabex.simplesleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.divider.MaterialDivider;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.actions.Action;
import app.core.Preferences;
import net.melrabex.simplesleep.activities.ActionsActivity;
import net.melrabex.simplesleep.activities.PrimeActivity;

public class ActionsTest extends AppTest {
    /**
     * Clicking setButton on the main screen makes it start ActionsActivity. open() then checks
     * that this is the activity started and builds it, so screen and screenController point at the
     * actions screen afterwards.
     */
    private ActionsActivity openActions() throws Exception {
        launch().findViewById(R.id.setButton).performClick();
        return open(ActionsActivity.class);
    }

    private void buyPrime() {
        // Must run before openActions: the purchase query made at launch copies storePurchases at
        // the moment of the call, so a purchase added later is not seen.
        BillingClient.storePurchases.add(new Purchase("prime", Purchase.PurchaseState.PURCHASED, "token"));
    }

    /**
     * Rows and dividers share actionList, and a divider has no action_title view, so it gives null
     * and is skipped. Throwing AssertionError makes a wrong title fail with its name instead of
     * with a NullPointerException.
     */
    private View row(ActionsActivity activity, String title) {
        LinearLayout list = activity.findViewById(R.id.actionList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.action_title);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The icon's alpha is the only on/off state the tests read from a row.
     */
    private float check(View row) {
        return row.findViewById(R.id.action_icon).getAlpha();
    }

    /**
     * Goes around the actions screen and sets every action directly: an action is on only if its
     * title is listed, and a listed title that matches no action turns nothing on.
     */
    private void enableOnly(String... titles) {
        List<String> enabled = List.of(titles);
        for (Action action : Action.getActions(app)) {
            action.setEnabled(enabled.contains(action.getTitle()));
        }
    }

    @Test
    public void tappingAFreeActionTogglesAndStoresIt() throws Exception {
        ActionsActivity activity = openActions();
        // Pause Media starts enabled before anything has been stored for it.
        assertEquals(1f, check(row(activity, "Pause Media")), 0f);

        row(activity, "Pause Media").performClick();
        assertEquals(0f, check(row(activity, "Pause Media")), 0f);
        // The default is true, so this passes only if false was actually written under the key.
        assertFalse(new Preferences(app).getFlag("action_Pause Media", true));

        // setButton on the actions screen finishes it. The reopen goes through a new main screen,
        // so the zero alpha there comes from what was stored.
        activity.findViewById(R.id.setButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0f, check(row(openActions(), "Pause Media")), 0f);
    }

    @Test
    public void lockedActionsOpenPrimeWithoutIt() throws Exception {
        ActionsActivity activity = openActions();
        View bluetooth = row(activity, "Disable Bluetooth");
        // Without Prime this row shows the 0.6 locked alpha, and clicking it opens the Prime
        // screen instead of toggling it.
        assertEquals(0.6f, check(bluetooth), 0f);

        bluetooth.performClick();
        open(PrimeActivity.class);
        assertFalse(Action.getActions(app).get(0).isEnabled());
    }

    @Test
    public void turnScreenOffAsksForDeviceAdminAndCompletesOnReturn() throws Exception {
        ActionsActivity activity = openActions();
        row(activity, "Turn Screen Off").performClick();

        // The click asks the system to make SleepTimerAdminReceiver a device admin, and the row
        // stays off while that request is open.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(SleepTimerAdminReceiver.class.getName(), admin.getClassName());
        assertEquals(0f, check(row(activity, "Turn Screen Off")), 0f);

        // Marks the receiver as an active admin, then pauses and resumes the actions screen the
        // way returning from the system dialog would; the resume is where the row turns on.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        screenController.pause().resume();
        assertEquals(1f, check(row(activity, "Turn Screen Off")), 0f);
        assertTrue(new Preferences(app).getFlag("action_Turn Screen Off", false));
    }

    @Test
    public void disableBluetoothAsksForItsPermissionAndCompletesOnTheGrant() throws Exception {
        buyPrime();
        ActionsActivity activity = openActions();
        row(activity, "Disable Bluetooth").performClick();

        // On the SDK these tests run at, the click requests BLUETOOTH_CONNECT and leaves the row
        // off until the request is answered.
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0f, check(row(activity, "Disable Bluetooth")), 0f);

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The grant is delivered by calling the callback directly, with request code 100 and a
        // matching granted result.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1f, check(row(activity, "Disable Bluetooth")), 0f);
        assertTrue(new Preferences(app).getFlag("action_Disable Bluetooth", false));
    }

    @Test
    public void disableBluetoothTogglesWithoutAskingBeforeAndroid12() throws Exception {
        buyPrime();
        ActionsActivity activity = openActions();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to R (Android 11) only around the click. The finally block restores it so
        // that the assertions below and later tests see the real SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            row(activity, "Disable Bluetooth").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Null means no permission request was made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1f, check(row(activity, "Disable Bluetooth")), 0f);
        assertTrue(new Preferences(app).getFlag("action_Disable Bluetooth", false));
    }

    @Test
    public void disableWifiIsNotSupportedFromAndroid10() throws Exception {
        buyPrime();
        ActionsActivity activity = openActions();
        row(activity, "Disable Wifi").performClick();
        // 100 ms are allowed to pass so that the Snackbar is shown before its text view is looked
        // up.
        pass(Duration.ofMillis(100));

        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().contains("not support"));
        assertEquals(0f, check(row(activity, "Disable Wifi")), 0f);
    }

    @Test
    public void actionsAreSortedByNameFreeOnesFirstWithoutPrime() throws Exception {
        List<String> free = titles(openActions());
        // Without Prime the free actions come first, then the locked ones by name. With Prime all
        // five are sorted by name.
        assertEquals(List.of("Pause Media", "Turn Screen Off", "Disable Bluetooth", "Disable Wifi", "Go To Home"), free);

        // Clears the static state and the store again within this one test, so that the second
        // launch sees only the purchase added next.
        resetStatics();
        buyPrime();
        List<String> prime = titles(openActions());
        assertEquals(List.of("Disable Bluetooth", "Disable Wifi", "Go To Home", "Pause Media", "Turn Screen Off"), prime);
    }

    /**
     * Asserts that every odd child is a MaterialDivider, so rows and dividers alternate, and
     * collects the titles from the even children.
     */
    private List<String> titles(ActionsActivity activity) {
        LinearLayout list = activity.findViewById(R.id.actionList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (i % 2 == 1) {
                assertTrue(list.getChildAt(i) instanceof MaterialDivider);
            } else {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.action_title)).getText().toString());
            }
        }
        return titles;
    }

    /**
     * A 3-second timer runs out after 3 s, and the fade that follows ends about 9 s later (see
     * SleepTimerTest), so 13 s leaves a second to spare.
     */
    private void timeUp() throws Exception {
        startTimer(0, 3);
        pass(Duration.ofSeconds(13));
    }

    @Test
    public void timeUpRunsExactlyTheEnabledActions() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        // enableOnly skips the screen's checks, so Disable Wifi runs here even on an SDK where a
        // click on its row is refused.
        enableOnly("Disable Wifi", "Disable Bluetooth", "Turn Screen Off");

        timeUp();

        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Not a device admin: the screen is not locked.
        assertFalse(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
        // Pause Media and Go To Home are off: the fade's last step stays, no home screen.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Null means no activity, home screen included, was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void timeUpActionsWithTheirGrantsAndWithout() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With SleepTimerAdminReceiver as the active admin, Turn Screen Off can lock the device.
        shadowOf(policy).setActiveAdmin(new ComponentName(app, SleepTimerAdminReceiver.class));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        // Disable Bluetooth is enabled here, but BLUETOOTH_CONNECT is not granted.
        enableOnly("Pause Media", "Go To Home", "Turn Screen Off", "Disable Bluetooth");

        timeUp();

        // Pause Media both takes audio focus and brings the music volume to 0, below the fade's
        // last step.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        // The home intent is started on the application context, so it is read from the app's
        // shadow rather than from an activity's.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
        // Without BLUETOOTH_CONNECT the adapter stays on.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
