/*
 * Builds a two-line chart widget by stacking three children in a FrameLayout: a horizontally
 * scrolling LineChartView2, a YDatumView drawn over it for the left axis, and an inflated legend
 * on top. The chart pushes its left-axis values and labels to the YDatumView through the
 * datum-change listener, and each legend entry toggles one line's visibility. setData hands the
 * counters straight to the chart, and onMeasure measures the chart a second time on the first
 * pass.
 */
package com.dortevio.cd.noahstat.client.activity.active;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.ui.chart.IYDatumChangeListener;
import com.dortevio.cd.noahstat.client.ui.chart.LineChartView2;
import com.dortevio.cd.noahstat.client.ui.chart.XOnScrollListener;
import com.dortevio.cd.noahstat.client.ui.chart.XScrollView;
import com.dortevio.cd.noahstat.client.ui.chart.YDatumView;

import java.util.ArrayList;

public class UActiveLineChart extends FrameLayout {
    LineChartView2 mLineChartView;
    YDatumView mLeftYDatumView;
    private View mActiveLegendIv;
    private View mSalesLegendIv;

    public UActiveLineChart(Context context) {
        super(context);
        init();
    }

    public UActiveLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        XScrollView hs = new XScrollView(getContext());
        hs.setHorizontalScrollBarEnabled(false);
        mLineChartView = new LineChartView2(getContext());
        hs.addView(mLineChartView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Each scroll change posts a redraw of the chart, so it is repainted for every new
        // horizontal offset.
        hs.setOnScrollListener(new XOnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                mLineChartView.postInvalidate();
            }
        });

        // The first line is green and the second blue; the legend's active entry controls the
        // first line and the sales entry the second.
        mLineChartView.setFirstLineColor(getResources().getColor(R.color.green));
        mLineChartView.setSecondLineColor(getResources().getColor(R.color.blue));

        addView(hs, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Added after the scroll view, so FrameLayout draws the axis overlay above the chart;
        // being outside the scroll view, it does not move when the chart scrolls.
        mLeftYDatumView = new YDatumView(getContext());
        addView(mLeftYDatumView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated with no parent, so the root's XML layout params are dropped; the addView call
        // below gives it full width and wrap-content height.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ly_legend_increase, null);

        View activeLegendLy = v.findViewById(R.id.lli_active_legend_ly);
        mActiveLegendIv = v.findViewById(R.id.lli_active_marquee_iv);
        // Both legend entries start selected; each click flips the selection and passes the new
        // state to the chart as that line's show flag.
        mActiveLegendIv.setSelected(true);
        activeLegendLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveLegendIv.setSelected(!mActiveLegendIv.isSelected());
                mLineChartView.setShowFirstLine(mActiveLegendIv.isSelected());
            }
        });

        View salesLegendLy = v.findViewById(R.id.lli_sales_legend_ly);
        mSalesLegendIv = v.findViewById(R.id.lli_sales_marquee_iv);
        mSalesLegendIv.setSelected(true);
        salesLegendLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSalesLegendIv.setSelected(!mSalesLegendIv.isSelected());
                mLineChartView.setShowSecondLine(mSalesLegendIv.isSelected());
            }
        });

        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The chart reports left-axis values and labels here and the overlay redraws them; the
        // four-argument variant carrying right-axis values is left empty, so those values are
        // ignored by this widget.
        mLineChartView.setYDatumChangeListener(new IYDatumChangeListener() {
            @Override
            public void onChange(ArrayList<Float> yDatum, ArrayList<String> yDatumTexts) {
                mLeftYDatumView.setData(yDatum, yDatumTexts);
            }

            @Override
            public void onChange(ArrayList<Float> ys, ArrayList<String> yTexts, ArrayList<Float> rightYs, ArrayList<String> rightYTexts) {

            }
        });
    }

    public void setData(ArrayList<? extends Counter> data) {
        mLineChartView.setData(data);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Read before super.onMeasure, which sets the measured size; a width of 0 or less means no
        // earlier measure pass has completed, and after super it would already be set.
        boolean needMeasureAfter = getMeasuredWidth() <= 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needMeasureAfter) {
            // 首次测量时宽度为0，需要再测量一次折线图
            measureChild(mLineChartView, widthMeasureSpec, heightMeasureSpec);
        }
    }
}
