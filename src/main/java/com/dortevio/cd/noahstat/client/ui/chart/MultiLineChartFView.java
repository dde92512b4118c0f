/*
 * Layers a horizontally scrolling multi-line chart and a Y-axis view in one frame, both filling
 * it. Each scroll change invalidates the chart so it redraws for the new offset. The chart's Y
 * datum callback forwards tick positions and labels to the axis view, while the four-argument
 * right-axis variant does nothing. setData hands the series straight to the chart.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dortevio.cd.noahstat.client.entity.TrendCounter;

import java.util.ArrayList;

public class MultiLineChartFView extends FrameLayout{

	MultiLineChartView mMultiLineChartView;
	
	YDatumView mLeftYDatumView;
	
	public MultiLineChartFView(Context context) {
		super(context);
		init();
	}
	
	public MultiLineChartFView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	private void init(){
		XScrollView hs = new XScrollView(getContext());
		hs.setHorizontalScrollBarEnabled(false);
		mMultiLineChartView = new MultiLineChartView(getContext());
		hs.addView(mMultiLineChartView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		hs.setOnScrollListener(new XOnScrollListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mMultiLineChartView.postInvalidate();	
			}
		});
		addView(hs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mLeftYDatumView = new YDatumView(getContext());
		// Added after the scroll view, so it draws above the chart and does not move when the
		// chart scrolls.
		addView(mLeftYDatumView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mMultiLineChartView.setYDatumChangeListener(new IYDatumChangeListener() {
			@Override
			public void onChange(ArrayList<Float> yDatum, ArrayList<String> yDatumTexts) {
				mLeftYDatumView.setData(yDatum, yDatumTexts);
			}
			
			@Override
			public void onChange(ArrayList<Float> ys, ArrayList<String> yTexts, ArrayList<Float> rightYs, ArrayList<String> rightYTexts) {
				
			}
		});
	}
	
	public void setData(ArrayList<ArrayList<? extends TrendCounter>> data){
		mMultiLineChartView.setData(data);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		boolean bRemeasure = false;
		// The width is checked before super.onMeasure; when it is still zero, as on the first
		// pass, the chart is measured once more with the frame's own specs.
		if(getMeasuredWidth()<=0){
			bRemeasure = true;
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(bRemeasure){
			measureChild(mMultiLineChartView, widthMeasureSpec, heightMeasureSpec);
		}
	}

}
