/*
 * Shows the details of one network point, chosen by the network_id extra, fetched once on creation
 * and written into a table of text views. onCreate sets the layout and looks up the views before
 * starting the request, so updateView always has them ready. A response with msgCode 302 fills the
 * views; a parse failure, another code or a network error only shows a toast and leaves the views
 * as laid out.
 */
package com.dortevio.cd.noahstat.client.activity.sale;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.GNetworkInfoResponse;
import com.dortevio.cd.noahstat.client.utils.Debug;

public class NetworkInfoActivity extends BaseActivity
{
	private TextView aniNameTv;
	private TextView aniPosTv;
	private TextView aniPosDetailTv;
	private TextView aniBusTv;
	private TextView aniShopManagerTv;
	private TextView aniShopManagerPhoneTv;
	private TextView aniBusinessManagerTv;
	private TextView aniBusinessManagerPhoneTv;
	private TextView aniBusinessManagerAgentTv;
	private TextView aniTaskTv;
	private TextView aniCategoryTv;
	private TableLayout aniRootLayout;
	/**
	 * Defaults to 0 when the intent lacks the network_id extra; the request is sent even then.
	 */
	private int mNetworId;
	private String mNetworkName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		initData();
	}

	private void initViews()
	{
		// The content view must be set before initView looks up the views.
		setContentView(R.layout.act_network_info);
		setTopBarView(true, null, "网点信息", null, null);
		initView();
	}

	private void initData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			mNetworId = intent.getIntExtra("network_id", 0);
			mNetworkName = intent.getStringExtra("network_name");
		}
		requestData();
	}

	private void requestData()
	{
		String url_list = NetUrl.GET_NETWORK_INFO;
		// GET_NETWORK_INFO is a format pattern filled with the network id and then the signed-in
		// user's id.
		url_list = String.format(url_list, mNetworId, getGUser().userid);
		Debug.log(url_list);
		showXProgressDialog(R.string.tip_loading_data);
		requestString(url_list, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				// The dialog is dismissed before parsing so it closes for good and bad responses
				// alike.
				dismissXProgressDialog();
				GNetworkInfoResponse gResponse = null;
				try
				{
					Gson gson = new Gson();
					gResponse = gson.fromJson(response, GNetworkInfoResponse.class);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Null means the JSON could not be parsed.
				if (gResponse == null)
				{
					showToast(getString(R.string.server_data_error));
				}
				else
				{
					if (gResponse.msgCode == 302)
					{
						updateView(gResponse.data);
					}
					else
					{
						showToast(gResponse.message);
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissXProgressDialog();
				showToast(error.getMessage());
			}
		});
	}

	/**
	 * 更新界面显示
	 */
	private void updateView(GNetworkInfoResponse.GData data)
	{
		aniNameTv.setText(data.name);
		// The location reads as province-city-area, joined with hyphens.
		aniPosTv.setText(String.format("%s-%s-%s", data.provincename, data.cityname, data.area_name));
		aniPosDetailTv.setText(data.address);
		aniBusTv.setText(data.busroute);
		aniShopManagerTv.setText(data.contact);
		aniShopManagerPhoneTv.setText(data.cellphone);
		aniBusinessManagerTv.setText(data.manager_name);
		aniBusinessManagerPhoneTv.setText(data.man_cellphone);
		aniBusinessManagerAgentTv.setText(data.remark);
		// Status 1 shows the task number in gray; any other status shows the 已注销 label in red
		// instead of the number.
		if (data.status == 1)
		{
			//正常
			aniTaskTv.setTextColor(getResources().getColor(R.color.gray3));
			aniTaskTv.setText(String.valueOf(data.task));
		}
		else
		{
			aniTaskTv.setTextColor(getResources().getColor(R.color.red));
			aniTaskTv.setText("已注销");
		}
		aniCategoryTv.setText(data.typename);
	}

	private void initView()
	{
		aniNameTv = (TextView) findViewById(R.id.ani_name_tv);
		aniPosTv = (TextView) findViewById(R.id.ani_pos_tv);
		aniPosDetailTv = (TextView) findViewById(R.id.ani_pos_detail_tv);
		aniBusTv = (TextView) findViewById(R.id.ani_bus_tv);
		aniShopManagerTv = (TextView) findViewById(R.id.ani_shop_manager_tv);
		aniShopManagerPhoneTv = (TextView) findViewById(R.id.ani_shop_manager_phone_tv);
		aniBusinessManagerTv = (TextView) findViewById(R.id.ani_business_manager_tv);
		aniBusinessManagerPhoneTv = (TextView) findViewById(R.id.ani_business_manager_phone_tv);
		aniBusinessManagerAgentTv = (TextView) findViewById(R.id.ani_business_manager_agent_tv);
		aniTaskTv = (TextView) findViewById(R.id.ani_task_tv);
		aniCategoryTv = (TextView) findViewById(R.id.ani_category_tv);
		aniRootLayout = (TableLayout) findViewById(R.id.ani_root_layout);
	}
}
