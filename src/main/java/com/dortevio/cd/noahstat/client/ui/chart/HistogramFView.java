/*
 * Stacks three layers in one frame: a scrollable histogram, an overlay for y-axis values, and a
 * legend row drawn last on top. The histogram reports its axis values through a listener and the
 * frame forwards them to the overlay, so callers never set the overlay directly. Data and tip text
 * go to the histogram through setData and setTip. The legend stays hidden until setLegend receives
 * two non-empty texts.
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

public class HistogramFView extends FrameLayout {
	HistogramView mHistogramView;
	YDatumView mDatumView;

	// sequential view ids for the legend children
	static int START_ID = 0;
	/**
	 * Assigned in declaration order from the counter, so the ids are 0, 1, 2, 3 and 4, with the
	 * legend row at 4.
	 */
	static final int COLUMN_IMGV_ID = START_ID++,
			COLUMN_TV_ID = START_ID++, INCREASE_TV_ID = START_ID++,
			INCREASE_IMGV_ID = START_ID++, LEGEND_LAYOUT_ID = START_ID++;

	public HistogramFView(Context context) {
		super(context);
		init();
	}

	public HistogramFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		XScrollView hs = new XScrollView(getContext());
		hs.setHorizontalScrollBarEnabled(false);
		mHistogramView = new HistogramView(getContext());
		// The histogram's width is left to its own measurement rather than taken from the frame.
		hs.addView(mHistogramView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Each scroll change queues a redraw of the histogram instead of drawing inside the
		// callback.
		hs.setOnScrollListener(new XOnScrollListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mHistogramView.postInvalidate();
			}
		});
		addView(hs, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Added after the scroll view and outside it, so FrameLayout draws it above the histogram.
		mDatumView = new YDatumView(getContext());
		addView(mDatumView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Both overloads only forward lists; the four-list form also carries values and labels for
		// a right-hand axis.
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
		// TextUtils.isEmpty counts null as empty, so setLegend("Sales", null) hides the whole row
		// even though each pair below is still set visible.
		if (TextUtils.isEmpty(columnLegendText) || TextUtils.isEmpty(increaseLegendText))
			findViewById(LEGEND_LAYOUT_ID).setVisibility(GONE);
		else
			findViewById(LEGEND_LAYOUT_ID).setVisibility(VISIBLE);

		// If anything here throws, this text and its swatch are hidden; the increase pair has its
		// own try below.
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

		// Both swatches are 30 by 8 dp; only the second gets a 15 dp left margin, separating the
		// two pairs.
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
		// The same params object serves both texts, leaving 5 dp after each swatch.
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

		// Full width at a fixed 50 dp height, placed at the frame's top edge.
		addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) DisplayUtils.dip2px(getContext(), 50f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Read before super.onMeasure, so it still holds the previous result and is true only
		// until a pass has produced a positive width.
		boolean needMeasureAfter = getMeasuredWidth() <= 0;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (needMeasureAfter) {
			// On such a pass the histogram is measured once more, directly against this frame's
			// specs.
			measureChild(mHistogramView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setTip(String tip) {
		mHistogramView.setTip(tip);
	}

}
