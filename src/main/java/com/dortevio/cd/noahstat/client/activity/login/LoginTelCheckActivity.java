/*
 * Shows a review notice with a phone number taken from the "phone" intent extra, and a button that
 * opens the dialer with that number.
 */
package com.dortevio.cd.noahstat.client.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;

/**
 * 审核提示界面
 */
public class LoginTelCheckActivity extends BaseActivity {

    private TextView mPhoneNumberTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_tel_check);
        setTopBarView(true, null, "审核提示", null, null);
        initViews();
    }
    /**
     * 初始化控件
     */
    private void initViews() {
        // The listener is attached before mPhoneNumberTV is assigned; this is fine because the
        // field is read only when the button is clicked.
        findViewById(R.id.altc_call_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the TextView at click time, so it is whatever the extra
                // set, or empty text if there was none.
                String phone = mPhoneNumberTV.getText().toString().trim();
                Intent intent = new Intent (
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone)) ;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                try {
                    startActivity(intent);
                } catch (Exception e)
                {
                    // On failure only a toast is shown; the screen stays open so the number can be
                    // dialed by hand.
                    showToast ( "拨打电话失败，请在系统设置中为本应用打开拨打电话权限后重试，或者自行拨打上方管理员电话。") ;
                }
            }
        });
        mPhoneNumberTV = (TextView) findViewById(R.id.altc_phone_number_tv);
        Intent intent = getIntent();
        if(intent != null){
            String phone = intent.getStringExtra("phone");
            mPhoneNumberTV.setText(phone);
        }
    }



}
