/*
 * Holds the data set observers of a wheel adapter; subclasses call notifyDataChangedEvent to send
 * onChanged to each one.
 */
package com.dortevio.cd.noahstat.client.ui.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter: keeps the registered data set observers.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Null and already registered observers are ignored, so one change never reaches an
        // observer twice.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Tells the observers (the wheel) that the items changed.
     */
    protected void notifyDataChangedEvent() {
        // Iterates over a copy so an observer may unregister inside onChanged without breaking the
        // loop.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
            observer.onChanged();
        }
    }
}
