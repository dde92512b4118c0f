/*
 * Draws a horizontally scrollable bar chart of Counter values, with an optional trend line of
 * per-item percentages over the bars and a centred tip when there is no data. setData stores the
 * list, widens the view and invalidates it. The next onDraw runs updateData, which rebuilds the
 * axis range, the labels, the columns and the dots, then starts anim. anim reposts itself every 25
 * ms and moves each bar top and dot a fixed step toward its target until all are at rest.
 * onSizeChanged fills the shared baseline lists mDatumXs and mDatumYs. Culling and measuring read
 * the parent View's width and scroll position, so the view must sit inside a View parent.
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
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramView01 extends View {
    /**
     * Location codes returned by getTextLocation and switched on in drawPointText; only RIGHT,
     * RIGHT_TOP and RIGHT_DOWN lead to drawn text.
     */
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT_TOP = 2;
    private static final int RIGHT_TOP = 3;
    private static final int RIGHT = 4;
    private static final int RIGHT_DOWN = 5;
    protected Paint mLinePaint;
    protected Paint mXYPaint;
    protected Paint mXTextPaint;
    protected Paint mTipPaint;
    protected Paint mYTextPaint;
    protected Paint mYValuePaint;
    protected Paint mYIncreaseTextPaint;
    protected Paint mYPointPaint;

    protected Paint mColumnPaint;
    protected int mXStepCount = 5;//X轴方向的格数
    protected int mXCount = mXStepCount;
    protected int mYStepCount = 10;//Y轴方向的格数
    protected float mYStep;//Y轴方向每格的高度
    protected float mContentHeight;//Y轴方向内容的高度

    protected ArrayList<Float> mDatumXs = new ArrayList<>();//X轴 基准点x坐标集合
    protected ArrayList<Float> mDatumYs = new ArrayList<>();//Y轴 基准点y坐标集合
    /**
     * Pixel spacing between neighbouring bars; it also widens the culling window by one step on
     * each side and sizes the view in setData.
     */
    protected float mXStep = DisplayUtils.dip2px(getContext(), 70);//X轴方向每格的宽度
    protected float mXOff = DisplayUtils.dip2px(getContext(), 75);//X轴方向 第一格的宽度
    protected float mYTopPadding;
    protected float mLabelHeight;
    protected ArrayList<String> mYDatumTexts = new ArrayList<>();//Y轴 基准点文字集合
    protected ArrayList<String> mYRightTexts = new ArrayList<>();//Y轴最右 基准点文字集合
    protected float mBottomTextHeight;//X轴下方文字占用的高度
    protected boolean bShowMax = false;//最大值显示

    /**
     * Rounded axis range from calculateMaxValue: max is never negative and min is never positive,
     * so the zero line always lies inside the content area.
     */
    protected long mMaxValue = 0;//最大值
    protected long mMinValue = 0;//最小值
    /**
     * Separate range for the trend-line dots, built in updateDots from each Counter's fValue
     * rather than from getValue.
     */
    protected float mMinValue2 = 0;//最小值
    protected float mMaxValue2 = 0;//最大值
    /**
     * Stays -1 until setData runs; onMeasure uses the larger of this and the parent width.
     */
    protected int mMeasureWidth = -1;//View宽度
    protected ArrayList<Dot> mDots = new ArrayList<>();//描点集合
    protected ArrayList<Column> mColumns = new ArrayList<>();
    /**
     * Set when the height changes or new data arrives, and cleared by onDraw just before it calls
     * updateData.
     */
    protected boolean bNeedUpdateData = false;
    protected ArrayList<Counter> mCounter;//数据集合
    protected String mTip = "无数据";//没有数据时的提示文字
    protected ColumnFactory mColumnFactory = new ColumnFactory();
    protected boolean bShowTrendLine = true;//显示趋势线
    protected int mPromptLeftPadding = (int) DisplayUtils.dip2px(getContext(), 4);//气泡的左边距
    protected int mPromptTopPadding = (int) DisplayUtils.dip2px(getContext(), 4);//气泡的上边距
    protected int mPromptRightPadding = (int) DisplayUtils.dip2px(getContext(), 4);//气泡的右边距
    protected int mPromptBottomPadding = (int) DisplayUtils.dip2px(getContext(), 8);//气泡的下边距
    protected int mPromptBottomMargin = (int) DisplayUtils.dip2px(getContext(), 2);//气泡距离点的边距
    protected NinePatchDrawable mPromptDrawable;
    /**
     * Posted by postAnim; anim posts it again with a 25 ms delay while anything is still moving.
     */
    protected Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            anim();
        }
    };
    /**
     * Pixels moved per animation frame by both Dot and Column in updateSelf.
     */
    float velocity = DisplayUtils.dip2px(getContext(), 15);
    protected IYDatumChangeListener mYDatumChangeListener;
    protected float mColumnWidth = DisplayUtils.dip2px(getContext(), 18);
    protected Bitmap mPointBitmap;

    public HistogramView01(Context context) {
        super(context);
        init();
    }

    public HistogramView01(Context context, AttributeSet attrs) {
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
        mColumnPaint.setColor(0xff48a4f2);

        // An 8dp filled red circle, drawn at each trend point; its height also sets how far the
        // percent text sits from the point.
        mPointBitmap = createPoint(getResources().getColor(R.color.red));

        // The cast requires ic_prompt to be a nine-patch resource; any other drawable type throws
        // ClassCastException here.
        mPromptDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_prompt);
        mBottomTextHeight = DisplayUtils.dip2px(getContext(), 50);
        mYTopPadding = DisplayUtils.dip2px(getContext(), 50);
        // Space kept above the top gridline for value labels, and the downward offset for labels
        // under negative bars.
        mLabelHeight = mYValuePaint.getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the parent has not been measured yet (width 0), the grandparent's width is used
        // instead.
        int pw = ((View) getParent()).getMeasuredWidth();
        if (pw <= 0) {
            pw = ((View) getParent().getParent()).getMeasuredWidth();
        }

        int measureWidth = mMeasureWidth;
        // With preferred 0, a wrap_content (AT_MOST) or unspecified height measures as 0, so the
        // view needs an exact height to show anything.
        int height = getMeasurement(heightMeasureSpec, 0);
        // The width never falls below the parent's, but a wider mMeasureWidth from setData wins so
        // a scrolling parent can pan across it; for example, 20 items with mXStep 210 px give
        // 20*210+300 = 4500 px.
        if (measureWidth < pw) {
            setMeasuredDimension(pw, height);
            mMeasureWidth = pw;
        } else {
            setMeasuredDimension(measureWidth, height);
        }
    }

    /**
     * EXACTLY returns the spec size, AT_MOST returns the smaller of preferred and the spec size,
     * and UNSPECIFIED returns preferred.
     */
    protected int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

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
        //初始化基准坐标点
        if (w != oldw) {
            // X baselines start at mXOff and step by mXStep while below w; for example, w=500,
            // mXOff=225 and mXStep=210 give 225 and 435.
            mDatumXs.clear();
            float x = 0 + mXOff;
            while (x < w) {
                mDatumXs.add(x);
                x += mXStep;
            }
        }

        if (h != oldh) {
            // The content area runs from mYTopPadding plus the label height at the top down to the
            // line mBottomTextHeight above the bottom edge.
            float startY = mYTopPadding + mLabelHeight;
            float mBottomTextHeight = this.mBottomTextHeight;
            //（内容高度）
            mContentHeight = h - mBottomTextHeight - startY;

            mYStep = mContentHeight / mYStepCount;
            // Bar heights depend on mContentHeight, so the data must be laid out again on the next
            // draw.
            bNeedUpdateData = true;
            float y = h - mBottomTextHeight;

            /**
             * 先初始化，待数据处理再设置Y轴基准文字集合 {@link #getYDatumTexts()}
             */
            mDatumYs.clear();
            // Fills mYStepCount+1 lines from the bottom baseline upward; index 0 is the baseline,
            // which drawDatumXY draws thicker and darker.
            for (int i = 0; i <= mYStepCount; i++) {
                mDatumYs.add(y);
                y = y - mYStep;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout the width is 0 and nothing can be placed.
        if (getWidth() == 0)
            return;
        int w = getWidth();
        int h = getHeight();

        if (mCounter == null || mCounter.size() <= 0) {
            canvas.drawText(mTip, w / 2.0f, h / 2.0f, mTipPaint);
            // The listener gets nulls so any outside Y-axis labels can be cleared while no data is
            // shown.
            if (mYDatumChangeListener != null) {
                mYDatumChangeListener.onChange(null, null);
            }
            return;
        }

        // Laying out the data here rather than in setData means getHeight and mContentHeight are
        // already valid when bar heights are computed.
        if (bNeedUpdateData) {
            bNeedUpdateData = false;
            updateData();
        }

        if (bShowMax) {
            canvas.drawText(mMaxValue + "(Max)", DisplayUtils.dip2px(getContext(), 4), DisplayUtils.dip2px(getContext(), 2) + mYTextPaint.getTextSize(), mYTextPaint);
        }
        //绘制X轴和Y轴
        drawDatumXY(canvas);
        //绘制数据（柱形图）
        drawColumns(canvas);
        //绘制趋势线
        if (bShowTrendLine)
            drawDots(canvas);
    }

    /**
     * 画柱形图
     *
     * @param canvas
     */
    protected void drawColumns(Canvas canvas) {
        float startY = getHeight() - mBottomTextHeight;
        // X labels go 12dp plus one text size below the baseline.
        float xTextY = startY + mXTextPaint.getTextSize() + DisplayUtils.dip2px(getContext(), 12);
        int scrollX = ((View) getParent()).getScrollX();
        int width = ((View) getParent()).getWidth();
        // Only items within the parent's visible scroll range, widened by one mXStep on each side,
        // are drawn; the others jump straight to their target so they are already settled when
        // scrolled into view.
        float x1 = scrollX - mXStep;
        float x2 = scrollX + width + mXStep;

        Column column;
        for (int i = 0; i < mColumns.size(); i++) {
            column = mColumns.get(i);
            if (column.x < x1 || column.x > x2) {
                column.target();
                continue;
            }
            canvas.save();
            // Rotating 45 degrees about the label's own anchor makes long tags slant instead of
            // overlapping their neighbours.
            canvas.rotate(45, column.x, xTextY);
            canvas.drawText(column.xText, column.x, xTextY, mXTextPaint);
            canvas.restore();
            // mXYPaint is shared with drawDatumXY, so its stroke and colour are set again before
            // every tick.
            mXYPaint.setStrokeWidth(3);
            mXYPaint.setColor(0xffa6a6a6);
            canvas.drawLine(column.x, startY, column.x, startY - DisplayUtils.dip2px(getContext(), 4), mXYPaint);

            canvas.drawRect(column.rectF, mColumnPaint);


            // Labels for positive values sit just above the bar top; labels for negative values
            // sit one label height below the bar's lower end.
            if (column.data >= 0) {
                canvas.drawText(column.yText, column.x, column.y - 2, mYValuePaint);
            } else {
                canvas.drawText(column.yText, column.x, column.y + mLabelHeight, mYValuePaint);
            }
        }
    }


    /**
     * 画X轴和Y轴
     *
     * @param canvas
     */
    protected void drawDatumXY(Canvas canvas) {
        int w = getWidth();

        // 画Y轴基准线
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

        float startY = getHeight() - mBottomTextHeight;
        //y轴0点 的y坐标
        float h = mMaxValue == mMinValue ? 0 : (0 - mMinValue) / (float) (mMaxValue - mMinValue) * mContentHeight;
        float y = startY - h;

        mXYPaint.setStrokeWidth(2);
        mXYPaint.setColor(0xffa6a6a6);
        canvas.drawLine(0, y, w, y, mXYPaint);

    }

    /**
     * 画趋势线
     *
     * @param canvas
     */
    protected void drawDots(Canvas canvas) {

        mLinePaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 2));

        Dot preDot;
        Dot curDot;
        int scrollX = ((View) getParent()).getScrollX();
        int width = ((View) getParent()).getWidth();
        float x1 = scrollX - mXStep;
        float x2 = scrollX + width + mXStep;
        //画线
        for (int i = 0; i < mDots.size(); i++) {
            curDot = mDots.get(i);
            if (i == 0)
                continue;

            if (curDot.x < x1 || curDot.x > x2) {
                curDot.target();
                continue;
            }
            preDot = mDots.get(i - 1);
            canvas.drawLine(preDot.x, preDot.y, curDot.x, curDot.y, mLinePaint);
        }
        //画点
        for (int i = 0; i < mDots.size(); i++) {
            curDot = mDots.get(i);
            if (curDot.x < x1 || curDot.x > x2) {
                curDot.target();
                continue;
            }
            drawPoint(canvas, curDot.x, curDot.y);
            //绘制点上面的文字
            int location = getTextLocation(mDots, i);
            drawPointText(canvas, mPointBitmap, curDot.x, curDot.y, mYIncreaseTextPaint, curDot.data, location);
        }
    }

    /**
     * 画点
     *
     * @param canvas
     * @param x
     * @param y
     */
    protected void drawPoint(Canvas canvas, float x, float y) {
        float xx = x - mPointBitmap.getWidth() / 2f;
        float yy = y - mPointBitmap.getHeight() / 2f;
        canvas.drawBitmap(mPointBitmap, xx, yy, mYPointPaint);
    }

    /**
     * 处理点位
     *
     * @param dots     要进行处理的所有点位
     * @param curIndex 处理点位的index
     * @return 点位枚举
     */
    protected int getTextLocation(ArrayList<Dot> dots, int curIndex) {
        int location;
        Dot curDot = dots.get(curIndex);
        // The last dot gets RIGHT. Otherwise a higher next value gives RIGHT_DOWN, putting the
        // text below the point and away from the rising segment, and an equal or lower one gives
        // RIGHT_TOP.
        if (curIndex != dots.size() - 1) {
            Dot dot = dots.get(curIndex + 1);
            if (dot.data > curDot.data) {//与下一点比较，确定位置
                location = RIGHT_DOWN;
            } else {
                location = RIGHT_TOP;
            }
        } else {
            location = RIGHT;
        }
        return location;
    }


    /**
     * 画点上面的文字（根据位置和正负数，判定文字颜色，最后 仅画上去）
     *
     * @param canvas      画布
     * @param pointBitmap 要参考的点
     * @param x           画在x点处
     * @param y           画在y点处
     * @param paint       要用画笔进行粉刷,minValue与0比较，确定颜色
     * @param minValue    要显示的数值
     * @param location    根据不同位置对逻辑进行处理
     */
    protected void drawPointText(Canvas canvas, Bitmap pointBitmap, float x, float y, Paint paint, float minValue, int location) {
        // The value is shown with two decimals and a percent sign, so 3.456 shows as "3.46%". The
        // passed-in paint's colour is changed here: green for negatives, red otherwise.
        String format = "%.2f%%";
        if (minValue < 0) {
            paint.setColor(getResources().getColor(R.color.green));
        } else {
            paint.setColor(getResources().getColor(R.color.red));
        }
        // Shifts the text half a bar width plus 1dp right so it clears the bar it sits on.
        float xOff = mColumnWidth / 2f + DisplayUtils.dip2px(getContext(), 1);//文字偏移点（根据柱形宽度）
        switch (location) {
            case BOTTOM:

                break;
            case TOP:

                break;
            case RIGHT:
                float xx = x + xOff;
                // Integer division: an odd bitmap height loses half a pixel.
                float yy = y + pointBitmap.getHeight() / 2;
                canvas.drawText(String.format(format, minValue), xx, yy, paint);

                break;
            case LEFT_TOP:

                break;
            case RIGHT_TOP:
                xx = x + xOff;
                yy = y - pointBitmap.getHeight() / 2;
                canvas.drawText(String.format(format, minValue), xx, yy, paint);
                break;
            case RIGHT_DOWN:
                xx = x + xOff;
                yy = y + pointBitmap.getHeight() / 2 + paint.getTextSize();
                canvas.drawText(String.format(format, minValue), xx, yy, paint);
                break;
        }
    }

    /**
     * Sizes the nine-patch bubble to the text's bounds plus padding. It is centred on x and its
     * bottom sits mPromptBottomMargin above y; the text baseline is drawn bottom padding plus
     * margin above y, inside the bubble.
     */
    protected void drawPrompt(Canvas canvas, int tipMarginRight_X, int tipMarginBottom_Y, String promptText) {
        Rect bounds = new Rect();
        mYValuePaint.getTextBounds(promptText, 0, promptText.length(), bounds);
        Rect rect = new Rect(tipMarginRight_X - bounds.width() / 2 - mPromptLeftPadding,
                tipMarginBottom_Y - bounds.height() - mPromptTopPadding - mPromptBottomPadding - mPromptBottomMargin,
                bounds.width() / 2 + tipMarginRight_X + mPromptRightPadding,
                tipMarginBottom_Y - mPromptBottomMargin);
        mPromptDrawable.setBounds(rect);
        mPromptDrawable.draw(canvas);

        canvas.drawText(promptText, tipMarginRight_X, tipMarginBottom_Y - mPromptBottomPadding - mPromptBottomMargin, mYValuePaint);
    }

    /**
     * 初始化数据
     *
     * @param data
     */
    public void setData(ArrayList<? extends Counter> data) {
        // Stops any running animation before its lists are rebuilt from the new data.
        removeAnim();

        // The caller's list is kept by reference under an unchecked cast, so later changes to it
        // show up on the next layout of the data.
        mCounter = (ArrayList<Counter>) data;

        bNeedUpdateData = true;
        int width = 0;
        if (mCounter != null && mCounter.size() > 0) {
            // Width is item count times mXStep plus 300 px; a null or empty list gives 0, so
            // onMeasure falls back to the parent width.
            width = (int) (mCounter.size() * mXStep + 300);
        }
        if (mMeasureWidth != width) {
            mMeasureWidth = width;
            // Setting the layout params again requests a new layout, so onMeasure picks up the new
            // width.
            setLayoutParams(getLayoutParams());
        }

        // postInvalidate lets setData be called off the UI thread for the redraw itself.
        postInvalidate();
    }

    /**
     * 刷新或者重新加载数据
     */
    protected void updateData() {
        removeAnim();
        //计算最大值
        calculateMaxValue();
        //设置Y轴基准值文字集合
        getYDatumTexts();
        if (mYDatumChangeListener != null) {
            mYDatumChangeListener.onChange(mDatumYs, mYDatumTexts);
        }

        //生成柱形和点
        updateColumns();
        updateDots();
        postAnim();
    }

    /**
     * 计算最大值和最小值
     */
    protected void calculateMaxValue() {
        long max = Integer.MIN_VALUE;
        long min = Integer.MAX_VALUE;
        for (int i = 0; i < mCounter.size(); i++) {
            max = Math.max(max, mCounter.get(i).getValue());
            min = Math.min(min, mCounter.get(i).getValue());
        }
        // Each end is rounded outward with getCeilMaxValue; for example, values 37 and -120 give
        // max 40 and min -200. An all-non-positive max becomes 0 and an all-non-negative min
        // becomes 0.
        if (max <= 0) {
            max = 0;
        } else {
            max = getCeilMaxValue(max);
        }
        mMaxValue = max;

        if (min >= 0) {
            min = 0;
        } else {
            min = -getCeilMaxValue(Math.abs(min));
        }
        mMinValue = min;
    }

    /**
     * 计算Y轴基准文字
     */
    protected void getYDatumTexts() {
        // The step uses integer division, and the last label is mMaxValue itself rather than an
        // accumulated sum; for example, min -200 and max 40 give step 24 and labels -200, -176 …
        // -8, then 40.
        long step = (mMaxValue - mMinValue) / mYStepCount;
        long value = 0;
        mYDatumTexts.clear();
        for (int i = 0; i <= mYStepCount; i++) {
            if (i == 0) {
                value = mMinValue;
                mYDatumTexts.add(Long.toString(value));
            } else if (i == mYStepCount) {
                mYDatumTexts.add(Long.toString(mMaxValue));
            } else {
                value += step;
                String str = Long.toString(value);
                mYDatumTexts.add(str);
            }
        }
    }

    /**
     * 首位数字加一、其余位补零（一位数返回10）
     *
     * @param maxValue
     * @return
     */
    protected long getCeilMaxValue(long maxValue) {
        // Raises the leading digit by one and zeroes the rest: 37 gives 40, 120 gives 200 and 30
        // gives 40. Any single-digit input, 0 included, gives 10.
        String str = String.valueOf(maxValue);
        int len = str.length();
        if (len > 1) {
            try {
                str = str.substring(0, 1);
                int v = Integer.valueOf(str);
                v += 1;
                double d = Math.pow(10, len - 1);
                return (long) (v * d);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 10;
            }
        }
        return 10;
    }

    protected float getCeilMaxValue(float maxValue) {
        // The float is truncated to int first, so 0.35 becomes 0 and rounds to 10.
        return getCeilMaxValue((int) maxValue);
    }

    /**
     * 初始化描点
     */
    protected void updateDots() {
        if (mDots != null)
            mDots.clear();
        // Each dot uses the same x as its bar, so the line passes over bar centres; new dots start
        // at y 0, the top of the view, and drop to their targets.
        float startY = getHeight() - mBottomTextHeight;
        float startY2 = 0;
        //获取最大值，最小值
        int repetitiveCount = 0;
        // Starting at ±0.1 keeps the dot range non-zero even when every fValue is 0.
        float max = 0.1f;
        float min = -0.1f;

        int j = 0;
        for (int i = 0; i < mCounter.size(); i++) {

            float value = mCounter.get(i).fValue;
            if (value > 0) {
                max = Math.max(max, value);
            } else {
                min = Math.min(min, value);
            }
            float x = mXOff + mXStep * i;
            if (j < mDots.size()) {
                Dot dot = mDots.get(j);
                dot.setTargetData(x, startY2, value);
            } else {
                mDots.add(new Dot(x, startY2, x, startY2, value));
            }
            j++;
            repetitiveCount++;
        }
        // The range is made symmetric about zero using the larger magnitude, with only the top
        // rounded up; for example, fValues 12.5 and -3 give mMaxValue2 20 (from 12) and mMinValue2
        // -12.5, a span of 32.5.
        if (max < Math.abs(min)) {
            max = Math.abs(min);
        }
        mMaxValue2 = getCeilMaxValue(max);
        mMinValue2 = -max;

        int count = mDots.size() - repetitiveCount;
        for (int i = 0; i < count; i++) {
            mDots.remove(mDots.size());
        }
        float v = mMaxValue2 - mMinValue2;
        for (int i = 0; i < mDots.size(); i++) {
            Dot dot = mDots.get(i);
            // Share of the span above the bottom: a value of 12.5 in that example gives 25/32.5 ≈
            // 0.77 of the content height above the baseline.
            float v1 = (dot.data - mMinValue2) / v;
            float y = startY - v1 * mContentHeight;
            // Only the target y changes; x stays where it is, so the dot slides vertically.
            mDots.get(i).setTargetData(dot.targetX, y, dot.data);
        }
    }

    protected void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    /**
     * Removing first keeps at most one animation callback queued.
     */
    protected void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    protected void updateColumns() {
        if (mColumns != null) {
            mColumns.clear();
        }

        // The positive branch measures (value - min)/range from the baseline. The negative
        // branch's (|min| - |value|)/range gives the same result for values ≤ 0; for example, min
        // -200, max 40 and content 480 put the value 30 at 460 px and -100 at 200 px, with the
        // zero line at 400.
        float startY = getHeight() - mBottomTextHeight;
        for (int i = 0; i < mCounter.size(); i++) {
            float x = mXOff + mXStep * i;
            long value = mCounter.get(i).getValue();

            float h = 0;
            if (mMaxValue == mMinValue) {
                h = 0;
            } else if (value > 0) {//正数
                h = (value - mMinValue) / (float) (mMaxValue - mMinValue) * mContentHeight;
            } else {//负数
                h = (Math.abs(mMinValue) - Math.abs(value)) / (float) (mMaxValue - mMinValue) * mContentHeight;
            }
            float y = startY - h;
            if (i < mColumns.size()) {
                Column column = mColumns.get(i);
                column.setTargetData(y, mCounter.get(i).tag, mCounter.get(i).value);
            } else {
                // A Column fixes its zeroY when constructed, so this relies on calculateMaxValue
                // having already run in updateData. New bars start at the baseline and grow toward
                // y.
                Column column = mColumnFactory.obtainObject();
                column.init(x, startY, y, mCounter.get(i).tag, mCounter.get(i).value);
                mColumns.add(column);
            }
        }
        mColumnFactory.subList(mColumns, mCounter.size());
    }

    protected void anim() {
        // Once it returns here nothing reposts it, so motion resumes only after postAnim runs in a
        // later updateData.
        if (getVisibility() != VISIBLE) {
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
        // Redraws every frame, and queues the next frame only while a dot or bar is still short of
        // its target.
        invalidate();

        if (needNewFrame) {
            postDelayed(mAnimationRunnable, 25);
        }
    }

    public long getMaxValue() {
        return mMaxValue;
    }

    public ArrayList<Float> getDatumYs() {
        // Returns the live list that onSizeChanged refills, not a snapshot.
        return mDatumYs;
    }

    public void setTip(String tip) {
        mTip = tip;
    }

    public void setYDatumChangeListener(IYDatumChangeListener YDatumChangeListener) {
        mYDatumChangeListener = YDatumChangeListener;
    }

    /**
     * 创造点
     *
     * @param color 填充点颜色
     * @return 点Bitmap
     */
    protected Bitmap createPoint(int color) {
        // The 8dp square ARGB bitmap holds an anti-aliased filled circle that fills its whole
        // area.
        Bitmap bitmap = Bitmap.createBitmap((int) DisplayUtils.dip2px(getContext(), 8), (int) DisplayUtils.dip2px(getContext(), 8), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawOval(rectF, paint);
        return bitmap;
    }

    /**
     * Supplies Columns through ObjectFactory, which calls newObject when it needs a fresh
     * instance; obtainObject narrows the result to Column.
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
     * One trend-line point: x and y are the drawn position, which moves toward targetX and
     * targetY, and data is the fValue shown as a percent.
     */
    class Dot {
        float data;
        float x;
        float y;
        float targetX;
        float targetY;

        Dot(float x, float y, float targetX, float targetY, float data) {
            this.x = x;
            this.y = y;
            setTargetData(targetX, targetY, data);
        }

        void target() {
            x = targetX;
            y = targetY;
        }

        Dot setTargetData(float targetX, float targetY, float data) {
            // x snaps to the target at once, so only y is left to animate.
            x = targetX;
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

        protected float updateSelf(float origin, float target, float velocity) {
            // Steps one velocity toward the target and snaps once within a step; with velocity 45,
            // origin 0 and target 100, the first call gives 45, and the second reaches 90, is
            // within 45 of the target, and returns 100.
            if (origin < target) {
                origin = origin + velocity;
            } else if (origin > target) {
                origin = origin - velocity;
            }

            if (Math.abs(target - origin) < velocity) {
                origin = target;
            }
            return origin;
        }


    }

    /**
     * One bar: x is fixed, y (the bar's outer end) animates toward targetY, and rectF spans from y
     * to zeroY in whichever order keeps top above bottom for the sign of data.
     */
    class Column {
        long data;
        RectF rectF;
        float startY;
        float x;
        float y;
        String xText;
        String yText;
        float targetY;
        float h;
        float zeroY;

        public Column() {
            // Baseline for this bar, taken from the view's current height.
            startY = getHeight() - mBottomTextHeight;

            // zeroY is the y of the zero line, computed from the range and height current at
            // construction time.
            h = mMaxValue == mMinValue ? 0 : (0 - mMinValue) / (float) (mMaxValue - mMinValue) * mContentHeight;
            zeroY = startY - h;
        }

        public void init(float x, float y, float targetY, String xText, long data) {
            this.x = x;
            this.y = y;
            setTargetData(targetY, xText, data);
        }

        /**
         * Rebuilds the rectangle at the current y, not at the target; yText is the raw value as
         * digits.
         */
        public void setTargetData(float targetY, String xText, long data) {
            this.targetY = targetY;
            this.xText = xText;
            this.data = data;
            yText = String.valueOf(data);
            if (rectF == null) {
                if (data >= 0) {
                    rectF = new RectF(x - mColumnWidth / 2f, y, x + mColumnWidth / 2f, zeroY);
                } else {
                    rectF = new RectF(x - mColumnWidth / 2f, zeroY, x + mColumnWidth / 2f, y);
                }
            } else {
                if (data >= 0) {
                    rectF.set(x - mColumnWidth / 2f, y, x + mColumnWidth / 2f, zeroY);
                } else {
                    rectF.set(x - mColumnWidth / 2f, zeroY, x + mColumnWidth / 2f, y);
                }
            }

        }

        void target() {
            // Snaps y only; rectF catches up on the next update call, which anim makes for every
            // column.
            y = targetY;
        }

        boolean isAtRest() {
            return y == targetY;
        }

        void update() {
            // After moving y the rectangle keeps its left and right edges and stretches between
            // the new y and the fixed zero line.
            y = updateSelf(y, targetY, velocity);
            if (data >= 0) {
                rectF.set(rectF.left, y, rectF.right, zeroY);
            } else {
                rectF.set(rectF.left, zeroY, rectF.right, y);
            }
        }

        protected float updateSelf(float origin, float target, float velocity) {
            // Same fixed-step approach as Dot.updateSelf: move one velocity toward the target,
            // then snap when the remaining gap is smaller than a step.
            if (origin < target) {
                origin = origin + velocity;
            } else if (origin > target) {
                origin = origin - velocity;
            }

            if (Math.abs(target - origin) < velocity) {
                origin = target;
            }
            return origin;
        }
    }


}
