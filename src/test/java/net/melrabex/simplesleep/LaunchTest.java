/*
 * Checks the screen that the launcher entry opens: picker maximums of 23 hours, 59 minutes and 59
 * seconds, the Start label, and that the cancel, Prime and ad views are visible when no purchase
 * exists.
 */
package net.melrabex.simplesleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import net.melrabex.simplesleep.activities.MainActivity;

public class LaunchTest extends AppTest {
    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        MainActivity activity = launch();

        assertEquals(23, activity.timeChooser.hourPicker.getMaxValue());
        assertEquals(59, activity.timeChooser.minutePicker.getMaxValue());
        assertEquals(59, activity.timeChooser.secondPicker.getMaxValue());
        assertEquals("Start", ((TextView) activity.findViewById(R.id.startText)).getText().toString());
        // cancelButton is visible even before any timer runs; the other tests check whether it is
        // clickable.
        assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());
        assertEquals(View.VISIBLE, activity.primeButton.getVisibility());
        assertNotNull(activity.findViewById(R.id.setButton));
        assertEquals(View.VISIBLE, activity.adSpace.getVisibility());
    }
}
