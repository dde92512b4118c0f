/*
 * Finds child views by id and caches them in a HashMap stored as the parent view's tag, so
 * repeated calls skip findViewById.
 */
package com.dortevio.cd.noahstat.client.utils;

import android.view.View;

import java.util.HashMap;

public class ViewHolder {
    
    public static <T extends View> T get(View view, int id) {
    	
    	@SuppressWarnings("unchecked")
		HashMap<Integer, View> viewMap = (HashMap<Integer, android.view.View>) view.getTag();

        if (viewMap == null) {

            viewMap = new HashMap<Integer, View>();
            view.setTag(viewMap);
        }

        View childView = viewMap.get(id);
        // A cached null cannot be told apart from an absent key, so an id that was not found is
        // searched again on every call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewMap.put(id, childView);
        }

        @SuppressWarnings("unchecked")
        T t = (T) childView;
        return t;
    }
}
