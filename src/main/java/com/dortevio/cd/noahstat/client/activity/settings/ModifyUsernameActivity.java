/*
 * Lets the user change their name. initData shows the current name from the true_name extra as a
 * hint and keeps the cellphone extra. Tapping OK checks both values, sends the URL-encoded new
 * name with the stored phone to the profile-update endpoint, and on msgCode 419 returns the typed
 * name and the phone to the caller with RESULT_OK and closes.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.GUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUsernameActivity extends BaseActivity implements View.OnClickListener {

	private EditText mNameET;
	/**
	 * The phone is not editable here; it is resent as received because the MODIFY_INFO request
	 * carries name and phone together.
	 */
	private String mCellphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initData depends on initView having found mNameET, so these two calls must keep this
		// order.
		initData();
	}

	private void initData() {
		Intent data = getIntent();
		String name = data.getStringExtra("true_name");
		mNameET.setHint(name);
		String cellphone = data.getStringExtra("cellphone");
		mCellphone = cellphone;
	}

	private void initView() {
		setContentView(R.layout.act_modify_username);
		setTopBarView(true,null, "修改用户名", null, null);
		mNameET = (EditText) findViewById(R.id.amu_username_et);
		findViewById(R.id.amu_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amu_ok_btn:
			String name = mNameET.getText().toString().trim();
			if (name.length() == 0) {
				showToast("姓名不能为空");
				return;
			}
			// Only the copy placed in the URL is encoded. The result intent reads the field again,
			// so the caller gets the plain name rather than its percent-encoded form. If encoding
			// throws, the raw name is sent.
			try {
				name = URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String phone = mCellphone;
			if (phone.length() == 0) {
				showToast("电话号码不能为空");
				return;
			}

			GUser gUser = getGUser();
			long userId = gUser.userid;
			String url = String.format(NetUrl.MODIFY_INFO, userId+"", phone, name);
			requestString(url, new Response.Listener<String>() {
				public void onResponse(String s) {
					try {
						JSONObject jo = new JSONObject(s);
						// 419: profile updated
						if (jo.getInt("msgCode") == 419) {
							showToast("修改成功");
							Intent intent = new Intent();
							intent.putExtra("name", mNameET.getText().toString().trim());
							intent.putExtra("phone", mCellphone);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							showToast(jo.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("修改失败，请稍候重试");
					}
				};
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError volleyError) {
					showToast(volleyError.getMessage());
				};
			});
			break;
		default:
			break;
		}
	}
}
