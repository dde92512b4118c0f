/*
 * A HorizontalScrollView that forwards every scroll-position change, after the superclass has
 * handled it, to one optional XOnScrollListener.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动容器，滚动位置变化时通知 XOnScrollListener（图表据此重绘）。
 */
public class XScrollView extends HorizontalScrollView {

    private XOnScrollListener mOnScrollListener;

    public XScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(XOnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is held; setting another replaces it, and null turns forwarding off.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
