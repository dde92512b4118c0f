package com.dortevio.cd.noahstat.client.ui.chart;

/**
 * Receives the new and previous scroll origins on both axes.
 */
public interface XOnScrollListener{

        /**
         * Called when the scroll position of a view changes.
         *
         * @param scrollY      Current vertical scroll origin.
         * @param oldScrollX   Previous horizontal scroll origin.
         */

        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
