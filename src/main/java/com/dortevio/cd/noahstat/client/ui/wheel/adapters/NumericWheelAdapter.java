/*
 * Supplies the integers from minValue to maxValue as wheel items, item index i showing minValue +
 * i as text.
 */
package com.dortevio.cd.noahstat.client.ui.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter showing the integers minValue..maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count, clamped at 0: 1..12 gives 12 items, and a minValue above maxValue gives
        // none.
        return Math.max(0, maxValue - minValue + 1);
    }
}
