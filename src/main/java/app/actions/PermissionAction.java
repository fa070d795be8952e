/*
 * Locks the screen through the device-policy service, and execute calls lockNow only when
 * SleepTimerAdminReceiver is an active device admin. performToggle first checks that admin status.
 * Without it, performToggle opens the system screen that asks the user to grant admin, reports
 * false and leaves the flag unchanged, so the user toggles again after granting. With admin, it
 * flips the stored flag and reports the new state.
 */
package app.actions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.core.Callback;

import net.melrabex.simplesleep.SleepTimerAdminReceiver;

public class PermissionAction extends Action{
    /**
     * Records the result of the admin check in the last performToggle call; it stays false until a
     * toggle runs while admin is active.
     */
    public boolean adminGranted = false;

    public PermissionAction() {
        super("Turn Screen Off", false);
    }

    @Override
    public void execute(Context app) {
        Context appContext = app.getApplicationContext();
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName compName = new ComponentName(app, SleepTimerAdminReceiver.class);
        // lockNow throws a SecurityException when the component is not an active admin, so the
        // call is guarded by this check.
        boolean gotSysAdminPermission = devicePolicyManager.isAdminActive(compName);
        if (gotSysAdminPermission) {
            devicePolicyManager.lockNow();
        }
    }

    @Override
    public void performToggle(Context activity, Callback<Boolean> onResult) {
        if (!isDeviceAdmin(activity)){
            System.out.println("Not a device admin");
            // the app is not a device admin yet
            ComponentName componentName  = new ComponentName(activity, SleepTimerAdminReceiver.class);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Enabling this will allow the app to turn off the screen of the device.");
            // No FLAG_ACTIVITY_NEW_TASK is added, so activity should be an Activity context.
            activity.startActivity(intent);
            adminGranted = false;
            onResult.invoke(false);
        } else {
            adminGranted = true;
            setEnabled(!isEnabled());
            onResult.invoke(isEnabled());
        }
    }

    /**
     * Same admin check as in execute, but it uses the given context rather than the application
     * context.
     */
    public boolean isDeviceAdmin(Context context){
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName compName = new ComponentName(context, SleepTimerAdminReceiver.class);
        return devicePolicyManager.isAdminActive(compName);
    }
}
