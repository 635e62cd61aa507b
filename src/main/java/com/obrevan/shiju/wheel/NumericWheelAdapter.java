/*
 * Supplies the integers from min to max inclusive as wheel items, with index 0 standing for min,
 * each padded to at least two digits.
 */
package com.obrevan.shiju.wheel;

import java.util.Locale;

/**
 * 数字滚轮适配器: the numbers min..max, two digits at least (00-59).
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int mMin;
    private final int mMax;

    public NumericWheelAdapter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public int getItemsCount() {
        // For example, min 0 and max 59 give 60 items.
        return mMax - mMin + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.format(Locale.US, "%02d", mMin + index);
    }

    @Override
    public int getMaximumLength() {
        // Gives the width in characters: at least 2, matching the %02d padding. For example, 0..59
        // gives 2 and 1900..2100 gives 4.
        return Math.max(2, Math.max(String.valueOf(mMax).length(), String.valueOf(mMin).length()));
    }
}
