/*
 * Draws two bars per counter side by side, on one shared scale: value on the right in blue and
 * value2 on the left in grey. The superclass's dots are animated together with them. The scale
 * maximum is the larger of the rounded maxima of the two fields, so neither bar goes past the
 * content height. Each dot shows the percentage change from value2 to value, at the right bar's x,
 * on its own scale that is symmetric about zero. Drawing skips bars outside the parent's visible
 * horizontal range, which is taken from the parent's scroll offset.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramView3 extends HistogramView {
    protected ArrayList<Column> mColumns2 = new ArrayList<Column>();

    public HistogramView3(Context context) {
        super(context);
    }

    public HistogramView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(ArrayList<? extends Counter> data) {
        super.setData(data);
    }

    @Override
    protected void calculateMaxValue() {
        super.calculateMaxValue();
        long maxValue = Integer.MIN_VALUE;
        for (int i = 0; i < mCounter.size(); i++) {
            maxValue = Math.max(maxValue, mCounter.get(i).value2);
        }
        maxValue = getCeilMaxValue(maxValue);
        // For example, values up to 347 round to 400 and value2 up to 512 rounds to 600, so both
        // bar sets are scaled to 600.
        mMaxValue = Math.max(mMaxValue, maxValue);
    }

    @Override
    protected void drawColumns(Canvas canvas) {
        float startY = getHeight() - mBottomTextHeight;
        float offTop = startY + mXTextPaint.getTextSize() + DisplayUtils.dip2px(getContext(), 12);
        float xOff = mColumnWidth / 2.0f + DisplayUtils.dip2px(getContext(), 2);
        int scrollX = ((View) getParent()).getScrollX();
        int width = ((View) getParent()).getWidth();
        // The visible window is widened by one mXStep on each side, so bars partly on screen are
        // still drawn.
        float s = scrollX - mXStep;
        float e = scrollX + width + mXStep;
        int index = 0;
        for (; index < mColumns.size(); index++) {
            Column column = mColumns.get(index);
            // Columns outside the window are not drawn, and target() is called on them instead.
            if (column.x < s || column.x > e) {
                column.target();
                continue;
            }
            // draw column
            mColumnPaint.setColor(0xff48a4f2);
            canvas.drawRect(column.rectF, mColumnPaint);

            Column column2 = mColumns2.get(index);
            // The X label is drawn only when both bars of the pair are inside the window.
            if (column2.x < s || column2.x > e) {
                column2.target();
                continue;
            }
            // Both bar colours share one paint, so the colour is set before each rectangle.
            mColumnPaint.setColor(0xffccc8c8);
            canvas.drawRect(column2.rectF, mColumnPaint);

            // draw text
            canvas.save();
            canvas.rotate(30, column.x, offTop);
            canvas.drawText(column.xText, column.x, offTop, mXTextPaint);
            canvas.restore();
        }

        // Value texts are drawn in a second pass, so no neighbouring bar is painted over them.
        for (index = 0; index < mColumns.size(); index++) {
            Column column = mColumns.get(index);
            if (column.x < s || column.x > e) {
                column.target();
                continue;
            }
            canvas.drawText(column.yText, column.x, column.y - 2, mYValuePaint);

            Column column2 = mColumns2.get(index);
            canvas.drawText(column2.yText, column2.x, column2.y - 2, mYValuePaint);
        }
    }

    @Override
    protected void updateColumns() {
        float startY = getHeight() - mBottomTextHeight;
        // Bars sit half a width plus 2dp either side of the slot x, which leaves a 4dp gap between
        // a pair.
        float xOff = mColumnWidth / 2.0f + DisplayUtils.dip2px(getContext(), 2);
        for (int index = 0; index < mCounter.size(); index++) {
            float x = mXOff + mXStep * index;
            float y = startY - ((float) mCounter.get(index).value / (float) mMaxValue) * mContentHeight;
            float y2 = startY - ((float) mCounter.get(index).value2 / (float) mMaxValue) * mContentHeight;
            Column column;
            if (index < mColumns.size()) {
                column = mColumns.get(index);
                column.setTargetData(y, mCounter.get(index).tag, mCounter.get(index).value);
            } else {
                column = mColumnFactory.obtainObject();
                column.init(x + xOff, startY, y, mCounter.get(index).tag, mCounter.get(index).value);
                mColumns.add(column);
            }
            if (index < mColumns2.size()) {
                column = mColumns2.get(index);
                column.setTargetData(y2, mCounter.get(index).tag, mCounter.get(index).value2);
            } else {
                column = mColumnFactory.obtainObject();
                column.init(x - xOff, startY, y2, mCounter.get(index).tag, mCounter.get(index).value2);
                mColumns2.add(column);
            }
        }
        mColumnFactory.subList(mColumns, mCounter.size());
        mColumnFactory.subList(mColumns2, mCounter.size());
    }

    @Override
    protected void updateDots() {
        float startY = getHeight() - mBottomTextHeight;
        float xOff = mColumnWidth / 2.0f + DisplayUtils.dip2px(getContext(), 2);
        float max = 0.1f;
        float min = max;
        int i = 0;
        int j = 0;

        for (; i < mCounter.size(); i++) {
            long v2 = mCounter.get(i).value2;
            if (v2 > 0) {
                // Percentage change: value 150 against value2 120 gives 25.
                float inc = (float) (mCounter.get(i).value - v2) / v2 * 100;
                if (inc > 0) {
                    max = Math.max(max, inc);
                } else {
                    min = Math.min(min, inc);
                }
                float x = mXOff + mXStep * i + xOff;
                if (j < mDots.size()) {
                    Dot dot = mDots.get(j);
                    dot.setTargetData(x, 0, inc);
                } else {
                    mDots.add(new Dot(x, 0, x, 0, inc));
                }
                j++;
            }
        }

        // For example, changes of 25 and -60 give a half-range of 60. That rounds to 70, so dots
        // span -70 to 70. If no change exceeds 0.1 in size, the range is -20 to 20.
        if (max < Math.abs(min)) {
            max = Math.abs(min);
        }
        max = getCeilMaxValue(max);
        min = -max;

        // Removes dots left over from a longer earlier list.
        int step = mDots.size() - j;

        for (i = 0; i < step; i++) {
            mDots.remove(mDots.size() - 1);
        }

        float s = max - min;
        for (i = 0; i < mDots.size(); i++) {
            Dot dot = mDots.get(i);
            // Zero change sits at mid-height. With range 140, height 270 and baseline 450, a
            // change of 25 lands at about 266.8.
            float y = startY - (dot.data - min) / s * mContentHeight;
            dot.setTargetData(dot.targetX, y, dot.data);
        }
    }

    @Override
    protected void anim() {
        if (getVisibility() != VISIBLE)
            return;

        boolean newFrameNeeded = false;

        for (Dot dot : mDots) {
            dot.update();
            if (!dot.isAtRest())
                newFrameNeeded = true;
        }

        for (Column column : mColumns) {
            column.update();
            if (!column.isAtRest())
                newFrameNeeded = true;
        }

        for (Column column : mColumns2) {
            column.update();
            if (!column.isAtRest())
                newFrameNeeded = true;
        }

        invalidate();

        if (newFrameNeeded) {
            postDelayed(mAnimationRunnable, 25);
        }
    }
}
