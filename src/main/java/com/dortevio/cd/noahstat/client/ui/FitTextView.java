/*
 * Shrinks single-line text until it fits the width it is given. Each measure pass with a bounded
 * width passes the width left inside the compound padding to fitText, which picks a size between
 * the minimum and the size read at construction; the normal measure then runs at that size. A text
 * change requests a new layout, so new text is refitted.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行 TextView：文字超出可用宽度时缩小字号以完整显示，最大字号为布局中设置的字号。
 */
public class FitTextView extends TextView {

    /**
     * Lower bound in sp, converted to pixels in init; it is capped at the layout size, so text set
     * smaller than 8sp is never enlarged.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float mMaxTextSize;
    private float mMinTextSize;
    private TextPaint mTestPaint;

    public FitTextView(Context context) {
        super(context);
        init();
    }

    public FitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // getTextSize is in pixels and is read only once, so later setTextSize calls, including
        // those from fitText, leave the upper bound unchanged.
        mMaxTextSize = getTextSize();
        mMinTextSize = Math.min(mMaxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        // A separate paint measures trial sizes without touching the size the view draws with.
        mTestPaint = new TextPaint(getPaint());
        setSingleLine(true);
        // The ellipsis covers text that is still too wide at the minimum size.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED sets no width limit, so there is nothing to fit against and the current size
        // is kept.
        if (mode != MeasureSpec.UNSPECIFIED) {
            int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            fitText(available);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onMeasure is where the size is worked out, so a new text needs a new layout pass to be
        // refitted.
        requestLayout();
    }

    private void fitText(int available) {
        if (available <= 0 || mTestPaint == null) {
            return;
        }
        String text = getText().toString();
        // Every pass starts from the maximum, so shorter text grows back to full size.
        float size = mMaxTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        float textWidth = mTestPaint.measureText(text);
        if (textWidth > available) {
            // A proportional guess comes first: with a maximum of 40px, a text 300px wide and
            // 200px available it gives 40*200/300 ≈ 26.7px, and the loop then steps down 1px at a
            // time until the text fits or reaches the minimum.
            size = Math.max(mMinTextSize, size * available / textWidth);
            mTestPaint.setTextSize(size);
            while (size > mMinTextSize && mTestPaint.measureText(text) > available) {
                size = Math.max(mMinTextSize, size - 1f);
                mTestPaint.setTextSize(size);
            }
        }
        // setTextSize triggers another layout pass, so changes of half a pixel or less are skipped
        // to avoid repeated measuring.
        if (Math.abs(size - getTextSize()) > 0.5f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
