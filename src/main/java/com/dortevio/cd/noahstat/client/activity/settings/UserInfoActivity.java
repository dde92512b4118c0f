/*
 * Profile screen that shows the signed-in user's name, login id and phone, and opens editors for
 * them. It shows the locally held username at once, then replaces fields with the server's copy
 * when the query succeeds. The name and phone rows open editor screens for a result under one
 * shared request code. onActivityResult copies the returned values into both the views and the
 * user object from the base activity, while the password row opens its editor without expecting a
 * result.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.GUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * */
public class UserInfoActivity extends BaseActivity {
    private TextView mNameTv, mIdTv, mPhoneTv, mLeaderTv;
    /**
     * One request code is shared by both editors, so a result from either is handled the same way.
     */
    private int REQ_MODIFY_INFO = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info);
        setTopBarView(true, null, "个人信息", null, null);

        initView();
        initData();
    }

    /**
     * Fills the id view from the local user before the request, so it shows something even if the
     * query fails.
     */
    private void initData() {
        GUser user = getGUser();
        mIdTv.setText(user.userName);

        String url = NetUrl.QUERY_INFO;
        // The user id is substituted into the query URL's format pattern.
        url = String.format(url, user.userid);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                try {
                    JSONObject js = new JSONObject(s);
                    int errcode = js.getInt("msgCode");
                    // Only msgCode 302 carries profile data. Each field is applied only when
                    // non-empty, so an empty server value keeps what the view already shows, and a
                    // missing key throws and ends in the server-error toast.
                    if (errcode == 302) {
                        JSONObject data = js.getJSONObject("data");
                        String name = data.getString("true_name");
                        String cellphone = data.getString("cellphone");
                        String id = data.getString("username");
                        if (!TextUtils.isEmpty(name))
                            mNameTv.setText(name);
                        if (!TextUtils.isEmpty(cellphone))
                            mPhoneTv.setText(cellphone);
                        if (!TextUtils.isEmpty(id))
                            mIdTv.setText(id);
                    } else {
                        Toast.makeText(UserInfoActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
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

    private void initView() {
        findViewById(R.id.aui_user_name_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both editors receive the current trimmed name and phone under "true_name" and
                // "cellphone".
                Intent intent = new Intent(UserInfoActivity.this, ModifyUsernameActivity.class);
                String trueName = mNameTv.getText().toString().trim();
                intent.putExtra("true_name", trueName);
                String cellphone = mPhoneTv.getText().toString().trim();
                intent.putExtra("cellphone", cellphone);
                startActivityForResult(intent, REQ_MODIFY_INFO);
            }
        });
        findViewById(R.id.aui_cellphone_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserInfoActivity.this, ModifyCellphoneActivity.class);
                String trueName = mNameTv.getText().toString().trim();
                intent.putExtra("true_name", trueName);
                String cellphone = mPhoneTv.getText().toString().trim();
                intent.putExtra("cellphone", cellphone);
                startActivityForResult(intent, REQ_MODIFY_INFO);
            }
        });
        findViewById(R.id.aui_pwd_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ModifyPasswordActivity.class);
            }
        });

        // The listeners above run only on click, after these fields have been assigned.
        mNameTv = (TextView) findViewById(R.id.aid_name_tv);
        mIdTv = (TextView)findViewById(R.id.aid_id_tv);
        mPhoneTv = (TextView) findViewById(R.id.aid_cellphone_tv);
        mLeaderTv = (TextView) findViewById(R.id.aid_leader_tv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come back under "name" and "phone", not the keys that were sent. Every result
        // sets both values on the views and on the shared user, so an absent extra becomes null.
        if (requestCode == REQ_MODIFY_INFO && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            mNameTv.setText(name);
            getGUser().true_name = name;

            String phone = data.getStringExtra("phone");
            mPhoneTv.setText(phone);
            getGUser().cellPhone = phone;
        }
    }
}
