/*
 * Draws one or more value series, each a list of TrendCounter, as animated lines over a fixed grid
 * of ten horizontal bands, inside a parent that can scroll sideways. setData stores the lists, may
 * widen the view so each point gets mXStep pixels, and marks the data stale. The next onDraw then
 * runs updateData, which rounds the range up, builds the Y labels, tells the listener, rebuilds
 * the Dot objects and starts the animation runnable. That runnable moves each dot a fixed step
 * every 25 ms until all reach their targets. onSizeChanged computes the grid positions, and
 * drawing skips points outside the parent's visible scroll window.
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
 * Description:统计折线图
 */
public class MultiLineChartView extends View
{
    /**
     * Label placements around a point, chosen by getTextLocation from the neighbouring values and
     * turned into offset and alignment by drawPointText.
     */
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT_TOP = 2;
    private static final int RIGHT_TOP = 3;
    /**
     * Series colors, indexed by lineNumber - 1 in drawDots, so lineNumber 1 selects the first
     * entry.
     */
    private int[] colors = { 0xff02cbcc, 0xff46bf4f, 0xffa358ff, 0xffeda700, 0xff35b4fc };
    private int mXStepCount = 5;
    /**
     * Number of X grid positions built in onSizeChanged, and the point count above which setData
     * widens the view.
     */
    private int mXCount = mXStepCount;
    /**
     * Number of intervals between horizontal grid lines, so mDatumYs and mYDatumTexts each hold
     * one more entry (11).
     */
    private int mYStepCount = 10;
    private ArrayList<Float> mDatumXs = new ArrayList<>();
    private ArrayList<Float> mDatumYs = new ArrayList<>();
    /**
     * Field initializers run after the super constructor, so getContext() is already set here;
     * mXStep is the pixel gap between points and mXOff the x of the first point.
     */
    protected float mXStep = DisplayUtils.dip2px(getContext(), 70);
    protected float mXOff = DisplayUtils.dip2px(getContext(), 65);
    private ArrayList<String> mYDatumTexts = new ArrayList<>();
    private Paint mLinePaint, mXYPaint, mXTextPaint, mTipPaint, mYTextPaint;
    private Paint mYValuePaint, mYPointPaint;
    private boolean bShowMax = false;
    protected int mMaxValue = 0;
    protected int mMinValue = 0;
    /**
     * Width requested by setData; 0 means the view just fills its parent's width in onMeasure.
     */
    private int mMeasureWidth = 0;
    /**
     * One Dot list per series, in the same order as mData, rebuilt by updateDots and stepped by
     * anim.
     */
    protected ArrayList<ArrayList<Dot>> mDots = new ArrayList<>();
    protected DotFactory mDotFactory = new DotFactory();
    /**
     * In drawDots and drawPointText only its height is used, for label offsets; each series draws
     * its own marker bitmap from createPoint.
     */
    private Bitmap mPointBitmap;
    protected float mBottomTextHeight;
    protected float mYStep;
    protected float mContentHeight;
    /** 数据 */
    private ArrayList<ArrayList<? extends TrendCounter>> mData;
    /**
     * Set by setData and by a height change, cleared in onDraw, so dot positions are computed only
     * once the view has a real height.
     */
    private boolean bNeedUpdateData = false;
    private NinePatchDrawable mPromptDrawable;
    private int mPromptLeftPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    private int mPromptTopPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    private int mPromptRightPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    private int mPromptBottomPadding = (int) DisplayUtils.dip2px(getContext(), 8);
    private int mPromptBottomMargin = (int) DisplayUtils.dip2px(getContext(), 2);
    private IYDatumChangeListener mYDatumChangeListener;
    /**
     * Height reserved above the plot for a value label, so the top point's text is not clipped.
     */
    protected float mLabelHeight;
    protected float mYTopPadding;

    public MultiLineChartView(Context context)
    {
        super(context);
        init();
    }

