/*
 * Wraps a horizontally scrolling bar chart in a frame, with a YDatumView laid over it as a y-axis
 * overlay that does not scroll. The chart reports its y-axis values and labels through a listener,
 * and the frame hands them to the overlay. setData and setNoDataTip pass straight to the
 * HistogramView2; there is no legend row here.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.dortevio.cd.noahstat.client.entity.Counter;

import java.util.ArrayList;

public class HistogramFView2 extends FrameLayout {
    HistogramView2 mHistogramView;
    YDatumView mDatumView;
    // 图例中各视图的id
    static int START_ID = 0;
    final static int COLUMN_IMGV_ID = START_ID++;
    final static int COLUMN_TV_ID = START_ID++;
    final static int INCREASE_TV_ID = START_ID++;
    final static int INCREASE_IMGV_ID = START_ID++;
    final static int LEGEND_LAYOUT_ID = START_ID++;

    public HistogramFView2(Context context) {
        super(context);
        init();
    }

    public HistogramFView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A plain HorizontalScrollView with no scroll listener, so unlike the other frames no
        // extra chart redraw is posted on scroll.
        HorizontalScrollView hs = new HorizontalScrollView(getContext());
        hs.setHorizontalScrollBarEnabled(false);
        mHistogramView = new HistogramView2(getContext());
        hs.addView(mHistogramView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        addView(hs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Kept outside the scroll view so the axis labels stay put, and added after it so it draws
        // on top.
        mDatumView = new YDatumView(getContext());
        addView(mDatumView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Single-axis and left/right-axis updates are both forwarded to the overlay unchanged.
        mHistogramView.setYDatumChangeListener(new IYDatumChangeListener() {
            @Override
            public void onChange(ArrayList<Float> yDatum, ArrayList<String> yDatumTexts) {
                mDatumView.setData(yDatum, yDatumTexts);
            }

            @Override
            public void onChange(ArrayList<Float> ys, ArrayList<String> yTexts, ArrayList<Float> rightYs,
                    ArrayList<String> rightYTexts) {
                mDatumView.setData(ys, yTexts, rightYs, rightYTexts);
            }

        });
    }

    public void setData(ArrayList<? extends Counter> data) {
        mHistogramView.setData(data);
    }

    // 首次测量时再单独测量一次柱状图
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Checked before super.onMeasure stores a size; on the first pass, when the width is 0 or
        // less, the chart gets one extra direct measure against this frame's own specs.
        boolean needMeasureAfter = false;
        if (getMeasuredWidth() <= 0) {
            needMeasureAfter = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needMeasureAfter) {
            measureChild(mHistogramView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setNoDataTip(String tip) {
        mHistogramView.setNoDataTip(tip);
    }
    
}
