/*
 * Changes the user's password. Tapping OK reads the old, new and repeated new password, and
 * rejects empty fields or a mismatch. It then sends the user id with MD5 digests of the new and
 * old passwords to the password endpoint. A reply with msgCode 506 closes the screen, other
 * replies show the server message, and an unparsable reply shows a server-error toast.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.utils.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.act_modify_passwd);
		setTopBarView(true,null, "修改密码", null, null);
		findViewById(R.id.amp_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amp_ok_btn:
			// The fields are read at click time, so each tap uses what is currently typed, trimmed
			// of surrounding spaces.
			EditText oldPwdet = (EditText) findViewById(R.id.amp_old_pwd_et);
			EditText newPwdet = (EditText) findViewById(R.id.amp_new_pwd_et);
			EditText newPwdet2 = (EditText) findViewById(R.id.amp_new_pwd2_et);
			String oldpwd = oldPwdet.getText().toString().trim();
			String newpwd = newPwdet.getText().toString().trim();
			String newpwd2 = newPwdet2.getText().toString().trim();
			if ("".equals(oldpwd) || "".equals(newpwd) || "".equals(newpwd2)) {
				showToast("密码不能为空");
				return;
			}
			// newpwd is already known to be non-empty here, so only the equality check decides;
			// for example, abc against abd stops with a mismatch toast.
			if (newpwd.length() > 0 && !newpwd.equals(newpwd2)) {
				showToast("两次密码不同，请重新输入");
				return;
			}
			// The arguments follow the order user id, new-password digest, old-password digest,
			// and only the digests, not the typed text, go into the URL.
			Object[] args = { getGUser().userid, MD5Utils.getMD5String(newpwd.getBytes()),
					MD5Utils.getMD5String(oldpwd.getBytes()) };
			String url = String.format(NetUrl.MODIFY_PASSWD, args);
			requestString(url, new Response.Listener<String>() {
				public void onResponse(String s) {
					try {
						JSONObject js = new JSONObject(s);
						// 506: password changed
						if (js.getInt("msgCode") == 506) {
							showToast("修改密码成功");
							finish();
						} else {
							showToast(js.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(ModifyPasswordActivity.this.getString(R.string.server_error));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					showToast(volleyError.getMessage());
				}
			});
			break;

		default:
			break;
		}
	}
}
