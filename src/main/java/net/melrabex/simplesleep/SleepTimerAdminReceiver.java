package net.melrabex.simplesleep;

import android.app.admin.DeviceAdminReceiver;

/**
 * Admin component that PermissionAction asks to activate and checks before locking the screen.
 */
public class SleepTimerAdminReceiver extends DeviceAdminReceiver {
    //this class has to be added on the AndroidManifest.xml
}
