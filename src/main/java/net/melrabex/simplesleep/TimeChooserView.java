/*
 * Hour, minute and second picker widget that converts between the three picker values and a
 * duration in milliseconds. getTime builds the milliseconds from the pickers, setTime scrolls each
 * picker to its share of a duration, and setTimeInstant sets the pickers directly without
 * scrolling. Both constructors call initViews, which inflates the layout and fills the picker
 * fields that every other method uses.
 */
package net.melrabex.simplesleep;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;

public class TimeChooserView extends androidx.constraintlayout.widget.ConstraintLayout {

    public final void initViews() {
        inflate(getContext(), R.layout.view_time_chooser, this);

        hourPicker = findViewById(R.id.timeChooserHourPicker);
        minutePicker = findViewById(R.id.timeChooserMinutePicker);
        secondPicker = findViewById(R.id.timeChooserSecondPicker);
        ArrayList<NumberPicker> pickerArrayList = new ArrayList<>();
        pickerArrayList.add(hourPicker);
        pickerArrayList.add(minutePicker);
        pickerArrayList.add(secondPicker);
        for (NumberPicker picker : pickerArrayList) {
            // Each picker shows the regular font for unselected values and the bold font for the
            // selected one.
            picker.setTypeface(ResourcesCompat.getFont(getContext(), R.font.satoshi));
            picker.setSelectedTypeface(ResourcesCompat.getFont(getContext(), R.font.satoshi_bold));
        }
    }

    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public NumberPicker secondPicker;

    public TimeChooserView(@NonNull Context context) {
        this(context, null);
    }

    public TimeChooserView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public long getTime() {
        int second = secondPicker.getValue();
        int minute = minutePicker.getValue();
        int hour = hourPicker.getValue();

        long seconds = 0;
        seconds += second;
        // The L suffix makes the multiplication run in long arithmetic. Example: 1 h 2 min 3 s
        // gives 3 + 120 + 3600 = 3723 s, returned as 3723000 ms.
        seconds += minute * 60L;
        seconds += hour * 60L * 60L;
        return seconds * 1000L;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        // The pickers are also disabled, so they cannot be scrolled while the view is not
        // clickable.
        hourPicker.setClickable(clickable);
        minutePicker.setClickable(clickable);
        secondPicker.setClickable(clickable);

        hourPicker.setEnabled(clickable);
        minutePicker.setEnabled(clickable);
        secondPicker.setEnabled(clickable);
    }

    public void setTime(Long time) {
        // Example: 3723500 ms becomes 3723 s, then hour 1, minute (3723 % 3600) / 60 = 2 and
        // second 3. The leftover 500 ms is lost in the integer division.
        long totalSeconds = time / 1000;
        long hour = (totalSeconds / 3600);
        long minute = (totalSeconds % 3600) / 60;
        long second = (totalSeconds % 60);

        // Pickers that already show the wanted value are not scrolled.
        if (hourPicker.getValue() != hour) {
            hourPicker.smoothScrollToPosition((int)hour);
        }

        if (minutePicker.getValue() != minute) {
            minutePicker.smoothScrollToPosition((int)minute);
        }

        if (secondPicker.getValue() != second) {
            secondPicker.smoothScrollToPosition((int)second);
        }
    }

    public void setTimeInstant(long time) {
        long totalSeconds = time / 1000;
        long hour = (totalSeconds / 3600);
        long minute = (totalSeconds % 3600) / 60;
        long second = (totalSeconds % 60);

        // Uses the same split as setTime, but each picker takes its value at once, with no
        // animation.
        hourPicker.setValue((int)hour);
        minutePicker.setValue((int)minute);
        secondPicker.setValue((int)second);
    }
}