    public MultiLineChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        mLinePaint = new Paint();
        {
            mLinePaint.setAntiAlias(true);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 2));
            mLinePaint.setColor(getResources().getColor(R.color.blue));
        }
        mXYPaint = new Paint();
        {
            mXYPaint.setAntiAlias(true);
            mXYPaint.setColor(0xffd9d9d9);
            mXYPaint.setStrokeWidth(1);
        }
        mXTextPaint = new TextPaint();
        {
            mXTextPaint.setAntiAlias(true);
            mXTextPaint.setTextAlign(Paint.Align.CENTER);
            mXTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 8));
            mXTextPaint.setColor(0xff000000);
        }
        mTipPaint = new TextPaint();
        {
            mTipPaint.setAntiAlias(true);
            mTipPaint.setTextAlign(Paint.Align.CENTER);
            mTipPaint.setTextSize(DisplayUtils.dip2px(getContext(), 26));
            mTipPaint.setColor(getResources().getColor(R.color.gray3));
        }
        mYTextPaint = new TextPaint();
        {
            mYTextPaint.setAntiAlias(true);
            mYTextPaint.setTextAlign(Paint.Align.LEFT);
            mYTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
            mYTextPaint.setColor(0xff5c5000);
        }
        mYValuePaint = new TextPaint();
        {
            mYValuePaint.setAntiAlias(true);
            mYValuePaint.setTextAlign(Paint.Align.LEFT);
            mYValuePaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
            mYValuePaint.setColor(getResources().getColor(R.color.blue));
        }
        mYPointPaint = new Paint();
        {
            mYPointPaint.setAntiAlias(true);
        }
        mPointBitmap = createPoint(getResources().getColor(R.color.blue));
        mPromptDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_prompt);
        mBottomTextHeight = DisplayUtils.dip2px(getContext(), 50);
        mYTopPadding = DisplayUtils.dip2px(getContext(), 50);
        mLabelHeight = mYValuePaint.getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Uses the parent's measured width, or the grandparent's if the parent has none yet, as
        // the minimum width. The chart is never narrower than the visible area; e.g. a parent of
        // 1080 px with mMeasureWidth 6600 measures 6600 wide.
        int pw = ((View) getParent()).getMeasuredWidth();
        if(pw <= 0)
        {
            pw = ((View) getParent().getParent()).getMeasuredWidth();
        }
        int measureWidth = mMeasureWidth;
        // Passing 0 as the preferred size means the height is nonzero only under an EXACTLY spec,
        // since AT_MOST takes the minimum with 0.
        int measureHeight = getMeasurement(heightMeasureSpec, 0);
        if(measureWidth < pw)
        {
            setMeasuredDimension(pw, measureHeight);
            // Stores the parent width, so the width is kept as the measured width from then on.
            mMeasureWidth = pw;
        } else
        {
            setMeasuredDimension(measureWidth, measureHeight);
        }
    }

    private int getMeasurement(int spc, int preferred)
    {
        int specSize = MeasureSpec.getSize(spc);
        int measurement = 0;
        switch(MeasureSpec.getMode(spc))
        {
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
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // X grid positions start at mXOff and step by mXStep, mXCount times; they depend only on
        // width.
        if(w != oldw)
        {
            mDatumXs.clear();
            float x = 0 + mXOff;
            for(int i = 0; i < mXCount; i++)
            {
                mDatumXs.add(x);
                x += mXStep;
            }
        }
        if(h != oldh)
        {
            // The plot spans from the bottom band (x labels) up to the top padding plus one label
            // height. E.g. h 1000, bottom 150 and top 180 give a content height of 670 and a step
            // of 67, so mDatumYs runs 850, 783, … 180.
            float top = mYTopPadding + mLabelHeight;
            float bottom = mBottomTextHeight;
            mContentHeight = h - bottom - top;
            mYStep = mContentHeight / mYStepCount;
            // Dot y positions use mContentHeight, so they must be recomputed after a height
            // change.
            bNeedUpdateData = true;
            float startY = h - bottom;
            mDatumYs.clear();
            float y = startY;
            for(int i = 0; i <= mYStepCount; i++)
            {
                mDatumYs.add(y);
                y -= mYStep;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Before the first layout there is no size to scale against.
        if(getWidth() == 0) return;
        int w = getWidth();
        int h = getHeight();
        // Covers null or empty data; past this point mData has at least one series, which drawDots
        // relies on when it reads mDots.get(0).
        if(mData == null || mData.size() <= 0)
        {
            canvas.drawText("无数据", w / 2.0f, h / 2.0f, mTipPaint);
            return;
        }
        if(bNeedUpdateData)
        {
            bNeedUpdateData = false;
            updateData();
        }
        drawDatumXY(canvas);
        if(bShowMax)
        {
            canvas.drawText(mMaxValue + "(Max)", DisplayUtils.dip2px(getContext(), 4),
                    DisplayUtils.dip2px(getContext(), 2) + mYTextPaint.getTextSize(), mYTextPaint);
        }
        drawDots(canvas);
    }

    private void drawDatumXY(Canvas canvas)
    {
        int w = getWidth();
        // 画基准Y值
        for(int i = 0; i < mDatumYs.size(); i++)
        {
            // Index 0 is the bottom grid line, drawn thicker and darker than the rest.
            if(i == 0)
            {
                mXYPaint.setStrokeWidth(3);
                mXYPaint.setColor(0xffa6a6a6);
                canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
            }
            else
            {
                mXYPaint.setStrokeWidth(1);
                mXYPaint.setColor(0xffd9d9d9);
                canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
            }
        }
        //画基准线
        float startY = getHeight() - mBottomTextHeight;
        // Maps value 0 into the min..max range to draw the zero line. E.g. min -200, max 300 and
        // content 500 give h = 200/500*500 = 200, so the line sits 200 px above the bottom.
        float h = (0 - mMinValue) / (float) (mMaxValue - mMinValue) * mContentHeight;
        float y = startY - h;
        mXYPaint.setStrokeWidth(2);
        mXYPaint.setColor(0xffa6a6a6);
        canvas.drawLine(0, y, w, y, mXYPaint);
    }

    protected void drawDots(Canvas canvas)
    {
        // 画X轴标签和各曲线的点
        int scrollX = ((View) getParent()).getScrollX();
        int width = ((View) getParent()).getWidth();
        float visiblePadding = mXStep;
        float visibleLeft = scrollX - visiblePadding;
        float visibleRight = scrollX + width + visiblePadding;
        float startY = getHeight() - mBottomTextHeight;
        float xTextY = startY + mXTextPaint.getTextSize() + mPointBitmap.getHeight();
        // The first series alone supplies the x labels and tick marks. Each label is rotated 45
        // degrees about its own anchor, and save/restore keeps the rotation from affecting later
        // drawing.
        ArrayList<Dot> dots0 = mDots.get(0);
        for(int j = 0; j < dots0.size(); j++)
        {
            Dot curDot = dots0.get(j);
            if(curDot.x < visibleLeft) continue;
            if(curDot.x > visibleRight) continue;
            canvas.save();
            canvas.rotate(45, curDot.x, xTextY);
            canvas.drawText(curDot.xText, curDot.x, xTextY, mXTextPaint);
            canvas.restore();
            mXYPaint.setStrokeWidth(3);
            mXYPaint.setColor(0xffa6a6a6);
            canvas.drawLine(curDot.x, startY, curDot.x, startY - DisplayUtils.dip2px(getContext(), 4), mXYPaint);
        }
        for(int m = 0; m < mDots.size(); m++)
        {
            if(mDots.get(m).isEmpty()) continue;
            // The color comes from the series' first dot, so all dots in a list are assumed to
            // share one lineNumber.
            int mLineNumber = mDots.get(m).get(0).lineNumber;
            int color = colors[mLineNumber - 1];
            mLinePaint.setColor(color);
            mYValuePaint.setColor(color);
            Bitmap bitmap = createPoint(color);
            ArrayList<Dot> dots = mDots.get(m);
            for(int j = 0; j < dots.size(); j++)
            {
                Dot curDot = dots.get(j);
                // Off-screen dots jump straight to their target. A visible dot's segment then
                // starts from its neighbour's final position, and the dot needs no animation when
                // scrolled into view.
                if(curDot.x < visibleLeft)
                {
                    curDot.target();
                    continue;
                }
                if(curDot.x > visibleRight)
                {
                    curDot.target();
                    continue;
                }
                // Each visible point connects back to the previous point, even if that one is
                // off-screen.
                if(j != 0)
                {
                    Dot preDot = dots.get(j - 1);
                    canvas.drawLine(preDot.x, preDot.y, curDot.x, curDot.y, mLinePaint);
                }
                drawPoint(canvas, curDot.x, curDot.y, bitmap, mYPointPaint);
                int location = getTextLocation(dots, j);
                // Value labels use the series color set on mYValuePaint above.
                drawPointText(canvas, mPointBitmap, curDot.x, curDot.y, mYValuePaint, String.valueOf(curDot.data), location);
            }
        }
    }

    /**
     * Places the label on the side away from the line. A valley (prev 5, cur 3, next 7) gets
     * BOTTOM and a peak (2, 5, 1) gets TOP. A falling run (5, 3, 1) gets RIGHT_TOP, a rising run
     * (1, 3, 5) gets LEFT_TOP, and end points compare only with their one neighbour.
     */
    protected int getTextLocation(ArrayList<Dot> dots, int index)
    {
        int location;
        Dot curDot = dots.get(index);
        if(index == 0)
        {
            if(index + 1 == dots.size())
            {
                location = TOP;
            } else
            {
                Dot nextDot = dots.get(index + 1);
                location = nextDot.data > curDot.data ? BOTTOM : TOP;
            }
        } else if(index == dots.size() - 1)
        {
            Dot preDot = dots.get(index - 1);
            location = preDot.data > curDot.data ? BOTTOM : TOP;
        } else
        {
            Dot preDot = dots.get(index - 1);
            Dot nextDot = dots.get(index + 1);
            if(preDot.data > curDot.data)
            {
                location = nextDot.data > curDot.data ? BOTTOM : RIGHT_TOP;
            } else
            {
                location = nextDot.data > curDot.data ? LEFT_TOP : TOP;
            }
        }
        return location;
    }

    protected void drawPoint(Canvas canvas, float x, float y, Bitmap bitmap, Paint paint)
    {
        // Shifts by half the bitmap size so the marker is centred on the data point.
        x = x - bitmap.getWidth() / 2.0f;
        y = y - bitmap.getHeight() / 2.0f;
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    protected void drawPointText(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint, String text, int location)
    {
        // Changes the alignment of the shared paint, so each case sets it again before drawing.
        // TOP puts the baseline just above the marker, BOTTOM one text height below its lower
        // edge, and the two TOP variants end or start the text at x.
        switch(location)
        {
            case TOP:
                y = y - bitmap.getHeight() / 2.0f - 1;
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x, y, paint);
                break;
            case BOTTOM:
                y = y + bitmap.getHeight() / 2.0f + paint.getTextSize() - 1;
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x, y, paint);
                break;
            case LEFT_TOP:
                y = y - bitmap.getHeight() / 2.0f - 1;
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, x, y, paint);
                break;
            case RIGHT_TOP:
                y = y - bitmap.getHeight() / 2.0f - 1;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, x, y, paint);
                break;
        }
    }

    protected Bitmap createPoint(int color)
    {
        // Draws a filled circle in an 8 dp square bitmap, with a transparent background outside
        // the oval.
        Bitmap bitmap = Bitmap.createBitmap((int) DisplayUtils.dip2px(getContext(), 8), (int) DisplayUtils.dip2px(getContext(), 8), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        {
            paint.setAntiAlias(true);
            paint.setColor(color);
        }
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        return bitmap;
    }

    private void drawPrompt(Canvas canvas, int x, int y, String text)
    {
        Rect textRect = new Rect();
        mYValuePaint.getTextBounds(text, 0, text.length(), textRect);
        // Sizes the nine-patch to the text bounds plus paddings, and lifts its lower edge
        // mPromptBottomMargin above y; the text baseline sits inside the bottom padding.
        Rect r = new Rect(x - textRect.width() / 2 - mPromptLeftPadding,
                y - textRect.height() - mPromptTopPadding - mPromptBottomPadding - mPromptBottomMargin, x + textRect.width() / 2 + mPromptRightPadding,
                y - mPromptBottomMargin);
        mPromptDrawable.setBounds(r);
        mPromptDrawable.draw(canvas);
        canvas.drawText(text, x, y - mPromptBottomPadding - mPromptBottomMargin, mYValuePaint);
    }

    public void setData(ArrayList<ArrayList<? extends TrendCounter>> data)
    {
        // Stops any running animation before the data list is replaced.
        removeAnim();
        this.mData = data;
        bNeedUpdateData = true;
        int width = 0;
        // Only a first series longer than mXCount widens the view. E.g. 30 points at 210 px each
        // give 30*210+300 = 6600; otherwise width 0 lets onMeasure use the parent width.
        if(mData != null && mData.size() > 0 && mData.get(0).size() > mXCount)
        {
            width = (int) (mData.get(0).size() * mXStep + 300);
        }
        if(mMeasureWidth != width)
        {
            mMeasureWidth = width;
            // Setting the same layout params again requests a new layout, so onMeasure picks up
            // the new width.
            setLayoutParams(getLayoutParams());
        }
        postInvalidate();
    }

    protected void updateData()
    {
        removeAnim();
        // 计算曲线的最大值
        calculateMaxValue();
        // 更新Y轴值
        getYDatumTexts();
        if(mYDatumChangeListener != null)
        {
            // The listener gets the live lists, which onSizeChanged and getYDatumTexts clear and
            // refill later.
            mYDatumChangeListener.onChange(mDatumYs, mYDatumTexts);
        }
        updateDots();
        postAnim();
    }

    private void calculateMaxValue()
    {
        int maxValue = Integer.MIN_VALUE;
        int minValue = Integer.MAX_VALUE;
        int[] value = new int[2];
        for(int i = 0; i < mData.size(); i++)
        {
            calculateListMaxValue(mData.get(i), value);
            maxValue = Math.max(maxValue, value[0]);
            minValue = Math.min(minValue, value[1]);
        }
        // The range always includes zero: an all-negative max becomes 0 and a non-negative min
        // becomes 0. E.g. values -56..347 give min -60 and max 400.
        mMaxValue = maxValue < 0 ? 0 : getCeilMaxValue(maxValue);
        mMinValue = minValue < 0 ? -getCeilMaxValue(Math.abs(minValue)) : 0;
    }

    /**
     * Writes the list's largest value into value[0] and its smallest into value[1]. An empty list
     * leaves Integer.MIN_VALUE and Integer.MAX_VALUE there.
     */
    protected void calculateListMaxValue(ArrayList<? extends TrendCounter> list, int[] value)
    {
        int maxValue = Integer.MIN_VALUE;
        int minValue = Integer.MAX_VALUE;
        for(int i = 0; i < list.size(); i++)
        {
            maxValue = Math.max(maxValue, list.get(i).getValue());
            minValue = Math.min(minValue, list.get(i).getValue());
        }
        value[0] = maxValue;
        value[1] = minValue;
    }

    private void updateXY()
    {
    }

    private void removeAnim()
    {
        removeCallbacks(mAnimationRunnable);
    }

    private void postAnim()
    {
        removeAnim();
        post(mAnimationRunnable);
    }

    private void getYDatumTexts()
    {
        // Integer division may truncate the step, so the top label is set from mMaxValue directly
        // instead of by adding steps. Labels line up with mDatumYs, index 0 at the bottom.
        int step = (mMaxValue - mMinValue) / mYStepCount;
        int value = 0;
        mYDatumTexts.clear();
        for(int i = 0; i <= mYStepCount; i++)
        {
            if(i == 0)
            {
                value = mMinValue;
                mYDatumTexts.add(Integer.toString(value));
            } else if(i == mYStepCount)
            {
                mYDatumTexts.add(Integer.toString(mMaxValue));
            } else
            {
                value += step;
                String valueText = Integer.toString(value);
                mYDatumTexts.add(valueText);
            }
        }
    }

    // 获取Y轴最大值
    protected int getCeilMaxValue(int value)
    {
        // Rounds up by raising the leading digit: 347 gives (3+1)*100 = 400 and 950 gives 10*100 =
        // 1000. A multi-digit value is always rounded strictly upward, and any single-digit value
        // gives 20.
        int maxValue = 0;
        int temp = 0;
        String valueText = String.valueOf(value);
        int length = valueText.length();
        if(length > 1)
        {
            temp = (Integer.valueOf(valueText.substring(0, 1)) + 1);
            maxValue = (int) (temp * Math.pow(10, length - 1));
        } else
        {
            maxValue = 20;
        }
        return maxValue;
    }

    /**
     * 更新曲线点
     */
    protected void updateDots()
    {
        removeCallbacks(mAnimationRunnable);
        // Baseline of the plot, matching mDatumYs.get(0) from onSizeChanged.
        float startY = getHeight() - mBottomTextHeight;
        float x, y, h;
        // Clearing mDots means every series list below is created fresh, and every dot comes from
        // mDotFactory.
        if(mDots != null) mDots.clear();
        for(int j = 0; j < mData.size(); j++)
        {
            ArrayList<? extends TrendCounter> couter = mData.get(j);
            ArrayList<Dot> dots = j < mDots.size() ? mDots.get(j) : null;
            if(dots == null)
            {
                dots = new ArrayList<Dot>();
                mDots.add(j, dots);
            }
            for(int i = 0; i < couter.size(); i++)
            {
                x = mXOff + mXStep * i;
                int value = couter.get(i).getValue();
                // mMinValue is never positive, so both branches equal (value - mMinValue) scaled
                // to the content height. E.g. min -60, max 400 and content 460 give 160 px for
                // value 100 and 30 px for value -30.
                if(value > 0)
                {
                    h = (value - mMinValue) / (float) (mMaxValue - mMinValue) * mContentHeight;
                }
                else
                {
                    h = (Math.abs(mMinValue) - Math.abs(value)) / (float) (mMaxValue - mMinValue) * mContentHeight;
                }
                y = startY - h;
                int lineNumber = couter.get(0).lineNumber;
                if(i < dots.size())
                {
                    Dot dot = dots.get(i);
                    dot.setTargetData(x, y, couter.get(i).getTag(), couter.get(i).getValue(), lineNumber);
                } else
                {
                    Dot dot = mDotFactory.obtainObject();
                    // New dots start at y 0, the top of the view, with x already at its target, so
                    // they fall vertically into place during the animation.
                    dot.init(x, 0, x, y, couter.get(i).getTag(), couter.get(i).getValue(), lineNumber);
                    dots.add(dot);
                }
            }
            mDotFactory.subList(dots, couter.size());
        }
        removeCallbacks(mAnimationRunnable);
        post(mAnimationRunnable);
    }

    protected Runnable mAnimationRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            anim();
        }
    };

    protected void anim()
    {
        // Animation stops while hidden and is not rescheduled; a later postAnim restarts it.
        if(getVisibility() != View.VISIBLE) return;
        boolean needNewFrame = false;
        for(int i = 0; i < mDots.size(); i++)
        {
            ArrayList<Dot> dots = mDots.get(i);
            for(Dot dot : dots)
            {
                dot.update();
                if(!dot.isAtRest())
                {
                    needNewFrame = true;
                }
            }
        }
        // Redraws every tick, and reposts only while some dot has not reached its target.
        invalidate();
        if(needNewFrame)
        {
            postDelayed(mAnimationRunnable, 25);
        }
    }

    public int getMaxValue()
    {
        return mMaxValue;
    }

    public ArrayList<Float> getDatumYs()
    {
        // Returns the live list, which onSizeChanged clears and refills on each height change.
        return mDatumYs;
    }

    public void setLineColor(int color)
    {
        // drawDots resets both paints from the colors table for each series, so for drawn lines
        // this call mainly replaces mPointBitmap.
        mLinePaint.setColor(color);
        mPointBitmap = createPoint(color);
        mYValuePaint.setColor(color);
    }

    /**
     * Supplies Dot instances through ObjectFactory, narrowing obtainObject's result to Dot.
     */
    class DotFactory extends ObjectFactory
    {
        @Override
        public Object newObject()
        {
            return new Dot();
        }

        @Override
        public Dot obtainObject()
        {
            return (Dot) super.obtainObject();
        }
    }

    class Dot
    {
        /**
         * Current drawn position, stepped toward targetX/targetY by anim; data is the value shown
         * in the label and xText the x label.
         */
        float x, y;
        float targetX, targetY;
        /**
         * Pixels moved per 25 ms tick on each axis.
         */
        float velocity = DisplayUtils.dip2px(getContext(), 15);
        String xText;
        int data;
        int lineNumber;

        void init(float x, float y, float targetX, float targetY, String xText, Integer data, int lineNumber)
        {
            this.x = x;
            this.y = y;
            this.lineNumber = lineNumber;
            setTargetData(targetX, targetY, xText, data, lineNumber);
        }

        Dot setTargetData(float targetX, float targetY, String xText, Integer data, int lineNumber)
        {
            this.targetX = targetX;
            this.targetY = targetY;
            this.xText = xText;
            this.data = data;
            this.lineNumber = lineNumber;
            return this;
        }

        boolean isAtRest()
        {
            // Exact equality works because updateSelf snaps to the target instead of overshooting.
            return x == targetX && y == targetY;
        }

        void update()
        {
            x = updateSelf(x, targetX, velocity);
            y = updateSelf(y, targetY, velocity);
        }

        void target()
        {
            x = targetX;
            y = targetY;
        }

        /**
         * Moves one velocity step toward the target, then snaps once within one step. E.g. if 15
         * dp is 45 px, a dot falling from 0 to 850 is at 810 after 18 ticks, 40 px away, so it
         * snaps there.
         */
        private float updateSelf(float origin, float target, float velocity)
        {
            if(origin < target)
            {
                origin += velocity;
            } else if(origin > target)
            {
                origin -= velocity;
            }
            if(Math.abs(target - origin) < velocity)
            {
                return target;
            } else
            {
                return origin;
            }
        }
    }

    public void setLineView(int lineNumber, boolean visiable)
    {

    }

    public void setYDatumChangeListener(IYDatumChangeListener YDatumChangeListener)
    {
        // Called after each updateData with the grid y positions and their labels.
        this.mYDatumChangeListener = YDatumChangeListener;
    }
}
