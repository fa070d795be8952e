/*
 * Models a user-selectable step that has a stored on/off flag. getActions creates the shared
 * static Preferences once, then builds the fixed list of five concrete actions, and each
 * constructor reads its stored flag. Subclasses decide in performToggle whether a toggle may flip
 * the flag, and they report the resulting state through the callback. execute performs the step
 * itself.
 */
package app.actions;

import android.content.Context;

import app.core.Callback;
import app.core.Preferences;

import java.util.ArrayList;

public abstract class Action {
    public String name;
    public boolean toggleable;

    public boolean enabled;

    /**
     * Holds the callback from the last toggle so that refreshState can run performToggle again and
     * report through it. It is null until toggle has been called once.
     */
    public Callback<Boolean> callback;
    public static Preferences preferences;

    public Action(String name, boolean toggleable) {
        this.name = name;
        this.toggleable = toggleable;

        // The static preferences must already be set, so actions are built through getActions.
        // The key is "action_" plus the display name, so renaming an action drops its stored
        // state.
        enabled = preferences.getFlag("action_" + name, false);
    }

    public static ArrayList<Action> getActions(Context context) {
        // Created only once per process; later calls reuse the same instance, which every action
        // constructor reads from.
        if (preferences == null) {
            preferences = new Preferences(context);
        }

        ArrayList<Action> actions = new ArrayList<>();
        actions.add(new DisableBluetoothAction());
        actions.add(new DisableWifiAction());
        actions.add(new PauseMediaAction());
        actions.add(new GoToHomeAction());
        actions.add(new PermissionAction());

        return actions;
    }

    public abstract void execute(Context app);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        // getTitle returns name here, so this key matches the one read in the constructor unless a
        // subclass overrides getTitle.
        preferences.putFlag("action_" + getTitle(), enabled);
    }

    public String getTitle() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPremium() {
        return toggleable;
    }

    public void toggle(Context activity, Callback<Boolean> onResult) {
        callback = onResult;

        performToggle(activity, onResult);
    }

    public void refreshState(Context activity) {
        performToggle(activity, callback);
    }

    public abstract void performToggle(Context activity, Callback<Boolean> onResult);
}
