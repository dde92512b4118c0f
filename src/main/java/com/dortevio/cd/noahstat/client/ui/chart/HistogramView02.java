/*
 * Draws a scrollable two-series column chart from a list of TrendCounter entries, giving each
 * entry two bars side by side (getValue and getValue2) on one shared vertical scale, with
 * horizontal grid lines, a zero line and rotated x labels. setData stores the list, sizes the view
 * from the entry count and sets bNeedUpdateData. onSizeChanged lays out the grid from the current
 * size. The next onDraw then runs updateData, which computes the scale and labels, notifies the
 * listener, builds the columns and starts an animation loop. Each 25 ms the loop moves every bar
 * top a fixed step toward its target and redraws, until all bars are at rest. Only bars near the
 * parent's visible scroll window are drawn, and a centered tip replaces the chart when there is no
 * data.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.ObjectFactory;
import com.dortevio.cd.noahstat.client.entity.TrendCounter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 柱状图
 */
public class HistogramView02 extends View {

    // text locations relative to a point
    private static final int TOP = 0;
    /**
     * drawPointText handles only RIGHT_TOP, RIGHT and RIGHT_DOWN; TOP, BOTTOM and LEFT_TOP reach
     * its default case and draw no text.
     */
    private static final int BOTTOM = 1;
    private static final int LEFT_TOP = 2;
    private static final int RIGHT_TOP = 3;
    private static final int RIGHT = 4;
    private static final int RIGHT_DOWN = 5;

    protected Paint mLinePaint;
    protected Paint mXYPaint;
    protected Paint mTipPaint;
    protected Paint mXTextPaint;
    protected Paint mYTextPaint;
    protected Paint mYValuePaint;
    protected Paint mYIncreaseTextPaint;
    protected float mYTopPadding;
    /**
     * Pixel height of the plotting band between the top padding plus label height and the bottom
     * text strip; set in onSizeChanged and used to scale every value into pixels.
     */
    protected float mContentHeight;
    protected float mBottomTextHeight;
    protected int mXStepCount = 5;
    protected int mXCount = mXStepCount;
    /**
     * Number of equal vertical divisions; mDatumYs and mYDatumTexts each hold mYStepCount + 1
     * entries.
     */
    protected int mYStepCount = 10;
    /**
     * x positions starting at mXOff and repeating every mXStep up to the view width; rebuilt only
     * when the width changes.
     */
    protected ArrayList<Float> mDatumXs = new ArrayList<Float>();
    /**
     * Grid line y positions: index 0 is the bottom baseline, and each next entry is mYStep higher.
     */
    protected ArrayList<Float> mDatumYs = new ArrayList<Float>();
    /**
     * Horizontal distance between consecutive entries; it also drives the total width chosen in
     * setData.
     */
    protected float mXStep = DisplayUtils.dip2px(getContext(), 100f);
    protected float mXOff = DisplayUtils.dip2px(getContext(), 120f);
    protected float mYStep;
    protected ArrayList<String> mYDatumTexts = new ArrayList<String>();
    protected ArrayList<String> mYRightTexts = new ArrayList<String>();
    protected boolean bShowMax = false;
    /**
     * mMinValue and mMaxValue are the rounded bar-scale bounds covering both series: mMinValue is
     * zero or negative, mMaxValue zero or positive, and calculateMaxValue keeps mMaxValue above
     * mMinValue.
     */
    protected int mMaxValue = 0;
    protected int mMinValue = 0;
    /**
     * Symmetric scale for the trend dots, set only by updateDots.
     */
    protected float mMinValue2 = 0;
    protected float mMaxValue2 = 0;

    /**
     * Width the view requests: -1 until setData derives it from the entry count, and raised to the
     * parent's width in onMeasure.
     */
    protected int mMeasureWidth = -1;
    protected ArrayList<Dot> mDots = new ArrayList<Dot>();
    /**
     * mColumns1 holds the getValue bars and mColumns2 the getValue2 bars, at the same index per
     * entry.
     */
    protected ArrayList<Column> mColumns1 = new ArrayList<Column>();
    protected ArrayList<Column> mColumns2 = new ArrayList<Column>();


