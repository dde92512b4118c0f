/*
 * Runs the login screen: it checks the trimmed username, the password and the privacy agreement,
 * then sends a login request built from the user name, an MD5 hash of the password, the device's
 * Android ID and the app version. On a success code it saves or clears the stored user name and
 * hash according to the auto-login toggle, stores the user returned by the server, and routes to
 * the main screen, an SMS check or a no-phone dialog. On start, restorePwd fills the saved user
 * name back in. Six taps on the version label open a server picker, which saves the chosen server
 * index and relabels the version.
 */
package com.dortevio.cd.noahstat.client.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.MainActivity;
import com.dortevio.cd.noahstat.client.activity.settings.UserPrivacyActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.GUser;
import com.dortevio.cd.noahstat.client.ui.SelectableImageView;
import com.dortevio.cd.noahstat.client.ui.XDialog;
import com.dortevio.cd.noahstat.client.utils.MD5Utils;
import com.dortevio.cd.noahstat.client.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The clear buttons are shown only while their field has focus and holds text, as driven by
     * the listeners in initListener.
     */
    private ImageView mClearNameBtn;
    private ImageView mClearPasswdBtn;
    /**
     * Its selected state after a successful login decides whether the user name and hash are saved
     * or removed, and it becomes the saved auto-login flag.
     */
    private SelectableImageView mAutoCB;
    private EditText mUsernameEt;
    private EditText mPwdEt;

    /**
     * Login is refused until this is selected; its state is kept in SPUtils under
     * SP_KEY_IS_AGREE_USER_PRIVACY.
     */
    private SelectableImageView mPrivacyCb;
    private TextView mPrivacyTv;

    private TextView mVersionNameTv;
    /**
     * Counts taps on the version label; it is reset only when the picker opens, so the taps need
     * not be quick or in a row.
     */
    private int mVerTVClickCount = 0;
    private View.OnClickListener mVerTVClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mVerTVClickCount++;
            // Taps one to five only raise the count; the sixth tap reaches 6, resets the count to
            // 0 and opens the dialog, so the next dialog needs six more taps.
            if (mVerTVClickCount >= 6) {
                mVerTVClickCount = 0;
                showServerChoiceDialog();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because the listeners and restorePwd use the fields it
        // assigns.
        initViews();
        initListener();
        restorePwd();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mClearNameBtn.setOnClickListener(this);
        mClearPasswdBtn.setOnClickListener(this);
        // On focus change the clear button follows focus, but only when the field has non-blank
        // text; with blank text its visibility is left as it was.
        mUsernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(mUsernameEt.getText().toString().trim())) {
                    if (hasFocus) {
                        mClearNameBtn.setVisibility(View.VISIBLE);
                    } else {
                        mClearNameBtn.setVisibility(View.GONE);
                    }
                }

            }
        });

        mPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(mPwdEt.getText().toString().trim())) {
                    if (hasFocus) {
                        mClearPasswdBtn.setVisibility(View.VISIBLE);
                    } else {
                        mClearPasswdBtn.setVisibility(View.GONE);
                    }
                }

            }
        });

        // While the field has focus, any non-empty text shows the clear button and empty text
        // hides it; this check is not trimmed, so a space counts as text here.
        mUsernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mUsernameEt.hasFocus()) {
                    if (!TextUtils.isEmpty(s)) {
                        mClearNameBtn.setVisibility(View.VISIBLE);
                    } else {
                        mClearNameBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPwdEt.hasFocus()) {
                    if (!TextUtils.isEmpty(s)) {
                        mClearPasswdBtn.setVisibility(View.VISIBLE);
                    } else {
                        mClearPasswdBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setContentView(R.layout.act_login);
        mClearNameBtn = findViewById(R.id.al_clear_name_iv);
        mClearPasswdBtn = findViewById(R.id.al_clear_passwd_iv);
        mUsernameEt = findViewById(R.id.al_username_et);
        mPwdEt = findViewById(R.id.al_pwd_et);
        Button loginBtn = findViewById(R.id.al_login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mAutoCB = findViewById(R.id.al_auto_login_cb);
        mPrivacyCb = findViewById(R.id.privacy_cb);
        mPrivacyTv = findViewById(R.id.privacy_tv);
        mPrivacyTv.setOnClickListener(this);

        // Defaults to false when no agreement has been stored yet, so the checkbox starts
        // unselected on first run.
        boolean isAgree = SPUtils.getInstance().getBoolean(Config.SP_KEY_IS_AGREE_USER_PRIVACY, false);
        mPrivacyCb.setSelected(isAgree);

        mVersionNameTv = findViewById(R.id.al_version_tv);
        mVersionNameTv.setOnClickListener(mVerTVClickListener);
        // Must follow the assignment of mVersionNameTv, which setVersonCode writes into.
        setVersonCode();
        mPrivacyCb.setOnClickListener(this);
    }

    /**
     * Builds the label from the app name, the version name and the saved server index, whose
     * values 1–3 match the order of the picker items. For example, with app name "App", version
     * "1.2" and index 2 the label is "App-test-1.2"; index 0, or any other value, gives "AppV1.2";
     * an empty version name gives an empty label.
     */
    private void setVersonCode() {
        String curVerName = Utils.getVerName(getBContext());
        if (!TextUtils.isEmpty(curVerName)) {
            String appName = getResources().getString(R.string.app_name);
            if (Config.getServiceIndex(getBContext()) == 1) {
                mVersionNameTv.setText(appName + "-dev-" + curVerName);
            } else if (Config.getServiceIndex(getBContext()) == 2) {
                mVersionNameTv.setText(appName + "-test-" + curVerName);
            } else if (Config.getServiceIndex(getBContext()) == 3) {
                mVersionNameTv.setText(appName + "-灰度-" + curVerName);
            } else {
                mVersionNameTv.setText(appName + "V" + curVerName);
            }
        } else {
            mVersionNameTv.setText("");
        }
    }

    /**
     * 保存是否自动登录
     */
    private void saveAutoLoginFlag(boolean b) {
        Config.saveAutoLoginFlag(this, b);
    }

    /**
     * 登录
     */
    private void login() {
        String username = mUsernameEt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast("用户名不能为空");
            return;
        }
        final String pwd = mPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("密码不能为空");
            return;
        }

        if (!mPrivacyCb.isSelected()) {
            showToast("登录前请先阅读并同意相关协议");
            return;
        }

        // Reached only when the checkbox is selected, so this always stores true.
        SPUtils.getInstance().put(Config.SP_KEY_IS_AGREE_USER_PRIVACY, mPrivacyCb.isSelected());

        requestLogin(username,pwd);
    }

    /**
     * 登录请求
     */
    private void requestLogin(final String username, final String pwd) {
        // The password is trimmed before it is hashed, and only this hash is sent and saved.
        String md5Pwd = MD5Utils.getMD5String(pwd.getBytes());
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Only the user name is URI-encoded; the hash and the Android ID go into the format string
        // as they are. The version is appended with "&" as one more query parameter when it is
        // known.
        String url = String.format(NetUrl.LOGIN, Uri.encode(username), md5Pwd, androidId);
        String verName = Utils.getVerName(getBContext());
        if(!TextUtils.isEmpty(verName)) {
            url = url+"&version="+verName;
        }
        clearCookieStore();
        showXProgressDialog("登录中...");
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Closed before parsing, so the progress dialog also goes away when the response
                // cannot be read.
                dismissXProgressDialog();
                try {
                    JSONObject js = new JSONObject(s);
                    int code = js.getInt("msgCode");
                    // 300 is treated as success; any other code shows the server's "message" text
                    // instead.
                    if (code==300){
                        // savePwd keeps the user name and the MD5 hash, not the plain password;
                        // with the toggle off, both saved keys are removed.
                        if (mAutoCB.isSelected()){
                            savePwd(username,md5Pwd);
                        }else{
                            removePwd();
                        }
                        saveAutoLoginFlag(mAutoCB.isSelected());
                        String data = js.getString("data");
                        // The same "data" text is parsed into GUser and is also passed raw to
                        // setGUser.
                        GUser gUser = new Gson().fromJson(data, GUser.class);
                        setGUser(gUser , data);
                        String cellPhone = gUser.cellPhone;
                        String deviceCode = gUser.devicecode;
                        String androidId = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        // With no phone number, a dialog is shown and the screen stays open. With
                        // no bound device code, or one equal to this device's Android ID, the main
                        // screen opens. Otherwise the SMS check opens. For example, devicecode
                        // "abc" with Android ID "abc" goes to the main screen, and "abc" against
                        // "xyz" goes to the SMS check.
                        if (TextUtils.isEmpty(cellPhone)){
                            View v = LayoutInflater.from(getBContext()).inflate(R.layout.dlg_no_cellphone,null);
                            Dialog dialog = new XDialog(LoginActivity.this , v ,true);
                            dialog.show();
                        }else if (TextUtils.isEmpty(deviceCode)||androidId.equals(deviceCode)){
                            startMainActivity();
                        }else{
                            //跳转短信验证码页面
                            startActivity(LoginSMSCheckActivity.class);
                        }

                    }else{
                        String msg = js.getString("message");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("登录失败，服务器返回数据异常");
                }catch (Exception e){
                    e.printStackTrace();
                    showToast("登录失败，服务器返回数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                dismissXProgressDialog();
                // Shows Volley's own error message, which can be empty for some network errors.
                showToast(volleyError.getMessage());
            }
        }   );

    }

    /**
     * 跳转主界面
     */
    private void startMainActivity() {

        startActivity(MainActivity.class);
        // Finishing removes the login screen, so pressing back on the main screen does not return
        // here.
        finish();
    }

    /**
     * Written to the private config file with apply, which saves in the background without
     * blocking.
     */
    private void savePwd(String username,String md5Pwd){
        SharedPreferences sp = getSharedPreferences(Config.SP_FILE_CONFIG, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Config.SP_KEY_USERNAME, username);
        editor.putString(Config.SP_KEY_PWD,md5Pwd);
        editor.apply();
    }

    private void removePwd(){
        SharedPreferences sp = getSharedPreferences(Config.SP_FILE_CONFIG, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(Config.SP_KEY_USERNAME);
        editor.remove(Config.SP_KEY_PWD);
        editor.apply();
    }

    /**
     * Restores the user name with the cursor at its end. The auto-login toggle is restored only
     * when a saved hash also exists, and the password field is never filled.
     */
    private void restorePwd() {

        SharedPreferences sp = getSharedPreferences(Config.SP_FILE_CONFIG, MODE_PRIVATE);
        String username = sp.getString(Config.SP_KEY_USERNAME, "");
        if (TextUtils.isEmpty(username)) {
            return;
        }
        mUsernameEt.setText(username);
        mUsernameEt.setSelection(username.length());
        String pwd = sp.getString(Config.SP_KEY_PWD, "");
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        boolean autoLoginFlag = Config.getAutoLoginFlag(this);
        mAutoCB.setSelected(autoLoginFlag);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; confirming dismisses the dialog and sends
        // BROADCAST_LOGOUT.
        final XDialog dialog = new XDialog(this, "确定要退出优学统计吗？", false);
        dialog.setRightBtn("确 定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                sendBroadcast(Config.BROADCAST_LOGOUT);

            }
        });
        dialog.show();
    }

    /**
     * -1 means no item has been tapped; once set, it is never reset, so a later dialog can reuse
     * an earlier tap.
     */
    int yourChoice = -1;

    private void showServerChoiceDialog() {
        String[] items = {"正式服务器", "dev服务器", "test服务器","灰度服务器"};
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("服务器选择");
        // 第二个参数是默认选项，此处为当前保存的服务器
        singleChoiceDialog.setSingleChoiceItems(items, Config.getServiceIndex(this),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (yourChoice != -1) {
                            // The choice goes to NetUrl in memory and to saved config, and then
                            // the version label is rebuilt to show the new server.
                            NetUrl.setServiceIndex(yourChoice);
                            Config.saveServiceIndex(getBContext(), yourChoice);
                            setVersonCode();
                        }
                    }
                });
        // Back and outside taps cannot close the dialog; only the 确定 button does.
        singleChoiceDialog.setCancelable(false);
        singleChoiceDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.al_clear_name_iv:
                if (!TextUtils.isEmpty(mUsernameEt.getText().toString())) {
                    // Clearing the text triggers the text watcher, which hides the button only
                    // when the field has focus; hiding it here also covers the case where the
                    // field is not focused.
                    mUsernameEt.setText("");
                    mClearNameBtn.setVisibility(View.GONE);
                }
                break;
            case R.id.al_clear_passwd_iv:
                if (!TextUtils.isEmpty(mPwdEt.getText().toString())) {
                    mPwdEt.setText("");
                    mClearPasswdBtn.setVisibility(View.GONE);
                }
                break;
            case R.id.privacy_cb:
                // Stores the checkbox's selected state at click time, so unlike login this can
                // save false as well as true.
                SPUtils.getInstance().put(Config.SP_KEY_IS_AGREE_USER_PRIVACY, mPrivacyCb.isSelected());
                break;
            case R.id.privacy_tv:
                Intent intent = new Intent(getBContext(), UserPrivacyActivity.class);
                // Opens the privacy page with false for EXTRA_IS_SHOW_DISAGREE.
                intent.putExtra(UserPrivacyActivity.EXTRA_IS_SHOW_DISAGREE, false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
