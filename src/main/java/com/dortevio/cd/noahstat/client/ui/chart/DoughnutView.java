/*
 * Draws a doughnut chart of Counter values. setData stores the list and marks it dirty, and the
 * next onDraw turns it into Arc segments whose sweeps grow toward their targets. Arc geometry
 * depends on mRadius and mRingWidth, which onSizeChanged derives from the padded view size, so
 * arcs are built only inside onDraw after sizing. A posted Runnable steps every arc by
 * mAnimVelocity each 25 ms and invalidates until all arcs are at rest. Each segment is drawn as a
 * stroked arc with a black tag label and a white percentage at its midline.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.ObjectFactory;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class DoughnutView extends View{
    /**
     * Provisional stroke width; onSizeChanged replaces it with half the radius.
     */
    protected int mRingWidth = (int)DisplayUtils.dip2px(getContext(), 70);
    protected ArrayList<Arc> mArcs = new ArrayList<>();
    protected int mBgColor = 0xfff7f7f7;
    /**
     * Segment colors by index; arcs past the end of this array use mOthersColor.
     */
    protected int[] mColors = {
            0xfff5805c, 0xfff8ad48,
            0xfff8ea48, 0xff6ec53a,
            0xff24bfd1, 0xff2b98de,
            0xffb5d828, 0xff999999
    };
    protected int mOthersColor = 0xff999999;
    protected Paint mPaint;
    protected Paint mTextPaint;
    protected Paint mTipPaint;
    protected RectF mRectF;
    protected int mRadius;
    /**
     * Start angle of the first segment; Canvas angles count clockwise from 3 o'clock, so 270 puts
     * the first segment at 12 o'clock.
     */
    protected float mRotateAngle = 270;
    /**
     * Set by setData and cleared in onDraw, so arcs are rebuilt at most once per data change, and
     * only when there is something to draw.
     */
    protected boolean bNeedUpdateData = false;
    /**
     * Percent label format; for example 25f becomes "25.00%".
     */
    protected String format = "%.2f%%";

    public DoughnutView(Context context) {
        super(context);
        init();
    }

    public DoughnutView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The ring paint strokes the arcs, the text paint's size and color are reset on every draw in
     * drawRingText, and the tip paint draws the empty-data message.
     */
    protected void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 16));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTipPaint = new TextPaint();
        mTipPaint.setAntiAlias(true);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
        mTipPaint.setTextSize(DisplayUtils.dip2px(getContext(), 26));
        mTipPaint.setColor(getResources().getColor(R.color.gray3));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int centerX = w/2;
        int centerY = h/2;

        // Radius comes from the smaller padded side, and the ring is half the radius wide.
        // Example: 400x300 with no padding gives radius 150, ring width 75 and a rect from (87,37)
        // to (313,263); the stroke is centered on that circle of radius 113, so the ring spans
        // about radius 75 to 150.
        int w1 = w - getPaddingLeft() - getPaddingRight();
        int h1 = h - getPaddingTop() - getPaddingBottom();
        
        if(w1 < h1) {
        	mRadius = w1/2;
        }
        else {
        	mRadius = h1/2;
        }

        setRingWidth(mRadius/2);

        mRectF = new RectF(centerX - mRadius + mRingWidth/2, 
        				 centerY - mRadius + mRingWidth/2, 
        				 centerX + mRadius - mRingWidth/2, 
        				 centerY + mRadius - mRingWidth/2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable bgd =  getBackground();
        if(bgd != null) {
            bgd.setBounds(0, 0, getWidth(), getHeight());
            bgd.draw(canvas);
        }

        int w = getWidth();
        int h = getHeight();

        // With no items the tip text is shown and bNeedUpdateData stays set, so arcs are built on
        // the first draw that has data.
        if(mItems == null || mItems.size() <= 0) {
            canvas.drawText("无数据", w / 2f, h / 2f, mTipPaint);
            return;
        }

        if(bNeedUpdateData) {
            bNeedUpdateData = false;
            updateArcs();
        }

        drawRing(canvas);
        drawRingText(canvas);
    }

    protected void drawRing(Canvas canvas) {
        for(int i=0; i<mArcs.size(); i++) {
            if(i < mColors.length)
                mPaint.setColor(mColors[i]);
            else
                mPaint.setColor(mOthersColor);
            
            Arc arc = mArcs.get(i);

            // Sweeps the current animated angle rather than the target, so segments grow frame by
            // frame.
            canvas.drawArc(mRectF,  arc.starDegree,  arc.angle,  false, mPaint);
        }
    }

    protected void drawRingText(Canvas canvas) {
        for (int i = 0; i < mArcs.size(); i++) {
            Arc arc = mArcs.get(i);
            
            // The tag label sits at the segment midline; the percentage goes one text height plus
            // 2 px lower, in a smaller white font.
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 14));
            canvas.drawText(arc.text, arc.centerX, arc.centerY, mTextPaint);

            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
            canvas.drawText(String.format(format, arc.percent), arc.centerX, arc.centerY + mTextPaint.getTextSize() + 2, mTextPaint);
        }
    }

    /**
     * The last color doubles as the overflow color; an empty array leaves the previous
     * mOthersColor in place.
     */
    public void setColors(int[] colors) {
        mColors = colors;
        if(colors.length > 0)
            mOthersColor = colors[colors.length - 1];
    }

    public void setRingWidth(int ringWidth) {
        this.mRingWidth = ringWidth;
        // The paint must be updated too, because drawing reads the stroke width from mPaint, not
        // from mRingWidth.
        mPaint.setStrokeWidth(mRingWidth);
    }

    protected ArrayList<Counter> mItems;

    /**
     * Cancels any running animation; the arcs are rebuilt lazily on the next draw rather than
     * here.
     */
    public void setData(ArrayList<Counter> items) {
        removeAnim();
        this.mItems = items;
        bNeedUpdateData = true;
        invalidate();
    }

    /**
     * Arcs are obtained through this factory, with obtainObject cast to Arc and newObject
     * supplying fresh instances.
     */
    private class ArcFactory extends ObjectFactory {
        @Override
        public Object newObject() {
            return new Arc();
        }

        @Override
        public Arc obtainObject() {
            return (Arc)super.obtainObject();
        }
    }

    protected ArcFactory mArcFactory = new ArcFactory();

    /**
     * One segment: its start angle, animated sweep, target sweep, percent, label, value and label
     * position.
     */
    class Arc {
        float starDegree;
        float angle;
        float percent;
        float targetAngle;
        String text;
        float value;
        float centerX, centerY;

        void setTargetData(float starDegree, float targetAngle, String text, long value) {
            // Each new target restarts the sweep at one velocity step, even for a reused arc.
            this.angle = mAnimVelocity;
            this.starDegree = starDegree;
            this.targetAngle = targetAngle;
            this.text = text;
            this.value = value;

            calculateCenter();
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }

        // 计算扇区中线在圆环上的位置，用于绘制文字
        private void calculateCenter() {
            // The label sits at half the target sweep, on the circle through the middle of the
            // ring; for example, start 270 and target 90.5 give about 315 degrees, toward the
            // upper right.
            float centerline = starDegree + targetAngle / 2;
            double radian = Math.toRadians(centerline);
            float r = mRadius - mRingWidth / 2f;

            // Uses the view center, so this must run after layout; it is reached only from
            // updateArcs inside onDraw.
            centerX = getWidth() / 2 + (float)(r * Math.cos(radian));
            centerY = getHeight() / 2 + (float)(r * Math.sin(radian));
        }

        boolean isAtRest() {
            // Exact comparison works because updateSelf snaps to the target once the gap is under
            // one step.
            return angle == targetAngle;
        }

        void update() {
            angle = updateSelf(angle, targetAngle, mAnimVelocity);
        }

        /**
         * Moves origin one step toward target, then snaps to it when the remaining gap is under
         * one step. Example with velocity 3 and target 90.5: 87 becomes 90, the gap is 0.5, so
         * 90.5 is returned.
         */
        private float updateSelf(float origin, float target, float velocity) {
            if (origin < target) {
                origin += velocity;
            } else if (origin > target) {
                origin -= velocity;
            }

            return Math.abs(target - origin) < velocity ? target : origin;
        }
    }

    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns without reposting while the view isn't visible, so the animation resumes
            // only on a later startAnim.
            if(getVisibility() != VISIBLE)
                return;
            
            boolean need = false;
            for (Arc arc : mArcs) {
                arc.update();
                if (!arc.isAtRest())
                    need = true;
            }

            // Each tick redraws, and reposts itself after 25 ms while any arc is still moving.
            invalidate();

            if(need)
                postDelayed(this, 25);
        }
    };

    protected void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    protected void startAnim() {
        // Removing first keeps a single copy of the runnable queued.
        removeAnim();
        post(mAnimationRunnable);
    }

    protected void updateArcs() {
        removeAnim();
        // Example: values 1 and 3 give a total of 4; the first arc starts at 270 with a 90 degree
        // sweep and 25%, and the second starts at 360 with 270 degrees and 75%. A zero total gives
        // every arc a zero sweep and percent.
        int total = 0;
        for(int i=0; i<mItems.size(); i++) {
            total += mItems.get(i).value;
        }

        float startDegree = mRotateAngle;
        for(int i=0; i<mItems.size(); i++) {
            Counter counter = mItems.get(i);

            float angle = total == 0 ? 0 : (float)counter.value / total * 360;
            float percent = total == 0 ? 0 : (float)counter.value / total * 100;
            
            Arc arc;
            // Existing arcs are reused by index, and new ones come from the factory.
            if(i<mArcs.size())
            	arc = mArcs.get(i);
            else {
            	arc = mArcFactory.obtainObject();
            	mArcs.add(arc);
            }

            // The target sweep is half a degree past the segment's share so neighboring arcs
            // overlap slightly, while startDegree still advances by the exact angle.
            arc.setTargetData(startDegree, angle + 0.5f, counter.tag, counter.value);
            arc.setPercent(percent);
            startDegree += angle;
        }

        // Arcs at or beyond index mItems.size() still hold data from an earlier, longer list when
        // this is called.
        mArcFactory.subList(mArcs, mItems.size());

        startAnim();
    }
    
    /**
     * Step per 25 ms frame, applied to the sweep in degrees; it is also the starting sweep of each
     * arc.
     */
    float mAnimVelocity = DisplayUtils.dip2px(getContext(), 3);
    
    public void setAnimVelocity(float velocity) {
    	mAnimVelocity = velocity;
    }
}
