/*
 * Extends the line chart to plot a second series, taken from each counter's value2, next to the
 * first, with its own line paint, point bitmap and value labels. updateDots builds both dot lists
 * from mCounter, then posts the animation runnable. anim steps every dot in both lists and reposts
 * itself every 25 ms while any dot is not at rest. drawDots draws the base series first, then the
 * second one, limited to dots near the parent's visible scroll window. calculateMaxValue takes the
 * larger maximum of both series, so one scale fits both lines.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class LineChartView2 extends LineChartView{

	/**第二组数据路径画笔*/
	private Paint     mLinePaint;
	/**第二组数据节点图片*/
	private Bitmap    mPointBitmap;
	/**第二组数据节点画笔*/
	private Paint     mYPointPaint;
	/**第二组数据节点值文本画笔*/
	private TextPaint mYValuePaint;
	/**第二组数据节点*/
	protected ArrayList<Dot> mDots2 = new ArrayList<Dot>();
	
	/**是否显示第二组数据线路*/
	private boolean bShowLine = true;
	
	public LineChartView2(Context context) {
		super(context);
		init();
	}

	public LineChartView2(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	/**
	 * The second series' line, label text and point bitmap all start as R.color.green;
	 * setSecondLineColor replaces all three.
	 */
	private void init(){
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 2));
		mLinePaint.setColor(getResources().getColor(R.color.green));
		
		mYPointPaint = new Paint();
		mYPointPaint.setAntiAlias(true);
		
		mYValuePaint = new TextPaint();
		mYValuePaint.setAntiAlias(true);
		mYValuePaint.setTextAlign(Paint.Align.LEFT);
		mYValuePaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
		mYValuePaint.setColor(getResources().getColor(R.color.green));
		
		mPointBitmap = createPoint(getResources().getColor(R.color.green));
	}

	@Override
	protected void drawDots(Canvas canvas){
		super.drawDots(canvas);
		if (!bShowLine) {
			return;
		}
		
		// The parent's scroll offset and width give the visible window, widened by mXStep on each
		// side so segments entering from just off-screen still appear. Example: scrollX 300, width
		// 720 and mXStep 60 give 240 to 1080.
		int nScrollX = ((View)getParent()).getScrollX();
		int nW = ((View)getParent()).getWidth();
		float xLeft = nScrollX - mXStep;
		float xRight = nScrollX + nW + mXStep;
		
		Dot curDot = null;
		Dot preDot = null;
		
		for (int i=0; i<mDots2.size(); i++) {
			curDot = mDots2.get(i);
			// Only the current dot is tested, so a segment from an off-screen previous dot to a
			// visible dot is still drawn; dot 0 is never skipped here but draws no segment.
			if(i!=0 && (curDot.x<xLeft || curDot.x>xRight)){
				curDot.target();
				continue;
			}
			
			if (i != 0) {
				preDot = mDots2.get(i - 1);
				canvas.drawLine(preDot.x, preDot.y, curDot.x, curDot.y, mLinePaint);
			}
		}
		
		// Points and labels are drawn in a separate pass so they sit on top of every line segment.
		for (int i=0; i<mDots2.size(); i++) {
			curDot = mDots2.get(i);
			if(curDot.x<xLeft || curDot.x>xRight){
				curDot.target();
				continue;
			}
			
			drawPoint(canvas, curDot.x, curDot.y, mPointBitmap, mYPointPaint);
			int location = getTextLocation(mDots2, i);
			drawPointText(canvas, mPointBitmap, curDot.x, curDot.y, 
					mYValuePaint, String.valueOf(curDot.data), location);
		}
	}
	
	@Override
	protected void updateData(){
		super.updateData();
	}
	
	@Override
	protected void calculateMaxValue(){
		// With an empty counter list, max stays Integer.MIN_VALUE and that is what getCeilMaxValue
		// receives.
		long max = Integer.MIN_VALUE;
		for (int i=0; i<mCounter.size(); i++) {
			max = Math.max(max, mCounter.get(i).value);
		}
		
		long max2 = Integer.MIN_VALUE;
		for (int i=0; i<mCounter.size(); i++) {
			max2 = Math.max(max2, mCounter.get(i).value2);
		}
		max = Math.max(max, max2);

		mMaxValue = getCeilMaxValue(max);
	}
	
	@Override
	protected void updateDots(){
		removeCallbacks(mAnimationRunnable);

		float y = 0;
		float x = 0;
		// Values map linearly upward from the bottom label strip. Example: height 400,
		// mBottomTextHeight 40, mMaxValue 100, mContentHeight 300 and value 50 give y = 360 - 150
		// = 210.
		final float sourceY = getHeight() - mBottomTextHeight;
		
		for (int i=0; i<mCounter.size(); i++) {
			x = mXOff + mXStep * i;
			
			y = sourceY - (float)mCounter.get(i).value / mMaxValue * mContentHeight;
			// Existing dots are retargeted in place; extra ones come from mDotFactory and are
			// initialised with y 0 and the computed y.
			if (i < mDots.size()) {
				Dot dot = mDots.get(i);
				dot.setTargetData(x, y, mCounter.get(i).tag, mCounter.get(i).value, 0);
				
			} else {
				Dot dot = mDotFactory.obtainObject();
				dot.init(x, 0, x, y, mCounter.get(i).tag, mCounter.get(i).value, 0);
				mDots.add(dot);
			}
			
			y = sourceY - (float)mCounter.get(i).value2 / mMaxValue * mContentHeight;
			if (i < mDots2.size()) {
				Dot dot = mDots2.get(i);
				dot.setTargetData(x, y, mCounter.get(i).tag, mCounter.get(i).value2, 0);
			} else {
				Dot dot = mDotFactory.obtainObject();
				dot.init(x, 0, x, y, mCounter.get(i).tag, mCounter.get(i).value2, 0);
				mDots2.add(dot);
			}
		}
		// Both lists are passed to mDotFactory.subList with mCounter.size(), so neither keeps dots
		// from a longer earlier data set.
		mDotFactory.subList(mDots, mCounter.size());
		mDotFactory.subList(mDots2, mCounter.size());

		// Removing before posting keeps a single animation chain running.
		removeCallbacks(mAnimationRunnable);
		post(mAnimationRunnable);
	}
	
	@Override
	protected void anim() {
		// A hidden view stops the chain without reposting, so animation resumes only when
		// updateDots posts again.
		if(getVisibility()!=View.VISIBLE){
			return;
		}
		
		boolean redraw = false;
		
		for (Dot dot : mDots) {
			dot.update();
			if (!dot.isAtRest()) {
				redraw = true;
			}
		}
		
		for (Dot dot : mDots2) {
			dot.update();
			if (!dot.isAtRest()) {
				redraw = true;
			}
		}
		
		// Invalidation also happens on the frame where every dot has come to rest, so the final
		// positions get drawn.
		invalidate();
		
		if (redraw) {
			postDelayed(mAnimationRunnable, 25);
		}
	}
	
	public void setShowFirstLine(boolean bShow){
		super.setShowLine(bShow);
	}
	
	public void setShowSecondLine(boolean bShow){
		bShowLine = bShow;
		postInvalidate();
	}
	
	/**设置第一组数据路径画笔颜色*/
	public void setFirstLineColor(int nColor) {
		super.setLineColor(nColor);
	}
	
	/**设置第二组数据路径画笔颜色*/
	public void setSecondLineColor(int nColor) {
		// The point bitmap is rebuilt because it carries the colour; nothing here requests a
		// redraw.
		mLinePaint.setColor(nColor);
		mPointBitmap = createPoint(nColor);
		mYValuePaint.setColor(nColor);
	}
}
