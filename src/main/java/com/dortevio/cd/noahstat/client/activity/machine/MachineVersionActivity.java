/*
 * Shows how many machines of one product run which program versions, as a drill-down list that is
 * reloaded from the server on every navigation step. mPageType picks the view: 0 browses by
 * region, 1 browses by subordinate account, and 2 shows the version distribution of the node that
 * was entered. mPidList and mPnameList form parallel stacks of earlier curId/curTitle pairs;
 * addNameAndId pushes onto them and removeNameAndId pops from them. Every sort, mode, product,
 * version or navigation change updates this shared state first and then calls requestData, which
 * builds the URL from it and refills the adapter.
 */
package com.dortevio.cd.noahstat.client.activity.machine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.gson.machine.MachineBindResult;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MachineVersionActivity extends BaseActivity
		implements OnClickListener, OnItemClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the product picker's result from the
	 * version picker's result.
	 */
	private static final int REQUEST_SELECT_MACHINE = 110;
	private static final int REQUEST_SELECT_MACHINE_VERSION = 111;

	private ListView mListView;
	private View mEmptyView;
	private TextView mTitleTextView;
	private TextView mModelTv;
	private TextView mChangeTv;
	private RelativeLayout mSortLayout;
	private TextView mSortFirstTv;
	private TextView mSortSencondTv;
	private LinearLayout mTotalLayout;
	private TextView mRegionTv;
	private TextView mMachineCount;
	private MachineBindAdaper mAdapter;
	private ImageView mAccordingV;
	private PopupWindow mAccordingWindow;
	private int mSelectType = 0; // 区域绑定 0， 机构绑定1
	/**
	 * Besides the two values noted here, 2 marks the distribution view entered through a row's
	 * right side; mSelectType keeps the browse mode so back navigation can restore it.
	 */
	private int mPageType = 0; // 0 区域绑定，1级联绑定

	/**
	 * Parallel stacks of the ids and titles of earlier levels; both always grow and shrink
	 * together, so their sizes stay equal.
	 */
	private List<String> mPidList = new ArrayList<>();
	private List<String> mPnameList = new ArrayList<>();

	private ArrayList<Integer> mSelectedProcuctIds = new ArrayList<>();
	private ArrayList<String> mSelectedVersionIds = new ArrayList<>();

	/**
	 * Node currently shown: "0" with level 1 is the top of either browse mode.
	 */
	private String curId = "0";
	private String curTitle = "程序版本";
	private int curLevel = 1;
	/**
	 * Sort code sent to the server; the two sort headers switch it between 1 and 4 in onClick.
	 */
	private int orderby = 1;
	/**
	 * Read from the shared Statics selection when the activity is built, and read from it again
	 * after the product picker returns.
	 */
	private int productid = Statics.selectedMachineVersionProduct.product_id;
	private String versions = "lastest";
	
	/**
	 * Set only when a non-top region list's summary row (position 0) is opened on its right side,
	 * so the distribution request asks for that area's own level instead of the deeper curLevel.
	 */
	private boolean isRegionTotalClickRight = false;//区域版本分布item中点击右侧分部的标识符

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_machine_version);
		initview();
	}

	private void initview() {
		initTopBarView();

		mModelTv = (TextView) findViewById(R.id.ma_model_tv);
		mChangeTv = (TextView) findViewById(R.id.ma_change_tv);
		mChangeTv.setOnClickListener(this);
		mModelTv.setText(Statics.selectedMachineVersionProduct.product_name);

		mSortLayout = (RelativeLayout) findViewById(R.id.sort_layout);
		mSortLayout.setVisibility(View.VISIBLE);

		mSortFirstTv = (TextView) findViewById(R.id.sort_first_tv);
		mSortSencondTv = (TextView) findViewById(R.id.sort_second_tv);
		mSortFirstTv.setOnClickListener(this);
		mSortSencondTv.setOnClickListener(this);
		// The second header starts activated, which matches the initial orderby of 1.
		mSortSencondTv.setActivated(true);

		mTotalLayout = (LinearLayout) findViewById(R.id.total_count_layout);
		mTotalLayout.setVisibility(View.GONE);
		mRegionTv = (TextView) findViewById(R.id.region_tv);
		mRegionTv.setOnClickListener(this);
		mMachineCount = (TextView) findViewById(R.id.machine_count);

		mListView = (ListView) findViewById(R.id.list);
		mEmptyView = findViewById(R.id.empty_view);
		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(this);
		// Starts with an empty list that each requestData call clears and refills.
		mAdapter = new MachineBindAdaper(getBContext(), new ArrayList<MachineBindResult.MachineBind>());
		mListView.setAdapter(mAdapter);

		requestData();
	}

    private void initTopBarView() {
		mTitleTextView = (TextView) findViewById(R.id.bar_top_title_tv);
		mTitleTextView.setText("程序版本");
		findViewById(R.id.bar_top_left_btn).setOnClickListener(this);
		mAccordingV = (ImageView) findViewById(R.id.bar_top_right_first_btn);
		mAccordingV.setVisibility(View.VISIBLE);
		mAccordingV.setImageResource(R.drawable.ic_white_region);
		mAccordingV.setSelected(false);
		mAccordingV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon's selected state tracks whether the popup is open, so one tap opens it
				// and the next tap closes it.
				showAccordingWindow(!v.isSelected());
			}
		});

		ImageView mRightSecondBtn = (ImageView) this.findViewById(R.id.bar_top_right_second_btn);
		mRightSecondBtn.setImageResource(R.drawable.ic_models_01);
		mRightSecondBtn.setOnClickListener(this);
	}

    /**
     * The mode popup is built on first use only and reused afterwards. Showing it dims the window,
     * and its dismiss listener later restores full opacity.
     */
    private void showAccordingWindow(boolean bShow) {
		mAccordingV.setSelected(bShow);
		setBackgroundAlpha(0.5f);
		if (mAccordingWindow == null) {
			View v = LayoutInflater.from(getBContext()).inflate(R.layout.pop_sales_according, null);
			mAccordingWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A non-null background together with outside-touchable and focusable lets touches
			// outside the popup dismiss it.
			mAccordingWindow.setBackgroundDrawable(new BitmapDrawable());
			mAccordingWindow.setOutsideTouchable(true);
			mAccordingWindow.setFocusable(true);
			v.findViewById(R.id.psa_lower).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mAccordingWindow.dismiss();

					mAccordingV.setSelected(false);
					mAccordingV.setImageResource(R.drawable.ic_white_sub);
					// Switches to subordinate-account browsing and resets navigation to the top:
					// empty stacks, id "0", level 1.
					mSelectType = mPageType = 1;

					curId = "0";
					curLevel = 1;
					curTitle = "全部绑定";
					mPidList.clear();
					mPnameList.clear();
					mTitleTextView.setText(curTitle);
					mTotalLayout.setVisibility(View.GONE);
					mSortLayout.setVisibility(View.VISIBLE);
					requestData();
				}
			});

			v.findViewById(R.id.psa_region).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mAccordingWindow.dismiss();

					mAccordingV.setSelected(false);
					mAccordingV.setImageResource(R.drawable.ic_white_region);
					// Same reset as the other option, but back to region browsing.
					mSelectType = mPageType = 0;

					curId = "0";
					curLevel = 1;
					curTitle = "全部绑定";
					mPidList.clear();
					mPnameList.clear();
					mTitleTextView.setText(curTitle);
					requestData();
					mTotalLayout.setVisibility(View.GONE);
					mSortLayout.setVisibility(View.VISIBLE);
				}
			});

			mAccordingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Resets the icon and restores full window opacity 100 ms after the popup
					// closes.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							mAccordingV.setSelected(false);
							setBackgroundAlpha(1f);
						}
					}, 100);
				}
			});
		}

		if (bShow) {
			View v = mAccordingWindow.getContentView();
			// Highlights whichever mode is active now.
			if (mSelectType == 1) {
				v.findViewById(R.id.psa_lower).setSelected(true);
				v.findViewById(R.id.psa_region).setSelected(false);
			} else if (mSelectType == 0) {
				v.findViewById(R.id.psa_lower).setSelected(false);
				v.findViewById(R.id.psa_region).setSelected(true);
			}

			// Measures the unattached content so its width is known before it is shown.
			v.measure(0, 0);
			int width = v.getMeasuredWidth();
			// Shifts the popup left so a point two thirds along its width sits under the icon's
			// center. Example: popup 300 px wide and icon 60 px wide gives xOff = 200 - 30 = 170,
			// so the popup is shown 170 px left of the icon.
			int xOff = (int)(width * 2f / 3f - mAccordingV.getMeasuredWidth() / 2f);
			mAccordingWindow.showAsDropDown(mAccordingV, -xOff, (int)DisplayUtils.dip2px(getBContext(), 2f));
		} else {
			mAccordingWindow.dismiss();
		}
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.bar_top_left_btn:
				onBackPressed();
				break;
			case R.id.bar_top_right_second_btn://选择程序版本
				Intent intent = new Intent(getBContext(), MachineVersionSelectActivity.class);
				// Passes the current version selection so the picker can show it as already
				// checked.
				intent.putExtra("selectIds", mSelectedVersionIds);
				startActivityForResult(intent, REQUEST_SELECT_MACHINE_VERSION);
				break;
			case R.id.ma_change_tv://选择设备型号
				Intent productintent = new Intent(getBContext(), MachineSingleSelectActivity.class);
				startActivityForResult(productintent, REQUEST_SELECT_MACHINE);
				break;
			// Each header works as a two-state toggle. Tapping the inactive header activates it
			// and picks its first code; tapping it again marks it selected and picks its second
			// code. In both cases the other header is cleared.
			case R.id.sort_first_tv: {
				mSortSencondTv.setActivated(false);
				mSortSencondTv.setSelected(false);
				// First header: activated gives orderby 3, selected gives orderby 4.
				if (mSortFirstTv.isActivated()) {
					mSortFirstTv.setActivated(false);
					mSortFirstTv.setSelected(true);
					orderby = 4;
				} else {
					mSortFirstTv.setActivated(true);
					orderby = 3;
				}
				requestData();
				break;
			}
			case R.id.sort_second_tv: {
				mSortFirstTv.setActivated(false);
				mSortFirstTv.setSelected(false);
				// Second header: activated gives orderby 1, selected gives orderby 2. Example:
				// from the initial state, one tap sends 2 and a second tap sends 1 again.
				if (mSortSencondTv.isActivated()) {
					mSortSencondTv.setActivated(false);
					mSortSencondTv.setSelected(true);
					orderby = 2;
				} else {
					mSortSencondTv.setActivated(true);
					orderby = 1;
				}
				requestData();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_SELECT_MACHINE:
				if (resultCode == Activity.RESULT_OK) {
					// The picker's choice is read from the shared Statics field, not from the
					// result intent.
					int tempProductid = productid;
					productid = Statics.selectedMachineVersionProduct.product_id;
					mModelTv.setText(Statics.selectedMachineVersionProduct.product_name);
					// A different product makes the old version selection meaningless, so it goes
					// back to "lastest" with an empty list. Choosing the same product again only
					// reloads the list.
					if (tempProductid != productid) {
						versions = "lastest";
						mSelectedVersionIds.clear();
					}
					requestData();
				}
				break;
			case REQUEST_SELECT_MACHINE_VERSION:
				if(resultCode == Activity.RESULT_OK){
					// Replaces the list with the picker's result and joins it into the versions
					// query parameter.
					mSelectedVersionIds = data.getStringArrayListExtra("selectIds");
					versions = Utils.stringlistToStr(mSelectedVersionIds);
					requestData();
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Debug.log("onItemClick Listenerposition:" + position);
		MachineBindResult.MachineBind mNosales = mAdapter.getItem(position);
		// In region mode row 0 is the summary row that onResponse inserts for the current area, so
		// it cannot be entered.
		if (mPageType == 0 & position == 0) {
			showToast("当前项没有下级了");
			return;
		}
		if (mPageType == 2) {
			showToast("当前项没有下级了");
			return;
		}
		if (mPageType == 0) {
			// Region drill-down stops once curLevel reaches 4.
			if (curLevel >= 4) {
				showToast("没有下级了");
				return;
			}
			addNameAndId(mNosales);
			curLevel++;
			requestData();
		}
		if (mPageType == 1) {
			// Accounts whose roleid is 4 are treated as leaves and cannot be entered.
			if (mNosales.roleid == 4) {
				showToast("导购员没有下级");
				return;
			}
			addNameAndId(mNosales);
			// Every entered account is requested at level 2, however deep the stack already is.
			curLevel = 2;
			requestData();

		}
	}

	@Override
	public void onBackPressed() {
		// With an empty stack the activity closes. Otherwise the previous node is popped and the
		// level goes back by one; leaving the distribution view also restores the browse mode
		// saved in mSelectType.
		if (mPageType == 0 || mPageType == 2) {

			if (mPnameList.size() < 1) {
				finish();
				return;
			}
			curLevel--;
			removeNameAndId();
			if(mPageType == 2){
				mPageType = mSelectType;
			}
			requestData();
		} else if (mPageType == 1) {//级联页面返回 处理 比较晦涩

			// Popping the last entry returns to the top account list, which is requested at level
			// 1; every deeper account list uses level 2.
			if (mPnameList.size() == 1) { //如果长度为一，return 的时候会变成 全国一级，需要设定好level
				curLevel = 1;
			} else {
				curLevel = 2;
			}

			if (mPnameList.size() < 1) {
				finish();
				return;
			}
			removeNameAndId();
			requestData();
		}
	}

	/**
	 * Pushes the current node before making the tapped row current, so removeNameAndId can restore
	 * it. The row's name also becomes the screen title.
	 */
	protected void addNameAndId(MachineBindResult.MachineBind mNosales) {
		mPidList.add(curId);
		mPnameList.add(curTitle);
		curId = String.valueOf(mNosales.id);
		curTitle = mNosales.name;
		mTitleTextView.setText(mNosales.name);
	}

	/**
	 * Restores the top stack entry as the current node and then pops it. Callers must check first
	 * that the stack is not empty.
	 */
	private void removeNameAndId() {
		curId = mPidList.get(mPidList.size() - 1);
		curTitle = mPnameList.get(mPnameList.size() - 1);
		mTitleTextView.setText(mPnameList.get(mPnameList.size() - 1));
		mPnameList.remove(mPnameList.size() - 1);
		mPidList.remove(mPidList.size() - 1);
		Debug.log("removemPnameList" + mPnameList);
		Debug.log("removemPidList" + mPidList);
	}

	/**
	 * Clears the old rows and totals before the request so stale data never stays on screen. The
	 * endpoint and query parameters depend on mPageType, and the response replaces the adapter's
	 * contents.
	 */
	private void requestData() {
		mRegionTv.setText("");
		mMachineCount.setText("");
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		String userid = String.valueOf(getGUser().userid);
		String url = "";
		if (mPageType == 0) {
			mTotalLayout.setVisibility(View.GONE);
			mSortLayout.setVisibility(View.VISIBLE);
			url = NetUrl.GET_MACHINE_VERSION_BY_REGION; // 区域绑定
			url += "primary_accountid=" + getGUser().userid +"&areaid=" + curId + "&level=" + curLevel +
					"&productid=" + productid + "&versions=" + versions + "&orderby=" + orderby;
		} else if (mPageType == 1) {
			mTotalLayout.setVisibility(View.GONE);
			mSortLayout.setVisibility(View.VISIBLE);
			url = NetUrl.GET_MACHINE_VERSION_BY_LOWER; // 级联绑定
					url +="primary_accountid=" + getGUser().userid +
							"&accountid=" + curId + "&level=" + curLevel +
					"&productid=" + productid + "&versions=" + versions + "&orderby=" + orderby;
		} else if (mPageType == 2) {
			mTotalLayout.setVisibility(View.VISIBLE);
			mSortLayout.setVisibility(View.GONE);
			url = NetUrl.GET_MACHINE_VERSION_INFO_FENBU;
			url += "primary_accountid=" +  getGUser().userid + "&productid=" + productid + "&versions=" + versions ;
			// In region mode the level sent depends on how the view was entered. The top node
			// named "全国" always uses level 1. A summary row opened at level 2 pushed curLevel to
			// 3, so tempLevel 2 requests that same area at its own level.
			if (mSelectType == 0) {
				int tempLevel = curLevel - 1;
				if (curTitle.equals("全国")) {
					url += "&areaid=" + curId + "&level=1";
				} else {
					if (isRegionTotalClickRight) {
						url += "&areaid=" + curId + "&level=" + tempLevel;
					} else {
						url += "&areaid=" + curId + "&level=" + curLevel;
					}
				}

			}
			if (mSelectType == 1) {
				// In account mode the distribution is always requested at level 6.
				url += "&accountid=" + curId + "&level=6";
			}
		}

		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissXProgressDialog();
				try {
					MachineBindResult machineBindResult = new Gson().fromJson(response, MachineBindResult.class);
					// Only msgCode 302 counts as success; anything else shows the server's message
					// or a fallback text.
					if (machineBindResult == null || machineBindResult.msgCode != 302) {
						showToast(machineBindResult != null && machineBindResult.message != null
								? machineBindResult.message : "获取数据失败");
						return;
					}
					if (machineBindResult.data != null) {
						// Turns off automatic notifications so the adapter refreshes once, after
						// addAll, instead of on each change.
						mAdapter.setNotifyOnChange(false);

						// The response's own totals object is put in front of its children as a
						// summary row. It is named "全国" at level 1 and after the current title
						// otherwise, and it carries curId so it can be opened like any other row.
						if(mPageType == 0){
							if (curLevel == 1) {//全国传入id设置为0
								machineBindResult.data.name = "全国";
							} else {
								machineBindResult.data.name = curTitle;
							}
							machineBindResult.data.id = Integer.valueOf(curId);
							machineBindResult.data.machineBindList.add(0, machineBindResult.data);
						}

						if (mPageType == 2) {
							mRegionTv.setText(curTitle);
							// Shows the node's name and total in the header, since the
							// distribution view hides the sort headers.
							mMachineCount.setText(String.valueOf(machineBindResult.data.networkTrueTotal));
						}

						mAdapter.addAll(machineBindResult.data.machineBindList);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissXProgressDialog();
				showToast(volleyError.getMessage());
			}
		});
	}



	private class MachineBindAdaper extends ArrayAdapter<MachineBindResult.MachineBind> {

		/**
		 * The -1 resource is never inflated because getView builds each row itself.
		 */
		public MachineBindAdaper(Context context, List<MachineBindResult.MachineBind> objects) {
			super(context,
					-1,
					objects
			);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBContext()).inflate(R.layout
						.item_machine_bind, null);
			}

			MachineBindResult.MachineBind sales = getItem(position);
			TextView nameTV = ViewHolder.get(convertView, R.id.ils_name_tv);
			if (mPageType == 2) {
				// Distribution rows list versions and are labelled by full_version instead of
				// name.
				nameTV.setText(sales.full_version);
			} else {
				nameTV.setText(sales.name);
			}

			TextView extraTV = ViewHolder.get(convertView, R.id.ils_count_tv);
			extraTV.setVisibility(View.GONE);

			TextView saleTV = (TextView) ViewHolder.get(convertView, R.id.ils_sale_tv);
			saleTV.setText(String.valueOf(sales.networkTrueTotal));

			TextView extTv = (TextView) ViewHolder.get(convertView, R.id.ils_extra_tv);
			// Clears any icon left on a reused view before the flag check below may add one.
			nameTV.setCompoundDrawables(null, null, null, null);
			if (mPageType == 1) {//级联
				if (!TextUtils.isEmpty(sales.remark)) {
					extTv.setVisibility(View.VISIBLE);
					extTv.setText(sales.remark);
				} else {
					extTv.setVisibility(View.GONE);
				}
			} else {//区域
				extTv.setVisibility(View.GONE);
				if(mPageType == 2 && (sales.flag == 1)){
					// Marks distribution rows whose flag is 1 with an icon placed after the name.
					Drawable drawable= getResources().getDrawable(R.drawable.icon_new);//获得需要插到其中的图片并设置左右边框
					drawable.setBounds(5,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
					nameTV.setCompoundDrawables(null, null, drawable, null);
				}
			}

			ImageView nextImg = ViewHolder.get(convertView, R.id.next_arrow_img);
			if (mPageType == 2) {
				nextImg.setVisibility(View.GONE);
			} else {
				nextImg.setVisibility(View.VISIBLE);
			}

			View salesLy = ViewHolder.get(convertView, R.id.ils_sale_count_ly);
			// Stores the row position in the view's tag so the shared listener knows which row it
			// belongs to.
			salesLy.setTag(position);
			salesLy.setOnClickListener(mItemRightlClickListener);

			ProgressView progressView = (ProgressView) ViewHolder.get(convertView, R.id.ils_progress_pv);
			progressView.setProgress(sales.percent);

			return convertView;
		}
	}

	/**
	 * Opens the distribution view for the tapped row: pushes the row as the current node, raises
	 * the level by one, and sets mPageType to 2. A tap inside the distribution view only shows a
	 * message.
	 */
	private OnClickListener mItemRightlClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			Debug.log("mItemRightlClickListenerposition:" + position);
			MachineBindResult.MachineBind mNosales = mAdapter.getItem(position);
			if (mPageType == 2) {
				showToast("没有下一级了");
				return;
			}
			if (curLevel != 1 && position == 0 && mPageType == 0) {// 区域绑定页面，点击第一个直接进入分布情况
				isRegionTotalClickRight = true;
			}
			else isRegionTotalClickRight = false;
			

			mSortLayout.setVisibility(View.GONE);
			mTotalLayout.setVisibility(View.VISIBLE);
			addNameAndId(mNosales);
			curLevel++;
			mPageType = 2;
			requestData();
		}
	};

}
