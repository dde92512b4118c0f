/*
 * Stacks three layers in one frame: a scrollable HistogramView012, an overlay for y-axis values,
 * and a legend row drawn last on top. The histogram reports its axis values through a listener and
 * the frame hands them to the overlay, keeping the two in step without callers touching the
 * overlay. Data and tip text go to the histogram via setData and setTip. The legend has two column
 * entries and an increase entry, and stays hidden until setLegend receives three non-empty texts.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramFView012 extends FrameLayout {
	HistogramView012 mHistogramView;
	YDatumView mDatumView;

	// sequential view ids for the legend children
	static int START_ID = 0;
	/**
	 * Assigned in declaration order from the counter, giving 0 through 6; the second column pair
	 * takes 2 and 3, which pushes the increase ids to 4 and 5 and the legend row to 6.
	 */
	static final int COLUMN_IMGV_ID = START_ID++,
			COLUMN_TV_ID = START_ID++, COLUMN_IMGV_ID_2 = START_ID++,
			COLUMN_TV_ID_2 = START_ID++, INCREASE_TV_ID = START_ID++,
			INCREASE_IMGV_ID = START_ID++, LEGEND_LAYOUT_ID = START_ID++;

	public HistogramFView012(Context context) {
		super(context);
		init();
	}

	public HistogramFView012(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		XScrollView hs = new XScrollView(getContext());
		hs.setHorizontalScrollBarEnabled(false);
		mHistogramView = new HistogramView012(getContext());
		// Here the histogram is given match-parent width inside the scroll view.
		hs.addView(mHistogramView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Every scroll change queues a redraw of the histogram rather than drawing inside the
		// callback.
		hs.setOnScrollListener(new XOnScrollListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mHistogramView.postInvalidate();
			}
		});
		addView(hs, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Added outside the scroll view and after it, so it draws above the histogram.
		mDatumView = new YDatumView(getContext());
		addView(mDatumView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Both overloads only forward; the four-list form also carries a right-hand axis's values
		// and labels.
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

		initLegend();

	}

	public void setData(ArrayList<? extends Counter> data) {
		mHistogramView.setData(data);
	}

	public void setLegend(String columnLegendText,
			String secondColumnLegendText, String increaseLegendText) {
		// TextUtils.isEmpty counts null as empty, so one null or empty text out of three hides the
		// whole row, although each pair below is still set visible.
		if (TextUtils.isEmpty(columnLegendText)
				|| TextUtils.isEmpty(secondColumnLegendText)
				|| TextUtils.isEmpty(increaseLegendText))
			findViewById(LEGEND_LAYOUT_ID).setVisibility(GONE);
		else
			findViewById(LEGEND_LAYOUT_ID).setVisibility(VISIBLE);

		// Each of the three pairs has its own try, so a failure in one hides only that text and
		// its swatch.
		try {
			TextView textView = (TextView) findViewById(COLUMN_TV_ID);
			textView.setText(columnLegendText);
			findViewById(COLUMN_TV_ID).setVisibility(VISIBLE);
			findViewById(COLUMN_IMGV_ID).setVisibility(VISIBLE);
		} catch (Exception e) {
			findViewById(COLUMN_TV_ID).setVisibility(GONE);
			findViewById(COLUMN_IMGV_ID).setVisibility(GONE);
		}

		try {
			TextView textView = (TextView) findViewById(COLUMN_TV_ID_2);
			textView.setText(secondColumnLegendText);
			findViewById(COLUMN_TV_ID_2).setVisibility(VISIBLE);
			findViewById(COLUMN_IMGV_ID_2).setVisibility(VISIBLE);
		} catch (Exception e) {
			findViewById(COLUMN_TV_ID_2).setVisibility(GONE);
			findViewById(COLUMN_IMGV_ID_2).setVisibility(GONE);
		}

		try {
			TextView textView = (TextView) findViewById(INCREASE_TV_ID);
			textView.setText(increaseLegendText);
			findViewById(INCREASE_TV_ID).setVisibility(VISIBLE);
			findViewById(INCREASE_IMGV_ID).setVisibility(VISIBLE);
		} catch (Exception e) {
			findViewById(INCREASE_TV_ID).setVisibility(GONE);
			findViewById(INCREASE_IMGV_ID).setVisibility(GONE);
		}
	}

	private void initLegend() {
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setId(LEGEND_LAYOUT_ID);
		linearLayout.setVisibility(GONE);

		// Swatches are 30 by 8 dp; the first uses lpi with no margin, while lpi2 adds 15 dp before
		// both the second column swatch and the increase swatch.
		android.widget.LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(
				(int) DisplayUtils.dip2px(getContext(), 30f),
				(int) DisplayUtils.dip2px(getContext(), 8f));
		android.widget.LinearLayout.LayoutParams lpi2 = new LinearLayout.LayoutParams(
				(int) DisplayUtils.dip2px(getContext(), 30f),
				(int) DisplayUtils.dip2px(getContext(), 8f));
		lpi2.leftMargin = (int) DisplayUtils.dip2px(getContext(), 15f);

		LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same params object serves all three texts, for a 5 dp gap after each swatch.
		lpt.leftMargin = (int) DisplayUtils.dip2px(getContext(), 5f);

		ImageView imageView = new ImageView(getContext());
		// Both column swatches are solid colour fills; the increase swatch further down draws an
		// image resource instead.
		imageView.setBackgroundColor(0xffccc8c8);
		imageView.setId(COLUMN_IMGV_ID);
		linearLayout.addView(imageView, lpi);

		TextView textView = new TextView(getContext());
		textView.setId(COLUMN_TV_ID);
		textView.setTextSize(10);
		textView.setTextColor(Color.BLACK);
		linearLayout.addView(textView, lpt);

		imageView = new ImageView(getContext());
		imageView.setBackgroundColor(0xff48a4f2);

		imageView.setId(COLUMN_IMGV_ID_2);
		linearLayout.addView(imageView, lpi2);

		textView = new TextView(getContext());
		textView.setId(COLUMN_TV_ID_2);
		textView.setTextSize(10);
		textView.setTextColor(Color.BLACK);
		linearLayout.addView(textView, lpt);

		imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.ic_line_legend_red);
		imageView.setId(INCREASE_IMGV_ID);
		linearLayout.addView(imageView, lpi2);

		textView = new TextView(getContext());
		textView.setId(INCREASE_TV_ID);
		textView.setTextSize(10);
		textView.setTextColor(Color.BLACK);
		linearLayout.addView(textView, lpt);

		// Full width at a fixed 50 dp height, at the frame's top edge.
		addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) DisplayUtils.dip2px(getContext(), 50f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Read before super.onMeasure, so it holds the previous pass's width and is true only
		// until a pass yields a positive width.
		boolean needMeasureAfter = getMeasuredWidth() <= 0;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (needMeasureAfter) {
			// On such a pass the histogram is measured again, directly against this frame's specs.
			measureChild(mHistogramView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setTip(String tip) {
		mHistogramView.setTip(tip);
	}

}
