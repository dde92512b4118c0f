/*
 * Loads the newest privacy agreement once on creation, shows its page in the WebView and compares
 * its version with the one Config has stored. A differing version opens the consent dialog, whose
 * agree button stores the new version. The top-bar button (when requested) and the dialog's
 * disagree button both end in disagree(), which clears the stored flag and closes with
 * RESULT_CANCELED.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.SPUtils;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.entity.PrivacyEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 用户隐私协议页面：取最新的隐私协议记录，在网页中打开协议地址；协议版本不是已同意的版本时弹出隐私政策对话框，
 * 同意后记下该版本。extra "is_show_disagree"（默认 false）为 true 时，顶栏右侧显示“不同意”。
 * 不同意：撤销已同意的标记（登录时需重新勾选同意），返回 RESULT_CANCELED 并关闭页面。
 */
public class UserPrivacyActivity extends BaseActivity {

    public static final String EXTRA_IS_SHOW_DISAGREE = "is_show_disagree";

    private static final String GET_PRIVACY = "http://www.stats-vendor.example/agreement/getNewestAgreement?type=1";

    private WebView mPrivacyWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_privacy);

        // The extra is read only here, so the top bar is fixed for the life of the activity.
        boolean showDisagree = getIntent().getBooleanExtra(EXTRA_IS_SHOW_DISAGREE, false);
        if (showDisagree) {
            setTopBarView(true, null, "用户隐私协议", "不同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disagree();
                }
            });
        } else {
            setTopBarView(true, null, "用户隐私协议", null, null);
        }

        mPrivacyWv = (WebView) findViewById(R.id.aup_privacy_wv);
        requestPrivacy();
    }

    private void requestPrivacy() {
        showXProgressDialog(R.string.tip_loading_data);
        // Both callbacks dismiss the progress dialog first, so it closes on success, on server
        // errors and on network failure alike.
        requestString(GET_PRIVACY, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                PrivacyEntity privacy;
                // Malformed JSON makes Gson throw JsonParseException; its message is shown and
                // nothing is loaded.
                try {
                    privacy = new Gson().fromJson(s, PrivacyEntity.class);
                } catch (JsonParseException e) {
                    showToast(e.getMessage());
                    return;
                }
                // A non-zero errcode or a missing data block shows the server's message, and
                // neither the page nor the dialog appears.
                if (privacy.errcode != 0 || privacy.data == null) {
                    showToast(privacy.errmsg);
                    return;
                }
                mPrivacyWv.loadUrl(privacy.data.agreementAddress);
                // The dialog appears whenever the server's version string differs from the stored
                // one, so an agreed version shows no dialog until the server publishes a different
                // one.
                if (!privacy.data.version.equals(Config.getPrivacyVersion(getBContext()))) {
                    showPrivacyDialog(privacy.data.version);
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

    private void showPrivacyDialog(final String version) {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setOnPrivacyDialogClick(new PrivacyDialog.OnDialogClick() {
            @Override
            public void onClickPrivacy() {
                // 协议就在对话框下面的页面里
                dialog.dismiss();
            }

            @Override
            public void onAgree() {
                // Saving the version is what keeps the dialog from returning on later visits for
                // the same agreement.
                Config.savePrivacyVersion(getBContext(), version);
            }

            @Override
            public void onDisagree() {
                // The dialog is dismissed before the activity finishes so its window does not
                // outlive the activity.
                dialog.dismiss();
                disagree();
            }
        });
        dialog.show();
    }

    private void disagree() {
        SPUtils.getInstance().put(Config.SP_KEY_IS_AGREE_USER_PRIVACY, false);
        // The result is set before finish() so the calling activity receives RESULT_CANCELED in
        // onActivityResult.
        setResult(RESULT_CANCELED);
        finish();
    }
}
