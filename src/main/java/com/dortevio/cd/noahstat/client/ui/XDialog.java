/*
 * Message dialog that puts either a text inflated from dlg_text or a caller-supplied view into a
 * fixed frame, with an optional title and either one button or two. Only the chosen button
 * ViewStub is inflated, and each button starts with this dialog's onClick, which dismisses it. The
 * set*Btn methods replace that listener, so a replacement must dismiss the dialog itself if
 * needed. onCreate sizes the window to the screen width minus the dialog margin on both sides, and
 * show and dismiss swallow any exception.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;

public class XDialog extends Dialog implements View.OnClickListener{
	private LinearLayout mRootLayout;
	private LinearLayout mContentLayout;
	private TextView mContentTv;
	private TextView mOneBtn;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	
	public XDialog(Context context, String contentInfo, boolean isOnlyOneBtn) {
		super(context, R.style.XDialog);
		
		mContentTv = (TextView) LayoutInflater.from(context).inflate(R.layout.dlg_text, null);
		mContentTv.setText(contentInfo);
		initViews(mContentTv, isOnlyOneBtn, null);
	}

    public XDialog(Context context, String title, String contentInfo, boolean isOnlyOneBtn) {
        super(context, R.style.XDialog);

        mContentTv = (TextView) LayoutInflater.from(context).inflate(R.layout.dlg_text, null);
        mContentTv.setText(contentInfo);
        initViews(mContentTv, isOnlyOneBtn, title);
    }
	
	public XDialog(Context context, View contentView, boolean isOnlyOneBtn) {
		super(context, R.style.XDialog);
		
		initViews(contentView, isOnlyOneBtn, null);
	}

	/**
	 * The title is made visible only when a non-empty title is given.
	 */
	private TextView mTitleTv;

    private void initViews(View contentView, boolean isOnlyOneBtn, String title) {
        // Touching outside never closes the dialog; only the buttons or other code can.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg);

        mRootLayout = (LinearLayout) findViewById(R.id.d_root_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.d_content_layout);
        mContentLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTitleTv = (TextView) findViewById(R.id.title_tv);

        if (!TextUtils.isEmpty(title)) {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(title);
        }
        // Only one stub is inflated, so the button fields for the other layout stay null and their
        // setters do nothing.
        if(isOnlyOneBtn){
            ViewStub vs = (ViewStub) findViewById(R.id.d_one_btn_layout);
            mOneBtn = (TextView) vs.inflate();
            mOneBtn.setOnClickListener(this);
        }else{
            ViewStub vs = (ViewStub) findViewById(R.id.d_two_btn_layout);
            View v = vs.inflate();
            mLeftBtn = (TextView) v.findViewById(R.id.dtb_left_btn);
            mLeftBtn.setOnClickListener(this);
            mRightBtn = (TextView) v.findViewById(R.id.dtb_right_btn);
            mRightBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Example: a 1080 px wide screen with a 48 px dialog_margin gives a window 984 px wide.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int marginLeft = (int)(getContext().getResources().getDimension(R.dimen.dialog_margin));
        params.width = dm.widthPixels - marginLeft * 2;

        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
	
	public void setLeftBtn(String text, View.OnClickListener listener) {
		if(mLeftBtn != null) {
			if(!TextUtils.isEmpty(text)) {
				mLeftBtn.setText(text);
			}
			// Replaces the default dismiss handler.
			mLeftBtn.setOnClickListener(listener);
		}
	}
	
	public void setRightBtn(String text, View.OnClickListener listener) {
		if(mRightBtn != null){
			if(!TextUtils.isEmpty(text)) {
				mRightBtn.setText(text);
			}
			mRightBtn.setOnClickListener(listener);
		}
	}
	
	public void setOneBtn(String text, View.OnClickListener listener) {
		if(mOneBtn != null){
			if(!TextUtils.isEmpty(text)) {
				mOneBtn.setText(text);
			}
			mOneBtn.setOnClickListener(listener);
		}
	}
	
	/**
	 * Returns null when the dialog was built with a custom content view.
	 */
	public TextView getContentTextView() {
		return mContentTv;
	}
	
	@Override
	public void show() {
		// Any exception from showing is swallowed, so a failed show leaves the dialog hidden
		// without an error.
		try{
			super.show();
		}catch(Exception e){}
	}
	
	@Override
	public void dismiss() {
		try{
			super.dismiss();
		}catch(Exception e){}
	}

	@Override
	public void onClick(View v) {
		// Default action for every button: close the dialog.
		dismiss();
	}
}
