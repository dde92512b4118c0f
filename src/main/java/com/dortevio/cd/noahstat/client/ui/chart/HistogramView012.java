/*
 * Draws a bar chart in which values may be negative and each group has two bars, building on
 * HistogramView01's scale and state. calculateMaxValue widens the inherited range so it also
 * covers the second series from getValue2. updateColumns turns both values of each counter into
 * bar tops in mColumns and mColumns2. updateDots places fValue dots on a scale that is symmetric
 * about zero. anim steps every dot and column and reposts itself every 25 ms until all are at
 * rest, while drawColumns paints only columns near the parent's visible scroll window.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 柱状统计图(有负值)，每组两根柱子
 */
public class HistogramView012 extends HistogramView01{
	/**
	 * Bars of the second series, matched to mColumns by index; drawColumns reads both lists with
	 * the same i.
	 */
	protected ArrayList<Column> mColumns2 = new ArrayList<Column>();
	
	public HistogramView012(Context context) {
		super(context);
	}

	public HistogramView012(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void setData(ArrayList<? extends Counter> data) {
		super.setData(data);
	}
	@Override
	protected void calculateMaxValue(){
		super.calculateMaxValue();
		// Seeded with the int extremes, so the first value read replaces both.
		long maxValue2 = Integer.MIN_VALUE;
		long minValue2 = Integer.MAX_VALUE;
		for (int i = 0; i < mCounter.size(); i++) {
			maxValue2 = Math.max(maxValue2, mCounter.get(i).getValue2());
			minValue2 = Math.min(minValue2, mCounter.get(i).getValue2());
		}
		// A non-positive maximum adds nothing above zero, so the top stays with the first series
		// or zero; a positive one is rounded up by getCeilMaxValue.
		if(maxValue2==0||maxValue2<=0){
			maxValue2 = 0;
		}else{
			maxValue2 = getCeilMaxValue(maxValue2);
		}
		// Merges with the range that super.calculateMaxValue already set for the first series.
		mMaxValue = Math.max(mMaxValue, maxValue2);
		// A negative minimum is mirrored: its magnitude is rounded up and then negated, so the
		// bottom uses the same steps as the top.
		if(minValue2>=0){
			minValue2 = 0;
		}else{
			minValue2 = -getCeilMaxValue(Math.abs(minValue2));
		}
		mMinValue = Math.min(mMinValue, minValue2);
		if (mMaxValue == mMinValue) {
			// every value is zero; keep a non-empty range so the scale stays defined
			mMaxValue = getCeilMaxValue(1L);
		}
	}
	//绘制柱子
		@Override
	protected void drawColumns(Canvas canvas) {
		final float textY = getHeight() - mBottomTextHeight;
		final float labelY = textY + mXTextPaint.getTextSize() + DisplayUtils.dip2px(getContext(), 12);
		final float winStart = 	 mColumnWidth/2 + DisplayUtils.dip2px(getContext(), 2);
		int scrollX =  ((View)getParent()).getScrollX();
		int scrollWidth =  ((View)getParent()).getWidth() ;
		// The visible window is padded by one mXStep on each side, so bars partly in view are
		// still drawn; target() is still called on bars outside it, which are then skipped.
		float xStart = scrollX-mXStep;
		float xEnd = scrollX+scrollWidth+mXStep;
		int mColSize=mColumns.size();
		
		for (int i = 0; i < mColSize; i++) {
			Column col = mColumns.get(i);
			if(col.x<xStart||col.x>xEnd){
				col.target();
				continue;
			}
			mColumnPaint.setColor(Color.rgb(0x48, 0xA4, 0xF2));
			canvas.drawRect(col.rectF, mColumnPaint);
			
			Column col2 = mColumns2.get(i);
			mColumnPaint.setColor(Color.rgb(0xCC, 0xC8, 0xC8));
			canvas.drawRect(col2.rectF, mColumnPaint);
			
			canvas.save();
			//x轴下面的字
			canvas.rotate(30, col.x, labelY);
			canvas.drawText(col.xText, col.x, labelY, mXTextPaint);
			canvas.restore();
			
			mXYPaint.setStrokeWidth(3F);
			mXYPaint.setColor(Color.rgb(0xA6, 0xA6, 0xA6));
			canvas.drawLine(col.x, textY, col.x, textY-DisplayUtils.dip2px(getContext(), 4), mXYPaint);
		}
		
		
		//绘制y坐标值
		for (int i = 0; i < mColSize; i++) {
			Column col = mColumns.get(i);
			if(col.x<xStart||col.x>xEnd){
				col.target();
				continue;
			}
			// Positive labels sit just above the bar top and negative ones one label height below
			// it.
			if(col.data>=0){	
				canvas.drawText(col.yText, col.x, col.y-2, mYValuePaint);
			}else{
				canvas.drawText(col.yText, col.x, col.y+mLabelHeight, mYValuePaint);
			}
			Column col2 = mColumns2.get(i);
			if(col2.x<xStart||col2.x>xEnd){
				col2.target();
				continue;
			}
			if(col2.data>=0){	
				canvas.drawText(col2.yText, col2.x, col2.y-2, mYValuePaint);
			}else{
				canvas.drawText(col2.yText, col2.x, col2.y+mLabelHeight, mYValuePaint);
			}
		}
	}
	
	//刷新柱子
	@Override
	protected void updateColumns() {
		if (mColumns != null) {
			mColumns.clear();
		}
		if(mColumns2 != null){
			mColumns2.clear();
		}
		final float textY = getHeight() - mBottomTextHeight;
		final float winStart = 	 mColumnWidth/2 + DisplayUtils.dip2px(getContext(), 2);
		
		float barY,barY2;
		long barRealY,barRealY2;
		for (int i = 0; i < mCounter.size(); i++) {
			float barX = mXOff + i * mXStep;
			
			barRealY =  mCounter.get(i).getValue();
			// Height is measured up from mMinValue. With min -100, max 200 and height 300, value
			// 50 gives 150 and value -40 gives 100 - 40 = 60, against a zero baseline at 100.
			if(barRealY>0){
				barY = (float) (barRealY- mMinValue) / (mMaxValue - mMinValue) * mContentHeight;
			}else{
				barY = (float)(Math.abs(mMinValue)-Math.abs(barRealY))/ (mMaxValue - mMinValue) * mContentHeight;
			}
			// Screen y grows downward, so the height is subtracted from the axis line.
			barY = textY-barY;
			
			barRealY2 =  mCounter.get(i).getValue2();
			if(barRealY2>0){
				barY2 = (float) (barRealY2- mMinValue) / (mMaxValue - mMinValue) * mContentHeight;
			}else{
				barY2 = (float)(Math.abs(mMinValue)-Math.abs(barRealY2))/ (mMaxValue - mMinValue) * mContentHeight;
			}
			barY2 = textY-barY2;
			
			// An existing column is kept and moved toward its new target; only missing ones are
			// taken from the factory.
			if (i < mColumns.size()) {
				Column col = mColumns.get(i);
				col.setTargetData(barY, mCounter.get(i).tag, mCounter.get(i).value);
			} else {
				Column col = mColumnFactory.obtainObject();
				 // The first bar is set winStart to the right of barX and the second winStart to
				 // its left, so the pair sits around barX.
				 col.init(barX+winStart, textY, barY, mCounter.get(i).tag, mCounter.get(i).value);
				 mColumns.add(col);
			}
			
			if (i < mColumns2.size()) {
				Column col = mColumns2.get(i);
				col.setTargetData(barY2, mCounter.get(i).tag, mCounter.get(i).value2);
			} else {
				Column col = mColumnFactory.obtainObject();
				col.init(barX-winStart, textY, barY2, mCounter.get(i).tag, mCounter.get(i).value2);
				mColumns2.add(col);
			}
		}
		mColumnFactory.subList(mColumns, mCounter.size());
		mColumnFactory.subList(mColumns2, mCounter.size());
	}
		
	//刷新点
	@Override
	protected void updateDots() {
		if (mDots != null) {
			mDots.clear();
		}
		final float textY = getHeight() - mBottomTextHeight;
		final float winStart = 	 mColumnWidth/2 + DisplayUtils.dip2px(getContext(), 2);
		
		// Starting at 0.1 keeps max nonzero when every value is zero, so diff below is never zero.
		float max=0.1f;
		float min=0.1f;
		for (int i = 0; i < mCounter.size(); i++) {
			float value = mCounter.get(i).fValue;
			if (value>0) {
				max = Math.max(max, value);
			}else{
				min = Math.min(min, value);
			}
			float candleX = mXOff + i * mXStep+winStart;
			if (i < mDots.size()) {
				mDots.get(i).setTargetData(candleX, 0, value);
			} else {
				Dot dot = new Dot(candleX, 0, candleX, 0, value);
				mDots.add(dot);
			}
		}
	
		// The scale uses the larger magnitude on both sides, so zero falls at half of
		// mContentHeight.
		if(max<Math.abs(min)) max = Math.abs(min);
		max = getCeilMaxValue(max);
		min = -max;
		// Drops surplus dots from the end when there are fewer counters than before.
		int toRemoveCnt = mDots.size() - mCounter.size();
		for (int i = 0; i < toRemoveCnt; i++) {
			mDots.remove(mDots.size() - 1);
		}
		float diff = max - min;
		for (int i = 0; i < mDots.size(); i++) {
			Dot dot = mDots.get(i);
			float y = textY- (dot.data - min) / diff * mContentHeight;
			dot.setTargetData(dot.targetX, y,  dot.data);
		}
	}
	//动画帧，未到位时继续调度下一帧
	@Override
	protected void anim() {
		// A hidden view stops here and posts no further frames.
		if (this.getVisibility() != VISIBLE) {
			return;
		}
		boolean needNewFrame = false;
		for (Dot dot : mDots) {
			dot.update();
			if (!dot.isAtRest()) {
				needNewFrame = true;
			}
		}
		for (Column mColumn : mColumns) {
			mColumn.update();
			if (!mColumn.isAtRest()) {
				needNewFrame = true;
			}
		}
		for (Column mColumn2 : mColumns2) {
			mColumn2.update();
			if (!mColumn2.isAtRest()) {
				needNewFrame = true;
			}
		}
		// Redraws even on the last frame, so the resting positions are shown.
		invalidate();
		if (needNewFrame) {
			postDelayed(mAnimationRunnable, 25);
		}
	}
}
