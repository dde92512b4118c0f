/*
 * Wraps a LineChartView2 in a scroll container and lays a full-size Y-axis overlay over it. Axis
 * values and labels reach the overlay through the chart's change listener, scrolling triggers a
 * chart redraw, and setData hands counters straight to the chart.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dortevio.cd.noahstat.client.entity.Counter;

import java.util.ArrayList;

public class LineChartFView2 extends FrameLayout {

    YDatumView mLeftYDatumView;
    LineChartView2 mLineChartView;

    public LineChartFView2(Context context) {
        super(context);
        init();
    }

    public LineChartFView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        XScrollView hs = new XScrollView(getContext());
        hs.setHorizontalScrollBarEnabled(false);
        mLineChartView = new LineChartView2(getContext());
        // The chart measures its own width (WRAP_CONTENT) and takes the container's full height.
        hs.addView(mLineChartView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hs.setOnScrollListener(new XOnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Every scroll change, however small, schedules a chart redraw through
                // postInvalidate, which is usable from any thread.
                mLineChartView.postInvalidate();
            }
        });
        addView(hs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mLeftYDatumView = new YDatumView(getContext());
        // The overlay is added second, so the FrameLayout paints it above the scrolling chart at
        // the same size.
        addView(mLeftYDatumView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mLineChartView.setYDatumChangeListener(new IYDatumChangeListener() {
            @Override
            public void onChange(ArrayList<Float> yDatum, ArrayList<String> yDatumTexts) {
                mLeftYDatumView.setData(yDatum, yDatumTexts);
            }

            // Nothing is forwarded from this four-list callback, so the overlay is updated only
            // through the two-list overload.
            @Override
            public void onChange(ArrayList<Float> leftYs, ArrayList<String> leftYTexts, ArrayList<Float> rightYs, ArrayList<String> rightYTexts) {
            }
        });
    }

    public void setData(ArrayList<? extends Counter> cdatas) {
        mLineChartView.setData(cdatas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On the first measure pass the chart is measured again with this view's specs
        boolean needMeasureAfter = false;
        // The flag is true before any pass has stored a width, and again after a zero-width
        // result.
        if (getMeasuredWidth() <= 0) {
            needMeasureAfter = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needMeasureAfter) {
            measureChild(mLineChartView, widthMeasureSpec, heightMeasureSpec);
        }
    }
}
