/*
 * Runs the SMS check step of login: it shows a masked form of the logged-in user's phone number,
 * asks the server to send a captcha, and submits the typed code together with the device's
 * ANDROID_ID. A click on the captcha button calls requestCaptcha and starts a Timer whose XTask
 * posts a one-second tick to the UI thread, counting mTimeCount down while the button stays
 * disabled. The countdown ending, a failed captcha request, and the error path all return the
 * button and notice to the same idle state. A successful submit opens a dialog with a phone number
 * from the server, which the user can dial or dismiss.
 */
package com.dortevio.cd.noahstat.client.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.GUser;
import com.dortevio.cd.noahstat.client.ui.XDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证 界面
 */
public class LoginSMSCheckActivity extends BaseActivity {

    /**
     * Seconds shown in the countdown; because each tick decrements before displaying, the label
     * runs from 119 down to 0 and the reset comes on the following tick.
     */
    private static final int DEFAULT_COUNT = 120;


    private String mUserId;
    private EditText mEditText;
    private Button mCheckBtn;
    private String mCellPhone;
    private TextView mNoticeTV;
    private TextView mGetCaptchaBtn;
    /**
     * Masked notice text, kept so the notice can be restored when a countdown ends or a request
     * fails.
     */
    private String mTip;

    private Timer mTimer;
    /**
     * -1 means no countdown is running; each captcha click sets it to DEFAULT_COUNT.
     */
    private int mTimeCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so none are posted against views of a destroyed activity.
        if (mTimer != null)
        {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView()
    {
        setContentView(R.layout.act_login_sms_check);
        findViewById(R.id.alsc_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEditText = (EditText)findViewById(R.id.alc_login_check_et);
        mCheckBtn = (Button)findViewById(R.id.alc_check_code_btn);
        mNoticeTV = (TextView)findViewById(R.id.alc_notice_tv);
        mGetCaptchaBtn = (TextView)findViewById(R.id.alc_get_msg_tv);

        GUser user = getGUser();
        mUserId = String.valueOf(user.userid);
        // cellPhone must be non-null here, because length() is called on it below.
        mCellPhone = (user.cellPhone);
        String tip = "验证码将发送到您的注册手机号：%s";
        StringBuffer sb = new StringBuffer();
        // Masking keeps the first three and last three digits, e.g. "12345678901" becomes
        // "123****901"; a number shorter than 7 characters leaves sb empty, so the tip ends with
        // nothing after the colon.
        if (mCellPhone.length() >= 7)
        {
            sb.append(mCellPhone.subSequence(0,3));
            sb.append("****");
            sb.append(mCellPhone.substring(mCellPhone.length() - 3));
        }
        tip = String.format(tip, sb.toString());
        mNoticeTV.setText(tip);
        mTip = tip;
        mGetCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
                // The counter is reset before the enabled check, so a click restarts the count
                // even when no new timer is created.
                mTimeCount = DEFAULT_COUNT;
                // The lock is the anonymous listener object, not the activity.
                synchronized (this)
                {
                    // Only an enabled button starts a timer, and it is re-enabled only together
                    // with mTimer.cancel(), so one timer runs at a time.
                    if (mGetCaptchaBtn.isEnabled())
                    {
                        mGetCaptchaBtn.setEnabled(false);
                        mTimer = new Timer();
                        // First tick after one second, then one per second.
                        mTimer.schedule(new XTask(), 1000, 1000);
                    }
                }
            }
        });
        mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitCaptcha();
            }
        });
    }

    private class XTask extends TimerTask {
        @Override
        public void run() {

            // Runs on the timer thread. The count and all view changes are handled on the UI thread.

            post(new Runnable() {
                @Override
                public void run() {

                    mTimeCount--;

                    // Example: at count 1 the decrement gives 0 and shows "(0s)"; the next tick
                    // gives -1 and takes the reset branch.
                    if (mTimeCount > -1)
                    {

                        String str = "获取验证码(%ds)";
                        str = String.format(str, mTimeCount);
                        mGetCaptchaBtn.setText(str);

                    } else
                    {
                        mNoticeTV.setText(mTip);
                        mNoticeTV.setEnabled(false);
                        mGetCaptchaBtn.setText("获取验证码");
                        mGetCaptchaBtn.setEnabled(true);
                        mTimer.cancel();
                    }
                }
            });
        }
    }

    /**
     * Success (msgCode 511) leaves the countdown running; any other code or unparsable JSON falls
     * through to the reset below, so the user can ask again at once.
     */
    private void requestCaptcha()
    {
        showXProgressDialog("正在获取验证码...");
        String url = String.format(NetUrl.GET_CAPTCHA, String.valueOf(mUserId), mCellPhone);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);

                    if ( json.getInt ( "msgCode" ) == 511) {

                        showToast(json.getString("message"));

                        mNoticeTV.setText("验证码已发送，请注意查收!");
                        mNoticeTV.setEnabled(true);
                        return;
                    } else
                    {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showToast(getString(R.string.server_error));
                }
                // Reached only when the code was not 511 or parsing failed.
                mNoticeTV.setText(mTip);
                mNoticeTV.setEnabled(false);
                mGetCaptchaBtn.setText("获取验证码");
                mGetCaptchaBtn.setEnabled(true);
                mTimer.cancel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failure resets the same way as a rejected request.
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
                mNoticeTV.setText(mTip);
                mNoticeTV.setEnabled(false);
                mGetCaptchaBtn.setText("获取验证码");
                mGetCaptchaBtn.setEnabled(true);
                mTimer.cancel();
            }
        });
    }


    /**
     * Sends the user id, the trimmed typed code and the device's ANDROID_ID; an empty code is sent
     * as is and left to the server to reject.
     */
    private void commitCaptcha()
    {
        // userId, String checkCode,	String authCode
        showXProgressDialog("正在验证验证码...");
        String str = mEditText.getText().toString().trim();
        String id =  Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = String.format(NetUrl.SUBMIT_CAPTCHA, mUserId, str,id);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // 302 means the code was accepted; its "field" value carries the phone number
                    // shown in the dialog.
                    if ( json.getInt("msgCode") == 302)
                    {
                        showToast("短信验证成功");
                        String field = json.getString("field");

                        // A JSON null comes back from getString as the text "null", so that string
                        // is also treated as missing.
                        if ( !TextUtils.isEmpty(field) && !"null".equals(field)){

                            showTelChecKDialog(field) ;
                        } else {
                            showToast("获取管理员电话失败") ;
                        }
                    } else
                    {
                        showToast(json.getString("message"));
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showToast(getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    /**
     * Left button closes the dialog and this screen; right button opens the dialer with the given
     * number.
     */
    private void showTelChecKDialog(final String cellPhone){
        View v = LayoutInflater.from(getBContext()).inflate(R.layout.dlg_tel_check, null) ;

        final TextView cellphoneTV = (TextView)v.findViewById(R.id.dtc_cellphone_tv) ;
        cellphoneTV.setText(cellPhone);

        final XDialog dialog = new XDialog(getBContext(), v, false) ;
        dialog.setLeftBtn("返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setRightBtn("申请更换设备", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + cellPhone)) ;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                // Dismissing and finishing happen only after startActivity succeeds, so on failure
                // the dialog stays open and the number remains visible for manual dialing.
                try {
                    startActivity(intent);
                    dialog.dismiss();
                    finish() ;
                } catch (Exception e)
                {
                    showToast ( "拨打电话失败，请在系统设置中为本应用打开拨打电话权限后重试，或者自行拨打上方管理员电话。") ;
                }
            }
        });
        dialog.show() ;
    }
}
