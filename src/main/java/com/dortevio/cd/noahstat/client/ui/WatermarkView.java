/*
 * Paints a faint text, the app name unless setText replaces it, tiled diagonally across the whole
 * view. The text is measured lazily on the first draw and re-measured after setText. Each row is
 * drawn on a canvas rotated −45° about the centre.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;

/**
 * 水印View
 */
public class WatermarkView extends View {
	private TextPaint mTextPaint;//画笔
	private String mText;//要显示的文字
	
	private int mXStep = (int) DisplayUtils.dip2px(getContext(), 100);
	private int mYStep = (int) DisplayUtils.dip2px(getContext(), 150);
	/**
	 * -1 marks the text as not yet measured, and setText sets it back to -1.
	 */
	private int mTextWidth = -1;
	private int mTextHeight = 0;
	
	public WatermarkView (Context context, AttributeSet attrs){
		super(context, attrs);
		mText = getResources().getString(R.string.app_name);
		init();
	}
	
	private void init(){
		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 30));
		// Black at alpha 0x14 out of 0xFF, so the text is barely visible.
		mTextPaint.setColor(0x14000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//初始化 文字宽高
		if(mTextWidth <= 0){
			mTextWidth = (int)mTextPaint.measureText(mText) + 1;
			mTextHeight = (int)mTextPaint.getTextSize();
		}
		int width = getWidth();
		int height = getHeight();
		int tw,th;
		
		canvas.save();
		// The loop starts one text width to the left and one row step above, and runs past the
		// right and bottom edges, so the corners are covered after rotation.
		canvas.rotate(-45, width / 2, height / 2);
		
		tw = -mTextWidth;
		th = -mYStep + mTextHeight;
		int twEnd=mTextWidth + width;
		int thEnd=mYStep + height;
		for(;th < thEnd;){
			canvas.drawText(mText, tw, th, mTextPaint);
			tw += mTextWidth;
			tw += mXStep;
			if(tw > twEnd){
				// 超出右边界后换到下一行
				tw = twEnd - tw - mTextWidth;
				th += mYStep;
			}
		}
		canvas.restore();
	}
	
	public String getText() {
		return mText;
	}

	/**
	 * Empty text is ignored and the old text stays.
	 */
	public void setText(String text) {
		if(!TextUtils.isEmpty(text)){
			this.mText = text;
			this.mTextWidth = -1;
		}
	}
}
