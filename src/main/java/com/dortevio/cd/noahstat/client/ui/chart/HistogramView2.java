/*
 * Draws an animated vertical bar chart of Counter values over a grid of mYStepCount + 1 horizontal
 * lines, and makes itself wide enough to hold every bar. setData stores the list, changes the
 * requested width and only sets a refresh flag. The next onDraw then runs updateData, which rounds
 * the top value up to a scale maximum, rebuilds the Y labels, reports them to the listener and
 * gives every bar a new target height. A posted runnable then moves each bar's top toward its
 * target every 25 ms until all bars stop. Grid positions come from onSizeChanged, so bars are
 * scaled against the latest measured height.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.ObjectFactory;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramView2 extends View {
    protected Paint mLinePaint;         // 连线画笔
    protected Paint mXYPaint;           // 坐标轴画笔
    protected Paint mXTextPaint;        // X轴文字画笔
    protected Paint mTipPaint;          // 无数据提示画笔
    protected Paint mYTextPaint;        // y轴标签画笔
    protected Paint mYValuePaint;       // 柱数值画笔
    protected Paint mYValueExtPaint;    // 柱数值扩展画笔
    protected Paint mYIncreaseTextPaint;// 增长显示画笔
    protected Paint mYPointPaint;       // 点画笔
    protected Paint mColumnPaint;       // 柱画笔

    protected int mXStepCount = 5;
    protected int mXCount = mXStepCount;
    /**
     * Number of equal bands the content height is split into; the grid lines and the Y labels each
     * have one entry more than this.
     */
    protected int mYStepCount = 10;

    /**
     * Pixels from the baseline up to the line a full-scale bar reaches, set in onSizeChanged.
     */
    protected float mContentHeight;
    protected float mYStep;
    protected float mLabelHeight;       // 标签字符串高度
    protected float mYTopPadding;
    protected float mBottomTextHeight;  // x底部高度

    /**
     * X slots start at mXOff and are spaced mXStep apart; they are rebuilt whenever the width
     * changes.
     */
    protected ArrayList<Float> mDatumXs = new ArrayList<>();
    /**
     * Y of each grid line: index 0 is the baseline and each later entry is one mYStep higher.
     */
    protected ArrayList<Float> mDatumYs = new ArrayList<>();
    /**
     * Spacing between bar centres, also used by setData to size the view.
     */
    protected float mXStep = DisplayUtils.dip2px(getContext(), 70);
    protected float mXOff = DisplayUtils.dip2px(getContext(), 45);
    /**
     * Label for each entry of mDatumYs at the same index; 0 is at the baseline and the last entry
     * is mMaxValue.
     */
    protected ArrayList<String> mYDatumTexts = new ArrayList<>();
    protected ArrayList<String> mYRightTexts = new ArrayList<>();

    protected boolean bShowMax = false;
    /**
     * Scale maximum after rounding up; a bar with this value reaches the top of the content area.
     */
    protected long mMaxValue = 0;

    /**
     * Width requested from onMeasure; -1 until set, and raised to the parent's width whenever it
     * is smaller.
     */
    protected int mMeasureWidth = -1;
    protected ArrayList<Column> mColumns = new ArrayList<>();
    protected ArrayList<Counter> mCounter;

    /**
     * Set by setData and by height changes; onDraw clears it and calls updateData once, so bars
     * are rescaled at draw time against the current height.
     */
    protected boolean bNeedUpdateData = false;
    protected String mNoDataTip = "无数据";

    protected IYDatumChangeListener mYDatumChangeListener;

    protected ColumnFactory mColumnFactory = new ColumnFactory();

    public HistogramView2(Context context) {
        super(context);
        init();
    }

    public HistogramView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(0xfff37622);

        mXYPaint = new Paint();
        mXYPaint.setAntiAlias(true);
        mXYPaint.setColor(0xffd9d9d9);
        mXYPaint.setStrokeWidth(1);

        mXTextPaint = new TextPaint();
        mXTextPaint.setAntiAlias(true);
        mXTextPaint.setTextAlign(Paint.Align.CENTER);
        mXTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 8));
        mXTextPaint.setFakeBoldText(true);
        mXTextPaint.setColor(Color.BLACK);

        mTipPaint = new TextPaint();
        mTipPaint.setAntiAlias(true);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
        mTipPaint.setTextSize(DisplayUtils.dip2px(getContext(), 26));
        mTipPaint.setColor(getResources().getColor(R.color.gray3));

        mYTextPaint = new TextPaint();
        mYTextPaint.setAntiAlias(true);
        mYTextPaint.setTextAlign(Paint.Align.LEFT);
        mYTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
        mYTextPaint.setFakeBoldText(true);
        mYTextPaint.setColor(Color.BLACK);

        mYValuePaint = new TextPaint();
        mYValuePaint.setAntiAlias(true);
        mYValuePaint.setTextAlign(Paint.Align.CENTER);
        mYValuePaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
        mYValuePaint.setColor(Color.BLACK);

        mYValueExtPaint = new TextPaint();
        mYValueExtPaint.setAntiAlias(true);
        mYValueExtPaint.setTextAlign(Paint.Align.CENTER);
        mYValueExtPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
        mYValueExtPaint.setColor(getResources().getColor(R.color.red));

        mYIncreaseTextPaint = new TextPaint();
        mYIncreaseTextPaint.setAntiAlias(true);
        mYIncreaseTextPaint.setTextAlign(Paint.Align.LEFT);
        mYIncreaseTextPaint.setFakeBoldText(true);
        mYIncreaseTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 8));
        mYIncreaseTextPaint.setColor(0xfff37622);

        mYPointPaint = new Paint();
        mYPointPaint.setAntiAlias(true);

        mColumnPaint = new Paint();
        mColumnPaint.setAntiAlias(true);
        mColumnPaint.setColor(0xff48a4f2);

        mBottomTextHeight = DisplayUtils.dip2px(getContext(), 50);
        mYTopPadding = DisplayUtils.dip2px(getContext(), 50);

        mLabelHeight = mYValuePaint.getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent, or the grandparent while the parent is still unmeasured; both
        // casts require View ancestors.
        int pw = ((View) getParent()).getMeasuredWidth();
        if (pw <= 0) {
            pw = ((View) getParent().getParent()).getMeasuredWidth();
        }
        int measureWidth = mMeasureWidth;
        // With 0 as the preferred size, the height is non-zero only under an EXACTLY spec.
        int height = getMeasurement(heightMeasureSpec, 0);
        // A short list still fills the parent, while a long list gets its own larger width and
        // extends past the parent.
        if (measureWidth < pw) {
            setMeasuredDimension(pw, height);
            mMeasureWidth = pw;
        } else {
            setMeasuredDimension(measureWidth, height);
        }
    }

    /**
     * Returns the spec size for EXACTLY, the smaller of preferred and spec size for AT_MOST, and
     * preferred for any other mode.
     */
    protected int getMeasurement(int measureSpec, int preferred) {
        int specSize = View.MeasureSpec.getSize(measureSpec);
        int measurement = 0;
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case View.MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // X slots are filled while they stay inside the width: with mXOff 45, mXStep 70 and width
        // 300 (in dp), they fall at 45, 115, 185 and 255.
        if (w != oldw) {
            mDatumXs.clear();
            float off = 0 + mXOff;
            for (; off < w; off += mXStep) {
                mDatumXs.add(off);
            }
        }

        // For example, with h 600, bottom text 150, top padding 150 and label height 30, the
        // content height is 270 and the step is 27. The lines then fall at 450, 423, and so on up
        // to 180, which equals startY.
        if (h != oldh) {
            float startY = mYTopPadding + mLabelHeight;
            mContentHeight = h - mBottomTextHeight - startY;
            mYStep = mContentHeight / (float) mYStepCount;
            bNeedUpdateData = true;
            float off = h - mBottomTextHeight;
            mDatumYs.clear();
            int count = 0;
            for (; count <= mYStepCount; off -= mYStep, count++) {
                mDatumYs.add(off);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0)
            return;

        // updateData runs here rather than in setData, so scaling uses the height onSizeChanged
        // last stored.
        if (mCounter != null && mCounter.size() > 0) {
            if (bNeedUpdateData) {
                bNeedUpdateData = false;
                updateData();
            }

            if (bShowMax) {
                canvas.drawText(mMaxValue + "(Max)", DisplayUtils.dip2px(getContext(), 4),
                        DisplayUtils.dip2px(getContext(), 2) + mYTextPaint.getTextSize(), mYTextPaint); // 绘制最大值
            }

            // The grid is drawn before the bars so the bars cover the lines.
            drawDatumXY(canvas);    // 辅助线
            drawColumns(canvas);   // 绘制图
        } else {
            canvas.drawText(mNoDataTip, w / 2.0f, h / 2.0f, mTipPaint);
            // With no data, the listener gets null lists on every draw, so it can clear its own
            // labels.
            if (mYDatumChangeListener != null) {
                mYDatumChangeListener.onChange(null, null);
            }
        }
    }

    protected void drawColumns(Canvas canvas) {
        float off = getHeight() - mBottomTextHeight;
        // X labels are anchored one text height plus 12dp below the baseline.
        float offTop = off + mXTextPaint.getTextSize() + DisplayUtils.dip2px(getContext(), 12);
        for (int index = 0; index < mColumns.size(); index++) {
            Column column = mColumns.get(index);
            canvas.save();
            // The rotation turns only the X label 45 degrees about its anchor; restore undoes it
            // before the bar is drawn.
            canvas.rotate(45, column.x, offTop);
            if (!TextUtils.isEmpty(column.xText))
                canvas.drawText(column.xText, column.x, offTop, mXTextPaint);
            canvas.restore();

            // draw column
            canvas.drawRect(column.rectF, mColumnPaint);

            // Value text sits 2px above the bar's current animated top, so it rises with the bar.
            if (!TextUtils.isEmpty(column.yText))
                canvas.drawText(column.yText, column.x, column.y - 2, mYValuePaint);

            // The percentage text goes one value-text height above the value text, in the
            // extension paint.
            if (!TextUtils.isEmpty(column.yTextExt))
                canvas.drawText(column.yTextExt, column.x, column.y - 2 - mYValuePaint.getTextSize(), mYValueExtPaint);
        }
    }

    protected void drawDatumXY(Canvas canvas) {
        int w = getWidth();
        for (int index = 0; index < mDatumYs.size(); index++) {
            // The baseline is drawn thicker and darker. Both branches set width and colour,
            // because the paint is shared across iterations.
            if (index == 0) {
                mXYPaint.setStrokeWidth(3);
                mXYPaint.setColor(0xffa6a6a6);
                canvas.drawLine(0, mDatumYs.get(index), w, mDatumYs.get(index), mXYPaint);
            } else {
                mXYPaint.setStrokeWidth(1);
                mXYPaint.setColor(0xffd9d9d9);
                canvas.drawLine(0, mDatumYs.get(index), w, mDatumYs.get(index), mXYPaint);
            }
        }
    }

    /**
     * The list is kept without a copy, and the cast lets subclass element types share the field.
     */
    public void setData(ArrayList<? extends Counter> data) {
        // Stops frames left pending for the old data before the list is replaced.
        removeAnim();
        mCounter = (ArrayList<Counter>) data;
        bNeedUpdateData = true;

        int newWidth = 0;
        if (mCounter != null && mCounter.size() > 0) {
            // Width is one mXStep per counter plus 300px; for example, 12 counters at 210px each
            // ask for 2820px.
            newWidth = (int) (mCounter.size() * mXStep + 300f);
        }
        if (mMeasureWidth != newWidth) {
            mMeasureWidth = newWidth;
            // Setting the same layout params requests a new layout, so onMeasure applies the new
            // width.
            setLayoutParams(getLayoutParams());
        }
        // postInvalidate lets the actual rescale wait for onDraw.
        postInvalidate();
    }

    /**
     * The order matters: the Y labels and the bar heights both read the mMaxValue that
     * calculateMaxValue sets.
     */
    protected void updateData() {
        removeAnim();
        calculateMaxValue(); // 求max值
        getYDatumTexts();
        // The listener receives the view's own lists, which are reused by later updates.
        if (mYDatumChangeListener != null)
            mYDatumChangeListener.onChange(mDatumYs, mYDatumTexts);
        updateColumns();
        postAnim();
    }

    protected void calculateMaxValue() {
        // Takes the largest value, then rounds it up, so the tallest bar stays at or below the top
        // line.
        long maxValue = Integer.MIN_VALUE;
        for (int i = 0; i < mCounter.size(); i++) {
            maxValue = Math.max(maxValue, mCounter.get(i).value);
        }
        mMaxValue = getCeilMaxValue(maxValue);
    }

    protected void getYDatumTexts() {
        // Integer division gives each label step; for example, a max of 400 gives 0, 40, 80, and
        // so on up to 400.
        long step = mMaxValue / mYStepCount;
        long value = 0;
        for (int index = 0; index <= mYStepCount; index++) {
            String text = Long.toString(value);
            if (index < mYDatumTexts.size())
                mYDatumTexts.set(index, text);
            else
                mYDatumTexts.add(text);
            value += step;
        }

        // Entries left over from a larger mYStepCount are dropped from the end, so the list keeps
        // mYStepCount + 1 entries.
        int surplus = mYDatumTexts.size() - (mYStepCount + 1);
        for (int index = 0; index < surplus; index++) {
            mYDatumTexts.remove(mYDatumTexts.size() - 1);
        }

        // The top label is written from mMaxValue directly rather than from the summed steps.
        mYDatumTexts.set(mYDatumTexts.size() - 1, Long.toString(mMaxValue));
    }

    /**
     * Raises the first digit by one and zeroes the rest: 347 gives 400, 95 gives 100 and 999 gives
     * 1000. Single-digit values give 20.
     */
    protected long getCeilMaxValue(long maxValue) {
        String vstr = String.valueOf(maxValue);
        long max = 20;
        int len = vstr.length();
        if (len > 1) {
            max = (long) ((Integer.valueOf(vstr.substring(0, 1)) + 1) * Math.pow(10, len - 1));
        }
        return max;
    }

    /**
     * Drops the fraction before rounding, so 37.8 is treated as 37 and becomes 40.
     */
    protected float getCeilMaxValue(float maxValue) {
        return getCeilMaxValue((int) maxValue);
    }

    protected Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            anim();
        }
    };

    protected void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    /**
     * Clearing first keeps only one animation chain running.
     */
    protected void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    protected void updateColumns() {
        float startY = getHeight() - mBottomTextHeight;

        for (int index = 0; index < mCounter.size(); index++) {
            float x = mXOff + mXStep * index;
            // Height is proportional to value/mMaxValue; for example, value 300, max 400, content
            // height 270 and baseline 450 put the target top at 247.5.
            float y = startY - ((float) mCounter.get(index).value / (float) mMaxValue) * mContentHeight;
            Column column;
            // A reused column keeps its x and its current top, so it animates from its old height
            // toward the new one.
            if (index < mColumns.size()) {
                column = mColumns.get(index);
                column.setTargetData(y, mCounter.get(index).tag, mCounter.get(index).value);
            } else {
                // New columns start at the baseline with zero height and grow to their target.
                column = mColumnFactory.obtainObject();
                column.init(x, startY, y, mCounter.get(index).tag, mCounter.get(index).value);
                mColumns.add(column);
            }
            // fValue is shown as a percentage label above the value.
            column.setPercent(mCounter.get(index).fValue);
        }

        mColumnFactory.subList(mColumns, mCounter.size());
    }

    protected void anim() {
        // When hidden, the chain stops without reposting; the next updateData starts it again.
        if (getVisibility() != View.VISIBLE)
            return;

        boolean newFrameNeeded = false;

        for (Column column : mColumns) {
            column.update();
            if (!column.isAtRest())
                newFrameNeeded = true;
        }

        // Redraws every frame, including the last one, where all bars have reached their targets.
        invalidate();

        if (newFrameNeeded) {
            // Frames continue every 25 ms while any bar is still moving.
            postDelayed(mAnimationRunnable, 25);
        }
    }

    public void setNoDataTip(String tip) {
        mNoDataTip = tip;
    }

    public void setYDatumChangeListener(IYDatumChangeListener YDatumChangeListener) {
        mYDatumChangeListener = YDatumChangeListener;
    }

    /**
     * Pixels a bar top moves per frame.
     */
    float velocity = DisplayUtils.dip2px(getContext(), 15);
    protected float mColumnWidth = DisplayUtils.dip2px(getContext(), 18);        // 柱宽度

    /**
     * One bar: x and the rectangle's sides stay fixed, and only y, the top, moves toward targetY.
     */
    class Column {
        float x;
        float y;
        float targetY;
        String xText;
        long data;
        String yText;
        String yTextExt;
        float percent;

        RectF rectF;

        public void init(float xOff, float yOff, float targetY, String xText, long data) {
            x = xOff;
            y = yOff;
            setTargetData(targetY, xText, data);
        }

        /**
         * The rectangle is rebuilt from the current y, not targetY, so the height changes only
         * through update.
         */
        public void setTargetData(float targetY, String xText, long data) {
            this.targetY = targetY;
            this.xText = xText;
            this.data = data;
            yText = String.valueOf(data);
            if (rectF == null) {
                rectF = new RectF(x - mColumnWidth / 2.0f, y, x + mColumnWidth / 2.0f, getHeight() - mBottomTextHeight);
            } else {
                rectF.set(x - mColumnWidth / 2.0f, y, x + mColumnWidth / 2.0f, getHeight() - mBottomTextHeight);
            }
        }

        /**
         * Values under 0.01 show as "<0.01%"; others show two decimals, so 12.5 gives "12.50%".
         */
        private void setPercent(final float percent) {
            this.percent = percent;
            if (this.percent < 0.01) {
                yTextExt = "<0.01%";
            } else {
                yTextExt = String.format("%.2f%%", percent);
            }
        }

        /**
         * Exact comparison works because updateSelf snaps to the target once it is within one
         * velocity.
         */
        boolean isAtRest() {
            return y == targetY;
        }

        void update() {
            y = updateSelf(y, targetY, velocity);
            rectF.set(rectF.left, y, rectF.right, rectF.bottom);
        }

        /**
         * Moves one velocity toward the target, then snaps once it is closer than that. From 450
         * to 247.5 at 45px per frame, it goes 405, 360, 315, then 270, which is within 45 of the
         * target, so it lands on 247.5.
         */
        protected float updateSelf(float me, float target, float velocity) {
            if (me < target) {
                me += velocity;
            } else if (me > target) {
                me -= velocity;
            }
            if (Math.abs(target - me) < velocity) {
                me = target;
            }
            return me;
        }
    }

    /**
     * Supplies Column instances through the ObjectFactory base; obtainObject only narrows the
     * returned type.
     */
    protected class ColumnFactory extends ObjectFactory {
        @Override
        protected Object newObject() {
            return new Column();
        }

        @Override
        public Column obtainObject() {
            return (Column) super.obtainObject();
        }
    }
}
