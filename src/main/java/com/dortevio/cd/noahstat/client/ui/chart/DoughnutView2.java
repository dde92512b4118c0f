/*
 * Draws the same doughnut chart, but its segments animate one at a time: only arcs up to mCurIndex
 * are drawn, and its own runnable grows the arc at mCurIndex until that arc rests before moving
 * on. removeAnim and startAnim are overridden so that the inherited updateArcs cancels and posts
 * this runnable instead of the parent's.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

public class DoughnutView2 extends DoughnutView {

    public DoughnutView2(Context context) {
        super(context);
    }

    public DoughnutView2(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);

        // Uses a faster step than the parent's default, and sets it again on every size change.
        setAnimVelocity(DisplayUtils.dip2px(getContext(), 6));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void drawRing(Canvas canvas) {
        // Drawing stops at mCurIndex, so segments not yet reached stay hidden while earlier ones
        // keep their full sweep.
        for(int i=0; i<=mCurIndex; i++) {
            if(i >= mColors.length)
                mPaint.setColor(mOthersColor);
            else
                mPaint.setColor(mColors[i]);

            Arc arc = mArcs.get(i);

            canvas.drawArc(mRectF,  arc.starDegree,  arc.angle,  false, mPaint);
        }
    }

    @Override
    protected void drawRingText(Canvas canvas) {
        for (int i = 0; i <= mCurIndex; i++) {
            Arc arc = mArcs.get(i);

            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 14));
            canvas.drawText(arc.text, arc.centerX, arc.centerY, mTextPaint);

            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
            canvas.drawText(String.format(format, arc.percent), arc.centerX, arc.centerY + mTextPaint.getTextSize() + 2, mTextPaint);
        }
    }
    
    @Override
    protected void updateArcs() {
    	// Reset before super.updateArcs, because that call ends in startAnim, which posts the
    	// runnable that reads mCurIndex.
    	mCurIndex = 0;
    	super.updateArcs();
    }

    private int mCurIndex = 0;
    // 逐段播放各扇区的动画，当前段到位后再播放下一段
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if(getVisibility() != VISIBLE)
                return;

            // Only the current arc moves. Once it rests the index advances, and after the last arc
            // it is pinned to size - 1, so the draw loops keep showing every arc and stay in
            // bounds.
            Arc arc = mArcs.get(mCurIndex);
            arc.update();
            
            invalidate();

            if(arc.isAtRest()) {
                mCurIndex++;
            }

            if(mCurIndex < mArcs.size())
                postDelayed(this, 25);
            else
                mCurIndex = mArcs.size() - 1;
        }
    };

    @Override
    protected void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    @Override
    protected void startAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }
}
