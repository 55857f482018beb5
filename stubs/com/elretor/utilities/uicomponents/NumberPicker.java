/*
 * Stand-in for the maker's own number picker widget, which is served nowhere: it hands on to the
 * platform's android.widget.NumberPicker, over a range that holds blood pressure and pulse values.
 */
package com.elretor.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(300);
        setWrapSelectorWheel(false);
    }

    public void setCurrent(int current) {
        setValue(current);
    }

    public int getCurrent() {
        return getValue();
    }

    /** Sets how many milliseconds pass between steps while an arrow is held down. */
    public void setSpeed(long speed) {
        setOnLongPressUpdateInterval(speed);
    }
}
