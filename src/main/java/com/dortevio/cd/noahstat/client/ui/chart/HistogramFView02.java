/*
 * Wraps a horizontally scrolling bar chart in a frame with a fixed y-axis overlay and an optional
 * legend row. init stacks three children in drawing order: a scroll view holding the
 * HistogramView02, a YDatumView over it, and the legend row on top. The chart sends its y-axis
 * values and labels through a listener that forwards them to the overlay, and each scroll posts a
 * redraw of the chart. setData, setTip and dispalay pass straight to the chart, while setLegend
 * only fills and toggles legend views found by the ids declared here.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.entity.TrendCounter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramFView02 extends FrameLayout {
    HistogramView02 mHistogramView;
    YDatumView mDatumView;
    // 图例中各视图的id
    static int START_ID = 0;
    /**
     * Static initializers run in declaration order, so these ids are 0 to 4 as written; START_ID
     * ends at 5 and is not read again.
     */
    final static int COLUMN_IMGV_ID = START_ID++;
    final static int COLUMN_TV_ID = START_ID++;
    final static int INCREASE_TV_ID = START_ID++;
    final static int INCREASE_IMGV_ID = START_ID++;
    final static int LEGEND_LAYOUT_ID = START_ID++;

    public HistogramFView02(Context context) {
        super(context);
        init();
    }

    public HistogramFView02(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        XScrollView hs = new XScrollView(getContext());
        hs.setHorizontalScrollBarEnabled(false);
        mHistogramView = new HistogramView02(getContext());
        // WRAP_CONTENT width lets the chart measure wider than the frame, which is what gives the
        // scroll view something to scroll.
        hs.addView(mHistogramView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        // 滚动时重绘柱状图
        hs.setOnScrollListener(new XOnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Every change of scroll offset queues a redraw of the chart; postInvalidate may
                // be called from any thread.
                mHistogramView.postInvalidate();
            }
        });
        addView(hs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added to the frame rather than into the scroll view, so the axis overlay stays in place
        // while the chart scrolls under it, and being added later it draws above the scroll view.
        mDatumView = new YDatumView(getContext());
        addView(mDatumView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The chart reports y-axis ticks as positions plus label texts: the two-list form is one
        // axis, the four-list form adds a right-hand axis, and both hand the lists to the overlay
        // unchanged.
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
        // Added last, so the legend row is the topmost child, drawn over both the chart and the
        // overlay.
        initLegend();
    }

    public void setData(ArrayList<? extends TrendCounter> data) {
        mHistogramView.setData(data);
    }

    /*
     * columnLegendText : 显示柱状图说明 , increaseLegendText: 显示增长说明,
     *
     */
    public void setLegend(String columnLegendText, String increaseLegendText) {
        // The row is shown only when both texts are non-empty; setLegend("Sales", "") hides the
        // whole row even though the blocks below still mark each item visible inside it.
        boolean isTwo = !TextUtils.isEmpty(columnLegendText) && !TextUtils.isEmpty(increaseLegendText);
        if (isTwo) {
            findViewById(LEGEND_LAYOUT_ID).setVisibility(View.VISIBLE);
        } else {
            findViewById(LEGEND_LAYOUT_ID).setVisibility(View.GONE);
        }
        // An item's label and swatch always share one visibility; an exception while setting the
        // label hides both instead of propagating.
        try {
            TextView textView = (TextView) findViewById(COLUMN_TV_ID);
            textView.setText(columnLegendText);
            findViewById(COLUMN_TV_ID).setVisibility(View.VISIBLE);
            findViewById(COLUMN_IMGV_ID).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            findViewById(COLUMN_TV_ID).setVisibility(View.GONE);
            findViewById(COLUMN_IMGV_ID).setVisibility(View.GONE);
        }

        try {
            TextView textView = (TextView) findViewById(INCREASE_TV_ID);
            textView.setText(increaseLegendText);
            findViewById(INCREASE_TV_ID).setVisibility(View.VISIBLE);
            findViewById(INCREASE_IMGV_ID).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            findViewById(INCREASE_TV_ID).setVisibility(View.GONE);
            findViewById(INCREASE_IMGV_ID).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the hidden row: a 30x8 dp solid swatch, its 10 sp black label, then a line icon and
     * the growth label. Only the second 30x8 params carry a 15 dp left margin to part the two
     * groups, and both labels share lpt for a 5 dp gap after their swatch.
     */
    private void initLegend() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setId(LEGEND_LAYOUT_ID);
        linearLayout.setVisibility(View.GONE);
        // 柱状体layout
        LinearLayout.LayoutParams lpi0 = new LinearLayout.LayoutParams((int) DisplayUtils.dip2px(getContext(), 30),
                (int) DisplayUtils.dip2px(getContext(), 8));

        LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams((int) DisplayUtils.dip2px(getContext(), 30),
                (int) DisplayUtils.dip2px(getContext(), 8));
        lpi.leftMargin = (int) DisplayUtils.dip2px(getContext(), 15);

        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpt.leftMargin = (int) DisplayUtils.dip2px(getContext(), 5);
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(0xff48a4f2);
        imageView.setId(COLUMN_IMGV_ID);
        linearLayout.addView(imageView, lpi0);

        TextView textView = new TextView(getContext());
        textView.setId(COLUMN_TV_ID);
        textView.setTextSize(10);
        textView.setTextColor(0xff000000);
        linearLayout.addView(textView, lpt);

        ImageView imageView1 = new ImageView(getContext());
        imageView1.setImageResource(R.drawable.ic_line_legend_red);
        imageView1.setId(INCREASE_IMGV_ID);
        linearLayout.addView(imageView1, lpi);

        TextView textView1 = new TextView(getContext());
        textView1.setId(INCREASE_TV_ID);
        textView1.setTextSize(10);
        textView1.setTextColor(0xff000000);

        linearLayout.addView(textView1, lpt);
        // Full width and 50 dp tall; with FrameLayout's default gravity the row sits at the
        // top-left, over the chart.
        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtils.dip2px(getContext(), 50)));
    }

    // 首次测量时再单独测量一次柱状图
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is read before super.onMeasure because super stores the new size. A width of 0
        // or less means no earlier measure pass, so on that pass the chart is measured once more
        // directly against this frame's specs after the normal pass.
        boolean needMeasureAfter = false;
        if (getMeasuredWidth() <= 0) {
            needMeasureAfter = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needMeasureAfter) {
            measureChild(mHistogramView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setTip(String tip){
        mHistogramView.setTip(tip);
    }

    public void dispalay(String dis) {
        mHistogramView.setDisplay(dis);
    }
}
