/*
 * Shows activation statistics for the chosen device models and date range in one of four modes
 * (growth trend, year-over-year, period-over-period, model distribution), either as a chart or as
 * a list. The mode, display and time-slot popups update shared state fields and then call
 * requestData. requestData builds one query suffix from that state plus the dates, models and
 * company, and dispatches to the request method for the current mode. Each request method shows
 * the empty view and a progress dialog, parses the JSON reply with Gson, fills the list behind the
 * matching adapter and makes that chart or list the visible content view through changeCurView.
 * Date ranges come from the launching intent and change through CalendarActivity, the add-days
 * dialog or recalculation from the current range; models come back from ModelSelectTabActivity.
 */
package com.dortevio.cd.noahstat.client.activity.ebag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelSelectTabActivity;
import com.dortevio.cd.noahstat.client.activity.active.UActiveLineChart;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.CounterFactory;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.EbagParameter;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ShendDaiMoMResponse;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ShengDaiIncreaseResponse;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ShengDaiYoYResponse;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagModelDistributionResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.DialogAddDate;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView3;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;
import com.dortevio.cd.noahstat.client.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements View.OnClickListener for the top bar buttons, the two date layouts and the add-date
 * button, which all route to onClick below.
 */
public class EbagActiveDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Two decimals followed by a literal percent sign, so 12.5 is shown as "12.50%".
	 */
	private static final String PERCENT_FORMAT = "%.2f%%";
	private TextView mTitleTextView;
	/**
	 * Request codes tell apart the three results handled in onActivityResult; 112 is public so
	 * other classes can use it.
	 */
	private static final int REQUEST_SELECT_CURRENT_DATE = 110;
	private static final int REQUEST_SELECT_COMPARE_DATE = 111;
	public static final int REQUEST_STOCK_MODEL_SELECTE = 112;

	/**
	 * The chosen index is stored in mSelectMode and drives the switch in requestData: 0 growth
	 * trend, 1 year-over-year, 2 period-over-period, 3 model distribution.
	 */
	private final ArrayList<String> MODES = new ArrayList<String>(Arrays.asList("增长趋势", "同比增长", "环比增长", "机型分布"));
	/**
	 * Day, week, month, quarter, year and the all-combined total; the chosen index is sent
	 * unchanged as time_tag, and index 5 (the total) gets special handling in several methods.
	 */
	private final ArrayList<String> TIME_SLOTS = new ArrayList<String>(Arrays.asList("日", "周", "月", "季", "年", "全部合计"));

	private View mSelectModeLayout;
	private View mSelectDisplayLayout;
	private View mSelectTimeSlotLayout;

	private TextView mSelectModeTV;
	private TextView mSelectDisplayTV;
	private TextView mSelectTimeSlotTV;

	private TextPopupWindow mModePopupWindow;
	private TextPopupWindow mDisplayPopupWindow;
	private TextPopupWindow mTimeSlotPopupWindow;

	/**
	 * Selection state shared by the popups, requestData and the compare-date logic; mSelectMode
	 * and mSelectTimeSlot are indexes into MODES and TIME_SLOTS.
	 */
	private int mSelectMode = 0;
	private int mSelectDisplay = 0; // 图表 0 列表 1
	private int mSelectTimeSlot = 0;
	/**
	 * Set from the display popup; each request method reads it to choose between its chart and its
	 * list.
	 */
	private boolean isShowChart = true;

	private ListView mIncreaseLv;

	private UActiveLineChart mIncreaseChart;

	private HistogramFView mQoQChart;

	private HistogramFView3 mYoYChart;

	private ArcMenu arcMenu;

	private TextView ftEmptyV;

	/** 环比 */
	private ListView mQoQLv;
	private QoQAdapter mQoQAdapter;

	/** 同比 */
	private ListView mYoYLv;
	private YoYAdapter mYoYAdapter;

	/**
	 * ArrayAdapter keeps the list it was given, so the request callbacks change these same lists
	 * in place and then notify the adapter.
	 */
	private IncreaseAdapter mIncreaseAdapter;
	private ModelDistributionAdapter mEbagActAdapter;
	ArrayList<Counter> mIncreseData = new ArrayList<Counter>();
	ArrayList<Counter> mYoYData = new ArrayList<Counter>();
	ArrayList<Counter> mQoQData = new ArrayList<Counter>();
	ArrayList<EbagModelDistributionResponse.ModelDistribution> mModelDistributions = new ArrayList<EbagModelDistributionResponse.ModelDistribution>();

	/** 机型 */
	private ListView mModelLv;
	/**
	 * The content view currently shown; changeCurView hides it when another view takes its place.
	 */
	private View mCurView;

	/**
	 * Supplies the Counter objects added to mYoYData and mQoQData when a reply holds more rows
	 * than the list already has.
	 */
	private CounterFactory mCounterFactory = new CounterFactory();

	private WatermarkView mWaterView;

	/**
	 * minDate is passed to CalendarActivity on every date pick; startDate and endDate are replaced
	 * from the launching intent in setDisfaultDate before any request is made.
	 */
	private String minDate = "2015-01-01";
	private String startDate = "2017-01-01";
	private String endDate;
	private String maxDate = "";

	/**
	 * The compare range, used for year-over-year and for period-over-period over the total slot;
	 * it starts equal to the current range.
	 */
	private String comStartDate;
	private String comEndDate;

	/**
	 * Sent unchanged as the channelFlag and status query parameters on every request.
	 */
	private int channelFlag = 3;
	private int status = 2;

	private String selectedModels = "";// 已选机型id
	private String companyId = "";// 选择的公司id

	/**
	 * initView must run first, because it reads the dates from the intent and creates the views
	 * and adapters that the first request in initData fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		// Both are read before requestData puts them into the query; if an extra is missing the
		// field becomes null and string concatenation writes the text "null" into the URL.
		selectedModels = getIntent().getStringExtra("selectedModels");
		companyId = getIntent().getStringExtra("companyId");
		if (getIntent().getStringExtra("companyName") != null) {
			String title = getIntent().getStringExtra("companyName");
			setTopTitle(title);
		}
		requestData();
	}

	private void initView() {
		setContentView(R.layout.ebag_active_detail);

		setTopBarView(true, this, "详情", R.drawable.ic_models_01, this);

		setTopDateView(false, this, this);
		// addDateBtn comes from BaseActivity; its clicks are handled in onClick.
		addDateBtn.setOnClickListener(this);

		// Runs before the selectors are built so the date bar already shows the intent's range.
		setDisfaultDate();

		mSelectModeLayout = findViewById(R.id.adc_select_mode_layout);
		mSelectModeLayout.setOnClickListener(mSelectClickListener);
		mSelectDisplayLayout = findViewById(R.id.adc_select_display_layout);
		mSelectDisplayLayout.setOnClickListener(mSelectClickListener);
		mSelectTimeSlotLayout = findViewById(R.id.adc_select_time_slot_layout);
		mSelectTimeSlotLayout.setOnClickListener(mSelectClickListener);

		mSelectModeTV = (TextView) findViewById(R.id.adc_select_mode_tv);
		mSelectDisplayTV = (TextView) findViewById(R.id.adc_select_display_tv);
		mSelectTimeSlotTV = (TextView) findViewById(R.id.adc_select_time_slot_tv);

		mIncreaseChart = (UActiveLineChart) findViewById(R.id.adc_line_chart);
		mQoQChart = (HistogramFView) findViewById(R.id.adc_histogram);
		mYoYChart = (HistogramFView3) findViewById(R.id.adc_histogram_ext);

		mIncreaseLv = (ListView) findViewById(R.id.adc_increase_lv);
		mIncreaseLv.setOnTouchListener(mListTouchListener);

		mIncreaseAdapter = new IncreaseAdapter(this, mIncreseData);
		mIncreaseLv.setAdapter(mIncreaseAdapter);

		// The increase chart counts as the initially shown view, matching mode 0.
		mCurView = mIncreaseChart;

		mYoYLv = (ListView) findViewById(R.id.adc_yoy_lv);
		mYoYLv.setOnTouchListener(mListTouchListener);
		mYoYAdapter = new YoYAdapter(this, mYoYData);
		mYoYLv.setAdapter(mYoYAdapter);

		mQoQLv = (ListView) findViewById(R.id.adc_qoq_lv);
		mQoQLv.setOnTouchListener(mListTouchListener);
		mQoQAdapter = new QoQAdapter(this, mQoQData);
		mQoQLv.setAdapter(mQoQAdapter);

		mModelLv = (ListView) findViewById(R.id.adc_model_lv);
		mModelLv.setOnTouchListener(mListTouchListener);
		mEbagActAdapter = new ModelDistributionAdapter(this, mModelDistributions);
		mModelLv.setAdapter(mEbagActAdapter);

		
		ftEmptyV = (TextView) findViewById(R.id.adc_empty_tv);
		ftEmptyV.setText("无数据");
		
		// The watermark shows the signed-in user's name and is left unchanged when that name is
		// empty.
		WatermarkView mWatermarkView = (WatermarkView) findViewById(R.id.adc_watermark_v);
		String userName = getGUser().userName;
		if (!TextUtils.isEmpty(userName)) {
			mWatermarkView.setText(userName);
		}
		
		arcMenu = (ArcMenu) findViewById(R.id.at_menu);
		arcMenu.setMenuListener(mArcMenListener);
	}

	/**
	 * The current and compare ranges both start from the intent's startDate and endDate extras;
	 * only the current range is written to the date bar here.
	 */
	private void setDisfaultDate() {
		startDate = comStartDate = getIntent().getStringExtra("startDate");
		endDate = comEndDate = getIntent().getStringExtra("endDate");

		setCurrentDate(startDate, endDate);
	}

	private View.OnClickListener mSelectClickListener = new View.OnClickListener() {

		// Toggles the selector's selected state; a popup opens only when the view goes from
		// unselected to selected, so a second tap only clears the state.
		@Override
		public void onClick(View v) {

			arcMenu.close();

			if (v.isSelected()) {
				v.setSelected(false);
			} else {

				v.setSelected(true);
				showSelect(v.getId());
			}
		}
	};

	private ArcMenu.ArcMenuListener mArcMenListener = new ArcMenu.ArcMenuListener() {

		@Override
		public void onMenuOpen() {

		}

		@Override
		public void onMenuClose() {

		}

		// Only the first menu item does anything: it opens HelpActivity with the e-bag help page
		// type.
		@Override
		public void onItemClick(View view, int position) {
			if (position == 0) {
				Intent helpintent = new Intent(getBContext(), HelpActivity.class);
				helpintent.putExtra("pageType", EbagMainActivity.EBAG_HELP);
				startActivity(helpintent);
			}

		}
	};

	private void showSelect(int id) {
		switch (id) {
		case R.id.adc_select_display_layout:
			showDisplayPopupWindow();
			break;
		case R.id.adc_select_mode_layout:
			showModelPopupWindow();
			break;
		case R.id.adc_select_time_slot_layout:
			showTimeSlotPopupWindow();
			break;
		}
	}

	private void initModelPopupWindow() {
		mModePopupWindow = new TextPopupWindow(this, MODES);
		mModePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {

			@Override
			public void onItemClick(int position, String text) {
				onSelectedMode(position);
			}
		});
	}

	/**
	 * Order matters here. Leaving the total slot when entering trend mode, and forcing the total
	 * slot for the comparison modes in decideShowTimeTotal, must both happen before
	 * isShowCompareLayout, whose rules read mSelectTimeSlot. For example, choosing mode 2 while on
	 * day sets the slot to 5, so the compare layout is shown and its range refreshed.
	 */
	private void onSelectedMode(int position) {
		setSelectMode(position);

		if (position == 0 && mSelectTimeSlot == 5) {
			// 增长趋势不支持全部合计，默认选择日
			setSelectTimeSlot(0);
		}

		// Model distribution uses neither selector, so both are disabled; every other mode enables
		// them again.
		if (mSelectMode == 3) {
			ViewUtils.setViewEnabled(mSelectTimeSlotLayout, false);
			ViewUtils.setViewEnabled(mSelectDisplayLayout, false);
		} else {
			ViewUtils.setViewEnabled(mSelectTimeSlotLayout, true);
			ViewUtils.setViewEnabled(mSelectDisplayLayout, true);
		}
		decideShowTimeTotal();
		isShowCompareLayout(true);

		requestData();
	}

	private void setSelectMode(int position) {
		mSelectMode = position;
		mSelectModeTV.setText(MODES.get(position));
	}

	/**
	 * The popup is built on first use and then reused; the current mode is marked before it is
	 * shown.
	 */
	private void showModelPopupWindow() {
		if (mModePopupWindow == null) {
			initModelPopupWindow();
		}
		mModePopupWindow.setSelection(mSelectMode);
		mModePopupWindow.show(mSelectModeLayout, 0, 2);
	}

	/**
	 * Position 0 is chart and 1 is list; a choice triggers a new request, because each request
	 * method picks its target view only when the reply arrives.
	 */
	private void showDisplayPopupWindow() {
		if (mDisplayPopupWindow == null) {
			ArrayList<String> texts = new ArrayList<String>();
			texts.add("图");
			texts.add("表");
			mDisplayPopupWindow = new TextPopupWindow(this, texts);
			mDisplayPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {

				@Override
				public void onItemClick(int position, String text) {
					Debug.log("position:" + position);
					mSelectDisplay = position;
					mSelectDisplayTV.setText(text);
					if(position == 0){
						isShowChart = true;
					}else{
						isShowChart = false;
					}
					requestData();
				}

			});
		}
		mDisplayPopupWindow.setSelection(mSelectDisplay);
		mDisplayPopupWindow.show(mSelectDisplayLayout, 0, 2);
	}

	private void initTimeSlotPopupWindow() {
		mTimeSlotPopupWindow = new TextPopupWindow(this, TIME_SLOTS);
		mTimeSlotPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {

			@Override
			public void onItemClick(int position, String text) {
				onSelectTimeSlot(position);
			}

		});
	}

	/**
	 * Passing false keeps a user-chosen compare range for day, week and total; for month, quarter
	 * and year, isShowCompareLayout recomputes the range anyway.
	 */
	private void onSelectTimeSlot(int position) {
		setSelectTimeSlot(position);
		isShowCompareLayout(false);
		requestData();
	}

	private void setSelectTimeSlot(int position) {
		mSelectTimeSlot = position;
		mSelectTimeSlotTV.setText(TIME_SLOTS.get(position));
	}

	/**
	 * Item 5 is enabled or disabled each time the popup opens, since the mode may have changed
	 * since the popup was built.
	 */
	private void showTimeSlotPopupWindow() {
		if (mTimeSlotPopupWindow == null) {
			initTimeSlotPopupWindow();
		}
		mTimeSlotPopupWindow.setSelection(mSelectTimeSlot);
		if (mSelectMode == 0) { // 增长趋势时，不支持全部合计。
			mTimeSlotPopupWindow.setItemEnable(5, false);
		} else {
			mTimeSlotPopupWindow.setItemEnable(5, true);
		}
		mTimeSlotPopupWindow.show(mSelectTimeSlotLayout, 0, 2);
	}

	@Override
	public void onClick(View v) {

		arcMenu.close();

		// type tells CalendarActivity which comparison is active: 1 for year-over-year, 2 only for
		// period-over-period on the total slot, otherwise 0.
		int type = 0;
		if (mSelectMode == 2 && mSelectTimeSlot == 5) {
			type = 2;
		} else if (mSelectMode == 1) {
			type = 1;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.btb_top_left_btn:
			// Hands the current range back to the caller before closing.
			setResult(RESULT_OK, new Intent().putExtra("startDate", startDate).putExtra("endDate", endDate));
			finish();
			break;
		case R.id.btb_top_right_btn:
			Intent intent2 = new Intent(getBContext(), ModelSelectTabActivity.class);
			intent2.putExtra("pagaType", 1);
			intent2.putExtra("selectedModels", selectedModels);
			startActivityForResult(intent2, REQUEST_STOCK_MODEL_SELECTE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.compare_date_layout:
			// The compare range is sent as startDate/endDate and the current range as
			// comStartDate/comEndDate, so the calendar edits the compare range; its reply is read
			// back into the compare fields in onActivityResult.
			intent = new Intent(getBContext(), CalendarActivity.class);

			intent.putExtra("startDate", comStartDate);
			intent.putExtra("endDate", comEndDate);
			intent.putExtra("comStartDate", startDate);
			intent.putExtra("comEndDate", endDate);
			intent.putExtra("type", type);
			intent.putExtra("minDate", minDate);
			startActivityForResult(intent, REQUEST_SELECT_COMPARE_DATE);
			break;
		case R.id.current_date_layout:
			intent = new Intent(getBContext(), CalendarActivity.class);

			intent.putExtra("startDate", startDate);
			intent.putExtra("endDate", endDate);
			intent.putExtra("type", type);
			// Only the current-date picker receives the time slot.
			intent.putExtra("timeSlot", mSelectTimeSlot);
			intent.putExtra("minDate", minDate);

			startActivityForResult(intent, REQUEST_SELECT_CURRENT_DATE);
			break;
		case R.id.add_btn:
			showAddDateDialog();
			break;
		}

	}

	/**
	 * Every selector, date change and model change ends here. Values are concatenated as stored,
	 * with no encoding, and the order of parameters is fixed; the mode then decides which request
	 * runs.
	 */
	private void requestData() {

		String urlSuffix = "";
		urlSuffix += "productids=" + selectedModels;
		urlSuffix += "&start=" + startDate;
		urlSuffix += "&end=" + endDate;
		urlSuffix += "&time_tag=" + mSelectTimeSlot;
		
		urlSuffix += "&channelFlag=" + channelFlag;// 渠道
		urlSuffix += "&status=" + status;// 是否有效
		urlSuffix += "&company_id=" + companyId;
		urlSuffix += "&user_id=" + getGUser().userid;

		switch (mSelectMode) {
		case 0:
			requestIncreaseTrend(urlSuffix);
			break;
		case 1:
			// 同比
			getYoYData(urlSuffix);
			break;
		case 2:
			// 环比
			getQoQData(urlSuffix);
			break;
		case 3:
			// 机型分布
			String url = NetUrl.GET_ACTIVATION_SHENGDAI_MODEL + urlSuffix;
			getModelDistribution(url);
			break;
		}
	}

	/**
	 * Visibility changes only when a different view is requested, so a repeated call with the same
	 * view does nothing.
	 */
	private synchronized void changeCurView(View v) {
		if (mCurView != v) {
			mCurView.setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
			mCurView = v;
		}
	}

	private void getModelDistribution(String url) {
		// The text is cleared so the empty view is blank while loading. The reply sets it to "无数据"
		// before parsing, so a failed parse or a non-302 code leaves the empty view showing that
		// text.
		ftEmptyV.setText("");
		if (mModelDistributions != null) {
			mModelDistributions.clear();
			mEbagActAdapter.clear();
		}
		changeCurView(ftEmptyV);
		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ftEmptyV.setText("无数据");
				dismissXProgressDialog();
				EbagModelDistributionResponse modelDistributionResponse = null;
				try {
					modelDistributionResponse = new Gson().fromJson(response, EbagModelDistributionResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (modelDistributionResponse == null) {
					showToast(getString(R.string.server_data_error));
					return;
				}
				if (modelDistributionResponse.msgCode == 302) {
					changeCurView(mModelLv);

					// The reply's top-level entry is inserted at index 0, so it becomes the first
					// row, followed by the entries of typeCountList.
					mModelDistributions = modelDistributionResponse.data.typeCountList;
					mModelDistributions.add(0, modelDistributionResponse.data);
					mEbagActAdapter.addAll(mModelDistributions);
					mEbagActAdapter.notifyDataSetChanged();
				} else {
					showToast(modelDistributionResponse.message);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
				ftEmptyV.setText("获取数据失败");
			}
		}, 1000 * 120);
	}

	/**
	 * 获取增长趋势数据
	 */
	private void requestIncreaseTrend(String urlSuffix) {
		// Clears old rows and shows the empty view before the request; moudelids=1,2 and flag=1
		// are fixed extras that only this mode sends.
		mIncreseData.clear();

		changeCurView(ftEmptyV);

		String url = NetUrl.GET_ACTIVATION_SHENGDAI_INCREASE + urlSuffix + "&moudelids=1,2";

		url += "&flag=" + 1;

		showXProgressDialog(R.string.tip_loading_data);

		requestString(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissXProgressDialog();
				ShengDaiIncreaseResponse mIncreaseTrend = null;
				try {
					mIncreaseTrend = new Gson().fromJson(response, ShengDaiIncreaseResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mIncreaseTrend == null) {
					showToast(getString(R.string.server_data_error));
					return;
				}

				// Only msgCode 302 counts as success; any other code shows the server's message as
				// a toast and leaves the empty view in place.
				if (mIncreaseTrend.msgCode == 302) {
					setIncreaseData(mIncreaseTrend);
				} else {
					showToast(mIncreaseTrend.message);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
				ftEmptyV.setText("获取数据失败");
			}
		}, 1000 * 120);
	}

	/**
	 * Pairs each activation entry with the sale entry that has the same time string, and computes
	 * activations as a percentage of sales. For example, 30 activations and 120 sales give fValue
	 * 30 * 100 / 120 = 25.0. An activation entry with no matching sale keeps Counter's own values
	 * for value2 and fValue.
	 */
	private void setIncreaseData(ShengDaiIncreaseResponse mIncreaseTrend) {

		mIncreseData.clear();

		for (int i = 0; i < mIncreaseTrend.data.activa_trueinfo.size(); i++) {

			Counter mCounter = new Counter();

			// A null activation entry still adds a row, but its tag and value are not set here.
			if (mIncreaseTrend.data.activa_trueinfo.get(i) != null) {
				
				mCounter.tag = mIncreaseTrend.data.activa_trueinfo.get(i).time;
				mCounter.value = mIncreaseTrend.data.activa_trueinfo.get(i).total;
			}

			// 按时间匹配实销数
			for (int j = 0; j < mIncreaseTrend.data.sale_trueinfo.size(); j++) {

				if (mCounter.tag != null && mCounter.tag.equals(mIncreaseTrend.data.sale_trueinfo.get(j).time)) {

					mCounter.value2 = mIncreaseTrend.data.sale_trueinfo.get(j).total;
					break;
				}
			}
			// The guard skips the division when sales are zero or negative.
			if (mCounter.value2 > 0) {
				mCounter.fValue = mCounter.value * 100f / mCounter.value2;
			}

			mIncreseData.add(mCounter);
			// The view switch and data push run after each row is added, so once the loop ends the
			// chart or list holds every row.
			if(isShowChart){
				changeCurView(mIncreaseChart);
				mIncreaseChart.setData(mIncreseData);
			}else{
				changeCurView(mIncreaseLv);
				mIncreaseAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 同比数据请求
	 */
	private void getYoYData(String urlSuffix) {
		// Compare dates are sent in only two cases: day or week when the compare range is not
		// exactly the previous year (checkRequestTongbiWay returns false), and the total slot. For
		// example, by day with 2017-03-01..2017-03-31 against 2016-03-01..2016-03-31, no compare
		// dates are sent; moving the compare range to 2016-04-01..2016-04-30 sends them.
		String url = NetUrl.GET_ACTIVATION_SHENGDAI_YOY;

		boolean isRequestTongbi = (mSelectTimeSlot == 0 || mSelectTimeSlot == 1);

		if (isRequestTongbi) {
			if (checkRequestTongbiWay()) {
				isRequestTongbi = false;
			} else {
				isRequestTongbi = true;
			}
		} else {
			isRequestTongbi = false;
		}

		if (isRequestTongbi) {
			// 日和周时，对比时间不是上一年同期，就带上页面选择的对比时间
			urlSuffix += "&compare_start_time=" + comStartDate;
			urlSuffix += "&compare_end_time=" + comEndDate;
			url += urlSuffix;

		} else {
			if (mSelectTimeSlot == 5) {
				urlSuffix += "&compare_start_time=" + comStartDate;
				urlSuffix += "&compare_end_time=" + comEndDate;
			}

			url += urlSuffix;
		}

		// The empty view is shown and, in chart mode only, the chart's data is cleared while the
		// request runs.
		changeCurView(ftEmptyV);
		if(isShowChart){
			mYoYChart.setData(null);
		}
		
		showXProgressDialog(R.string.tip_loading_data);

		requestString(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissXProgressDialog();
				ShengDaiYoYResponse gYoYSalesResponse = null;
				try {
					gYoYSalesResponse = new Gson().fromJson(response, ShengDaiYoYResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (gYoYSalesResponse == null) {
					showToast(getString(R.string.server_data_error));
					return;
				}
				if (gYoYSalesResponse.msgCode == 302) {
					Counter counter = null;
					ArrayList<ShengDaiYoYResponse.GGrowth> gGrowths = gYoYSalesResponse.data;
					// Counters already in mYoYData are reused by index and re-initialized; only
					// rows beyond its size get new ones from the factory. Each row also stores the
					// previous total as value2 and the previous time under the "preTime" bundle
					// key, both read by YoYAdapter.
					for (int i = 0; i < gGrowths.size(); i++) {
						ShengDaiYoYResponse.GGrowth gGrowth = gGrowths.get(i);
						if (i < mYoYData.size()) {
							counter = mYoYData.get(i);
						} else {
							counter = mCounterFactory.obtainObject();
							mYoYData.add(counter);
						}

						counter.init(gGrowth.time, gGrowth.total, gGrowth.growthRate);
						counter.setValue2(gGrowth.pretotal);
						counter.getBundle().putString("preTime", gGrowth.preTime);
					}
					// Given the reply's row count after the loop; rows at that index and beyond
					// were not refreshed by this reply.
					mCounterFactory.subList(mYoYData, gGrowths.size());

					// With zero rows the empty view stays shown.
					if(mYoYData.size()>0){
						if(isShowChart){
							changeCurView(mYoYChart);
							mYoYChart.setData(mYoYData);
							mYoYChart.setLegend("对比值", "当前值", "同比增长");
						}else{
							changeCurView(mYoYLv);
							mYoYAdapter.notifyDataSetChanged();
						}
					}

				} else {
					showToast(gYoYSalesResponse.message);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
			}
		}, 1000 * 120);
	}

	/**
	 * 环比数据请求
	 */
	protected void getQoQData(String urlSuffix) {
		// Same flow as getYoYData, except that compare dates are sent only for the total slot and
		// rows carry no previous-period values.
		String url = NetUrl.GET_ACTIVATION_SHENGDAI_MOM + urlSuffix;

		if (mSelectTimeSlot == 5) {
			url += "&compare_start_time=" + comStartDate;
			url += "&compare_end_time=" + comEndDate;
		}

		changeCurView(ftEmptyV);
		if(isShowChart){
			mQoQChart.setData(null);
		}

		showXProgressDialog(R.string.tip_loading_data);

		requestString(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissXProgressDialog();
				ShendDaiMoMResponse mShengDaiMoMResponse = null;
				try {
					mShengDaiMoMResponse = new Gson().fromJson(response, ShendDaiMoMResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mShengDaiMoMResponse == null) {
					showToast(getString(R.string.server_data_error));
					return;
				}
				if (mShengDaiMoMResponse.msgCode == 302) {
					Counter counter = null;
					ArrayList<ShendDaiMoMResponse.GGrowth> gGrowths = mShengDaiMoMResponse.data;
					for (int i = 0; i < gGrowths.size(); i++) {
						ShendDaiMoMResponse.GGrowth gGrowth = gGrowths.get(i);
						if (i < mQoQData.size()) {
							counter = mQoQData.get(i);
						} else {
							counter = mCounterFactory.obtainObject();
							mQoQData.add(counter);
						}
						counter.init(gGrowth.time, gGrowth.total, gGrowth.growthRate);
					}
					mCounterFactory.subList(mQoQData, gGrowths.size());
					
					if(mQoQData.size()>0){
						if(isShowChart){
							changeCurView(mQoQChart);
							mQoQChart.setData(mQoQData);
							mQoQChart.setLegend("当前值", "环比增长");
						}else{
							changeCurView(mQoQLv);
							mQoQAdapter.notifyDataSetChanged();
						}
					}

				} else {
					showToast(mShengDaiMoMResponse.message);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
			}
		}, 1000 * 120);
	}

	
	/**
	 * The OK button passes both compare dates and the dialog's day count to Utils.getDateAdd,
	 * shows the results and requests again; the current range is not touched.
	 */
	private void showAddDateDialog() {
		final DialogAddDate dialog = new DialogAddDate(this);
		dialog.setOkBtn("确 定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				int count = dialog.getDayCount();
				comStartDate = Utils.getDateAdd(comStartDate, count);
				comEndDate = Utils.getDateAdd(comEndDate, count);

				setCompareDate(comStartDate, comEndDate);
				requestData();
			}
		});

		dialog.show();
	}

	/**
	 * 检查对比时间是否恰好为当前时间的上一年同期
	 */
	protected boolean checkRequestTongbiWay() {
		// Splits each date with Utils.getDateArray and compares elements. Element 0 of the current
		// start and end must be exactly one more than the compare ones, and elements 1 and 2 must
		// match. For 2017-03-05 against 2016-03-05, 2017 - 2016 = 1 and the rest match, so that
		// half is true.
		int[] startArray = Utils.getDateArray(startDate);
		int[] comStartArray = Utils.getDateArray(comStartDate);
		int[] endArray = Utils.getDateArray(endDate);
		int[] comEndArray = Utils.getDateArray(comEndDate);

		return startArray[0] - comStartArray[0] == 1 && startArray[1] == comStartArray[1] && startArray[2] == comStartArray[2] && endArray[0] - comEndArray[0] == 1
				&& endArray[1] == comEndArray[1] && endArray[2] == comEndArray[2];
	}

	/**
	 * 选择机型、时间回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three independent checks follow; each needs RESULT_OK and non-null data, and each ends
		// with a new request.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_STOCK_MODEL_SELECTE && resultCode == Activity.RESULT_OK && data != null) {

			selectedModels = data.getStringExtra("selectedModels");
			Debug.log("selectedModels:" + selectedModels);

			requestData();

		}

		if (requestCode == REQUEST_SELECT_CURRENT_DATE && resultCode == Activity.RESULT_OK && data != null) {
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");
			// The chosen range is also stored in shared static fields on EbagParameter.
			EbagParameter.sStartDate = startDate;
			EbagParameter.sEndDate = endDate;

			// A current-date pick returns both ranges, so the compare range is replaced as well.
			comStartDate = data.getStringExtra("comStartDate");
			comEndDate = data.getStringExtra("comEndDate");

			setCurrentDate(startDate, endDate);
			setCompareDate(comStartDate, comEndDate);
			requestData();
		}

		if (requestCode == REQUEST_SELECT_COMPARE_DATE && resultCode == Activity.RESULT_OK && data != null) {
			comStartDate = data.getStringExtra("startDate");
			comEndDate = data.getStringExtra("endDate");
			setCompareDate(comStartDate, comEndDate);
			requestData();
		}
	}

	/**
	 * isRefreshTime only controls the refresh when the compare layout is visible. Month, quarter
	 * and year always recompute the compare range and disable its layout and the add-date button.
	 * For example, mode 1 on slot 2 shows the layout, recomputes the range and disables it.
	 */
	private void isShowCompareLayout(Boolean isRefreshTime) {

		if (mSelectMode == 1 || (mSelectMode == 2 && mSelectTimeSlot == 5)) {
			// 同比，或环比按全部合计时，才显示对比时间
			comDateLayout.setVisibility(View.VISIBLE);
			if (isRefreshTime) {
				showCompareDate();
			}
		} else {
			comDateLayout.setVisibility(View.GONE);
		}

		if (mSelectTimeSlot == 0 || mSelectTimeSlot == 1 || mSelectTimeSlot == 5) {
			addDateBtn.setEnabled(true);
			comDateLayout.setEnabled(true);
			comDateLayout.setSelected(true);
		} else {
			showCompareDate();
			addDateBtn.setEnabled(false);
			comDateLayout.setEnabled(false);
			comDateLayout.setSelected(false);
		}
	}

	/**
	 * Derives the compare range from the current range through Utils.getCompareDateByCurrentDate;
	 * type here is 2 for period-over-period on any slot, unlike onClick, where it is 2 only with
	 * the total slot.
	 */
	private void showCompareDate() {
		int type = 0;
		if (mSelectMode == 2) {
			type = 2;
		} else if (mSelectMode == 1) {
			type = 1;
		}
		String[] comDate = Utils.getCompareDateByCurrentDate(startDate, endDate, type, mSelectTimeSlot);
		comStartDate = comDate[0];
		comEndDate = comDate[1];
		setCompareDate(comStartDate, comEndDate);
	}

	/**
	 * 当时环比或同比时，显示全部合计
	 */
	private void decideShowTimeTotal() {
		// Writes the field and the label directly, with the same effect as setSelectTimeSlot(5);
		// the other modes keep their slot.
		if (mSelectMode == 1 || mSelectMode == 2) {
			mSelectTimeSlot = 5;
			mSelectTimeSlotTV.setText("全部合计");
		}

	}

	/**
	 * Closes the menu on every touch and compares the raw Y with the down position: a drag of more
	 * than 50 pixels down shows the ArcMenu, and more than 50 up hides it. From a down at y 300, a
	 * move to 360 gives 60 and shows it. Returning false lets the list keep handling the touch for
	 * scrolling.
	 */
	private View.OnTouchListener mListTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			arcMenu.close();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getRawY();
				float deltaY = moveY - downY;

				if (deltaY > 50) {
					showArcMenu();
				} else if (deltaY < -50) {
					hideArcMenu();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * doingAnimation prevents a second show or hide from starting mid-animation; the menu is set
	 * to GONE only when the slide-out animation ends.
	 */
	private synchronized void hideArcMenu() {
		if (arcMenu.getVisibility() == View.GONE) {
			return;
		}
		if (doingAnimation) {
			return;
		}
		doingAnimation = true;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		arcMenu.startAnimation(animation);
		animation.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				arcMenu.setVisibility(View.GONE);
				doingAnimation = false;
			}
		});
	}

	/**
	 * Shared by showArcMenu and hideArcMenu; downY holds the raw Y of the last ACTION_DOWN.
	 */
	private boolean doingAnimation = false;
	private float downY;

	private synchronized void showArcMenu() {
		if (arcMenu.getVisibility() == View.VISIBLE) {
			return;
		}
		if (doingAnimation) {
			return;
		}
		doingAnimation = true;
		// Made visible before animating so the slide-in can be seen.
		arcMenu.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		arcMenu.startAnimation(animation);
		animation.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				doingAnimation = false;
			}
		});
	}

	/**
	 * Passes -1 as the resource id because getView inflates item_yoy itself; a row shows the
	 * current and previous time, both totals and the growth rate.
	 */
	private class YoYAdapter extends ArrayAdapter<Counter> {

		public YoYAdapter(Context context, List<Counter> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_yoy, null);
			}
			initView(convertView, position);
			return convertView;
		}

		private void initView(View v, int position) {
			Counter counter = getItem(position);

			TextView nameTV = ViewHolder.get(v, R.id.iy_date);
			nameTV.setText(counter.tag);

			TextView namePreTv = ViewHolder.get(v, R.id.iy_date_old);
			namePreTv.setText(counter.getBundle().getString("preTime", ""));

			TextView countTv = ViewHolder.get(v, R.id.iy_count);
			countTv.setText(String.valueOf(counter.value));

			TextView countPreTv = ViewHolder.get(v, R.id.iy_count_old);
			countPreTv.setText(String.valueOf(counter.value2));

			TextView percentTv = ViewHolder.get(v, R.id.iy_percent);
			percentTv.setText(String.format(PERCENT_FORMAT, counter.fValue));

			// Negative rates are green; zero and positive rates are red.
			if (counter.fValue < 0) {
				percentTv.setTextColor(getResources().getColor(R.color.green));
			} else {
				percentTv.setTextColor(getResources().getColor(R.color.red));
			}
		}
	}

	private class QoQAdapter extends ArrayAdapter<Counter> {

		public QoQAdapter(Context context, List<Counter> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_qoq, null);
			}
			initView(convertView, position);
			return convertView;
		}

		private void initView(View v, int position) {
			Counter counter = getItem(position);

			TextView nameTV = ViewHolder.get(v, R.id.iq_date);
			nameTV.setText(counter.tag);

			TextView salesTV = ViewHolder.get(v, R.id.iq_count);
			salesTV.setText(String.valueOf(counter.value));

			TextView percentTv = ViewHolder.get(v, R.id.iq_percent);
			percentTv.setText(String.format(PERCENT_FORMAT, counter.fValue));
			if (counter.fValue < 0) {
				percentTv.setTextColor(getResources().getColor(R.color.green));
			} else {
				percentTv.setTextColor(getResources().getColor(R.color.red));
			}
		}
	}

	/**
	 * A row shows value2 as sales, value as activations and fValue on a progress bar, using the
	 * percentage computed in setIncreaseData.
	 */
	class IncreaseAdapter extends ArrayAdapter<Counter> {

		public IncreaseAdapter(Context context, List<Counter> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_increase, null);
			}
			Counter mIncrease = getItem(position);
			TextView dateTV = (TextView) ViewHolder.get(convertView, R.id.ii_date);
			String str = mIncrease.tag;

			dateTV.setText(str);
			TextView salesTV = (TextView) ViewHolder.get(convertView, R.id.ii_sales_count_tv);
			salesTV.setText("实销：" + String.valueOf(mIncrease.value2));

			TextView activeTV = (TextView) ViewHolder.get(convertView, R.id.ii_active_count);
			activeTV.setText("激活：" + String.valueOf(mIncrease.value));

			ProgressView percentPv = (ProgressView) ViewHolder.get(convertView, R.id.ii_percent);
			percentPv.setProgress(mIncrease.fValue);
			return convertView;
		}

	}

	/**
	 * Rows show the name, percent and total of each distribution entry; the first row is the
	 * top-level entry inserted in getModelDistribution.
	 */
	private class ModelDistributionAdapter extends ArrayAdapter<EbagModelDistributionResponse.ModelDistribution> {

		public ModelDistributionAdapter(Context context, List<EbagModelDistributionResponse.ModelDistribution> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ebag_incease, null);
			}
			initView(convertView, position);
			return convertView;
		}

		private void initView(View v, int position) {
			EbagModelDistributionResponse.ModelDistribution counter = getItem(position);

			TextView nameTV = ViewHolder.get(v, R.id.name_tv);
			nameTV.setText(counter.name);

			ProgressView progressView = ViewHolder.get(v, R.id.ia_progress_pv);
			progressView.setProgress(counter.percent);

			TextView salesTV = ViewHolder.get(v, R.id.number_tv);
			salesTV.setText(String.valueOf(counter.total));
		}
	}

}
