/*
 * Draws the y-axis value labels for a chart. One column of left-aligned labels sits near the left
 * edge, and an optional column of right-aligned labels sits near the right edge. Callers pass
 * pixel y positions and matching label strings through setData or setRightData. onDraw pairs them
 * by index, and skips any side whose lists are null, empty or of different sizes.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

import java.util.ArrayList;

public class YDatumView extends View {

    ArrayList<String> mRightYTexts;

    ArrayList<Float> mRightYs;

    ArrayList<String> mYTexts;

    /**
     * Baseline y coordinates in this view's pixels, paired by index with mYTexts.
     */
    ArrayList<Float> mYs;
    Paint mYTextPaint;
    Bitmap mIncreaseLegendBmp;
    int[] mColors;
    /**
     * A 1dp left margin, converted to pixels once in the constructor.
     */
    float xOff;

    public YDatumView(Context context) {
        super(context);
       xOff = DisplayUtils.dip2px(getContext(), 1);
        mColors = new int[]{0xff48a4f2, 0xffccc8c8};
        init();
    }

    public YDatumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        xOff = DisplayUtils.dip2px(getContext(), 1);
        mColors = new int[]{0xff48a4f2, 0xffccc8c8};
        init();
    }

    private void init() {
        mYTextPaint = new TextPaint();
        mYTextPaint.setAntiAlias(true);
        mYTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
        mYTextPaint.setColor(0xffa6a5a6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both lists must be present and equally long, because index i is read from each of them.
        boolean showLeft = mYs != null && mYs.size() > 0 && mYTexts != null && mYTexts.size() > 0
                && mYs.size() == mYTexts.size();
        if (showLeft) {
            mYTextPaint.setTextAlign(Paint.Align.LEFT);
            float xOff = this.xOff;
            // Lifts each label 1dp above its given y, so a y of 100 px puts the text baseline one
            // dp above 100.
            float yOff = 0 - DisplayUtils.dip2px(getContext(), 1);
            for (int i = 0; i < mYs.size(); i++) {
                canvas.drawText(mYTexts.get(i), xOff, mYs.get(i) + yOff, mYTextPaint);
            }
        }

        boolean showRight = mRightYs != null && mRightYs.size() > 0 && mRightYTexts != null
                && mRightYTexts.size() > 0 && mRightYs.size() == mRightYTexts.size();
        if (showRight) {
            mYTextPaint.setTextAlign(Paint.Align.RIGHT);
            // With right alignment, x marks the end of the text, so labels finish 1dp inside the
            // right edge.
            float xOff = getWidth() - DisplayUtils.dip2px(getContext(), 1);
            float yOff = 0 - DisplayUtils.dip2px(getContext(), 1);
            for (int i = 0; i < mRightYs.size(); i++) {
                canvas.drawText(mRightYTexts.get(i), xOff, mRightYs.get(i) + yOff, mYTextPaint);
            }
        }
    }

    public void setData(ArrayList<Float> ys, ArrayList<String> yTexts) {
        this.mYs = ys;
        mYTexts = yTexts;
        invalidate();
    }

    public void setData(ArrayList<Float> ys, ArrayList<String> yTexts, ArrayList<Float> rightYs,
            ArrayList<String> rightYTexts) {
        this.mYs = ys;
        mYTexts = yTexts;
        setRightData(rightYs, rightYTexts);
        invalidate();
    }

    /**
     * Stores the lists but does not invalidate; only the four-argument setData redraws afterwards,
     * so a caller using this method alone must trigger the redraw.
     */
    public void setRightData(ArrayList<Float> rightYs, ArrayList<String> rightYTexts) {
        mRightYs = rightYs;
        mRightYTexts = rightYTexts;
    }
}
