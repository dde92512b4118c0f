/*
 * Draws a horizontally scrollable line chart of Counter values: grey grid rows, rotated X labels
 * with ticks, a polyline of dots with value labels, or a "无数据" tip when there is no data. setData
 * stores the list, widens the view when there are more entries than mXCount, and sets
 * bNeedUpdateData; onSizeChanged computes the grid rows from the height. The next onDraw with data
 * runs updateData. That rounds up the maximum, builds Y labels, notifies the listener and
 * retargets the pooled dots. A posted runnable then moves each dot toward its target every 25 ms
 * until all are at rest. Drawing skips dots outside the parent's scroll window.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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

public class LineChartView extends View {

	/**
	 * Number of X datum points built in onSizeChanged; mXCount is also the entry count above which
	 * setData widens the view.
	 */
	private int mXStepCount = 5;
	private int mXCount = mXStepCount;
	private int mYStepCount = 10;
	/**
	 * Rounded maximum used when the largest absolute value has a single digit.
	 */
	private long defaultMaxValueY = 20;
	// X,Y坐标轴的基准点，坐标系上的点的坐标基准点
	private ArrayList<Float> mDatumXs = new ArrayList<Float>();
	private ArrayList<Float> mDatumYs = new ArrayList<Float>();
	
	//Y轴坐标值文本的集合
	private ArrayList<String> mYDatumTexts = new ArrayList<String>();
	private boolean bShowMax = false; //是否显示最大值
	protected long mMaxValue = 0;
	//图表实际宽度（变化值）
	private int mMeasureWidth = 0;
	protected ArrayList<Dot> mDots = new ArrayList<Dot>();
	protected DotFactory mDotFactory = new DotFactory();
	
	/**
	 * Set by setData and by a height change and cleared by onDraw, so updateData runs once per
	 * change and only after a height is known.
	 */
	private boolean bNeedUpdateData = false;
	
	private boolean bShowLine = true;
	private IYDatumChangeListener mYDatumChangeListener;

	private Paint mXTextPaint;
	private Paint mXYPaint;
	private Paint mLinePaint;
	private Paint mTipPaint;
	private Paint mYTextPaint;
	private Paint mYValuePaint;
	private Paint mYPointPaint;
	private Bitmap mPointBitmap;
	private NinePatchDrawable mPromptDrawable;
	
	protected float mContentHeight;
	//Y轴移动间距(竖向布局时候)
	protected float mYStep;
	// X轴移动间距
	protected float mXStep = DisplayUtils.dip2px(getContext(), 70);
	protected float mYTopPadding;//顶部留出空白
	protected float mBottomTextHeight;
	//标签文字高度
	protected float mLabelHeight;
	/**
	 * X position of the first dot; dot i sits at mXOff + mXStep * i.
	 */
	protected float mXOff = DisplayUtils.dip2px(getContext(), 65);
	
	
	protected ArrayList<Counter> mCounter;
	
	/**
	 * Where a dot's value label goes relative to the dot; chosen by getTextLocation and used by
	 * drawPointText.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT_TOP = 2;
	private static final int RIGHT_TOP = 3;
	
	private int mPromptLeftPadding = (int) DisplayUtils.dip2px(getContext(), 4);
	private int mPromptTopPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    private int mPromptRightPadding = (int) DisplayUtils.dip2px(getContext(), 4);
    private int mPromptBottomPadding = (int) DisplayUtils.dip2px(getContext(), 8);
    private int mPromptBottomMargin = (int) DisplayUtils.dip2px(getContext(), 2);

	public LineChartView(Context context) {
		super(context);
		init();
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		//画线的画笔，也就是曲线波形
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Style.STROKE);
		
		int STROKE_WIDTH = 2;// 画线的宽度
		mLinePaint.setStrokeWidth(DisplayUtils.dip2px(getContext(),STROKE_WIDTH));
		
		mLinePaint.setColor(getResources().getColor(R.color.blue));
		mXYPaint = new Paint();//x y轴画笔
		mXYPaint.setAntiAlias(true);
		mXYPaint.setColor(0xffd9d9d9);
		mXYPaint.setStrokeWidth(1);
		
		mXTextPaint = new TextPaint();//x轴文字画笔
		mXTextPaint.setAntiAlias(true);
		mXTextPaint.setTextAlign(Align.CENTER);
		mXTextPaint.setTextSize(DisplayUtils.dip2px(getContext(),8));
		mXTextPaint.setColor(0xff000000);//设置颜色
		
		mTipPaint = new TextPaint();//无数据提示文字画笔
		mTipPaint.setAntiAlias(true);
		mTipPaint.setTextAlign(Align.CENTER);
		mTipPaint.setTextSize(DisplayUtils.dip2px(getContext(),26));
		mTipPaint.setColor(getResources().getColor(R.color.gray3));
		
		mYTextPaint = new TextPaint();//y轴文字画笔
		mYTextPaint.setAntiAlias(true);
		mYTextPaint.setTextAlign(Align.LEFT);
		mYTextPaint.setTextSize(DisplayUtils.dip2px(getContext(),10));
		mYTextPaint.setColor(0xff5c5000);
		
		mYValuePaint = new TextPaint();//y轴数值文字画笔
		mYValuePaint.setAntiAlias(true);
		mYValuePaint.setTextAlign(Align.LEFT);
		mYValuePaint.setTextSize(DisplayUtils.dip2px(getContext(),10));
		mYValuePaint.setColor(getResources().getColor(R.color.blue));
		
		mYPointPaint = new Paint();//点画笔
		mYPointPaint.setAntiAlias(true);
		
		mPointBitmap = createPoint(getResources().getColor(R.color.blue));
		
		mPromptDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_prompt);
		
		mBottomTextHeight = DisplayUtils.dip2px(getContext(),50);
		mYTopPadding = DisplayUtils.dip2px(getContext(),50); // 顶部留出一点空白
		mLabelHeight = mYValuePaint.getTextSize();
	}

	/**
	 * Width is the larger of mMeasureWidth and the parent's measured width; the grandparent is
	 * asked if the parent has no width yet. Height uses preferred 0, so only an EXACTLY spec gives
	 * a non-zero height; AT_MOST and UNSPECIFIED both yield 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pw = ((View) getParent()).getMeasuredWidth();
		if (pw <= 0) {
            pw = ((View) getParent().getParent()).getMeasuredWidth();
        }
		int w = mMeasureWidth;
		int h = getMeasurement(heightMeasureSpec, 0);
		// When the parent is wider, its width is stored in mMeasureWidth, so a short data set
		// still fills the visible area.
		if (w < pw) {
        	setMeasuredDimension(pw, h); 
        	mMeasureWidth = pw;
        }else{
        	setMeasuredDimension(w, h); 
        }
	}

	/**把指定的值强制在spec规定的尺寸范围内*/
	private int getMeasurement (int measureSpec, int preferred) {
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
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	// 关于视图尺寸发生改变的通知
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w != oldw) {
			// 宽变化时改变X轴基准点
			mDatumXs.clear();
			final float offX = mXStep;
			float x = mXOff + 0;
			for (int i = 0; i < mXCount; i++) {
				mDatumXs.add(x);
				x += offX;
			}
		}
		if (h != oldh) {
            //内容高度 = 总高度 - 顶部空白高度 - 文字高度
            float topY = mYTopPadding + mLabelHeight;
            float bottomY = mBottomTextHeight;
            mContentHeight = h - bottomY - topY;
            mYStep = mContentHeight / mYStepCount;

            float startY = h - bottomY;
            mDatumYs.clear();
            float y = startY;
            for (int i = 0; i <= mYStepCount; i++) {
            	mDatumYs.add(y);
                y -= mYStep;
            }
            // Dot Y positions depend on mContentHeight, so the dots must be recomputed on the next
            // draw.
            bNeedUpdateData = true;
        }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until the view has been laid out with a width.
		if (getWidth() == 0) return;
        int width = getWidth();
        int height = getHeight();
        if (mCounter != null && mCounter.size() > 0) {
            if (bNeedUpdateData) {
                bNeedUpdateData = false;
                //更新集合点，并开启动画效果
                updateData();
            }
            //绘制X,Y轴坐标系
            drawDatumXY(canvas);

            if (bShowMax) {
                //显示最大值
                String str = mMaxValue + "(Max)";
                float x = DisplayUtils.dip2px(getContext(),4);
                float y = DisplayUtils.dip2px(getContext(),2) + mYTextPaint.getTextSize();
                canvas.drawText(str, x, y, mYTextPaint);
            }
            //绘制折线
            drawDots(canvas);
        } else {
            //无数据提示
            String str = "无数据";
            canvas.drawText(str, width / 2f, height / 2f, mTipPaint);
        }
	}
	
	/**
	 * Row 0 is the baseline, drawn thicker and darker. Stroke and colour are reset for every row
	 * because drawDots changes the same mXYPaint.
	 */
	private void drawDatumXY(Canvas canvas) {
		int w = getWidth();
		for (int i = 0; i < mDatumYs.size(); i++) {
			if (i == 0) {
				mXYPaint.setStrokeWidth(3);
				mXYPaint.setColor(0xffa6a6a6);
				canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
			}else{
				mXYPaint.setStrokeWidth(1);
				mXYPaint.setColor(0xffd9d9d9);
	            canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
			}
		}
	}
	
	/**
	 * Only dots between the parent's scrollX minus one step and its right edge plus one step are
	 * drawn. Dots outside that window are snapped to their targets, so they are already in place
	 * when scrolled into view. X labels sit below the baseline by the label text size plus the
	 * point bitmap height.
	 */
	protected void drawDots(Canvas canvas) {
        float startY = getHeight() - mBottomTextHeight;
        float xTextY = startY + mXTextPaint.getTextSize() + mPointBitmap.getHeight();

        int scrollX = ((View)getParent()).getScrollX();
        int parentWidth = ((View)getParent()).getWidth();

        float scrollLeft = scrollX - mXStep;
        float scrollRight = scrollX + parentWidth + mXStep;

        for (int j = 0; j < mDots.size(); j++) {
            Dot curDot = mDots.get(j);
            if (curDot.x < scrollLeft || curDot.x > scrollRight) {
                curDot.target();
                continue;
            }

            //绘制X轴文字和刻度
            canvas.save();
            // Rotates 45 degrees around the label anchor so long tags do not overlap their
            // neighbours; save/restore keeps the rotation from affecting later drawing.
            canvas.rotate(45, curDot.x, xTextY);
            canvas.drawText(curDot.xText, curDot.x, xTextY, mXTextPaint);
            canvas.restore();
            mXYPaint.setStrokeWidth(3);
            mXYPaint.setColor(0xffa6a6a6);
            canvas.drawLine(curDot.x, startY, curDot.x, startY - DisplayUtils.dip2px(getContext(),4), mXYPaint);
        }

        // Second pass draws segments, points and value labels. Each segment joins the previous dot
        // to the current one; the first dot has no segment and is drawn without the window check.
        if (bShowLine) {
            for (int j = 0; j < mDots.size(); j++) {
                Dot curDot = mDots.get(j);

                if (j != 0) {
                    if (curDot.x < scrollLeft || curDot.x > scrollRight) {
                        curDot.target();
                        continue;
                    }

                    Dot preDot = mDots.get(j - 1);
                    canvas.drawLine(preDot.x, preDot.y, curDot.x, curDot.y, mLinePaint);
                }

                drawPoint(canvas, curDot.x, curDot.y, mPointBitmap, mYPointPaint);
                int location = getTextLocation(mDots, j);
                drawPointText(canvas, mPointBitmap, curDot.x, curDot.y, mYValuePaint, String.valueOf(curDot.data), location);
            }
        }
    }
	
	/**
	 * Places the value label away from the line by comparing data values, not screen y. A valley
	 * (both neighbours higher) gets BOTTOM. A falling slope gets RIGHT_TOP and a rising slope gets
	 * LEFT_TOP; everything else gets TOP. For example, data 5,2,8 puts the label of 2 at BOTTOM. A
	 * lone dot gets TOP. An end dot uses only its one neighbour and gets BOTTOM if that neighbour
	 * is higher.
	 */
	protected int getTextLocation(ArrayList<Dot> dots, int curIndex) {
        final Dot curDot = dots.get(curIndex);

        int location = TOP;

        //第一个点
        if (curIndex == 0) {
            if ((curIndex + 1) != dots.size()) {
                Dot nextDot = dots.get(curIndex + 1);
                if (nextDot.data > curDot.data) {
                    location = BOTTOM;
                }
            }
            return location;
        }

        //最后一个点
        if (curIndex == (dots.size() - 1)) {
            Dot preDot = dots.get(curIndex - 1);
            if (preDot.data > curDot.data) {
                location = BOTTOM;
            }
            return location;
        }

        Dot preDot = dots.get(curIndex - 1);
        Dot nextDot = dots.get(curIndex + 1);

        if (preDot.data > curDot.data) {
            if (nextDot.data > curDot.data) {
                location = BOTTOM;
            }else {
                location = RIGHT_TOP;
            }
        }else {
            if (nextDot.data > curDot.data) {
                location = LEFT_TOP;
            }
        }
        return location;
    }
	
	/**
	 * Centres the bitmap on (x, y).
	 */
	protected void drawPoint(Canvas canvas, float x, float y, Bitmap bitmap, Paint pointPaint) {
        float left = x - bitmap.getWidth() / 2f;
        float top = y - bitmap.getHeight() / 2f;
        canvas.drawBitmap(bitmap, left, top, pointPaint);
    }
	/**
	 * Baselines are just above the point bitmap, or one text height below it for BOTTOM. LEFT_TOP
	 * right-aligns the text so it ends at the dot, and RIGHT_TOP left-aligns it so it starts
	 * there. The paint's alignment is changed in place and stays set after the call.
	 */
	protected void drawPointText(Canvas canvas, Bitmap pointBitmap, float x, float y, Paint textPaint, String data, int location) {
        float baseX = x;
        float baseY = 0;
        switch(location) {
            case TOP:
                baseY = y - pointBitmap.getHeight() / 2f - 1;
                textPaint.setTextAlign(Align.CENTER);
                canvas.drawText(data, baseX, baseY, textPaint);
                break;
            case BOTTOM:
                baseY = y + pointBitmap.getHeight() / 2f + textPaint.getTextSize() - 1;
                textPaint.setTextAlign(Align.CENTER);
                canvas.drawText(data, baseX, baseY, textPaint);
                break;
            case LEFT_TOP:
                baseY = y - pointBitmap.getHeight() / 2f - 1;
                textPaint.setTextAlign(Align.RIGHT);
                canvas.drawText(data, baseX, baseY, textPaint);
                break;
            case RIGHT_TOP:
                baseY = y - pointBitmap.getHeight() / 2f - 1;
                textPaint.setTextAlign(Align.LEFT);
                canvas.drawText(data, baseX, baseY, textPaint);
                break;
        }
    }
	
	/**
	 * Filled 8dp circle in ARGB_8888, so the corners outside the oval stay transparent.
	 */
	protected Bitmap createPoint(int color) {
        Bitmap bitmap = Bitmap.createBitmap((int)DisplayUtils.dip2px(getContext(),8), (int)DisplayUtils.dip2px(getContext(),8), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        return bitmap;
    }
	
	/**
	 * Sizes the nine-patch bubble from the text bounds plus paddings, with its bottom edge
	 * mPromptBottomMargin above bottomY and centred on centerX. The text baseline sits inside the
	 * bubble's bottom padding.
	 */
	private void drawPrompt(Canvas canvas, int centerX, int bottomY, String info) {
        Rect rect = new Rect();
        mYValuePaint.getTextBounds(info, 0, info.length(), rect);

        Rect bgRect = new Rect(
                centerX - rect.width() / 2 - mPromptLeftPadding,
                bottomY - rect.height() - mPromptTopPadding - mPromptBottomPadding - mPromptBottomMargin,
                centerX + rect.width() / 2 + mPromptRightPadding,
                bottomY - mPromptBottomMargin
        );
        mPromptDrawable.setBounds(bgRect);
        mPromptDrawable.draw(canvas);
        canvas.drawText(info, centerX, bottomY - mPromptBottomPadding - mPromptBottomMargin, mYValuePaint);
    }


	/**
	 * Cancels any running animation before swapping the list. Width is size * mXStep + 300 px only
	 * when there are more than mXCount entries, otherwise 0 so onMeasure falls back to the parent
	 * width. For example, 12 entries with mXStep 140 give 1980.
	 */
	public void setData(ArrayList<? extends Counter> data) {
		removeAnim();
		mCounter = (ArrayList<Counter>) data;
        bNeedUpdateData = true;
        int width = 0;
        if (mCounter != null && mCounter.size() > 0) {
            if (mCounter.size() > mXCount) {
                width = (int) (mCounter.size() * mXStep + 300);
            }
        }
        int w = width;
        if (mMeasureWidth != w) {
            mMeasureWidth = w;
            // Re-applying the same layout params requests a new layout so onMeasure picks up the
            // new mMeasureWidth.
            setLayoutParams(getLayoutParams());
        }
		//重绘
		postInvalidate();
	}
	
	/**
	 * Order matters: the maximum must exist before the Y labels and dot positions, which divide by
	 * it. The listener receives the live Y row list with labels in the same bottom-to-top order.
	 */
	protected void updateData() {
        //停止之前的动画
        removeAnim();

        //计算最大值
        calculateMaxValue();
        //获得Y轴坐标文字列表
        getYDatumTexts();
        
        if (mYDatumChangeListener != null)
            mYDatumChangeListener.onChange(mDatumYs, mYDatumTexts);

        updateDots();

        //开始动画
        postAnim();
    }
	/**
	 * Uses absolute values, so negative values also raise the scale. For example, values 3, -47
	 * and 12 give 47, which rounds to 50. Only called when mCounter is non-empty.
	 */
	protected void calculateMaxValue() {
        long curMax = Integer.MIN_VALUE;
        for (int i = 0; i < mCounter.size(); i++) {
        	curMax = Math.max(curMax, Math.abs(mCounter.get(i).value));
        }
        mMaxValue = getCeilMaxValue(curMax);
    }
	
	/**
	 * X,Y轴的坐标系	
	 */
	private void updateXY(){
	}
	
	private void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

	private void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

	/**获取Y轴显示数值*/
	private void getYDatumTexts() {
		// Label step is mMaxValue / mYStepCount in integer division. The top label is mMaxValue
		// itself rather than 10 steps, so rounding cannot drop it. For max 50 the labels are 0, 5,
		// … 45, 50.
		long avgValue = mMaxValue / mYStepCount;
		long value = 0;
		mYDatumTexts.clear();
		for (int i = 0; i <= mYStepCount; i++) {
			if (i != mYStepCount) {
				String text = Long.toString(value);
				mYDatumTexts.add(text);
			}else{
				String text = Long.toString(mMaxValue);
				mYDatumTexts.add(text);
			}
			value += avgValue;
		}
	}
	
	/**
	 * Raises the leading digit by one and zeroes the rest: 47→50, 350→400, 999→1000, and even
	 * 100→200. Any single-digit maximum becomes defaultMaxValueY.
	 */
	protected long getCeilMaxValue(long maxValue) {
		String maxStr = String.valueOf(maxValue);
        int len = maxStr.length();
        long value = defaultMaxValueY;
        if (len > 1) {
            int first = Integer.valueOf(maxStr.substring(0, 1));
            value = (long)((first + 1) * Math.pow(10, len - 1));
        }
        return value;
    }
	
	/**
	 * Maps each value to baseline minus value / mMaxValue * mContentHeight, so mMaxValue reaches
	 * the top row and negative values fall below the baseline. Existing dots are retargeted and
	 * animate from where they are; new pooled dots start at y=0 at their final x and drop into
	 * place.
	 */
	protected void updateDots() {
        removeCallbacks(mAnimationRunnable);

        float startY = getHeight() - mBottomTextHeight;

        for (int i = 0; i < mCounter.size(); i++) {
            float x = mXOff + mXStep * i;
            float y = startY -  (float)mCounter.get(i).value / (float)mMaxValue * mContentHeight;

            if (i < mDots.size()) {
                Dot dot = mDots.get(i);
                dot.setTargetData(x, y, mCounter.get(i).tag, mCounter.get(i).value, 0);
            }else {
                Dot dot = mDotFactory.obtainObject();
                dot.init(x, 0, x, y, mCounter.get(i).tag, mCounter.get(i).value, 0);
                mDots.add(dot);
            }
        }

        mDotFactory.subList(mDots, mCounter.size());

        removeCallbacks(mAnimationRunnable);
        post(mAnimationRunnable);
    }

	protected Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            anim();
        }
    };
	
	/**
	 * One animation frame: every dot steps toward its target, the view redraws, and another frame
	 * is posted after 25 ms while any dot still moves. When the view is not VISIBLE the frame
	 * returns without rescheduling, so movement stops until the runnable is posted again.
	 */
	protected void anim() {
        if (getVisibility() != VISIBLE)
            return;

        boolean bNeedNewFrame = false;

        for (Dot dot : mDots) {
            dot.update();
            if (!dot.isAtRest()) {
                bNeedNewFrame = true;
            }
        }

        invalidate();

        if (bNeedNewFrame) {
            postDelayed(mAnimationRunnable, 25);
        }
    }

	class Dot {
        /**
         * Step per frame in pixels, applied separately to x and y.
         */
        float velocity = DisplayUtils.dip2px(getContext(),15);

        float x;
        float y;
        float targetX;
        float targetY;

        String xText;
        long data;
        int lineNumber;

        /**
         * Sets the start position, then the target; the dot animates from (x, y) to (targetX,
         * targetY).
         */
        void init(float x, float y, float targetX, float targetY, String xText, long data, int lineNumber) {
            this.x = x;
            this.y = y;
            this.lineNumber = lineNumber;
            setTargetData(targetX, targetY, xText, data, lineNumber);
        }

        Dot setTargetData(float targetX, float targetY, String xText, long data, int linenumber) {
            this.targetX = targetX;
            this.targetY = targetY;
            this.xText = xText;
            this.data = data;
            this.lineNumber = linenumber;
            return this;
        }

        void target() {
            y = targetY;
            x = targetX;
        }


        boolean isAtRest() {
            return (x == targetX && y == targetY);
        }

        void update() {
            x = updateSelf(x, targetX, velocity);
            y = updateSelf(y, targetY, velocity);
        }

        /**
         * Moves by one velocity step, then snaps to the target when closer than one step, which
         * also corrects an overshoot. For example, with velocity 30, 35 toward 40 first becomes
         * 65, then snaps to 40.
         */
        private float updateSelf(float origin, float target, float velocity) {
            if(origin < target) {
                origin += velocity;
            }else if(origin > target) {
                origin -= velocity;
            }

            if (Math.abs(target - origin) < velocity) {
                origin = target;
            }
            return origin;
        }
    }
	
	/**
	 * Pool that supplies Dot instances to updateDots; obtainObject casts the pooled object back to
	 * Dot.
	 */
	class DotFactory extends ObjectFactory {

        @Override
        public Object newObject() {
            return new Dot();
        }

        @Override
        public Dot obtainObject() {
            return (Dot) super.obtainObject();
        }
    }

	public long getMaxValue() {
        return mMaxValue;
    }

	/**
	 * Returns the same list that onSizeChanged rebuilds, bottom row first.
	 */
	public ArrayList<Float> getDatumYs() {
        return mDatumYs;
    }

	/**
	 * The point bitmap is rebuilt because its colour is baked in when it is created. The change
	 * takes effect on the next redraw.
	 */
	public void setLineColor(int color) {
        mLinePaint.setColor(color);
        mPointBitmap = createPoint(color);
        mYValuePaint.setColor(color);
    }
	
	public void setYDatumChangeListener(IYDatumChangeListener YDatumChangeListener) {
        this.mYDatumChangeListener = YDatumChangeListener;
    }
	/**
	 * When false, segments, points and value labels are hidden; the X labels and ticks are still
	 * drawn.
	 */
	public void setShowLine(boolean bShowLine) {
        this.bShowLine = bShowLine;
        postInvalidate();
    }
}
