/*
 * Draws a rounded track, its filled part and a right-aligned percent label, all centred vertically
 * in the padded area. setProgress stores the value with its label and invalidates. onMeasure asks
 * for 200dp of width plus padding and the taller of the bar and the text line. onDraw puts the
 * label at the right edge and gives the bar whatever width is left.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.Locale;

/**
 * 横向进度条，右侧显示百分比文字。进度取值 0-100，超过 100 时进度条画满，文字照实显示。
 */
public class ProgressBarPercent extends View {

    private static final int BG_COLOR = 0xffe5e5e5;
    private static final int PROGRESS_COLOR = 0xff3d8ef7;
    private static final int TEXT_COLOR = 0xff333333;

    private Paint mBarPaint;
    private TextPaint mTextPaint;
    private RectF mRect = new RectF();
    private float mBarHeight;
    private float mTextGap;

    private float mProgress;
    /**
     * Set at declaration, so onDraw has a label, "0.00%", before any setProgress call.
     */
    private String mText = formatText(0);

    public ProgressBarPercent(Context context) {
        super(context);
        init();
    }

    public ProgressBarPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBarPercent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 12));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);

        mBarHeight = DisplayUtils.dip2px(getContext(), 8);
        mTextGap = DisplayUtils.dip2px(getContext(), 6);
    }

    /**
     * 设置进度（百分数，如 85.5 表示 85.5%）。
     */
    public void setProgress(float progress) {
        mProgress = progress;
        mText = formatText(progress);
        invalidate();
    }

    private static String formatText(float progress) {
        // Locale.US keeps the decimal point a '.', and two decimals are always shown: 85.5 gives
        // "85.50%" and 123 gives "123.00%".
        return String.format(Locale.US, "%.2f%%", progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The height is the larger of the bar and the text's ascent-to-descent span, rounded up.
        int contentHeight = (int) Math.ceil(Math.max(mBarHeight, fm.descent - fm.ascent));
        int desiredHeight = contentHeight + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) DisplayUtils.dip2px(getContext(), 200) + getPaddingLeft() + getPaddingRight();
        // resolveSize uses the wanted size unless the parent sets an exact size or a smaller
        // limit.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2;

        // 百分比文字，右对齐
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average puts the text's
        // middle on centerY; with ascent -11 and descent 3 the baseline sits 4px below centre.
        float baseline = centerY - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mText, right, baseline, mTextPaint);

        // 进度条区域：文字左侧的剩余宽度，文字宽度按 "100.00%" 预留，避免进度条随文字长短跳动
        float textWidth = Math.max(mTextPaint.measureText(mText), mTextPaint.measureText("100.00%"));
        // A label wider than "100.00%", such as "1234.00%", widens the reserved space and shortens
        // the bar.
        float barRight = right - textWidth - mTextGap;
        // When the label leaves no room, only the label is drawn.
        if (barRight <= left) {
            return;
        }
        // The bar is capped at the content height when the view is shorter than 8dp, and a radius
        // of half the height makes its ends round.
        float barHeight = Math.min(mBarHeight, bottom - top);
        float radius = barHeight / 2;
        mRect.set(left, centerY - barHeight / 2, barRight, centerY + barHeight / 2);
        mBarPaint.setColor(BG_COLOR);
        canvas.drawRoundRect(mRect, radius, radius, mBarPaint);

        // The value is clamped to 0..100: a negative value draws no fill and anything above 100
        // fills the whole track; 85.5 fills 0.855 of its width.
        float ratio = Math.max(0f, Math.min(mProgress, 100f)) / 100f;
        if (ratio > 0) {
            // mRect is reused with only its right edge moved, so the fill keeps the track's top
            // and bottom.
            mRect.right = left + (barRight - left) * ratio;
            mBarPaint.setColor(PROGRESS_COLOR);
            canvas.drawRoundRect(mRect, radius, radius, mBarPaint);
        }
    }
}
