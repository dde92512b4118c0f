package com.dortevio.cd.noahstat.client.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Config;

/**
 * 用户隐私协议页面。extra "is_show_disagree"（默认 false）为 true 时，顶栏右侧显示“不同意”：
 * 点击后撤销已同意的标记（登录时需重新勾选同意），返回 RESULT_CANCELED 并关闭页面。
 */
public class UserPrivacyActivity extends BaseActivity {

    public static final String EXTRA_IS_SHOW_DISAGREE = "is_show_disagree";

    private static final String PRIVACY_TEXT =
            "欢迎使用优学统计。我们重视您的个人信息和隐私保护，请在使用前仔细阅读本协议。\n\n"
            + "一、我们收集的信息\n"
            + "1. 账号信息：登录时您提供的用户名和密码（密码经 MD5 摘要后传输），以及您在个人资料中填写的姓名、手机号码。\n"
            + "2. 设备信息：设备标识（Android ID），用于登录校验和账号安全。\n"
            + "3. 验证信息：短信验证登录时，您的手机号码和收到的验证码。\n\n"
            + "二、信息的使用\n"
            + "以上信息仅用于账号登录与校验、自动登录、查询和展示与您账号权限相应的统计数据，不用于其他用途。\n\n"
            + "三、信息的保存\n"
            + "选择自动登录时，用户名和密码保存在本机；您可以在“设置”中关闭自动登录，本机保存的登录信息随即删除。\n\n"
            + "四、信息的共享\n"
            + "除法律法规要求外，我们不会向第三方提供您的个人信息。\n\n"
            + "五、您的权利\n"
            + "您可以在“设置”中查看和修改个人资料、修改密码，也可以按“注销账号须知”申请注销账号。\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_privacy);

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

        TextView contentTv = (TextView) findViewById(R.id.aup_content_tv);
        contentTv.setText(PRIVACY_TEXT);
    }

    private void disagree() {
        SPUtils.getInstance().put(Config.SP_KEY_IS_AGREE_USER_PRIVACY, false);
        setResult(RESULT_CANCELED);
        finish();
    }
}
