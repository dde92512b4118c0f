package com.dortevio.cd.noahstat.client.ui.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are TextViews built in code.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    /** 默认文字颜色 */
    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    /** 默认文字大小(sp) */
    public static final int DEFAULT_TEXT_SIZE = 20;

    protected Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return the text shown for the item at index, or null when out of range
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        configureTextView(view);
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setText("");
        configureTextView(view);
        return view;
    }

    /**
     * Styles an item view; subclasses may override and call super first.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
