/*
 * Lets the user change the contact phone number. initData keeps the name from the true_name extra
 * and shows the current number from cellphone as the hint. Tapping OK checks both values, sends
 * the URL-encoded name with the new number to the profile-update endpoint, and on msgCode 419
 * returns name and phone to the caller with RESULT_OK and closes.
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

public class ModifyCellphoneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The name is not edited here; it is resent unchanged because the same MODIFY_INFO request
	 * carries name and phone together.
	 */
	private String mUsername;
	private EditText mCellphoneET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData writes the hint into mCellphoneET, which
		// initView looks up.
		initView();
		initData();
	}
	
	private void initData() {
		Intent data = getIntent();
		String name = data.getStringExtra("true_name");
		mUsername = name;
		String cellphone = data.getStringExtra("cellphone");
		mCellphoneET.setHint(cellphone);
	}

	private void initView() {
		setContentView(R.layout.act_modify_cellphone);
		setTopBarView(true,null, "修改联系电话", null, null);
		mCellphoneET = (EditText) findViewById(R.id.amc_cellphone_et);
		findViewById(R.id.amc_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amc_ok_btn:
			String name = mUsername;
			if (name.length() == 0) {
				showToast("姓名不能为空");
				return;
			}
			// UTF-8 percent-encoding lets a Chinese name go into the URL; each character becomes
			// three %XX triplets, so a two-character name turns into 18 characters. If encoding
			// throws, name keeps its raw value.
			try {
				name = URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String phone = mCellphoneET.getText().toString().trim();
			if (phone.length() == 0) {
				showToast("电话号码不能为空");
				return;
			}

			GUser gUser = getGUser();
			long userId = gUser.userid;
			// The format arguments fill MODIFY_INFO in the order user id, phone, name, with the id
			// turned into a string first.
			String url = String.format(NetUrl.MODIFY_INFO,userId+"", phone, name);
			requestString(url, new Response.Listener<String>() {
				public void onResponse(String s) {
					try {
						JSONObject jo = new JSONObject(s);
						// 419: profile updated
						if (jo.getInt("msgCode") == 419) {
							showToast("修改成功");
							Intent intent = new Intent();
							intent.putExtra("name", mUsername);
							intent.putExtra("phone", mCellphoneET.getText().toString().trim());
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
