/*
 * Wraps one SharedPreferences file with typed boolean and long getters and setters. Setters write
 * with apply, and getters return the given default when a key is absent. Constants name the keys
 * for the timer settings and the last time.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    public static final String enforceWifiKey = "sleep_timer_enforce_deactivate_wifi";
    public static final String enforceBluetoothKey = "sleep_timer_enforce_deactivate_bluetooth";
    public static final String enforceHomeKey = "sleep_timer_enforce_go_to_home";
    public static final String enforceScreenOffKey = "sleep_timer_enforce_turn_screen_off";
    public static final String enforcePauseMediaKey = "sleep_timer_enforce_pause_media";

    public static final String lastTimeKey = "last_time";

    public final SharedPreferences prefs;

    public Preferences(Context context) {
        // Every instance reads and writes the same "planetConfig" file, so keys are shared across
        // all Preferences objects.
        prefs = context.getSharedPreferences("planetConfig", Context.MODE_PRIVATE);
    }

    public boolean hasPrime() {
        // Reads the "prime" flag, which is false when it has never been written.
        return getFlag("prime", false);
    }

    public void putFlag(String key, boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, enabled);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getFlag right after sees the new value.
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public boolean getFlag(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }
}
