/*
 * Shows one network point's details, fetched from the server, and opens its sales detail on
 * request. onCreate binds the views first, then reads the network id, name and date range from the
 * launching Intent and starts the request. The parsed response is kept in a field shared with the
 * click handler. A msgCode of 302 fills the views; any other code shows the server message as a
 * toast. Tapping the sales row forwards the point's id, name and dates to SalesDetailActivity.
 */
package com.dortevio.cd.noahstat.client.activity.network;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.sale.SalesDetailActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.GNetworkInfoResponse;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;

/**
 * 网点信息
 */
public class NetworkInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView ani2CompanyNameTv;
	private TextView ani2LeaderTv;
	private TextView ani2PosTv;
	private TextView ani2PosDetailTv;
	private TextView ani2ManagerTv;
	private TextView ani2ManagerPhoneTv;
	private TextView ani2RemarkTv;
	private TextView createDateTv;
	private TextView cancelDateTv;
	private LinearLayout mSalesDetailLayout;
	private LinearLayout mDeleteTimeLayout;
	private String mNetworkName;
	private int mNetworId;
	private String mStartDate;
	private String mEndDate;
	/**
	 * Stays null until a response parses, so onClick ignores taps made before loading or after a
	 * parse failure.
	 */
	private GNetworkInfoResponse gNetworkInfoResponse;
	/**
	 * Sent as pageEntry so SalesDetailActivity can tell it was opened from this screen.
	 */
	public static final String NETWORK_ENTRY = "network_entry";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initData, because initData starts the request whose callback
		// writes into them.
		initViews();
		initData();
	}

	private void initViews() {

		setContentView(R.layout.act_network_info2);
		setTopBarView(true, null, "网点信息", null, null);

		initView();
	}


	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 when the extra is absent, and that 0 is then used in the request URL.
			mNetworId = intent.getIntExtra("networkId",0);
			mNetworkName = intent.getStringExtra("networkName");
			if (!TextUtils.isEmpty(mNetworkName)) {
				setTopTitle(mNetworkName);
			}
			mStartDate = intent.getStringExtra("startDate");
			mEndDate = intent.getStringExtra("endDate");
			//这边是默认的
			if (TextUtils.isEmpty(mStartDate)){
				mStartDate = Utils.getTodayDate();
				mEndDate = Utils.getTodayDate();
			}
		}
		requestData();
	}





	private void initView() {
		ani2CompanyNameTv = (TextView) findViewById(R.id.ani2_company_name_tv);
		ani2LeaderTv = (TextView) findViewById(R.id.ani2_leader_tv);
		ani2PosTv = (TextView) findViewById(R.id.ani2_pos_tv);
		ani2PosDetailTv = (TextView) findViewById(R.id.ani2_pos_detail_tv);
		ani2ManagerTv = (TextView) findViewById(R.id.ani2_manager_tv);
		ani2ManagerPhoneTv = (TextView) findViewById(R.id.ani2_manager_phone_tv);
		ani2RemarkTv = (TextView) findViewById(R.id.ani2_remark_tv);
		createDateTv = (TextView) findViewById(R.id.create_time);
		cancelDateTv = (TextView) findViewById(R.id.delete_time_tv);
		mSalesDetailLayout = (LinearLayout)findViewById(R.id.sales_detail);
		mDeleteTimeLayout = (LinearLayout)findViewById(R.id.delete_time_ly);
		mSalesDetailLayout.setOnClickListener(this);

	}


	private void updateViews(GNetworkInfoResponse.GData data) {
		ani2CompanyNameTv.setText(data.companyname);
		ani2LeaderTv.setText(data.leader_name);
		// Joins province, city and area with hyphens. A null part is printed by String.format as
		// the text "null".
		ani2PosTv.setText( String.format("%s-%s-%s", data.provincename, data.cityname, data.area_name));
		ani2PosDetailTv.setText(data.address);
		ani2ManagerTv.setText(data.manager_name);
		ani2ManagerPhoneTv.setText(data.man_cellphone);
		ani2RemarkTv.setText(data.remark);
		createDateTv.setText(data.create_time);
		// Status 1 hides the cancel-time row; any other status shows it with cancel_time.
		if (data.status == 1){
			mDeleteTimeLayout.setVisibility(View.GONE);
		}else {
			mDeleteTimeLayout.setVisibility(View.VISIBLE);
			cancelDateTv.setText(data.cancel_time);
		}
	}

	private void requestData() {
		String url = NetUrl.GET_NETWORK_INFO;
		// The URL template takes the network id first, then the current user's id.
		url = String.format(url,mNetworId, getGUser().userid);
		Debug.log(url);
		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed first in both callbacks, so it closes whatever the
				// outcome.
				dismissXProgressDialog();
				try {
					gNetworkInfoResponse = new Gson().fromJson(response, GNetworkInfoResponse.class);
				}catch (Exception e){
					e.printStackTrace();
					// A parse failure resets the field, so an earlier response is not kept for
					// onClick, and the server-error toast is shown.
					gNetworkInfoResponse = null;
				}
				if(gNetworkInfoResponse == null){
					showToast(getString(R.string.server_data_error));
					return;
				}
				if(gNetworkInfoResponse.msgCode == 302){
					updateViews(gNetworkInfoResponse.data);
				}else{
					showToast(gNetworkInfoResponse.message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sales_detail:
				//销量详情
				if (gNetworkInfoResponse==null || gNetworkInfoResponse.data==null){
					return;
				}
				// A flag of 0 blocks navigation and shows a no-permission toast.
				if (gNetworkInfoResponse.data.flag==0){
					showToast("没有权限查看该网点销量详情");
					return;
				}
				Intent salesDetail = new Intent(getBContext(), SalesDetailActivity.class);
				// The id is sent as a String and the level is fixed at 4, alongside this screen's
				// date range.
				salesDetail.putExtra("areaId", String.valueOf(gNetworkInfoResponse.data.id));
				salesDetail.putExtra("areaName", gNetworkInfoResponse.data.name);
				salesDetail.putExtra("level", 4);
				salesDetail.putExtra("startDate", mStartDate);
				salesDetail.putExtra("endDate", mEndDate);
				//区分是正常情况进来还是从网点详情进来
				salesDetail.putExtra("pageEntry",NETWORK_ENTRY);
				startActivity(salesDetail);
				break;
		}
	}
}
