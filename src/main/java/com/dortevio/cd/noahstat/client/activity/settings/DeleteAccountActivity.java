/*
 * Shows a static account-deletion notice: onCreate sets the layout and top bar, then fills two
 * text views with HTML-styled paragraphs whose font tags color key phrases red.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;

public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        setTopBarView(true, null, "注销账号须知", null, null);
        initViews();
        initData();
    }

    private void initViews() {
        TextView deleteResultTv = findViewById(R.id.delete_result);
        // Html.fromHtml turns the inline font tag into a colored span, so the highlighted phrase
        // renders red instead of showing the raw markup.
        String result = "账号被注销后，您将无法使用该账号继续登录<font color='#ff0000'>优学派优学统计</font>，并删除您使用本账号时所产生的用户数据。";
        deleteResultTv.setText(Html.fromHtml(result));

        TextView deleteWayTv = findViewById(R.id.delete_way);
        String deleteWay = "您可以通过拨打客服电话<font color='#ff0000'>400-000-0000</font>，在客服的帮助下完成账号注销流程。客服帮您完成账号注销工作后，将停止为你提供依赖账户登录的产品和服务。";
        deleteWayTv.setText(Html.fromHtml(deleteWay));
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
