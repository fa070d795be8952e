/*
 * Offers turning Wi-Fi off. execute asks WifiManager to disable the radio. performToggle refuses
 * on Android 10 and above by showing a Snackbar and reporting false; otherwise it flips the stored
 * flag.
 */
package app.actions;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.android.material.snackbar.Snackbar;

import app.core.Callback;

public class DisableWifiAction extends Action {
    public DisableWifiAction() {
        super("Disable Wifi", true);
    }

    @Override
    public void execute(Context app) {
        // The Wi-Fi manager is fetched from the application context rather than the passed
        // context.
        Context context = app.getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
    }

    @Override
    public void performToggle(Context activity, Callback<Boolean> onResult) {
        // The cast and the Snackbar root view need an Activity context. On Android 10+
        // the state never changes and false is reported.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Snackbar.make(((Activity)activity).findViewById(android.R.id.content), "Disabling Wi-Fi is not support on Android 10+ phones", Snackbar.LENGTH_LONG).show();
            onResult.invoke(false);
        } else {
            setEnabled(!isEnabled());
            onResult.invoke(isEnabled());
        }
    }
}
