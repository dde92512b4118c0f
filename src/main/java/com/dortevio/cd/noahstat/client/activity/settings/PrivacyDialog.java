/*
 * A privacy-notice dialog whose agree button, disagree button and privacy text each forward to the
 * OnDialogClick listener set through setOnPrivacyDialogClick. The constructor wires the layout and
 * handlers, and onCreate sizes and centers the window.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dortevio.cd.noahstat.client.R;

public class PrivacyDialog extends Dialog {

	private OnDialogClick onPrivacyDialogClick;

	public PrivacyDialog(Context context) {
		super(context, R.style.XDialog);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.dialog_privacy);
		// Disagree only notifies the listener and leaves the dialog open, while agree dismisses
		// the dialog first and then notifies.
		this.findViewById(R.id.dtb_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPrivacyDialogClick.onDisagree();
			}
		});
		this.findViewById(R.id.dtb_right_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				onPrivacyDialogClick.onAgree();;
			}
		});
		this.findViewById(R.id.privacy_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPrivacyDialogClick.onClickPrivacy();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes(); // 获取对话框当前的参数值
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 控制dialog的宽度
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int margin = (int) getContext().getResources().getDimension(R.dimen.dialog_margin);
		// The width is the screen width minus dialog_margin on both sides; for example, a
		// 1080-pixel screen with a 40-pixel margin gives 1000 pixels.
		params.width = dm.widthPixels - margin * 2;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}

	/**
	 * Must be called before the user can tap, since every handler calls this listener directly.
	 */
	public void setOnPrivacyDialogClick(OnDialogClick onPrivacyDialogClick) {
		this.onPrivacyDialogClick = onPrivacyDialogClick;
	}
	
	public interface OnDialogClick {
		void onClickPrivacy();
		void onAgree();
		void onDisagree();
	}
}
