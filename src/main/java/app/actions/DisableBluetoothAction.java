package app.actions;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.Callback;

public class DisableBluetoothAction extends Action {
    public DisableBluetoothAction() {
        super("Disable Bluetooth", true);
    }

    @Override
    public void execute(Context app) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            // From Android 12, disable() needs BLUETOOTH_CONNECT; without the grant this silently
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(app, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    adapter.disable();
                }
            } else {
                adapter.disable();
            }
        }
    }

    @Override
    public void performToggle(Context activity, Callback<Boolean> onResult) {
        // BLUETOOTH_CONNECT exists from Android 12; below it the toggle needs no grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // activity must be an Activity or the cast throws. The state stays unchanged
            // and false is reported, so the user toggles again after granting.
            ActivityCompat.requestPermissions((Activity) activity, new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
            }, 100);
            onResult.invoke(false);
        } else {
            setEnabled(!isEnabled());
            onResult.invoke(isEnabled());
        }
    }
}
