/*
 * Draws a progress ring: a full circle in mOtherColor, an arc in mProgressColor starting at the
 * top, and a centred percentage label, all animated toward the last value given to setProgress.
 * setProgress only stores the value and raises a flag. The next onDraw turns that value into an
 * Arc target and posts a runnable that steps the arc and redraws every 25 ms until the arc reaches
 * its target. mRectF, computed in onSizeChanged, is the square the ring is drawn in.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

public class ProgressView extends View {
    /**
     * drawArc measures degrees clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock.
     */
    private static final float DEFAULT_START_DEGREE = -90.0f;

    private Paint mPaint;
    private Paint mTextPaint;   // 中心文字 Paint， 动态获取手机分辨率以适应字体大小
    private RectF mRectF;
    private int mProgressColor = getResources().getColor(R.color.blue);
    private int mOtherColor = getResources().getColor(R.color.gray4);
    /**
     * Stroke width in pixels. onSizeChanged insets mRectF by half of this so that the stroke stays
     * inside the view.
     */
    private float mRingWidth = DisplayUtils.dip2px(getContext(), 2);

    private float mProgress;
    /**
     * Set by setProgress and cleared in onDraw, so the arc target changes only when the view
     * draws.
     */
    private boolean bNeedUpdateData = false;
    private Arc mArc;

    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {

            // 不显示时不刷新, 避免不必要的 CPU 消耗
            if (getVisibility() != VISIBLE) {
                // Returns without reposting, so the animation chain ends here, and only the next
                // setProgress starts it again.
                return;
            }

            boolean bNewFrame = false;

            // 更新数据
            mArc.update();
            // 新的一帧需要绘制
            if (!mArc.isAtRest()) {
                bNewFrame = true;
            }
            // 绘图
            invalidate();

            // 继续 25ms 后刷新
            if (bNewFrame) {
                // Reposts only while the arc is still moving. Once it reaches its target, the
                // invalidate above draws the final frame and the chain stops.
                postDelayed(this, 25);
            }
        }
    };


    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        /**
         * 在文摘区以外区域，仅包含线性数据表示形式的小型视图中，
         * 可以选择使用关闭抗锯齿功能来提高渲染性能。
         */
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xff333333);
        mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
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
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // mRectF 的取值分析:
        //  内嵌于 view 的最大正方形区域, 即正切圆的外接正方形，其对应的坐标表示为: (x1, y1 , x2, y2)
        //
        //  考虑 RingWidth 宽度的影响,  将上述区域缩小 RingWidth 的一半:
        //      (x1 += mRingWidth / 2, y1 += mRingWidth / 2, x2 -= mRingWidth / 2,  y2 -= mRingWidth / 2)

        int cx = w / 2;
        int cy = h / 2;
        // Portrait example: w = 100, h = 200 and a 2 px ring give (1, 51, 99, 149), a 98 px square
        // centred vertically. Landscape and square views centre the square horizontally instead.
        if (w < h) { // 纵向
            int radius = w / 2;
            mRectF = new RectF(
                    // x1
                    0 + mRingWidth/ 2 ,   //    mRingWidth / 2 == 考虑 mRingWidth 宽度的影响( x1 += mRingWidth / 2);
                    // y1
                    cy - radius + mRingWidth/ 2 ,
                    // x2
                    w - mRingWidth / 2,
                    // y2
                    cy + radius - mRingWidth / 2
            );

        } else {  // 横向
            int radius = h / 2;
            mRectF = new RectF(
                    // x1
                    cx - radius + mRingWidth/ 2, //  mRingWidth / 2  == 考虑 mRingWidth 宽度的影响( x1 += mRingWidth / 2);
                    // y1
                    0 + mRingWidth/ 2,
                    // x2
                    cx + radius - mRingWidth / 2,
                    // y2
                    h -mRingWidth / 2
            );
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 数据只在此处更新
        if (bNeedUpdateData) {
            // The flag is cleared first because onDraw runs again on every animation frame, and
            // one setProgress must produce only one new target.
            bNeedUpdateData = false;
            updateData();
        }


        Drawable bgd = getBackground();
        if (bgd != null) {
            bgd.setBounds(0, 0, getWidth(), getHeight());
            bgd.draw(canvas);
        }

        // 背景圆环绘制
        // 设置画笔的属性
        mPaint.setStrokeWidth(mRingWidth);
        // One paint is reused for both passes: the grey full circle first, then the progress
        // colour for the arc. The label relies on the CENTER alignment for horizontal centring,
        // and its baseline is lowered by half the text size.
        mPaint.setColor(mOtherColor);

        // 绘制园环背景  360度
        canvas.drawArc(mRectF, 0, 360, false, mPaint);


        // 前端圆环绘制
        if (mArc != null) {
            // 设置画笔的属性
            mPaint.setColor(mProgressColor);
            // 绘制前端扇形
            canvas.drawArc(mRectF, mArc.starDegree, mArc.angle, false, mPaint);
            // 绘制中心文字
            canvas.drawText(mArc.text, getWidth() / 2,
                    getHeight() / 2 + mTextPaint.getTextSize() / 2, mTextPaint);
        }
    }

    public void setRingWidth(int ringWidth){
        // Takes dp and converts it to pixels. The new width is used from the next draw, but the
        // inset of mRectF is recomputed only in onSizeChanged.
        mRingWidth = DisplayUtils.dip2px(getContext(), ringWidth);
    }

    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
    }


    public void setOtherColor(int otherColor) {
        mOtherColor = otherColor;
    }
    /**
     * @param progress 进度值，取值为[ 0 ~ 100 ] 的 百分比形式
     */
    public void setProgress(float progress) {
        // Stops any running animation so that the old target is not stepped further.
        removeAnim();
        // 更新数据通知
        mProgress = progress;
        bNeedUpdateData = true;
        // 重绘，会调用 onDraw
        invalidate();

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 删除动画
     */
    private void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    /**
     * 绑定动画
     */
    private void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    /**
     * 更新数据
     */
    private void updateData() {
        updateArc(mProgress);
    }

    private void updateArc(float progress) {
        removeAnim();
        int angleDefaultBase = 100;
        // Maps a percentage to degrees. For example, progress 50 gives 50 / 100 × 360 = 180, and
        // the 0.5 added below makes it 180.5.
        float targetAngle = (progress / angleDefaultBase ) * 360;
        // 目标角度略微增加 0.5 度
        targetAngle += 0.5f;
        if (mArc == null) {
            mArc = new Arc(DEFAULT_START_DEGREE, targetAngle, progress);
        } else {
            mArc.setTargetData(DEFAULT_START_DEGREE, targetAngle, progress);
        }
        // postAnim removes any queued run of the runnable before posting it, so only one chain is
        // active at a time.
        postAnim();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 圆弧环
     */
    class Arc {
        float starDegree;  // 起始角度
        float angle;       // 当前角度
        String text; // 中间显示的文字
        String format = "%.2f%%";
        float targetAngle; // 目标角度
        float targetValue;
        /**
         * Degrees added per frame, taken from a dp-to-pixel conversion of 6, so the step grows
         * with screen density (6 at density 1, 12 at density 2).
         */
        float velocity =  DisplayUtils.dip2px(getContext(), 6);;
        float velocityValue = 0f;
        float value;

        Arc(float starDegree, float targetDegree , float targetValue) {
            setTargetData(starDegree, targetDegree, targetValue);
        }

        void setTargetData(float starDegree, float targetDegree, float targetValue) {
            // Each new target restarts from angle 0 and value 0, so every setProgress replays the
            // sweep from empty. The value step makes the label arrive in about as many frames as
            // the arc. With velocity 6 and targetAngle 180.5, n = min(30.08, 60), cast to 30, and
            // velocityValue = 50 / 30 ≈ 1.67.
            this.starDegree = starDegree;
            // 起始角度初始化为 0 , 并在动画中逐渐趋于 target 值
            this.angle = 0;
            // 目标角度
            this.targetAngle = targetDegree;

            // 将起始值设0
            this.value = 0;
            // 目标值
            this.targetValue = targetValue;
            // 根据目标角度与速度计算出所需动画个数 n;
            int n = (int) Math.min(targetDegree / velocity, 360 / velocity);
            // 根据目标值与 n 计算后移的数值
            this.velocityValue = ((this.targetValue) / n);

            text = String.format(format, value);

        }

        /**
         * Exact float equality works here because updateSelf assigns the target itself once the
         * angle is within one step of it.
         */
        boolean isAtRest() {
            if (angle == targetAngle) {
                return true;
            }
            return false;
        }

        void update() {
            angle = updateSelf(angle, targetAngle, velocity);
            value = updateSelf(value, targetValue, velocityValue);
            // Once the arc arrives, the value is snapped to targetValue, so the label ends on
            // exactly the requested percentage.
            if (isAtRest()) {
                value = targetValue;
            }
            if(value == 0f){
                text = "0.00%";
            }else{
                text = String.format(format, value);
            }

        }

        // 每次向目标值移动 velocity，接近目标或达到 360 时直接取目标值
        private float updateSelf(float value, float targetValue, float velocity) {
            if (value < targetValue) {
                value += velocity;
            } else if (value > targetValue) {
                value -= velocity;
            }

            // Snaps to the target when within one step, so the last step never overshoots or
            // oscillates. A value that reaches 360 or more also jumps straight to the target.
            if (value >= 360 || Math.abs(targetValue - value) < velocity) {
                value = targetValue;
            }
            return value;
        }
    }
}
