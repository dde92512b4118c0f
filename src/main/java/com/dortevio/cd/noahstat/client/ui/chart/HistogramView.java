/*
 * Draws a horizontally scrollable bar chart of counter values with an optional overlaid line of
 * period-over-period percentage changes, plus horizontal grid lines. setData stores the counters,
 * resizes the view's width and sets bNeedUpdateData; the next onDraw then calls updateData, which
 * rescales the Y axis, retargets every Column and Dot, and starts a frame loop. anim moves each
 * bar top and dot a fixed step per frame and reposts itself every 25 ms until all have reached
 * their targets. The view measures and draws against its parent's scroll offset and width, so it
 * expects a View parent, normally a horizontal scroller.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.ObjectFactory;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramView extends View {

    /**
     * Placement codes for a dot's percentage label; getTextLocation only ever returns RIGHT,
     * RIGHT_TOP or RIGHT_DOWN.
     */
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT_TOP = 2;
    private static final int RIGHT_TOP = 3;
    private static final int RIGHT = 4;
    private static final int RIGHT_DOWN = 5;

    protected Paint mLinePaint;
    protected Paint mXYPaint;
    protected Paint mYPointPaint;
    protected Paint mXTextPaint;
    protected Paint mYTextPaint;
    protected Paint mYValuePaint;
    protected Paint mYIncreaseTextPaint;
    protected Paint mTipPaint;
    protected Paint mColumnPaint;

    protected Bitmap mPointBitmap;
    protected NinePatchDrawable mPromptDrawable;

    protected int mXStepCount = 5;
    protected int mXCount = mXStepCount;
    /**
     * Number of grid intervals on the Y axis; mDatumYs and mYDatumTexts each hold mYStepCount + 1
     * entries.
     */
    protected int mYStepCount = 10;

    protected ArrayList<Float> mDatumXs = new ArrayList<>();
    protected ArrayList<Float> mDatumYs = new ArrayList<>();

    /**
     * Field initializers run after the View constructor has stored the context, so getContext()
     * already works in these dip conversions.
     */
    protected float mXStep = DisplayUtils.dip2px(getContext(), 70);
    protected float mXOff = DisplayUtils.dip2px(getContext(), 75);
    protected float mBottomTextHeight;

    protected ArrayList<String> mYDatumTexts = new ArrayList<>();
    protected ArrayList<String> mYRightTexts = new ArrayList<>();

    protected boolean bShowMax = false;
    protected long mMaxValue = 0;

    /**
     * Starts at -1 so the first onMeasure always adopts the parent width; setData replaces it with
     * the width the data needs.
     */
    protected int mMeasureWidth = -1;

    protected float mYTopPadding;
    protected float mContentHeight;
    protected float mLabelHeight;
    protected float mYStep;

    protected ArrayList<Dot> mDots = new ArrayList<>();
    protected ArrayList<Column> mColumns = new ArrayList<>();

    /**
     * Set when data or height changes; onDraw clears it and runs updateData once, so layout values
     * such as getHeight() are final before targets are computed.
     */
    protected boolean bNeedUpdateData = false;

    protected String mTip = "无数据";
    protected ColumnFactory mColumnFactory = new ColumnFactory();
    protected ArrayList<Counter> mCounter;
    protected boolean bShowTrendLine = true;
    protected IYDatumChangeListener mYDatumChangeListener;


    protected int mPromptLeftPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    protected int mPromptTopPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    protected int mPromptRightPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    protected int mPromptBottomPadding = (int) DisplayUtils.dip2px(getContext(), 8);
    protected int mPromptBottomMargin = (int) DisplayUtils.dip2px(getContext(), 2);

    /**
     * Single shared callback, so removeCallbacks in removeAnim can cancel any queued frame.
     */
    protected Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            anim();
        }
    };
    /**
     * Distance in pixels that each animated coordinate moves per frame (15dp); the frame interval
     * is set in anim.
     */
    float velocity = DisplayUtils.dip2px(getContext(), 15);
    protected float mColumnWidth = DisplayUtils.dip2px(getContext(), 18);

    public HistogramView(Context context) {
        super(context);
        init();
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(getResources().getColor(R.color.red));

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

        // Dot marker is a red circle drawn once into a bitmap and reused for every point.
        mPointBitmap = createPoint(getResources().getColor(R.color.red));
        mPromptDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_prompt);

        // Reserves 50dp below the baseline for the rotated X labels and 50dp above the grid;
        // mLabelHeight adds room for a value label over the tallest bar.
        mBottomTextHeight = DisplayUtils.dip2px(getContext(), 50);
        mYTopPadding = DisplayUtils.dip2px(getContext(), 50);
        mLabelHeight = mYValuePaint.getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to the grandparent when the parent has not been measured yet, which gives a
        // usable width on the first pass.
        int pw = ((View) getParent()).getMeasuredWidth();
        if (pw <= 0) {
            pw = ((View) getParent().getParent()).getMeasuredWidth();
        }
        int measureWidth = mMeasureWidth;
        int height = getMeasurement(heightMeasureSpec, 0);
        // The measured width is never less than the parent width, and mMeasureWidth grows to
        // match, so the chart fills at least one screen.
        if (measureWidth < pw) {
            setMeasuredDimension(pw, height);
            mMeasureWidth = pw;
        } else {
            setMeasuredDimension(measureWidth, height);
        }
    }

    /**
     * Resolves a spec: EXACTLY uses the spec size, AT_MOST caps the preferred value, UNSPECIFIED
     * uses the preferred value; onMeasure passes 0, so only an exact height yields a non-zero
     * height.
     */
    protected int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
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
        // X reference positions start at mXOff and repeat every mXStep while they fit inside the
        // new width.
        if (w != oldw) {
            mDatumXs.clear();
            for (float x = mXOff + 0; x < w; x += mXStep) {
                mDatumXs.add(x);
            }
        }
        if (h != oldh) {
            // Worked example: with h = 600, top space 100 and bottom space 100, startY = 100,
            // bottomY = 500, mContentHeight = 400 and mYStep = 40.
            float startY = mYTopPadding + mLabelHeight;
            float bottomY = h - mBottomTextHeight;
            mContentHeight = h - mBottomTextHeight - startY;
            mYStep = mContentHeight / mYStepCount;
            bNeedUpdateData = true;
            float y = bottomY;
            mDatumYs.clear();
            // Continuing the example, mDatumYs becomes 500, 460, ..., 100; index 0 is always the
            // baseline.
            for (int i = 0; i <= mYStepCount; i++) {
                mDatumYs.add(y);
                y -= mYStep;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the view has a width.
        if (getWidth() == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // With null or empty data only the tip text is drawn, and the listener is told on every
        // such draw that there are no Y labels.
        if (mCounter == null || mCounter.size() <= 0) {
            float x = w / 2f;
            float y = h / 2f;
            canvas.drawText(mTip, x, y, mTipPaint);
            if (mYDatumChangeListener != null) {
                mYDatumChangeListener.onChange(null, null);
            }
        } else {
            // Data recomputation is deferred to the first draw after setData or a height change.
            if (bNeedUpdateData) {
                bNeedUpdateData = false;
                updateData();
            }
            // Shows the rounded-up axis maximum, for example "400(Max)", at the top-left.
            if (bShowMax) {
                float baseY = mYTextPaint.getTextSize();
                float baseX = DisplayUtils.dip2px(getContext(), 4);
                float y = baseY + DisplayUtils.dip2px(getContext(), 2);
                float x = baseX;
                canvas.drawText(mMaxValue + "(Max)", x, y, mYTextPaint);
            }
            // Grid lines go first so bars and the trend line are painted over them.
            drawDatumXY(canvas);
            //绘制柱
            drawColumns(canvas);

            if (bShowTrendLine) {
                drawDots(canvas);
            }
        }
    }

    protected void drawColumns(Canvas canvas) {
        float bottomY = getHeight() - mBottomTextHeight;
        float textY = bottomY + mXTextPaint.getTextSize() + DisplayUtils.dip2px(getContext(), 12);
        int scrollX = ((View) getParent()).getScrollX();
        int parentWidth = ((View) getParent()).getWidth();
        // Visible window is the parent's scroll range widened by one step on each side; for
        // scrollX = 700, parent width 1080 and step 210 it spans 490 to 1990.
        float left = scrollX - mXStep;
        float right = scrollX + parentWidth + +mXStep;

        for (int j = 0; j < mColumns.size(); j++) {
            Column column = mColumns.get(j);
            // Off-screen columns jump straight to their target height, so no animation is spent on
            // them and they are already settled when scrolled into view.
            if (column.x < left || column.x > right) {
                column.target();
            } else {
                //绘制文字
                canvas.save();
                // Rotating about the label's own anchor tilts each X label 45 degrees without
                // moving its start point.
                canvas.rotate(45, column.x, textY);
                canvas.drawText(column.xText, column.x, textY, mXTextPaint);
                canvas.restore();

                canvas.drawRect(column.rectF, mColumnPaint);
                // The value label sits 2px above the bar's current, animated top edge, so it rises
                // with the bar.
                float mYValuePaintY = column.y - 2;
                canvas.drawText(column.yText, column.x, mYValuePaintY, mYValuePaint);

            }
        }
    }

    /**
     * The paint is reconfigured for each line: index 0, the baseline, is 3px and darker, and every
     * other grid line is 1px and lighter.
     */
    protected void drawDatumXY(Canvas canvas) {
        int w = getWidth();
        for (int i = 0; i < mDatumYs.size(); i++) {
            if (i == 0) {
                mXYPaint.setStrokeWidth(3);
                mXYPaint.setColor(0xffa6a6a6);
                canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
            } else {
                mXYPaint.setStrokeWidth(1);
                mXYPaint.setColor(0xffd9d9d9);
                canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
            }
        }
    }

    /**
     * Two passes: all connecting segments first, then the markers and labels, so markers are drawn
     * over the lines.
     */
    protected void drawDots(Canvas canvas) {
        mLinePaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 2));
        int scrollX = ((View) getParent()).getScrollX();
        int parentWidth = ((View) getParent()).getWidth();
        float left = scrollX - mXStep;
        float right = scrollX + parentWidth + +mXStep;
        for (int j = 0; j < mDots.size(); j++) {
            Dot curDot = mDots.get(j);
            // The first dot has no predecessor, so no segment ends at it.
            if (j == 0) {
            } else {
                if (curDot.x < left || curDot.x > right) {
                    curDot.target();
                } else {
                    // A segment is drawn when its end dot is visible, even if the previous dot
                    // lies outside the window.
                    Dot preDot = mDots.get(j - 1);
                    canvas.drawLine(preDot.x, preDot.y, curDot.x, curDot.y, mLinePaint);
                }
            }
        }
        for (int j = 0; j < mDots.size(); j++) {
            Dot curDot = mDots.get(j);
            if (curDot.x < left || curDot.x > right) {
                curDot.target();
            } else {
                drawPoint(canvas, curDot.x, curDot.y);
                // The label side depends on the next dot's value, read from the same list.
                int location = getTextLocation(mDots, j);
                drawPointText(canvas, mPointBitmap, curDot.x, curDot.y, mYIncreaseTextPaint, curDot.data, location);
            }
        }
    }

    protected void drawPoint(Canvas canvas, float x, float y) {
        float cx = x - mPointBitmap.getWidth() / 2f;
        float cy = y - mPointBitmap.getHeight() / 2f;
        canvas.drawBitmap(mPointBitmap, cx, cy, mYPointPaint);
    }

    /**
     * The last dot gets RIGHT; otherwise the label goes below-right when the next dot's value is
     * higher and above-right when it is equal or lower.
     */
    protected int getTextLocation(ArrayList<Dot> dots, int curIndex) {

        Dot curDot = dots.get(curIndex);
        int location;
        if (curIndex == dots.size() - 1) {
            location = RIGHT;
        } else {
            Dot nextDot = dots.get(curIndex + 1);
            if (nextDot.data > curDot.data) {
                location = RIGHT_DOWN;
            } else {
                location = RIGHT_TOP;
            }
        }
        return location;
    }

    /**
     * Formats the value with two decimals and a percent sign, for example 12.5 becomes "12.50%";
     * negative values are green and all others red, and the colour is set on the shared paint each
     * call.
     */
    protected void drawPointText(Canvas canvas, Bitmap pointBitmap, float x, float y, Paint paint, float value, int location) {
        String format = "%.2f%%";
        if (value < 0) {
            paint.setColor(getResources().getColor(R.color.green));
        } else {
            paint.setColor(getResources().getColor(R.color.red));
        }
        // Text starts half a column width plus 1dp to the right of the point, so it clears the bar
        // drawn at the same x.
        float xOff = mColumnWidth / 2f + DisplayUtils.dip2px(getContext(), 1);
        float textX;
        float textY;
        // Only the three locations getTextLocation returns are handled; any other value draws
        // nothing.
        switch (location) {
            case RIGHT_TOP:
                textX = x + xOff;
                textY = y - pointBitmap.getHeight() / 2;
                canvas.drawText(String.format(format, value), textX, textY, paint);
                break;
            case RIGHT:
                textX = x + xOff;
                textY = y + pointBitmap.getHeight() / 2;
                canvas.drawText(String.format(format, value), textX, textY, paint);
                break;
            case RIGHT_DOWN:
                textX = x + xOff;
                textY = y + pointBitmap.getHeight() / 2 + paint.getTextSize();
                canvas.drawText(String.format(format, value), textX, textY, paint);
                break;

        }
    }

    /**
     * Sizes the nine-patch bubble from the measured text plus paddings, with its bottom edge
     * mPromptBottomMargin above cy and the text baseline inside it above the bottom padding.
     */
    protected void drawPrompt(Canvas canvas, int cx, int cy, String value) {
        Rect bounds = new Rect();
        mYValuePaint.getTextBounds(value, 0, value.length(), bounds);
        Rect r = new Rect(cx - bounds.width() / 2 - mPromptLeftPadding,
                cy - bounds.height() - mPromptTopPadding - mPromptBottomPadding - mPromptBottomMargin,
                cx + bounds.width() / 2 + mPromptRightPadding, cy - mPromptBottomMargin);
        mPromptDrawable.setBounds(r);
        mPromptDrawable.draw(canvas);
        canvas.drawText(value, cx, cy - mPromptBottomPadding - mPromptBottomMargin, mYValuePaint);
    }

    /**
     * Accepts any Counter subclass list through an unchecked cast; null or empty data gives a
     * width of 0, which onMeasure then raises to the parent width.
     */
    public void setData(ArrayList<? extends Counter> data) {
        removeAnim();
        mCounter = (ArrayList<Counter>) data;
        bNeedUpdateData = true;
        int width = 0;
        if (mCounter != null && mCounter.size() > 0) {
            // Width is one step per counter plus 300px; for example 10 counters at 210px per step
            // give 2400px.
            width = (int) (mCounter.size() * mXStep + 300);
        }
        if (mMeasureWidth != width) {
            mMeasureWidth = width;
            // Reassigning the same layout params requests a new layout, so onMeasure picks up the
            // new mMeasureWidth.
            setLayoutParams(getLayoutParams());
        }
        postInvalidate();
    }

    /**
     * Order matters: the maximum must exist before the Y labels and bar heights are derived, and
     * the frame loop starts only after all targets are set.
     */
    protected void updateData() {
        removeAnim();
        calculateMaxValue();
        getYDatumTexts();
        if (mYDatumChangeListener != null) {
            mYDatumChangeListener.onChange(mDatumYs, mYDatumTexts);
        }
        updateColumns();
        updateDots();
        postAnim();
    }

    protected void calculateMaxValue() {
        // Starts below any counter value so the first value always replaces it.
        long max = Integer.MIN_VALUE;
        for (int i = 0; i < mCounter.size(); i++) {
            max = Math.max(max, mCounter.get(i).value);
        }
        mMaxValue = getCeilMaxValue(max);
    }

    protected void getYDatumTexts() {
        // Integer division: with mMaxValue = 400 the labels are "0", "40", ..., "400"; the list is
        // reused in place and trimmed to mYStepCount + 1 entries.
        long step = mMaxValue / mYStepCount;
        long value = 0;
        for (int j = 0; j <= mYStepCount; j++) {
            String number = Long.toString(value);
            if (j < mYDatumTexts.size()) {
                mYDatumTexts.set(j, number);
            } else {
                mYDatumTexts.add(number);
            }
            value += step;
        }
        // The last label is then overwritten with the exact maximum, because the step's truncation
        // can leave the top label short of it.
        int surplus = mYDatumTexts.size() - (mYStepCount + 1);
        for (int j = 0; j < surplus; j++) {
            mYDatumTexts.remove(mYDatumTexts.size() - 1);
        }
        //替换最后一个
        mYDatumTexts.set(mYDatumTexts.size() - 1, Long.toString(mMaxValue));
    }

    /**
     * Rounds up to the next value whose first digit is one higher, followed by zeros: 347 gives
     * 400, 95 gives 100, and any single-digit number gives 20.
     */
    protected long getCeilMaxValue(long max) {
        long ceilMax = 20;
        String maxStr = String.valueOf(max);
        int len = maxStr.length();
        if (len > 1) {
            ceilMax = (long) ((Integer.valueOf(maxStr.substring(0, 1)) + 1) * Math.pow(10, len - 1));
        }
        return ceilMax;
    }

    /**
     * The fraction is truncated first, so 37.5 is treated as 37 and gives 40, and anything below
     * 10 gives 20.
     */
    protected float getCeilMaxValue(float max) {
        return getCeilMaxValue((int) max);
    }

    /**
     * Each dot's value is the percentage change from the previous counter; the first dot is always
     * 0, and when a previous value is zero or negative that index gets no dot, though later dots
     * keep their own x positions.
     */
    protected void updateDots() {
        float bottomY = getHeight() - mBottomTextHeight;
        // The range starts at -0.1 to 0.1 and widens to the extremes found; percent is computed as
        // float, for example 120 after 80 gives 50.
        float minPercent = -0.1f;
        float maxPercent = 0.1f;
        int dotsSize = 0;
        int size = 0;
        for (int i = 0; i < mCounter.size(); i++) {
            float percent;
            if (i == 0) {
                percent = 0;
            } else {
                long counterPre = mCounter.get(i - 1).value;
                if (counterPre <= 0) {
                    continue;
                } else {
                    percent = mCounter.get(i).value - counterPre;
                    percent = percent / counterPre;
                    percent = percent * 100;
                }
            }
            if (percent > 0) {
                maxPercent = Math.max(maxPercent, percent);
            } else {
                minPercent = Math.min(minPercent, percent);
            }
            // Dots are reused by list position rather than by counter index, because skipped
            // indexes leave no dot.
            float x = mXOff + mXStep * i;
            if (size < mDots.size()) {
                Dot dot = mDots.get(size);
                dot.setTargetData(x, 0, percent);
            } else {
                mDots.add(new Dot(x, 0, x, 0, percent));
            }
            size++;
            dotsSize++;
        }
        // The scale is made symmetric around zero: with changes of +37.5 and -12 the range becomes
        // -40 to 40.
        if (maxPercent < Math.abs(minPercent)) {
            maxPercent = Math.abs(minPercent);
        }
        maxPercent = getCeilMaxValue(maxPercent);
        minPercent = -maxPercent;
        int sublistCount = mDots.size() - dotsSize;
        for (int j = 0; j < sublistCount; j++) {
            mDots.remove(mDots.size() - 1);
        }
        float targetPercent = maxPercent - minPercent;
        for (int i = 0; i < mDots.size(); i++) {
            Dot dot = mDots.get(i);
            // Maps the range onto the content height: at -40 to 40 with height 400 and bottomY
            // 500, a 0% dot lands at y = 300 and a +40% dot at y = 100.
            float y = bottomY - (dot.data - minPercent) / targetPercent * mContentHeight;
            mDots.get(i).setTargetData(dot.targetX, y, dot.data);
        }
    }

    /**
     * Cancels any pending frame, so only one frame chain runs; two chains would each advance the
     * values and double the speed.
     */
    protected void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    protected void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    /**
     * 根据计数值更新柱的目标高度，多余的柱交还工厂
     */
    protected void updateColumns() {
        float bottomY = getHeight() - mBottomTextHeight;
        for (int i = 0; i < mCounter.size(); i++) {
            float x = mXOff + mXStep * i;
            // Bar height is proportional to value over mMaxValue, which getCeilMaxValue keeps at
            // 20 or more for non-negative data, so the division never uses zero.
            float y = bottomY - mCounter.get(i).value / (float) mMaxValue * mContentHeight;
            if (i < mColumns.size()) {
                Column column = mColumns.get(i);
                column.setTargetData(y, mCounter.get(i).tag, mCounter.get(i).value);
            } else {
                // New columns start at the baseline and grow upward; reused ones animate from
                // their current height to the new one.
                Column column = mColumnFactory.obtainObject();
                column.init(x, bottomY, y, mCounter.get(i).tag, mCounter.get(i).value);
                mColumns.add(column);
            }
        }
        mColumnFactory.subList(mColumns, mCounter.size());
    }

    /**
     * Advances every dot and column by one step and repaints; frames repost every 25 ms while
     * anything is still moving.
     */
    protected void anim() {
        // A hidden view stops the loop without reposting, and the next updateData restarts it.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        boolean needNewFrame = false;
        for (Dot dot : mDots) {
            dot.update();
            if (!dot.isAtRest()) {
                needNewFrame = true;
            }
        }
        for (Column column : mColumns) {
            column.update();
            if (!column.isAtRest()) {
                needNewFrame = true;
            }
        }
        invalidate();
        if (needNewFrame) {
            postDelayed(mAnimationRunnable, 25);
        }
    }

    public long getMaxValue() {
        return mMaxValue;
    }

    /**
     * Returns the live list, so later height changes show through to callers, just as with the
     * lists passed to the listener.
     */
    public ArrayList<Float> getDatumYs() {
        return mDatumYs;
    }

    public void setTip(String tip) {
        this.mTip = tip;
    }

    public void setYDatumChangeListener(IYDatumChangeListener yDatumChangeListener) {
        mYDatumChangeListener = yDatumChangeListener;
    }

    /**
     * 创建Y轴点，使用Canvas创建圆点
     *
     * @param bottomColor 图片的颜色
     * @return 创建好的图片
     */
    protected Bitmap createPoint(int bottomColor) {
        // Draws a filled 8dp circle in the given colour into an ARGB bitmap that drawPoint centres
        // on each data point.
        Bitmap bm1 = Bitmap.createBitmap((int) DisplayUtils.dip2px(getContext(), 8), (int) DisplayUtils.dip2px(getContext(), 8),
                Bitmap.Config.ARGB_8888);

        Canvas canvas1 = new Canvas(bm1);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(bottomColor);
        canvas1.drawOval(new RectF(0, 0, bm1.getWidth(), bm1.getHeight()),
                paint);
        return bm1;
    }

    /**
     * Supplies Column as the object type for ObjectFactory and narrows obtainObject's result to
     * Column.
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

    /**
     * Trend-line point with a current position that animates toward its target; data holds the
     * percentage change it shows.
     */
    class Dot {
        float targetX, targetY;
        float x, y, data;

        Dot(float x, float y, float targetX, float targetY, float data) {
            this.x = x;
            this.y = y;
            setTargetData(targetX, targetY, data);
        }

        /**
         * x is set to the target immediately, so dots never move sideways and only y animates.
         */
        Dot setTargetData(float targetX, float targetY, float data) {
            x = targetX;
            this.targetX = targetX;
            this.targetY = targetY;
            this.data = data;
            return this;
        }

        void target() {
            this.x = targetX;
            this.y = targetY;
        }

        /**
         * Exact comparison works because updateSelf snaps the value to the target once it is
         * close.
         */
        boolean isAtRest() {
            return x == targetX && y == targetY;
        }

        void update() {
            x = updateSelf(x, targetX, velocity);
            y = updateSelf(y, targetY, velocity);
        }

        /**
         * Moves one step toward the target and snaps when within a step: from 0 to 40 at step 15
         * the values go 15, then 40.
         */
        protected float updateSelf(float origin, float target, float velocity) {
            if (origin < target) {
                origin += velocity;
            } else if (origin > target) {
                origin -= velocity;
            }
            if (Math.abs(target - origin) < velocity) {
                origin = target;
            }
            return origin;
        }

    }

    /**
     * Bar with a fixed x and an animated top y; rectF spans from that top down to the baseline
     * with width mColumnWidth.
     */
    class Column {
        long data;
        float targetY;
        RectF rectF;
        float x, y;
        String xText, yText;

        public void init(float x, float startY, float targetY, String xText, long data) {
            this.x = x;
            this.y = startY;
            setTargetData(targetY, xText, data);
        }

        /**
         * Also refreshes the value label text and rebuilds the rectangle from the current x and y,
         * so the bar keeps its present height until update moves it.
         */
        public void setTargetData(float targetY, String xText, long data) {
            this.targetY = targetY;
            this.xText = xText;
            this.data = data;
            this.yText = String.valueOf(data);
            if (rectF == null) {
                this.rectF = new RectF(x - mColumnWidth / 2, y, x + mColumnWidth / 2,
                        getHeight() - mBottomTextHeight);
            } else {
                rectF.set(x - mColumnWidth / 2, y, x + mColumnWidth / 2,
                        getHeight() - mBottomTextHeight);
            }
        }

        boolean isAtRest() {
            return y == targetY;
        }

        void target() {
            this.y = targetY;
        }

        /**
         * Only the top edge of the rectangle follows y; its left, right and bottom stay where
         * setTargetData put them.
         */
        void update() {
            y = updateSelf(y, targetY, velocity);
            rectF.set(rectF.left, y, rectF.right, rectF.bottom);
        }

        protected float updateSelf(float origin, float target, float velocity) {
            if (origin < target) {
                origin += velocity;
            } else if (origin > target) {
                origin -= velocity;
            }
            if (Math.abs(target - origin) < velocity) {
                origin = target;
            }
            return origin;
        }
    }


}
