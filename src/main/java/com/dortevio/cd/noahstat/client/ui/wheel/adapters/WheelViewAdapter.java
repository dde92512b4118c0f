package com.dortevio.cd.noahstat.client.ui.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel viewAdapter interface
 */
public interface WheelViewAdapter {
    /**
     * Get wheel view item count
     * @return the item count
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays an data item at the specified position in a data set.
     * @param index the item index
     * @param cachedView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Get a View that displays the data at the specified position 
     * in the data set when value is out of items' bounds
     * @param cachedView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty wheel item View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used 
     * by this adapter.
     * @param observer the observer to be registered
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
