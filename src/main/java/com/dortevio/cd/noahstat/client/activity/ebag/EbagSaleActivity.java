/*
 * Shows e-bag sales or order totals as a list grouped either by region or by company, and lets the
 * user drill down one level per row tap and back up one level per back press. onCreate reads the
 * page type and unit from the launching Intent and the shared date range from EbagParameter;
 * requestData then builds a URL from the page type, grouping, current id, level, type tag, unit
 * and chosen models, and fills the adapter from the Gson-parsed response. Drill-down position
 * lives in curId, curTitle and curLevel plus the parallel stacks mPidList and mPnameList. The
 * ArcMenu changes the type tag or unit and is shown or hidden by dragging vertically over the
 * list. Dates, type tag and unit are written to static EbagParameter fields so that the detail
 * screen reads the same filters.
 */
package com.dortevio.cd.noahstat.client.activity.ebag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelSelectTabActivity;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.EbagParameter;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagSalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagSalesResponse.EbagSales;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子书包 & 智慧实销 & 智慧订单
 * 
 */
public class EbagSaleActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a model-selection result from a date-selection
	 * result.
	 */
	private static final int REQUEST_MODEL_SELECTE = 110;
	private static final int REQUEST_SELECT_DATE = 111;

	private ArcMenu arcMenu;
	private ImageView mAccordingV;
	private PopupWindow mAccordingWindow;
	private TextView mTitleTextView;
	private CompanyAdapter mAdapter;
	private ListView mListView;
	private View mEmptyView;

	/**
	 * Sent as type_id; set from arc menu positions 0 to 3 and reset to 0 by initData.
	 */
	private int typeTag;
	/**
	 * Depth of the region drill-down, 0 at the root; a tap at level 3 opens the detail screen
	 * instead of going deeper, and company mode never changes it.
	 */
	private int curLevel;
	private int countType; // 单位（0台数1金额）
	/**
	 * Grouping: 0 is region, 1 is company; it picks the URL, the response list to show and the tap
	 * and back rules.
	 */
	private int mSelectAcoording = 0;

	private String curId;
	private String curTitle;

	/**
	 * minDate and maxDate only bound the calendar picker; maxDate and startDate are replaced in
	 * setViewDate before any request is made.
	 */
	private String minDate = "2015-01-01";
	private String startDate = "2017-01-01";
	private String endDate;
	private String maxDate = "";

	private List<EbagSales> mEbagSalesList = new ArrayList<EbagSales>();

	private int mPageType = 0; // 0:智慧实销 1：智慧订单

	/**
	 * Parallel stacks of the parent ids and titles; both are pushed in addNameAndId and popped in
	 * removeNameAndId, so their sizes stay equal.
	 */
	private List<String> mPidList = new ArrayList<String>();
	private List<String> mPnameList = new ArrayList<String>();
	/**
	 * Sent as productids and handed to the model selection screen; it stays empty until that
	 * screen returns a result.
	 */
	private String selectedModels = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initListener, which uses arcMenu and mListView, and initData
		// runs last because requestData clears and fills mAdapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebag_sale);
		initViews();
		initListener();
		initData();
	}

	private void initViews() {
		// Runs first because it reads countType from the Intent, which the unit label below
		// depends on.
		setTopBarView();
		setViewDate();
		arcMenu = (ArcMenu) findViewById(R.id.at_menu);

		TextView mCountTypeTv = (TextView) findViewById(R.id.count_type);
		// Marks the first menu item selected, which matches typeTag 0 set in initData.
		mCountTypeTv.setText(countType == 0 ? "台数" : "金额");

		((ViewGroup) arcMenu.getChildAt(0)).getChildAt(0)
				.setSelected(true);
		mListView = (ListView) findViewById(R.id.fc_list);
		mListView.setOnItemClickListener(this);

		mEmptyView = findViewById(R.id.fc_empty_v);

		// The adapter gets its own list, separate from mEbagSalesList, and receives rows only
		// through addAll.
		mAdapter = new CompanyAdapter(getBContext(), new ArrayList<EbagSales>());
		mListView.setAdapter(mAdapter);
	}

	private void setTopBarView() {

		mPageType = getIntent().getIntExtra("pageType", 0);
		countType = getIntent().getIntExtra("countType", 0);
		mTitleTextView = (TextView) findViewById(R.id.bar_top_title_tv);

		if (mPageType == 0) {
			mTitleTextView.setText("智慧实销");
		} else {
			mTitleTextView.setText("智慧订单");
		}

		// The root title becomes the first entry pushed onto mPnameList, so backing out of the
		// first level restores it.
		curTitle = mTitleTextView.getText().toString();
		findViewById(R.id.bar_top_left_btn).setOnClickListener(this);
		mAccordingV = (ImageView) findViewById(R.id.bar_top_right_first_btn);
		mAccordingV.setImageResource(R.drawable.ic_white_region);
		mAccordingV.setSelected(false);
		mAccordingV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				arcMenu.close();
				// The icon's selected state tracks whether the popup is open, so each tap toggles
				// it.
				showAccordingWindow(!v.isSelected());
			}
		});

		ImageView mRightSecondBtn = (ImageView) findViewById(R.id.bar_top_right_second_btn);
		mRightSecondBtn.setImageResource(R.drawable.ic_models_01);
		mRightSecondBtn.setOnClickListener(this);
	}

	private void setViewDate() {
		setTopDateView(false, this, this);
		maxDate = Utils.getYearLastDay();
		// The range comes from shared static fields, so a range picked on another screen carries
		// over to this one.
		startDate = EbagParameter.sStartDate;
		endDate = EbagParameter.sEndDate;
		setCurrentDate(startDate, endDate);
	}

	private void initListener() {
		arcMenu.setMenuListener(mArcMenuListener);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(mTouchListener);
		mEmptyView.setOnTouchListener(mTouchListener);
	}

	private void showAccordingWindow(boolean bShow) {
		// The popup is built once and reused; the background is dimmed here and restored by the
		// dismiss listener.
		arcMenu.close();
		mAccordingV.setSelected(bShow);
		setBackgroundAlpha(0.5f);
		if (mAccordingWindow == null) {
			View v = LayoutInflater.from(getBContext()).inflate(
					R.layout.pop_sales_according, null);

			mAccordingWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// With a background drawable set, a touch outside the popup dismisses it.
			mAccordingWindow.setBackgroundDrawable(new BitmapDrawable());
			mAccordingWindow.setOutsideTouchable(true);
			v.findViewById(R.id.psa_lower).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							mSelectAcoording = 1;
							onselectAccordingWindow();
						}
					});
			v.findViewById(R.id.psa_region).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mSelectAcoording = 0;
							onselectAccordingWindow();
						}
					});
			mAccordingWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Because the reset waits 100 ms, a tap on the toggle icon that also dismissed
					// the window still sees it selected, so that tap closes the popup instead of
					// reopening it.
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
			v.findViewById(R.id.psa_lower).setSelected(mSelectAcoording == 1);
			v.findViewById(R.id.psa_region).setSelected(
					mSelectAcoording == 1 ? false : true);
			// Measuring with unspecified specs gives the content width before the window is shown.
			v.measure(0, 0);
			int width = v.getMeasuredWidth();

			// The popup is shifted so the icon's centre meets the point two thirds across it; with
			// width 300 and icon 60, xOff is 200 - 30 = 170, and the popup's left edge sits 170 px
			// left of the icon.
			int xOff = (int) (width * 2.0f / 3 - mAccordingV.getMeasuredWidth() / 2.0f);

			mAccordingWindow.showAsDropDown(mAccordingV, -xOff,
					(int) DisplayUtils.dip2px(getBContext(), 2.0f));
		} else {
			mAccordingWindow.dismiss();
		}
	}

	/**
	 * Switching grouping starts again at the root: the icon and title are reset, id "0" and level
	 * 0 are restored, both stacks are cleared, and the data is reloaded.
	 */
	private void onselectAccordingWindow() {
		if (mSelectAcoording == 1) {
			mAccordingV.setImageResource(R.drawable.ic_white_sub);
		} else {
			mAccordingV.setImageResource(R.drawable.ic_white_region);
		}

		mAccordingWindow.dismiss();

		if (mPageType == 0) {
			mTitleTextView.setText("智慧实销");
		} else {
			mTitleTextView.setText("智慧订单");
		}
		curId = "0";
		curLevel = 0;
		curTitle = mTitleTextView.getText().toString();
		mPidList.clear();
		mPnameList.clear();
		mAccordingV.setSelected(false);
		requestData();
	}

	private void initData() {
		typeTag = 0;
		// Resets the local and the shared type tag together so that the list and the detail screen
		// agree.
		EbagParameter.sTypeTag = 0;
		curId = "0";
		requestData();
	}

	@Override
	public void onClick(View view) {
		arcMenu.close();
		switch (view.getId()) {
		case R.id.bar_top_left_btn:
			arcMenu.close();
			onBackPressed();
			break;
		case R.id.bar_top_right_second_btn:
			Intent intent = new Intent(getBContext(),
					ModelSelectTabActivity.class);
			// The key is read by ModelSelectTabActivity exactly as spelled here.
			intent.putExtra("pagaType", 2);
			intent.putExtra("selectedModels", selectedModels);
			startActivityForResult(intent, REQUEST_MODEL_SELECTE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.current_date_layout:
			Intent startIntent = new Intent(getBContext(),
					CalendarActivity.class);
			startIntent.putExtra("startDate", startDate);
			startIntent.putExtra("endDate", endDate);
			startIntent.putExtra("minDate", minDate);
			startIntent.putExtra("maxDate", maxDate);
			startActivityForResult(startIntent, REQUEST_SELECT_DATE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result is used only with RESULT_OK and a non-null Intent; a cancelled picker leaves
		// the current filters as they were.
		if (requestCode == REQUEST_MODEL_SELECTE && resultCode == RESULT_OK
				&& data != null) {
			selectedModels = data.getStringExtra("selectedModels");
			EbagParameter.sProductIds = selectedModels;
			Debug.log("selectedModels:" + selectedModels);
			requestData();
		}

		if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK
				&& data != null) {
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");

			// The new range is written back to the shared fields so other screens pick it up.
			EbagParameter.sStartDate = startDate;
			EbagParameter.sEndDate = endDate;
			setCurrentDate(EbagParameter.sStartDate,
					EbagParameter.sEndDate);
			requestData();
		}
	}

	private void requestData() {
		// Both lists are emptied and the view refreshed before loading, so old rows don't stay on
		// screen while the request runs.
		mAdapter.clear();
		mEbagSalesList.clear();
		mAdapter.notifyDataSetChanged();
		String url = "";

		// Page 0 uses the sales endpoints and page 1 the order endpoints; region mode always sends
		// area_id, while company mode sends id for sales and company_id for orders.
		if (mPageType == 0) {
			if (mSelectAcoording == 0) { // 地区；
				url = String.format(NetUrl.GET_EBAG_SALES_FOR_AREA);
				url += "area_id=" + curId;
			}

			if (mSelectAcoording == 1) { // 厂商；
				url = String.format(NetUrl.GET_EBAG_SALES_FOR_COMPANY);
				url += "id=" + curId;
			}
		} else {
			if (mSelectAcoording == 0) { // 地区；
				url = String.format(NetUrl.GET_EBAG_ORDER_FOR_AREA);
				url += "area_id=" + curId;
			}

			if (mSelectAcoording == 1) { // 厂商；
				url = String.format(NetUrl.GET_EBAG_ORDER_FOR_COMPANY);
				url += "company_id=" + curId;
			}
		}

		// With level 1, unit 0 and no models chosen, the URL ends in
		// "&level=1&flag=0&productids=".
		url += "&user_id=" + getGUser().userid + "&start_time=" + startDate
				+ "&end_time=" + endDate + "&type_id=" + typeTag + "&level="
				+ curLevel + "&flag=" + countType + "&productids="
				+ selectedModels;
		showXProgressDialog(R.string.tip_loading_data);

		requestString(url, new Response.Listener<String>() {
			public void onResponse(String content) {
				dismissXProgressDialog();
				try {
					final EbagSalesResponse mEbagSalesResponse = new Gson()
							.fromJson(content, EbagSalesResponse.class);
					if (mEbagSalesResponse != null
							&& mEbagSalesResponse.msgCode == 302) {
						if (mEbagSalesResponse.data != null) {

							// Region mode reads areaCountList on both pages; company mode reads
							// comList for sales and typeCountList for orders.
							if (mSelectAcoording == 0) { // 地区；
								mEbagSalesList
										.addAll(mEbagSalesResponse.data.areaCountList);

							}

							if (mPageType == 0) {
								if (mSelectAcoording == 1) { // 厂商；
									mEbagSalesList
											.addAll(mEbagSalesResponse.data.comList);
								}
							} else {
								if (mSelectAcoording == 1) { // 厂商；
									mEbagSalesList
											.addAll(mEbagSalesResponse.data.typeCountList);
								}
							}

							// At the root the response's own named totals row is inserted at index
							// 0, which is why onItemClick refuses position 0 at level 0 in region
							// mode.
							if (curLevel == 0
									&& !TextUtils
											.isEmpty(mEbagSalesResponse.data.name)) {
								mEbagSalesList.add(0, mEbagSalesResponse.data);
							}
							mAdapter.addAll(mEbagSalesList);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						showToast(mEbagSalesResponse != null && mEbagSalesResponse.message != null ? mEbagSalesResponse.message
								: "获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("获取数据失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissXProgressDialog();
				showToast(volleyError.getMessage());
			}
		}, 120000);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		arcMenu.close();

		final EbagSales mEbagSales = mAdapter.getItem(position);

		if (mSelectAcoording == 0) { // 地区；
			if (position == 0 && curLevel == 0) {
				showToast("全部没有下级");
				return;
			} else if (curLevel == 3) {
				startSalesInfoActivity(mEbagSales);
			} else {
				addNameAndId(mEbagSales);
				curLevel++;
				requestData();
			}
		} else if (mSelectAcoording == 1) {// companyId

			if (mEbagSales.level == 0) {
				startSalesInfoActivity(mEbagSales);
			} else {
				addNameAndId(mEbagSales);
				requestData();
			}
		}
	}

	/**
	 * Maps page type and grouping to the detail page type as mPageType * 2 + mSelectAcoording,
	 * e.g. orders by company gives 1 * 2 + 1 = 3.
	 */
	private void startSalesInfoActivity(EbagSales mEbagSales) {

		int pageType = 0;
		if (mPageType == 0 && mSelectAcoording == 0) {
			pageType = 0;
		}
		if (mPageType == 0 && mSelectAcoording == 1) {
			pageType = 1;
		}
		if (mPageType == 1 && mSelectAcoording == 0) {
			pageType = 2;
		}
		if (mPageType == 1 && mSelectAcoording == 1) {
			pageType = 3;
		}

		// Writes the current filters to the shared fields before launching, so the detail screen
		// requests the same range, type and unit.
		EbagParameter.sStartDate = startDate;
		EbagParameter.sEndDate = endDate;
		EbagParameter.sTypeTag = typeTag;
		EbagParameter.sCountOrCashTag = countType;

		Intent detailIntent = new Intent(getBContext(),
				EbagSalesDetailActivity.class);
		detailIntent.putExtra("pageType", pageType);
		detailIntent.putExtra("id", mEbagSales.id);
		detailIntent.putExtra("level", mEbagSales.level);
		detailIntent.putExtra("title", mEbagSales.name);
		startActivity(detailIntent);

	}

	/**
	 * The current id and title are pushed before being replaced, so the top of each stack is
	 * always the parent; tapping id 12 at the root pushes "0" and the root title, then sets curId
	 * to "12".
	 */
	protected void addNameAndId(EbagSales mEbagSales) {
		mPidList.add(curId);
		mPnameList.add(curTitle);

		curId = String.valueOf(mEbagSales.id);
		curTitle = mEbagSales.name;

		setTopTitle(mEbagSales.name);
	}

	@Override
	public void onBackPressed() {
		if (mAccordingWindow != null && mAccordingWindow.isShowing()) {
			mAccordingWindow.dismiss();
		}

		if (mSelectAcoording == 0) {
			if (mPnameList.size() < 1) {
				finish();
				return;
			}

			curLevel--;

			removeNameAndId();
			requestData();
		}

		if (mSelectAcoording == 1) {
			if (mPnameList.size() < 1) {
				finish();
				return;
			}
			removeNameAndId();
			requestData();
		}
	}

	private void removeNameAndId() {
		// Restores the top entries and then removes them; the caller makes sure neither list is
		// empty.
		curId = mPidList.get(mPidList.size() - 1);
		curTitle = mPnameList.get(mPnameList.size() - 1);

		setTopTitle(mPnameList.get(mPnameList.size() - 1));

		mPnameList.remove(mPnameList.size() - 1);
		mPidList.remove(mPidList.size() - 1);
		Debug.log("removemPnameList" + mPnameList);
		Debug.log("removemPidList" + mPidList);

	}

	/**
	 * Raw screen Y of the last ACTION_DOWN, used as the origin of the drag distance.
	 */
	private float downY;

	/**
	 * A drag more than 50 px down shows the menu and more than 50 px up hides it; returning false
	 * leaves the list free to scroll and take clicks.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			arcMenu.close();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downY = event.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float curY = event.getRawY() - downY;
				if (curY > 50) {
					showArcMenu();
				} else if (curY < -50) {
					hideArcMenu();
				}
			}
			}
			return false;
		}
	};

	/**
	 * Opens the detail screen for the row straight away at any level, using the position stored as
	 * the tag in getView.
	 */
	private View.OnClickListener mItemRightlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			arcMenu.close();
			int position = (Integer) view.getTag();
			Debug.log("position:" + position);
			final EbagSales mEbagSales = mAdapter.getItem(position);
			startSalesInfoActivity(mEbagSales);
		}
	};
	/**
	 * Set while a show or hide animation runs, so repeated ACTION_MOVE events don't restart it.
	 */
	private boolean doingAnimation = false;

	private synchronized void hideArcMenu() {
		if (arcMenu.getVisibility() == View.GONE) {
			return;
		}
		if (doingAnimation) {
			return;
		}
		doingAnimation = true;

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);
		arcMenu.startAnimation(animation);

		animation.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The menu is set GONE only once the slide-out ends, so the animation stays
				// visible.
				arcMenu.setVisibility(View.GONE);
				doingAnimation = false;
			}
		});
	}

	private synchronized void showArcMenu() {
		if (arcMenu.getVisibility() == View.VISIBLE) {
			return;
		}
		if (doingAnimation) {
			return;
		}
		doingAnimation = true;
		// The menu is made visible before animating in so that the slide-in can be seen.
		arcMenu.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		arcMenu.startAnimation(animation);

		animation.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				doingAnimation = false;
			}
		});
	}

	private ArcMenu.ArcMenuListener mArcMenuListener = new ArcMenu.ArcMenuListener() {

		@Override
		public void onMenuOpen() {

		}

		@Override
		public void onMenuClose() {

		}

		@Override
		public void onItemClick(View v, int position) {
			// Positions 0 to 3 choose the type tag: the loop marks the tapped item selected and
			// clears the others, skipping the last child; positions 4 and 5 match none of these
			// and fall to the switch.
			if (position <= 3) {
				int count = arcMenu.getChildCount();
				for (int i = 0; i < count - 1; i++) {
					View view = arcMenu.getChildAt(i);
					if (((ViewGroup) v).getChildAt(0) == ((ViewGroup) view)
							.getChildAt(0)) {
						((ViewGroup) view).getChildAt(0).setSelected(true);
					} else {
						((ViewGroup) view).getChildAt(0).setSelected(false);
					}
				}

				EbagParameter.sTypeTag = typeTag = position;
				requestData();
			}

			switch (position) {

			case 4:
				View mView = ((ViewGroup) v).getChildAt(0);

				// Toggles between count and amount and relabels the menu item to match; 0 shows
				// "台数" and 1 shows "金额".
				if (countType == 0) {
					((TextView) mView).setText("金额");
					countType = 1;
				} else {
					((TextView) mView).setText("台数");
					countType = 0;
				}
				requestData();
				break;

			case 5:// 帮助
				Intent helpintent = new Intent(getBContext(),
						HelpActivity.class);
				helpintent.putExtra("pageType", EbagMainActivity.EBAG_HELP);
				startActivity(helpintent);

				break;
			}
		}
	};

	/**
	 * Resource 0 is passed because getView inflates item_ebag_sales itself.
	 */
	class CompanyAdapter extends ArrayAdapter<EbagSales> {

		public CompanyAdapter(Context context, List<EbagSales> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_ebag_sales, null);
			}

			TextView mNameTv = (TextView) ViewHolder.get(convertView,
					R.id.name_tv);
			TextView mNumberTv = (TextView) ViewHolder.get(convertView,
					R.id.number_tv);
			ProgressView mPercentPr = (ProgressView) ViewHolder.get(
					convertView, R.id.ia_progress_pv);
			View rightBtn = ViewHolder.get(convertView, R.id.right_layout);
			// The tag carries the row position for mItemRightlClickListener, and it is rewritten
			// on each bind because rows are recycled.
			rightBtn.setTag(position);
			rightBtn.setOnClickListener(mItemRightlClickListener);

			final EbagSales mEbagSales = getItem(position);

			mNameTv.setText(mEbagSales.name);
			String prefix = "";
			// The prefix follows the page type, and amounts gain a yen sign; a total of 1500 on
			// the order page in amount mode reads "订单:¥1500".
			if (mPageType == 0) {
				prefix = "实销:";
			} else {
				prefix = "订单:";
			}

			if (countType == 0) {
				mNumberTv.setText(prefix + mEbagSales.total);
			} else {
				mNumberTv.setText(prefix + "¥" + mEbagSales.total);
			}
			mPercentPr.setProgress(mEbagSales.percent);

			return convertView;
		}
	}
}
