/*
 * Wraps a horizontally scrolling chart in a frame with a fixed y-axis overlay and an optional
 * legend with two column swatches and one growth line. init stacks a scroll view holding the
 * HistogramView3, a YDatumView over it, and the legend row on top. The chart's y-axis values and
 * labels reach the overlay through a listener, and each scroll posts a chart redraw. setData and
 * setTip pass through to the chart, while setLegend fills and toggles legend views looked up by
 * the ids declared here.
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
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramFView3 extends FrameLayout {
    HistogramView3 mHistogramView;
    YDatumView mDatumView;
    // 图例中各视图的id
    static int START_ID = 0;
    /**
     * Assigned in declaration order, so the ids run from 0 to 6, with the second column's pair
     * falling between the first column and the growth items.
     */
    final static int COLUMN_IMGV_ID = START_ID++;
    final static int COLUMN_TV_ID = START_ID++;
    final static int COLUMN_IMGV_ID_2 = START_ID++;
    final static int COLUMN_TV_ID_2 = START_ID++;
    final static int INCREASE_TV_ID = START_ID++;
    final static int INCREASE_IMGV_ID = START_ID++;
    final static int LEGEND_LAYOUT_ID = START_ID++;

    public HistogramFView3(Context context) {
        super(context);
        init();
    }

    public HistogramFView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        XScrollView hs = new XScrollView(getContext());
        hs.setHorizontalScrollBarEnabled(false);
        mHistogramView = new HistogramView3(getContext());
        // Unlike HistogramFView02 the chart takes MATCH_PARENT width here, so how far it scrolls
        // depends on how HistogramView3 measures itself.
        hs.addView(mHistogramView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 滚动时重绘柱状图
        hs.setOnScrollListener(new XOnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Each change of scroll offset queues a redraw of the chart; postInvalidate may be
                // called from any thread.
                mHistogramView.postInvalidate();
            }
        });
        addView(hs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added to the frame, not the scroll view, so the axis overlay stays fixed and draws above
        // the scrolling chart.
        mDatumView = new YDatumView(getContext());
        addView(mDatumView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The two-list form carries a single axis and the four-list form adds a right-hand axis;
        // both are forwarded to the overlay as they come.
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
        // Runs last so the legend is the topmost child.
        initLegend();
    }

    public void setData(ArrayList<? extends Counter> data) {
        mHistogramView.setData(data);
    }

    /*
     * columnLegendText : 显示柱状图说明 , secondColumnLegendText: 显示第二个柱状图说明, increaseLegendText: 显示增长说明,
     */
    public void setLegend(String columnLegendText, String secondColumnLegendText, String increaseLegendText) {
        // The row appears only when all three texts are non-empty; setLegend("A", "B", "") hides
        // the whole row even though the blocks below still mark each item visible.
        boolean isThree = !TextUtils.isEmpty(columnLegendText) && !TextUtils.isEmpty(secondColumnLegendText)
                && !TextUtils.isEmpty(increaseLegendText);
        if (isThree) {
            findViewById(LEGEND_LAYOUT_ID).setVisibility(View.VISIBLE);
        } else {
            findViewById(LEGEND_LAYOUT_ID).setVisibility(View.GONE);
        }
        // Each label and its swatch share one visibility; an exception while setting the label
        // hides the pair instead of propagating.
        try {
            TextView imageView = (TextView) findViewById(COLUMN_TV_ID);
            imageView.setText(columnLegendText);
            findViewById(COLUMN_TV_ID).setVisibility(View.VISIBLE);
            findViewById(COLUMN_IMGV_ID).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            findViewById(COLUMN_TV_ID).setVisibility(View.GONE);
            findViewById(COLUMN_IMGV_ID).setVisibility(View.GONE);
        }

        try {
            TextView textView = (TextView) findViewById(COLUMN_TV_ID_2);
            textView.setText(secondColumnLegendText);
            findViewById(COLUMN_TV_ID_2).setVisibility(View.VISIBLE);
            findViewById(COLUMN_IMGV_ID_2).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            findViewById(COLUMN_TV_ID_2).setVisibility(View.GONE);
            findViewById(COLUMN_IMGV_ID_2).setVisibility(View.GONE);
        }

        try {
            TextView textView2 = (TextView) findViewById(INCREASE_TV_ID);
            textView2.setText(increaseLegendText);
            findViewById(INCREASE_TV_ID).setVisibility(View.VISIBLE);
            findViewById(INCREASE_IMGV_ID).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            findViewById(INCREASE_TV_ID).setVisibility(View.GONE);
            findViewById(INCREASE_IMGV_ID).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the hidden row: two 30x8 dp solid swatches in different colours, each followed by a
     * 10 sp black label, then a line icon with the growth label. Only the first swatch uses lpi
     * with no left margin; lpi2 adds 15 dp before the second swatch and the icon to part the
     * groups, and every label shares lpt for a 5 dp gap.
     */
    private void initLegend() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setId(LEGEND_LAYOUT_ID);
        linearLayout.setVisibility(View.GONE);
        // 柱状体layout
        LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams((int) DisplayUtils.dip2px(getContext(), 30),
                (int) DisplayUtils.dip2px(getContext(), 8));

        LinearLayout.LayoutParams lpi2 = new LinearLayout.LayoutParams((int) DisplayUtils.dip2px(getContext(), 30),
                (int) DisplayUtils.dip2px(getContext(), 8));
        lpi2.leftMargin = (int) DisplayUtils.dip2px(getContext(), 15);

        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpt.leftMargin = (int) DisplayUtils.dip2px(getContext(), 5);

        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(0xffccc8c8);
        imageView.setId(COLUMN_IMGV_ID);
        linearLayout.addView(imageView, lpi);

        TextView textView = new TextView(getContext());
        textView.setId(COLUMN_TV_ID);
        textView.setTextSize(10);
        textView.setTextColor(0xff000000);
        linearLayout.addView(textView, lpt);

        ImageView imageView1 = new ImageView(getContext());
        imageView1.setBackgroundColor(0xff48a4f2);
        imageView1.setId(COLUMN_IMGV_ID_2);
        linearLayout.addView(imageView1, lpi2);

        TextView textNoa = new TextView(getContext());
        textNoa.setId(COLUMN_TV_ID_2);
        textNoa.setTextSize(10);
        textNoa.setTextColor(0xff000000);
        linearLayout.addView(textNoa, lpt);

        ImageView imageView5 = new ImageView(getContext());
        imageView5.setImageResource(R.drawable.ic_line_legend_red);
        imageView5.setId(INCREASE_IMGV_ID);
        linearLayout.addView(imageView5, lpi2);

        TextView textView1 = new TextView(getContext());
        textView1.setId(INCREASE_TV_ID);
        textView1.setTextSize(10);
        textView1.setTextColor(0xff000000);

        linearLayout.addView(textView1, lpt);
        // Full width and 50 dp tall; with FrameLayout's default gravity it sits at the top-left,
        // over the chart.
        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtils.dip2px(getContext(), 50)));
    }

    // 首次测量时再单独测量一次柱状图
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is read before super.onMeasure because super stores the new size; if it is 0
        // or less, no earlier pass happened, and the chart is measured once more directly against
        // this frame's specs.
        boolean needMeasureAfter = false;
        if (getMeasuredWidth() <= 0) {
            needMeasureAfter = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needMeasureAfter) {
            measureChild(mHistogramView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Forwards the tip text to the chart unchanged.
     */
    public void setTip(String tip){ mHistogramView.setTip(tip); }
}
