/*
 * Shows one row per available action, sorted by title, with any premium action placed after the
 * free ones when the user lacks prime. A locked premium row shows a tinted shopping icon and opens
 * PrimeActivity. Any other row toggles its action, and the toggle callback sets the row icon's
 * alpha to show the new state. The last toggled action is kept in currentAction, so that onResume
 * and onRequestPermissionsResult can ask it to refresh its state after the user returns from a
 * system screen.
 */
package net.melrabex.simplesleep.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.divider.MaterialDivider;

import app.core.Preferences;

import app.actions.Action;
import app.actions.PermissionAction;

import java.util.ArrayList;

import net.melrabex.simplesleep.R;

public class ActionsActivity extends AppCompatActivity {

    /**
     * Set only inside the toggle callback, not on click, so it stays null until some action
     * reports a new state; both refresh paths below read it.
     */
    public Action currentAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences preferences = new Preferences(this);

        // Clears the window's own background so that only the inflated layout's views are drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_actions);

        // The close card uses the id setButton; clicking it just finishes this activity.
        CardView closeButton = findViewById(R.id.setButton);
        closeButton.setOnClickListener(this::onCloseClicked);

        boolean hasPrime = preferences.hasPrime();

        LinearLayout actionList = findViewById(R.id.actionList);
        ArrayList<Action> actions = Action.getActions(getApplicationContext());

        // Sort actions alphabetically; without prime, unlocked actions come before locked ones
        actions.sort((a, b) -> {
            if (hasPrime) return a.getTitle().compareTo(b.getTitle());
            else {
                // Example without prime: [B premium, A premium, C free] sorts to C, A, B, because
                // any free action returns -1 against a premium one before titles are compared.
                if (a.isPremium() && !b.isPremium()) {
                    return 1;
                } else if (!a.isPremium() && b.isPremium()) {
                    return -1;
                } else {
                    return a.getTitle().compareTo(b.getTitle());
                }
            }
        });

        // Tint for the locked-action icon, using the theme's text color in every state
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so data holds the resolved value rather than a
        // reference id.
        getTheme().resolveAttribute(android.R.attr.textColor, typedValue, true);
        int primaryTextColor = typedValue.data;

        // Both states get the same color, so disabling the icon does not change its tint.
        ColorStateList lockedIconTint = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[] {
                        primaryTextColor,
                        primaryTextColor
                }
        );

        for (Action action : actions) {
            // Inflated with attachToRoot false so actionList's layout params apply, while the row
            // is added explicitly further down.
            LinearLayout actionEntry = (LinearLayout) getLayoutInflater().inflate(R.layout.actions_item, actionList, false);

            TextView titleView = actionEntry.findViewById(R.id.action_title);
            titleView.setText(action.getTitle());

            ImageView actionIcon = actionEntry.findViewById(R.id.action_icon);

            if (action.isPremium() && !hasPrime) {
                actionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_shopping, null));
                actionIcon.setImageTintList(lockedIconTint);

                actionEntry.setOnClickListener(this::openPrimeActivity);
            }

            // A disabled locked row keeps its shopping icon visible at 0.6 alpha, and a disabled
            // unlocked row hides its icon at 0 alpha. An enabled row keeps the alpha from the
            // layout, which matches the 1f/0f on-off scheme used by onActionToggled.
            if (!action.isEnabled()) {
                if (!hasPrime && action.isPremium()) {
                    actionIcon.setAlpha(0.6f);
                } else {
                    actionIcon.setAlpha(0.0f);
                }
            }

            // This condition is the exact complement of the locked case above, so each row gets
            // exactly one click listener.
            if (!action.isPremium() || hasPrime) {
                actionEntry.setOnClickListener(view -> {
                    this.onActionClicked(action, actionIcon, view);
                });
            }


            actionList.addView(actionEntry);

            // Adds a divider after every row except the last one.
            if (actions.indexOf(action) != actions.size() - 1) {
                actionList.addView(new MaterialDivider(this));
            }
        }
    }

    private void openPrimeActivity(View view) {
        Intent intent = new Intent(this, PrimeActivity.class);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void onActionClicked(Action action, ImageView icon, View view) {
        // toggle reports the resulting state asynchronously, and only then is the row's icon
        // updated.
        action.toggle(this, (newState) -> {
            this.onActionToggled(action, icon, newState);
        });
    }

    private void onActionToggled(Action action, ImageView icon, Boolean newState) {
        currentAction = action;

        System.out.println("Action " + action.getTitle() + " toggled to " + newState);
        // The icon's opacity is the only on/off indicator: fully visible when enabled, hidden when
        // disabled.
        if (newState) {
            icon.setAlpha(1f);
        } else {
            icon.setAlpha(0f);
        }
    }

    /**
     * Applies the same ordering as the comparator in onCreate: by title with prime, and otherwise
     * free actions first, then by title.
     */
    public static int compareActions(boolean hasPrime, Action a, Action b) {
        if (hasPrime) {
            return a.getTitle().compareTo(b.getTitle());
        } else {
            if (a.isPremium() && !b.isPremium()) {
                return 1;
            } else if (!a.isPremium() && b.isPremium()) {
                return -1;
            } else {
                return a.getTitle().compareTo(b.getTitle());
            }
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    // Re-sync a permission action whose permission state changed while the activity was in the background
    @Override
    public void onResume() {
        super.onResume();
        // instanceof is false for null, so this also covers the case where no action has been
        // toggled yet.
        if (currentAction instanceof PermissionAction) {
            PermissionAction action = (PermissionAction) currentAction;

            // The stored enabled flag is compared with the live device-admin state, and
            // refreshState runs only when the two differ.
            boolean enabled = action.isDeviceAdmin(this);
            if (action.enabled != enabled) {
                action.refreshState(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes the last toggled action for any request code, without inspecting the grant
        // results.
        if (currentAction != null) {
            currentAction.refreshState(this);
        }
    }
}
