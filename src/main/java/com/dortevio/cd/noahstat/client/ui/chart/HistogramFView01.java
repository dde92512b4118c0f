/*
 * Layers a scrollable HistogramView01, a y-axis overlay and a legend row in one frame, later
 * children drawn above earlier ones. Axis values flow from the histogram through the listener set
 * in init into the overlay, keeping both in step without caller involvement. setData and setTip
 * only pass through to the histogram. The legend row is hidden from the start and shown by
 * setLegend when both its texts are non-empty.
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

public class HistogramFView01 extends FrameLayout {
	HistogramView01 mHistogramView;
	YDatumView mDatumView;

	// sequential view ids for the legend children
	static int START_ID = 0;
	/**
	 * Taken from the counter in declaration order: image 0, text 1, increase text 2, increase
	 * image 3, legend row 4.
	 */
	static final int COLUMN_IMGV_ID = START_ID++,
			COLUMN_TV_ID = START_ID++, INCREASE_TV_ID = START_ID++,
			INCREASE_IMGV_ID = START_ID++, LEGEND_LAYOUT_ID = START_ID++;

	public HistogramFView01(Context context) {
		super(context);
		init();
	}

	public HistogramFView01(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		XScrollView hs = new XScrollView(getContext());
		hs.setHorizontalScrollBarEnabled(false);
		mHistogramView = new HistogramView01(getContext());
		// Width comes from the histogram's own measurement, not from the frame.
		hs.addView(mHistogramView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Any change of scroll position posts a redraw of the histogram for the next frame.
		hs.setOnScrollListener(new XOnScrollListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mHistogramView.postInvalidate();
			}
		});
		addView(hs, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Sits outside the scroll view and is added after it, so it is drawn over the histogram.
		mDatumView = new YDatumView(getContext());
		addView(mDatumView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Pure forwarding: the two-list call sets one axis, the four-list call also passes
		// right-axis values and labels.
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

	public void setLegend(String columnLegendText, String increaseLegendText) {
		// A null or empty value for either text hides the entire row; the per-pair visibility set
		// below only shows once the row is visible.
		if (TextUtils.isEmpty(columnLegendText) || TextUtils.isEmpty(increaseLegendText))
			findViewById(LEGEND_LAYOUT_ID).setVisibility(GONE);
		else
			findViewById(LEGEND_LAYOUT_ID).setVisibility(VISIBLE);

		// Any exception while setting this text hides the text together with its swatch,
		// independent of the increase pair.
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

		// Swatches measure 30 by 8 dp; lpi differs from lpi0 only by a 15 dp left margin before
		// the increase swatch.
		android.widget.LinearLayout.LayoutParams lpi0 = new LinearLayout.LayoutParams(
				(int) DisplayUtils.dip2px(getContext(), 30f),
				(int) DisplayUtils.dip2px(getContext(), 8f));
		android.widget.LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(
				(int) DisplayUtils.dip2px(getContext(), 30f),
				(int) DisplayUtils.dip2px(getContext(), 8f));
		lpi.leftMargin = (int) DisplayUtils.dip2px(getContext(), 15f);

		LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object shared by both texts, giving a 5 dp gap after each swatch.
		lpt.leftMargin = (int) DisplayUtils.dip2px(getContext(), 5f);

		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(0xff48a4f2);
		imageView.setId(COLUMN_IMGV_ID);
		linearLayout.addView(imageView, lpi0);

		TextView textView = new TextView(getContext());
		textView.setId(COLUMN_TV_ID);
		textView.setTextSize(10);
		textView.setTextColor(Color.BLACK);
		linearLayout.addView(textView, lpt);

		imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.ic_line_legend_red);
		imageView.setId(INCREASE_IMGV_ID);
		linearLayout.addView(imageView, lpi);

		textView = new TextView(getContext());
		textView.setId(INCREASE_TV_ID);
		textView.setTextSize(10);
		textView.setTextColor(Color.BLACK);
		linearLayout.addView(textView, lpt);

		// Spans the frame's width at 50 dp high, aligned to the top edge.
		addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) DisplayUtils.dip2px(getContext(), 50f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Checked before the superclass call, so it reflects the last pass and stays true until a
		// measurement yields a positive width.
		boolean needMeasureAfter = getMeasuredWidth() <= 0;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (needMeasureAfter) {
			// The histogram then gets an extra direct measurement with the specs passed to this
			// frame.
			measureChild(mHistogramView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setTip(String tip) {
		mHistogramView.setTip(tip);
	}

}
