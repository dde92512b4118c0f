/*
 * Shows a modal dialog with a title image, a title, three text lines and an OK button. The layout
 * is inflated in the constructor, so the setters can fill it before show. onCreate sizes the
 * window to the screen width minus a margin on each side and centres it. show and dismiss catch
 * and drop any exception the platform throws.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;

public class StockOutDialog extends Dialog implements View.OnClickListener {
    private ImageView mDesIv;
    private TextView mTittleTv;
    private TextView mFirstTv;
    private TextView mSecondTv;
    private TextView mThirdTv;
    private Button mOkButton;




    public StockOutDialog(Context context) {
        super(context, R.style.XDialog);
        initViews();
    }

    /**
     * Called from the constructor, so the views exist before any setter runs. A touch outside the
     * dialog does not close it.
     */
    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_out_stock);
        mFirstTv = (TextView) findViewById(R.id.pcb_tv);
        mSecondTv = (TextView) findViewById(R.id.pcba_tv);
        mThirdTv = (TextView) findViewById(R.id.third_tv);
        mOkButton = (Button) findViewById(R.id.ok_btn);
        mDesIv = (ImageView)findViewById(R.id.title_img);
        mTittleTv = (TextView)findViewById(R.id.title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.height=  ViewGroup.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int margin= (int) getContext().getResources().getDimension(R.dimen.dialog_margin);
        // For example, a 720 px wide screen with a 32 px margin gives a window 656 px wide, and
        // the height wraps the content.
        params.width=dm.widthPixels-2*margin;
        params.gravity= Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    public void setTittle(String text){
            // Null or empty text leaves the layout's own text in place; the other text setters
            // follow the same rule.
            if(mTittleTv!=null&&!TextUtils.isEmpty(text)){
                mTittleTv.setText(text);
            }
    }

    public void setFirstText(String text) {
        if (mFirstTv!=null&&!TextUtils.isEmpty(text)){
            mFirstTv.setText(text);
        }
    }

    public void setSecondText(String text) {
        if(mSecondTv!=null&&!TextUtils.isEmpty(text)){
            mSecondTv.setText(text);
        }
    }

    public void setThirdText(String text) {
        if(mThirdTv!=null&&!TextUtils.isEmpty(text)){
            mThirdTv.setText(text);
        }
    }

    public void setDescriptionClick(View.OnClickListener onClickListener){
        // A null listener is ignored here and leaves any earlier listener on the image in place,
        // unlike setOkBtn.
        if(onClickListener!=null){
            mDesIv.setOnClickListener(onClickListener);
        }
    }

    public void setOkBtn(String text,View.OnClickListener listener){
        if(mOkButton!=null){
            if(!TextUtils.isEmpty(text)){
                mOkButton.setText(text);
            }
            // Set even when it is null, which removes an earlier listener. Empty text keeps the
            // button's current label.
            mOkButton.setOnClickListener(listener);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception e){}

    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Exception e){}
    }

    @Override
    public void onClick(View v) {
        // Passing this dialog to setOkBtn or setDescriptionClick makes that view simply close the
        // dialog.
        dismiss();
    }
}