    /**
     * Set when the data or the height changes; onDraw clears it and runs updateData once, so the
     * scale and the columns are rebuilt on the next frame.
     */
    protected boolean bNeedUpdateData = false;

    protected ArrayList<TrendCounter> mCounter;

    /**
     * Message drawn at the view center whenever the list is null or empty.
     */
    protected String mTip = "无数据";
    protected ColumnFactory mColumnFactory = new ColumnFactory();
    protected boolean bShowTrendLine = true;
    /**
     * Receives the grid y positions and their labels after each rebuild, and nulls on each frame
     * drawn without data.
     */
    protected IYDatumChangeListener mYDatumChangeListener;
    protected Paint mYPointPaint;
    protected Paint mColumnPaint;
    /**
     * Filled circle bitmap that drawPoint centers on each trend dot.
     */
    protected Bitmap mPointBitmap;
    protected NinePatchDrawable mPromptDrawable;

    public HistogramView02(Context context) {
        super(context);
        init();
    }

    public HistogramView02(Context context, AttributeSet attrs) {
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
        mXTextPaint.setColor(0xff000000);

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
        mYTextPaint.setColor(0xff000000);

        mYValuePaint = new TextPaint();
        mYValuePaint.setAntiAlias(true);
        mYValuePaint.setTextAlign(Paint.Align.CENTER);
        mYValuePaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
        mYValuePaint.setColor(0xff000000);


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
        mColumnPaint.setColor(getResources().getColor(R.color.column1));

        mPointBitmap = createPoint(getResources().getColor(R.color.red));


        mPromptDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_prompt);
        // Both 50dp bands: the bottom one holds the rotated x labels below the baseline, the top
        // one pads above the highest grid line.
        mBottomTextHeight = DisplayUtils.dip2px(getContext(), 50);
        mYTopPadding = DisplayUtils.dip2px(getContext(), 50);
        // One text-size of extra room above the top band, so the value label of a full-height bar
        // fits.
        mLabelHeight = mYValuePaint.getTextSize();
    }

    /**
     * Width is the larger of the data-driven mMeasureWidth and the parent's measured width, and
     * the width spec is ignored; height comes from the height spec with a preferred size of 0.
     * Example: a data width of 800 and a parent of 1080 gives 1080, which is then stored; a data
     * width of 3000 stays 3000.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int pw;

        pw = ((View) getParent()).getMeasuredWidth();


        // A parent that is not measured yet reports 0, so the grandparent's width is used instead.
        if (pw <= 0) {
            pw = ((View) getParent().getParent()).getMeasuredWidth();
        }
        int w = mMeasureWidth;
        int h = getMeasurement(heightMeasureSpec, 0);

        if (w < pw) {
            setMeasuredDimension(pw, h);
            mMeasureWidth = pw;
        } else {
            setMeasuredDimension(mMeasureWidth, h);
        }
    }

    /**
     * Resolves one spec against a preferred size: EXACTLY gives the spec size, AT_MOST the smaller
     * of the two, and UNSPECIFIED the preferred size. With the 0 that onMeasure passes, only an
     * exact height spec yields a non-zero height.
     */
    protected int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // This means the width of this view has been given.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // Take the minimum of the preferred size and what
                // we were told to be.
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

    /**
     * The width branch rebuilds the x slots. The height branch recomputes the band, steps and grid
     * lines, and flags a data rebuild, because the bar heights depend on mContentHeight.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            mDatumXs.clear();
            for (float i = 0 + mXOff; i < w; i += mXStep) {
                mDatumXs.add(i);
            }
        }

        if (h != oldh) {
            // Example: h 600, both 50dp bands at 150px and a label height of 30 give a band top of
            // 180, content 270 and step 27, so the grid lines fall at 450, 423, … up to 180.
            float y = mYTopPadding + mLabelHeight;
            mContentHeight = h - mBottomTextHeight - y;
            mYStep = mContentHeight / mYStepCount;
            bNeedUpdateData = true;
            float yy = h - mBottomTextHeight;
            mDatumYs.clear();
            // Runs mYStepCount + 1 times, so the last line lands exactly at mYTopPadding +
            // mLabelHeight.
            for (int i = 0; i <= mYStepCount; i++) {
                mDatumYs.add(yy);
                yy -= mYStep;
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0) return;
        int w = getWidth();
        int h = getHeight();

        if (mCounter != null) {
            if (mCounter.size() > 0) {
                // Rebuilding here instead of in setData means the bar heights are computed from
                // the height and mContentHeight at the time the view is drawn.
                if (bNeedUpdateData) {
                    bNeedUpdateData = false;
                    updateData();
                }

                // bShowMax starts false; when set, the scale maximum is written at the top left.
                if (bShowMax) {
                    canvas.drawText(mMaxValue + "(Max)",
                            DisplayUtils.dip2px(getContext(), 4),
                            DisplayUtils.dip2px(getContext(), 2) + mYTextPaint.getTextSize(),
                            mYTextPaint);

                }
                // The grid is drawn first so the bars paint over its lines.
                drawDatumXY(canvas);
                drawColumns(canvas);
                return;
            }
        }
        canvas.drawText(mTip, w / 2f, h / 2f, mTipPaint);
        if (mYDatumChangeListener != null)
            mYDatumChangeListener.onChange(null, null);
    }

    /**
     * Bars stand on the baseline getHeight() - mBottomTextHeight, and the x labels sit one text
     * size plus 12dp below it.
     */
    protected void drawColumns(Canvas canvas) {
        float columnY = getHeight() - mBottomTextHeight;
        float textY = mXTextPaint.getTextSize() + columnY + DisplayUtils.dip2px(getContext(), 12);

        int scrollX = ((View) getParent()).getScrollX();
        int pw = ((View) getParent()).getWidth();
        // Only columns within one mXStep of the parent's visible scroll range are drawn; the
        // others skip drawing and jump straight to their target height.
        float left = scrollX - mXStep;
        float right = scrollX + pw + mXStep;
        for (int i = 0; i < mColumns1.size(); i++) {
            Column column = mColumns1.get(i);
            if (column.x < left || column.x > right) {
                column.target();
                continue;
            }

            // displays is matched by substring: "1" enables the getValue series and "2" the
            // getValue2 series.
            if (displays.contains("1")) {
                mColumnPaint.setColor(getResources().getColor(R.color.column1));
                canvas.drawRect(column.rectF, mColumnPaint);
                // Non-negative bars get their value just above the top end; negative bars get it
                // one label height below the lower end.
                if (column.data >= 0) {
                    canvas.drawText(column.yText, column.x, column.y - 2, mYValuePaint);
                } else {
                    canvas.drawText(column.yText, column.x, column.y + mLabelHeight, mYValuePaint);
                }
            }

            if (displays.contains("2")) {
                // Uses the same index i, since updateColumns adds one column per counter to both
                // lists.
                Column column2 = mColumns2.get(i);
                mColumnPaint.setColor(getResources().getColor(R.color.column2));
                canvas.drawRect(column2.rectF, mColumnPaint);
                if (column2.data >= 0) {
                    canvas.drawText(column2.yText, column2.x, column2.y - 2, mYValuePaint);
                } else {
                    canvas.drawText(column2.yText, column2.x, column2.y + mLabelHeight, mYValuePaint);
                }
            }

            //绘制X轴文字，以column中心为轴旋转
            canvas.save();
            canvas.rotate(30f, column.x, textY);
            canvas.drawText(column.xText, column.x, textY, mXTextPaint);
            canvas.restore();
        }
    }

    /**
     * Index 0 is the baseline, drawn 3px wide and darker; every other grid line is 1px and
     * lighter.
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

        // zero line
        float columnY = getHeight() - mBottomTextHeight;
        float h = 0 - mMinValue;
        h = h / (mMaxValue - mMinValue) * mContentHeight;
        float y = columnY - h;
        mXYPaint.setStrokeWidth(2);
        mXYPaint.setColor(0xffa6a6a6);
        canvas.drawLine(0, y, w, y, mXYPaint);

    }

    /**
     * Draws a trend polyline through mDots. The first pass joins each visible dot to the one
     * before it, and the second draws the markers and percent labels over those lines.
     */
    protected void drawDots(Canvas canvas) {

        mLinePaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 2));
        int scrollX = ((View) getParent()).getScrollX();
        int pw = ((View) getParent()).getWidth();
        float left = scrollX - mXStep;
        float right = scrollX + pw + mXStep;
        for (int i = 0; i < mDots.size(); i++) {
            Dot dot = mDots.get(i);
            // Dot 0 has no predecessor, so segments start from the second dot.
            if (i != 0) {
                if (dot.x < left || dot.x > right) {
                    dot.target();
                    continue;
                }
                Dot lastDot = mDots.get(i - 1);
                canvas.drawLine(lastDot.x, lastDot.y, dot.x, dot.y, mLinePaint);
            }
        }

        for (int i = 0; i < mDots.size(); i++) {
            Dot dot = mDots.get(i);
            if (dot.x < left || dot.x > right) {
                dot.target();
                continue;
            }
            drawPoint(canvas, dot.x, dot.y);
            int textLocation = getTextLocation(mDots, i);

            drawPointText(canvas, mPointBitmap, dot.x, dot.y, mYIncreaseTextPaint, dot.data, textLocation);
        }
    }

    /**
     * Shifts by half the bitmap size so the circle is centered on the point.
     */
    protected void drawPoint(Canvas canvas, float centerX, float centerY) {
        centerX = centerX - mPointBitmap.getWidth() / 2f;
        centerY = centerY - mPointBitmap.getHeight() / 2f;

        canvas.drawBitmap(mPointBitmap, centerX, centerY, mYPointPaint);
    }

    /**
     * The last dot's label goes to the right. Otherwise the label goes below-right when the next
     * value is higher and above-right when it is equal or lower, which keeps it off the outgoing
     * segment.
     */
    protected int getTextLocation(ArrayList<Dot> dots, int curIndex) {
        Dot curDot = dots.get(curIndex);
        if (curIndex == dots.size() - 1) {
            return RIGHT;
        } else {
            Dot nextDot = dots.get(curIndex + 1);
            if (nextDot.data > curDot.data) {
                return RIGHT_DOWN;
            } else {
                return RIGHT_TOP;
            }
        }
    }

    /**
     * Negative values are drawn green and the rest red; the color stays set on the passed paint.
     * Text is two decimals plus a percent sign, so 3.456 prints "3.46%", offset right by half a
     * column plus 1dp.
     */
    protected void drawPointText(Canvas canvas, Bitmap pointBitmap, float x, float y, Paint paint, float data, int location) {
        String percent = "%.2f%%";
        if (data < 0) {
            paint.setColor(getResources().getColor(R.color.green));
        } else {
            paint.setColor(getResources().getColor(R.color.red));
        }
        float off = mColumnWidth / 2f + DisplayUtils.dip2px(getContext(), 1);
        switch (location) {
            case RIGHT_TOP:
                x = x + off;
                y = y - pointBitmap.getHeight() / 2;
                canvas.drawText(String.format(percent, data), x, y, paint);
                break;
            case RIGHT:
                x = x + off;
                y = y + pointBitmap.getHeight() / 2;
                canvas.drawText(String.format(percent, data), x, y, paint);
                break;
            case RIGHT_DOWN:
                x = x + off;
                y = y + pointBitmap.getHeight() / 2 + paint.getTextSize();
                canvas.drawText(String.format(percent, data), x, y, paint);
                break;
            default:
                break;
        }
    }

    /**
     * Measures the text with mYValuePaint and sizes the nine-patch around it with the prompt
     * paddings. The box is centered on centerX, its bottom mPromptBottomMargin above bottomY, and
     * the text baseline mPromptBottomPadding above the box bottom.
     */
    protected void drawPrompt(Canvas canvas, int centerX, int bottomY, String text) {
        Rect rect = new Rect();
        mYValuePaint.getTextBounds(text, 0, text.length(), rect);
        rect = new Rect(centerX - rect.width() / 2 - mPromptLeftPadding,
                bottomY - rect.height() - mPromptTopPadding - mPromptBottomPadding - mPromptBottomMargin,
                rect.width() / 2 + centerX + mPromptRightPadding,
                bottomY - mPromptBottomMargin);
        mPromptDrawable.setBounds(rect);
        mPromptDrawable.draw(canvas);
        canvas.drawText(text, centerX, bottomY - mPromptBottomPadding - mPromptBottomMargin, mYValuePaint);
    }

    /**
     * Cancels any running animation, stores the list and flags a rebuild. The requested width is
     * count * mXStep + 300, or 0 for null or empty data; for example, 10 entries at 300px per step
     * need 3300. Re-setting the same layout params requests a new layout, so onMeasure sees the
     * new width.
     */
    public void setData(ArrayList<? extends TrendCounter> data) {
        removeAnim();
        this.mCounter = (ArrayList<TrendCounter>) data;
        bNeedUpdateData = true;
        int width = 0;


        if (mCounter != null && mCounter.size() > 0) {
            width = (int) (mCounter.size() * mXStep + 300);
        }
        if (mMeasureWidth != width) {
            mMeasureWidth = width;
            setLayoutParams(getLayoutParams());
        }

        // The scale and the columns are rebuilt inside onDraw on this scheduled frame.
        postInvalidate();
    }

    /**
     * The scale comes first because the labels and the columns read mMinValue and mMaxValue. The
     * listener gets the new labels before the columns are rebuilt and the animation starts.
     */
    protected void updateData() {

        removeAnim();

        calculateMaxValue();

        getYDatumTexts();
        if (mYDatumChangeListener != null)
            mYDatumChangeListener.onChange(mDatumYs, mYDatumTexts);

        updateColumns();

        postAnim();
    }

    /**
     * Rounds the positive maximum of each series up with getCeilMaxValue and the negative minimum
     * down in magnitude the same way, using 0 when a series has no values of that sign; the two
     * series are then merged. Example: getValue in 37 and -12 with getValue2 150 gives 40 and -20,
     * then 200 and 0, so the range is -20..200.
     */
    protected void calculateMaxValue() {
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;

        for (int i = 0; i < mCounter.size(); i++) {
            max = Math.max(max, mCounter.get(i).getValue());
            min = Math.min(min, mCounter.get(i).getValue());
        }
        if (max <= 0) {
            max = 0;
        } else {
            max = getCeilMaxValue(max);
        }
        mMaxValue = max;
        if (min >= 0) {
            min = 0;
        } else {
            min = Math.abs(min);
            min = getCeilMaxValue(min);
            min = -min;
        }

        mMinValue = min;

        max = Integer.MIN_VALUE;
        min = Integer.MAX_VALUE;

        for (int i = 0; i < mCounter.size(); i++) {
            max = Math.max(max, mCounter.get(i).getValue2());
            min = Math.min(min, mCounter.get(i).getValue2());
        }
        if (max <= 0) {
            max = 0;
        } else {
            max = getCeilMaxValue(max);
        }
        mMaxValue = Math.max(mMaxValue, max);
        if (min >= 0) {
            min = 0;
        } else {
            min = Math.abs(min);
            min = getCeilMaxValue(min);
            min = -min;
        }

        mMinValue = Math.min(mMinValue, min);
        if (mMaxValue == mMinValue) {
            // every value is zero; keep a non-empty range so the scale stays defined
            mMaxValue = getCeilMaxValue(1);
        }
    }

    /**
     * Labels run bottom to top: mMinValue first, mMaxValue last, and mMinValue plus i integer
     * steps in between. Example: 0..200 gives step 20 and the labels 0, 20, …, 180, 200.
     */
    protected void getYDatumTexts() {
        int step = (mMaxValue - mMinValue) / mYStepCount;

        mYDatumTexts.clear();
        int nText = 0;
        for (int i = 0; i <= mYStepCount; i++) {
            if (i == 0) {
                nText = mMinValue;
                mYDatumTexts.add(Integer.toString(nText));
            } else if (i == mYStepCount) {
                mYDatumTexts.add(Integer.toString(mMaxValue));
            } else {
                nText += step;
                String txt = Integer.toString(nText);
                mYDatumTexts.add(txt);
            }
        }
    }

    /**
     * Rounds up to the leading digit plus one times a power of ten: 37 becomes 40, 150 becomes
     * 200, 40 becomes 50 and 999 becomes 1000. Any one-character input returns 10, and so does a
     * leading character that fails to parse; callers pass non-negative values.
     */
    protected int getCeilMaxValue(int n) {
        String txt = String.valueOf(n);
        int len = txt.length();
        n = 10;
        if (len > 1) {
            try {
                txt = txt.substring(0, 1);
                n = Integer.valueOf(txt);
                n += 1;
                n = (int) (n * Math.pow(10, len - 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return n;
    }


    /**
     * Truncates toward zero first, so 37.9 becomes 40 and 0.5 becomes 0 and then 10.
     */
    protected float getCeilMaxValue(float n) {
        return getCeilMaxValue((int) n);
    }

    /**
     * Places one dot per entry in the same x slots as the bars, using fValue, on a scale from -max
     * to getCeilMaxValue(max), where max is the larger of the positive maximum and the negative
     * minimum's magnitude. The seeds of 0.1 and -0.1 keep that range non-zero.
     */
    protected void updateDots() {

        if (mDots != null) {
            mDots.clear();
        }

        float start = getHeight() - mBottomTextHeight;
        int dataSize = 0;
        float max = 0.1f;
        float min = -0.1f;
        int index = 0;
        for (int i = 0; i < mCounter.size(); i++) {
            float value = mCounter.get(i).fValue;
            if (value > 0) {
                max = Math.max(max, value);
            } else {
                min = Math.min(min, value);
            }
            //每条数据占用 一个x轴的格子
            float x = mXOff + mXStep * i;
            if (index < mDots.size()) {
                //更新坐标
                mDots.get(index).setTargetData(x, 0, value);
            } else {
                //新建坐标
                mDots.add(new Dot(x, 0, x, 0, value));
            }
            index++;
            dataSize++;
        }
        if (max < Math.abs(min)) {
            max = Math.abs(min);
        }
        mMaxValue2 = getCeilMaxValue(max);
        mMinValue2 = -max;
        int diff = mDots.size() - dataSize;
        for (int i = 0; i < diff; i++) {
            mDots.remove(mDots.size());
        }


        float diffValue = mMaxValue2 - mMinValue2;
        for (int i = 0; i < mDots.size(); i++) {
            Dot dot = mDots.get(i);
            // Example: with mMinValue2 -5 and mMaxValue2 10, a value of 5 sits two thirds of the
            // way up the content band.
            float h = (dot.data - mMinValue2) / diffValue * mContentHeight;
            float y = start - h;

            mDots.get(i).setTargetData(dot.targetX, y, dot.data);
        }
    }

    protected float mLabelHeight;

    /**
     * Cancels the pending animation frame, if any.
     */
    protected void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    /**
     * Removing first leaves a single frame chain queued.
     */
    protected void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    /**
     * For each entry, computes both bar tops on the shared scale: the getValue bar is centered at
     * x + off, the getValue2 bar at x - off, leaving a 4dp gap around the slot. A positive v rises
     * (v - min) / range * content from the baseline; a non-positive v ends (|min| - |v|) / range *
     * content above it. Example: min -20, max 200, content 270 gives v 100 a height of 147.27 and
     * v -10 a height of 12.27, below the 24.55 zero line.
     */
    protected void updateColumns() {
        if (mColumns1 != null) {
            mColumns1.clear();
        }
        if (mColumns2 != null) {
            mColumns2.clear();
        }
        float startY = getHeight() - mBottomTextHeight;
        float h;
        float y;
        float off = mColumnWidth / 2 + DisplayUtils.dip2px(getContext(), 2);
        for (int i = 0; i < mCounter.size(); i++) {
            float x = mXOff + mXStep * i;

            int value = mCounter.get(i).getValue();
            if (value > 0) {
                h = (float) (value - mMinValue) / (mMaxValue - mMinValue) * mContentHeight;

            } else {
                h = (float) (Math.abs(mMinValue) - Math.abs(value)) / (mMaxValue - mMinValue) * mContentHeight;
            }
            y = startY - h;


            value = mCounter.get(i).getValue2();
            float h2;
            float y2 = 0;
            if (value > 0) {
                h2 = (float) (value - mMinValue) / (mMaxValue - mMinValue) * mContentHeight;

            } else {
                h2 = (float) (Math.abs(mMinValue) - Math.abs(value)) / (mMaxValue - mMinValue) * mContentHeight;
            }
            y2 = startY - h2;
            if (i < mColumns1.size()) {
                Column column = mColumns1.get(i);
                column.setTargetData(y, mCounter.get(i).tag, mCounter.get(i).value);
            } else {
                // A new column starts with y at the baseline startY and animates toward its
                // computed top.
                Column column = mColumnFactory.obtainObject();
                column.init(x + off, startY, y, mCounter.get(i).tag, mCounter.get(i).value);
                mColumns1.add(column);
            }

            if (i < mColumns2.size()) {
                Column column = mColumns2.get(i);
                column.setTargetData(y2, mCounter.get(i).tag, mCounter.get(i).value2);
            } else {
                Column column = mColumnFactory.obtainObject();
                column.init(x - off, startY, y2, mCounter.get(i).tag, mCounter.get(i).value2);
                mColumns2.add(column);
            }
        }

        // Both lists are handed to the factory together with the entry count after each rebuild.
        mColumnFactory.subList(mColumns1, mCounter.size());
        mColumnFactory.subList(mColumns2, mCounter.size());
    }

    /**
     * Pixels moved per 25 ms frame by each Dot and Column step, 15dp.
     */
    float velocity = DisplayUtils.dip2px(getContext(), 15);
    protected float mColumnWidth = DisplayUtils.dip2px(getContext(), 30);

    /**
     * Skips the frame when the view is not visible, and then no frame is reposted. Otherwise it
     * advances every dot and column, redraws, and posts the next frame only while something is
     * still moving.
     */
    protected void anim() {
        if (getVisibility() != View.VISIBLE)
            return;

        boolean needNewFrame = false;

        for (Dot dot : mDots) {
            dot.update();
            if (!dot.isAtRest()) {
                needNewFrame = true;
            }
        }

        for (Column column : mColumns1) {
            column.update();
            if (!column.isAtRest()) {
                needNewFrame = true;
            }
        }

        for (Column column : mColumns2) {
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

    protected Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            anim();
        }
    };

    public int getMaxValue() {
        return mMaxValue;
    }

    public ArrayList<Float> getDatumYs() {
        return mDatumYs;
    }

    public void setTip(String tip) {
        mTip = tip;
    }

    public void setYDatumChangeListener(IYDatumChangeListener YDatumChangeListener) {
        mYDatumChangeListener = YDatumChangeListener;
    }

    /**
     * Trend point that keeps its current position, its target and the data value used for its
     * label.
     */
    class Dot {
        float x, y;
        float targetX, targetY;
        float data;

        Dot(float x, float y, float targetX, float targetY, float data) {
            this.x = x;
            this.y = y;
            setTargetData(targetX, targetY, data);
        }

        void target() {
            x = targetX;
            y = targetY;
        }

        /**
         * Also sets x to the target at once, so only y animates.
         */
        Dot setTargetData(float targetX, float targetY, float data) {
            this.x = targetX;
            this.targetX = targetX;
            this.targetY = targetY;
            this.data = data;
            return this;
        }

        boolean isAtRest() {
            return x == targetX && y == targetY;
        }

        void update() {
            x = updateSelf(x, targetX, velocity);
            y = updateSelf(y, targetY, velocity);
        }

        /**
         * Steps origin toward target by velocity and snaps to the target within one step. Example:
         * origin 0, target 40, step 15 gives 15, then 40, because the remaining 10 is under 15;
         * the exact snap lets isAtRest end the loop.
         */
        protected float updateSelf(float origin, float target, float velocity) {
            if (origin < target) {
                origin += velocity;
            } else if (origin > target) {
                origin -= velocity;
            }
            float result = origin;
            if (Math.abs(target - origin) < velocity) {
                result = target;
            }
            return result;
        }
    }

    /**
     * Animated bar with a fixed x whose end y moves to targetY, while rectF spans from y to the
     * zero baseline zeroY.
     */
    class Column {
        float targetY;
        float x, y;
        int data;
        String xText, yText;
        // baseline (zero value) of the column, fixed when the column is created
        float startY = getHeight() - mBottomTextHeight;
        /**
         * zeroY uses the scale in force when the column is constructed; with min -20, max 200 and
         * content 270 it lies 24.55px above startY.
         */
        float h = (float) (0 - mMinValue) / (mMaxValue - mMinValue) * mContentHeight;
        float zeroY = startY - h;

        public void init(float x, float y, float targetY, String xText, Integer data) {
            this.x = x;
            this.y = y;
            setTargetData(targetY, xText, data);
        }

        /**
         * yText is the plain decimal form of data. The rectangle is built from the current y, not
         * the target, and grows as update() moves y.
         */
        public void setTargetData(float targetY, String xText, Integer data) {
            this.targetY = targetY;
            this.xText = xText;
            this.data = data;

            yText = String.valueOf(data);

            if (rectF == null) {

                // The rect always spans from the moving end y to the zero baseline zeroY, ordered so
                // that top is above bottom for both positive and negative data.
                if (data >= 0) {
                    rectF = new RectF(x - mColumnWidth / 2, y,
                            x + mColumnWidth / 2, zeroY);
                } else {
                    rectF = new RectF(x - mColumnWidth / 2, zeroY,
                            x + mColumnWidth / 2, y);
                }

            } else {
                if (data >= 0) {
                    rectF.set(x - mColumnWidth / 2, y,
                            x + mColumnWidth / 2, zeroY);
                } else {
                    rectF.set(x - mColumnWidth / 2, zeroY,
                            x + mColumnWidth / 2, y);
                }
            }
        }

        RectF rectF;

        /**
         * Jumps straight to the target height; rectF is recomputed only in update().
         */
        void target() {
            y = targetY;
        }

        boolean isAtRest() {
            return y == targetY;
        }

        /**
         * Rebuilds the rectangle from the new y on every frame, keeping zeroY as the fixed end and
         * ordering the edges by the sign of data.
         */
        void update() {

            y = updateSelf(y, targetY, velocity);
            if (data >= 0) {
                rectF.set(rectF.left, y,
                        rectF.right, zeroY);
            } else {
                rectF.set(rectF.left, zeroY,
                        rectF.right, y);
            }
        }

        /**
         * Same stepping and snapping rule as Dot.updateSelf.
         */
        protected float updateSelf(float origin, float target, float velocity) {
            if (origin < target) {
                origin += velocity;
            } else if (origin > target) {
                origin -= velocity;
            }
            float result = origin;
            if (Math.abs(target - origin) < velocity) {
                result = target;
            }
            return result;
        }
    }

    /**
     * Makes ObjectFactory produce Column instances and returns them already typed as Column.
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
     * Padding and bottom margin in pixels around the text of drawPrompt's nine-patch box.
     */
    protected int mPromptLeftPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    protected int mPromptTopPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    protected int mPromptRightPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    protected int mPromptBottomPadding = (int) DisplayUtils.dip2px(getContext(), 8);
    protected int mPromptBottomMargin = (int) DisplayUtils.dip2px(getContext(), 2);

    /**
     * Builds an 8dp square ARGB bitmap with a filled, anti-aliased oval of the given color,
     * leaving its corners transparent.
     */
    protected Bitmap createPoint(int color) {
        Bitmap pic = Bitmap.createBitmap(
                (int) DisplayUtils.dip2px(getContext(), 8),
                (int) DisplayUtils.dip2px(getContext(), 8),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pic);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawOval(
                new RectF(0, 0, pic.getWidth(), pic.getHeight()),
                paint);
        return pic;
    }

    /**
     * Both series are shown by default.
     */
    protected String displays = "1,2";

    /**
     * Only triggers a redraw, since drawColumns reads displays at draw time and no data rebuild is
     * needed.
     */
    public void setDisplay(String displays) {
        this.displays = displays;
        invalidate();
    }
}
