package app.actions;

import android.content.Context;
import android.content.Intent;

import app.core.Callback;

/**
 * Two lines: the home-screen Intent needs no grant, so the toggle flips the stored flag at once
 * and reports the new state straight back.
 */
public class GoToHomeAction extends Action {
    public GoToHomeAction() {
        super("Go To Home", true);
    }

    @Override
    public void execute(Context app) {
        // The service runs this, so the home screen is started as a new task.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(home);
    }

    @Override
    public void performToggle(Context activity, Callback<Boolean> onResult) {
        // The home-screen Intent needs no grant, so the toggle flips at once and reports the new
        // state straight back.
        setEnabled(!isEnabled());
        onResult.invoke(isEnabled());
    }
}
