/*
 * Shows activation counts for the selected product models over a date range, either per model or
 * per ShengDai company, filtered by a channel flag chosen from the top tabs or the ArcMenu.
 * onCreate builds the views, then initData sets today as the range and calls requestModels. Once
 * the model list loads, requestModels selects the "优学派" filter group and calls requestData, which
 * every later filter, date, channel or popup change also calls. In per-model mode
 * requestModelActivation fills mActiveList, prepends a "全部" summary row and chains requestSold to
 * add sale figures; otherwise requestShengDaiData fills mActiveList and mShengDaiCompanyList in
 * parallel. Results from the model selector, calendar and detail screens update the shared state
 * and reload.
 */
package com.dortevio.cd.noahstat.client.activity.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelSelectTabActivity;
import com.dortevio.cd.noahstat.client.activity.webpage.WebCommonActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.SalesParameter;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.engine.TaskParameter;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ActivationShengDaiResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小机激活
 */
public class UActiveActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by both detail screens; a RESULT_OK reply with a non-empty "startDate" extra replaces
	 * the date range and reloads.
	 */
	private static final int DETAIL_REQUEST_CODE = 111;
	/**
	 * Result from ModelSelectTabActivity replaces selectedModels, toPassModels and the product
	 * names, and clears the filter panel selection.
	 */
	private static final int REQUEST_STOCK_MODEL_SELECTE = 110;
	/**
	 * Result from CalendarActivity also gets written into TaskParameter.sStartDate and sEndDate.
	 */
	private static final int REQUEST_SELECT_DATE = 112;


	private TextView mAllTV;
	private TextView mQudaoTV;
	private TextView mShubaoTV;
	private TextView mDianshTV;
	/**
	 * Count for the channel picked by channelFlag, set in setTopChannelValue; it is the
	 * denominator for row percentages and the value of the "全部" row.
	 */
	private int       mFirstCount;
	/**
	 * These four totals are summed by parseData across all model rows and reset to zero at the
	 * start of each requestModelActivation.
	 */
	private int       totalCount;
	private int       qudaoCount;
	private int       dianshCoun;
	private int       shubaoCount;


	private ImageView    mAccordingV;
	private View         mShengdaiLayout;
	private TextView     mShengDaiTypeTV;
	private LinearLayout mChannelTypeLayout;
	private LinearLayout dictionaryPenFilterLy;


	private PopupWindow mAccordingWindow;
	private TextPopupWindow mShengdaiWindow;
	/**
	 * Labels for the ShengDai popup; the index picked is stored in mShendaiType and sent as a URL
	 * parameter by requestShengDaiData.
	 */
	private final ArrayList<String> SHENGDAI_TYPE = new ArrayList<String>(
			Arrays.asList("柜员激活", "销售激活", "全部数据"));


	/**
	 * Index 2 makes "全部数据" the highlighted entry the first time the popup opens.
	 */
	private int mShendaiType = 2;


	/**
	 * Backs mAdapter. After a load, position 0 is the "全部" summary row; in ShengDai mode
	 * mShengDaiCompanyList gets a matching summary at 0, so positions in the two lists line up.
	 */
	private List<Counter> mActiveList = new ArrayList<Counter>();
	/**
	 * Maps product name to sold total from requestSold; cleared on each successful response.
	 */
	HashMap<String, Integer> mItemMap = new HashMap<String, Integer>();
	
	private WatermarkView mWatermarkView;
	private ListView mListView;
	private ActiveAdapter mAdapter;
	
	private TextView mTitleTextView;

	/**
	 * Passed to CalendarActivity as "minDate".
	 */
	private String minDate = "2013-12-31";//设置最小时间用于日历判断

	private String startDate;
	private String endDate;
	
	/**
	 * 0 selects the per-model view, any other value the ShengDai view; it drives requestData, item
	 * clicks, decideModelToPass and whether the row's right area is clickable.
	 */
	private int mSelectAcoording = 0;

	/**
	 * Order All, Qudao, Diansh, Shubao matches channelFlag values 0 to 3 and the ArcMenu child
	 * order, so index i is the tab for flag i.
	 */
	private List<View> mTopViews;
	private String [] mChannelArray;

	/**
	 * Ranges over 0 to 3 and indexes mChannelArray, mTopViews and the ArcMenu children. The
	 * ShengDai and sold requests send a value of 1 as "1,6,7".
	 */
	private int        channelFlag = 0;
	
	/**
	 * Model IDs that filter requests; set from the filter panel map, the model selector result or
	 * requestModels.
	 */
	private String selectedModels = "";
	/**
	 * Model IDs handed to detail screens; when isModelToShengDai is true they replace
	 * selectedModels in the ShengDai request and model selector.
	 */
	private String toPassModels = "";

	/**
	 * When true, back navigation switches to per-model mode instead of finishing.
	 */
	private  boolean isModelToShengDai = false;
	private String  toPassModelsName = "";
	
	/**
	 * URL-encoded and sent as product_name in per-model requests; holds "-2" until requestModels
	 * or a filter replaces it.
	 */
	private String selectedProductNames = "-2";


	/**
	 * Parallel to mActiveList in ShengDai mode; the same position reads the company ID, status and
	 * name for the detail screen.
	 */
	private List<ActivationShengDaiResponse.ShengDaiCompangy> mShengDaiCompanyList;

	/**
	 * 点击listview每一个item（相对应点击文本框）的监听器
	 */
	AdapterView.OnItemClickListener mListviewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Runs first so that toPassModels and toPassModelsName hold the right values before
			// the intent extras read them.
			decideModelToPass(position);
			// In ShengDai mode the position indexes mShengDaiCompanyList directly, which relies on
			// setShengDaiData having put the summary at 0 in both lists.
			if (mSelectAcoording == 1) {
				Intent intent = new Intent(UActiveActivity.this, ShengDaiDetailActivity.class);
				intent.putExtra("companyId", mShengDaiCompanyList.get(position).company_id);
				intent.putExtra("status", mShengDaiCompanyList.get(position).status);
				intent.putExtra("companyName", mShengDaiCompanyList.get(position).company_name);
				intent.putExtra("selectedModels", toPassModels);
				intent.putExtra("startDate",startDate);
				intent.putExtra("endDate",endDate);
				intent.putExtra("channelFlag",channelFlag);
				startActivityForResult(intent, DETAIL_REQUEST_CODE);
			} else {
				StartActiveDetailActivity();
			}
		}
	};

	/**
	 * 点击listview每一行右边图标进入激活详情的点击监听器
	 */
	View.OnClickListener mRightLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row position that the adapter's getView stored as the tag.
			int pos = (int) v.getTag();
			decideModelToPass(pos);
			StartActiveDetailActivity();
		}
	};

	/**
	 * 根据当前的查看方式决定传给详情页的型号
	 * @param position
	 */
	private void decideModelToPass(int position) {
		// Row 0 is the "全部" summary, so it, like every row in ShengDai mode, passes the whole
		// current selection. In per-model mode another row passes its own name, e.g. tapping row 3
		// passes mActiveList.get(3).tag and looks up its ID in Statics.sModelNameMap.
		if (position == 0 || mSelectAcoording == 1) {
			toPassModelsName = selectedProductNames;
			toPassModels = selectedModels;
		} else if (mSelectAcoording == 0) {
			toPassModelsName = mActiveList.get(position).tag;
			// The ID lookup only happens when the list has more than one row, and an empty ID is
			// ignored; in both cases toPassModels keeps its earlier value.
			if (mActiveList.size() > 1) {
				String modelId = Statics.sModelNameMap.get(toPassModelsName).id;
				if (!TextUtils.isEmpty(modelId)) {
					toPassModels = modelId;
				}
			}
		}
	}


	private ArcMenu arcMenu;
	
	private ArcMenu.ArcMenuListener mArcMenListener = new ArcMenu.ArcMenuListener() {
		
		@Override
		public void onMenuOpen() {
			
		}
		
		@Override
		public void onMenuClose() {
			
		}
		
		@Override
		public void onItemClick(View v, int pos) {
			// The last child is left out of the loop. Each other child's first inner view is
			// marked selected only when it is the tapped item's first inner view.
			int count = arcMenu.getChildCount();
			for(int i = 0;i < count - 1;i++) {
				View viewTemp = arcMenu.getChildAt(i);
				if(((ViewGroup)v).getChildAt(0) == ((ViewGroup)viewTemp).getChildAt(0)) {
					((ViewGroup)viewTemp).getChildAt(0).setSelected(true);
				} else {
					((ViewGroup)viewTemp).getChildAt(0).setSelected(false);
				}
			}
			// Positions 0 to 3 map straight to channelFlag. Any other position leaves the flag
			// unchanged, but SetTopViewEnable still runs and reloads.
			switch (pos) {
			case 0:
				channelFlag = 0;
				break;
			case 1:
				channelFlag = 1;
				break;
			case 2:
				channelFlag = 2;
				break;
			case 3:
				channelFlag = 3;
				break;
			}
			SetTopViewEnable(channelFlag);
		}
	};

	private float downY;
	/**
	 * Closes the ArcMenu on every touch. A vertical drag of more than 50 px from the down point
	 * shows the menu when moving down and hides it when moving up. For example, a press at y=400
	 * followed by a move to 460 gives a delta of 60, so showArcMenu runs. Returning false leaves
	 * scrolling and item clicks to the ListView.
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
				float newY = event.getRawY();
				float detaY = newY - downY;
				if(detaY > 50) {// 手指向下滑
					showArcMenu();
				} else if(detaY < -50) {// 手指向上滑
					hideArcMenu();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because the requests it starts touch mAdapter and the
		// views.
		initView();
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.act_u_active);
		initTopBarView();
		
		setTopDateView(false, this, this);

		initDictionaryPenView();

		// The flag has to be restored from Config before it indexes mChannelArray, mTopViews and
		// the ArcMenu below.
		channelFlag = Config.getActsChaneelFlag(getBContext());

		mChannelArray = new String[] {"全部激活","渠道激活","电商激活 ","智慧教育"};
		mTitleTextView.setText(mChannelArray[channelFlag]);
		
		mShengdaiLayout = findViewById(R.id.shendai_type_layout);
		mShengdaiLayout.setOnClickListener(this);
		
		mShengDaiTypeTV = (TextView) findViewById(R.id.shendai_type);
		mShengDaiTypeTV.setVisibility(View.GONE);
		
        mChannelTypeLayout = (LinearLayout) findViewById(R.id.act_channel_type_layout);
        mChannelTypeLayout.setVisibility(View.VISIBLE);

		mQudaoTV = (TextView)findViewById(R.id.qudao);
		mShubaoTV = (TextView)findViewById(R.id.shubao);
		mDianshTV = (TextView)findViewById(R.id.diansh);
		mAllTV = (TextView)findViewById(R.id.all);
		mAllTV.setOnClickListener(this);
		mQudaoTV.setOnClickListener(this);
		mDianshTV.setOnClickListener(this);
		mShubaoTV.setOnClickListener(this);

		if (mTopViews == null) {
			mTopViews = new ArrayList<View>();
			mTopViews.add(mAllTV);
			mTopViews.add(mQudaoTV);
			mTopViews.add(mDianshTV);
			mTopViews.add(mShubaoTV);
		}
		// The disabled tab marks the current channel; SetTopViewEnable later keeps exactly one tab
		// disabled.
		mTopViews.get(channelFlag).setEnabled(false);

		mListView = (ListView) findViewById(R.id.aua_active_counter_lv);
		mListView.setOnTouchListener(mListTouchListener);
		
		// The resource -1 goes unused because getView inflates item_active itself.
		mAdapter = new ActiveAdapter(this, -1, mActiveList);
		
		mListView.setAdapter(mAdapter);
		
		setEmptyView(mListView);

		mListView.setOnItemClickListener(mListviewClickListener);

		mWatermarkView = (WatermarkView) findViewById(R.id.aua_watermark_v);

		String username = getGUser().userName;
		
		if (!TextUtils.isEmpty(username)) {
			mWatermarkView.setText(username);
		}

		arcMenu = (ArcMenu) findViewById(R.id.at_menu);
		// Marks the ArcMenu child whose index equals the restored channel.
		arcMenu.getChildAt(channelFlag).setSelected(true);
		arcMenu.setMenuListener(mArcMenListener);

	}

	/**
	 * 初始化词典笔型号筛选条件面板
	 */
	private void initDictionaryPenView() {
		dictionaryPenFilterLy = (LinearLayout) findViewById(R.id.dictionary_ly);
		// The third child is marked selected while the filter name is set to "优学派", the same group
		// requestModels selects after loading.
		dictionaryPenFilterLy.getChildAt(2).setSelected(true);
		SalesParameter.dictionaryFilterSelectedName = "优学派";
		for (int i = 0; i < dictionaryPenFilterLy.getChildCount(); i++) {
			TextView mDictionaryFilterTv = (TextView) dictionaryPenFilterLy.getChildAt(i);
			// A click selects only the tapped child, uses its trimmed text as the key into
			// SalesParameter.sDictionaryPenFilterModelIdMap, and reloads. The text must match a
			// map key.
			mDictionaryFilterTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					for (int j = 0; j < dictionaryPenFilterLy.getChildCount(); j++) {
						dictionaryPenFilterLy.getChildAt(j).setSelected(false);
					}
					view.setSelected(true);
					String name = ((TextView) view).getText().toString().trim();
					SalesParameter.dictionaryFilterSelectedName = name;
					selectedModels = SalesParameter.sDictionaryPenFilterModelIdMap.get(name);
					SalesParameter.setProductIds(selectedModels);
					selectedProductNames = SalesParameter.sProductNames;
					requestData();
				}
			});
		}
	}

	/**
	 * 初始化界面顶部标题栏布局
	 */
	private void initTopBarView() {
		mTitleTextView = (TextView) findViewById(R.id.bar_top_title_tv);
		mTitleTextView.setText("小机激活数据");

		findViewById(R.id.bar_top_left_btn).setOnClickListener(this);

		TextView agentActive = (TextView) findViewById(R.id.bar_top_right_text_btn);
		agentActive.setVisibility(View.VISIBLE);
		agentActive.setOnClickListener(this);

		mAccordingV = (ImageView) findViewById(R.id.bar_top_right_first_btn);
		// Starts hidden; onselectAccordingWindow swaps its icon when the view mode changes.
		mAccordingV.setVisibility(View.GONE);
		mAccordingV.setImageResource(R.drawable.icon_bar_machine);
		mAccordingV.setOnClickListener(this);

		ImageView mRightSecondBtn = (ImageView) findViewById(R.id.bar_top_right_second_btn);
		mRightSecondBtn.setImageResource(R.drawable.ic_models_01);
		mRightSecondBtn.setOnClickListener(this);

	}

	/**
	 * 初始化开始时间与结束时间
	 */
	private void initData() {

		// Both ends are today, so the first load covers a single day.
		startDate = Utils.getTodayDate();
		endDate = Utils.getTodayDate();
		setCurrentDate(startDate, endDate);

		requestModels();
	}

	/**
	 * 按当前查看方式请求激活数据
	 */
	private void requestData() {
		String encode_machinetype = "";
		try {
			// If encoding fails, an empty string is sent. The encoded value is used only by
			// per-model requests.
			encode_machinetype = URLEncoder.encode(selectedProductNames, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (mSelectAcoording == 0) {
			requestModelActivation(encode_machinetype);
		} else {
			requestShengDaiData();
		}
	}

	/**
	 * 当请求到型号数据后再去请求数据，因为请求的url中需要关联型号ID
	 */
	private void requestModels() {
		showXProgressDialog(R.string.tip_loading_data);
		// The filter map and product names filled here must exist before any data request, so
		// requestData runs only from this success callback.
		String url = NetUrl.GET_MODEL_LIST + "flag=1";
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Statics.parseModelsResponse(response);
				SalesParameter.initProductIds();
				selectedModels = SalesParameter.sDictionaryPenFilterModelIdMap.get("优学派");
				SalesParameter.setProductIds(selectedModels);
				selectedProductNames = SalesParameter.sProductNames;
				requestData();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
			}
		});
	}

	/**
	 * 设置类型布局的显示及赋值
	 */
	private void onselectAccordingWindow() {
		// Switches between the channel tab bar and the ShengDai type label, resets the title and
		// reloads in the current mode.
		if (mSelectAcoording == 0) {
			mAccordingV.setImageResource(R.drawable.icon_bar_machine);
			mChannelTypeLayout.setVisibility(View.VISIBLE);
			mShengDaiTypeTV.setVisibility(View.GONE);
		} else {
			mAccordingV.setImageResource(R.drawable.icon_bar_shengdai);
			mChannelTypeLayout.setVisibility(View.GONE);
			mShengDaiTypeTV.setVisibility(View.VISIBLE);
		}
		mTitleTextView.setText("全部激活");
		mAccordingV.setSelected(false);
		requestData();
	}

	/**
	 * Called twice per per-model load. The first call, with all counts zero, only resets the
	 * labels, because the row it prepends is cleared right after. After parsing, rows without a
	 * server percentage get one: with channelFlag 1, qudaoCount 200 and a row value of 50, fValue
	 * becomes 25.0.
	 */
	protected void setTopChannelValue() {
		mAllTV.setText("全部激活:" + String.valueOf(totalCount));
		mQudaoTV.setText("渠道激活:" + String.valueOf(qudaoCount));
		mDianshTV.setText("电商激活:" + String.valueOf(dianshCoun));
		mShubaoTV.setText("智慧教育:" + String.valueOf(shubaoCount));
		mFirstCount = 0;
		if (channelFlag == 0) {
			mFirstCount = totalCount;
		}
		if (channelFlag == 1) {
			mFirstCount = qudaoCount;
		}
		if (channelFlag == 2) {
			mFirstCount = dianshCoun;
		}
		if (channelFlag == 3) {
			mFirstCount = shubaoCount;
		}
		for (Counter mCounter : mActiveList) {
			if (mCounter.fValue == 0.0f && mFirstCount > 0) {
				mCounter.fValue = (float) (mCounter.value * 1.0 / (mFirstCount * 1.0)) * 100.0f;
			}
		}
		if (mFirstCount <= 0) {
			// The summary row shows 0 progress when the count is not positive, and 100 otherwise.
			mActiveList.add(0, new Counter("全部", mFirstCount, 0.0f));
		} else {
			mActiveList.add(0, new Counter("全部", mFirstCount, 100.0f));
		}
	}

	/**
	 * 启动激活数据详情页面
	 */
	private void StartActiveDetailActivity() {
		Intent intent = new Intent(this, UActiveDetailActivity.class);
		intent.putExtra("modelName", toPassModelsName);
		intent.putExtra("selectedModels", toPassModels);
		intent.putExtra("startDate",startDate);
		intent.putExtra("endDate",endDate);
		intent.putExtra("channelFlag", channelFlag);
		startActivityForResult(intent, DETAIL_REQUEST_CODE);
	}
	
	private void SetTopViewEnable(int flag) {
		mTitleTextView.setText(mChannelArray[flag]);
		if (mTopViews == null) {
			mTopViews = new ArrayList<View>();
			mTopViews.add(mAllTV);
			mTopViews.add(mQudaoTV);
			mTopViews.add(mDianshTV);
			mTopViews.add(mShubaoTV);	
		}
		
		// Assumes the ArcMenu has at least as many children as mTopViews; index i is set selected
		// only when it matches flag.
		for (int i = 0; i < mTopViews.size(); i++) {
			View view = mTopViews.get(i);
			if(i == flag) {
				view.setEnabled(false);
				arcMenu.getChildAt(i).setSelected(true);
			} else {
				arcMenu.getChildAt(i).setSelected(false);
				view.setEnabled(true);
			}
		}
		requestData();
	}

	@Override
	public void onBackPressed() {
		onback();
	}

	private void onback() {
		// Leaves ShengDai mode through onselectAccordingWindow, which reloads, instead of closing
		// the screen.
		if (isModelToShengDai) {
			mSelectAcoording = 0;
			onselectAccordingWindow();
			isModelToShengDai = false;
			mTitleTextView.setText("全部激活");
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		arcMenu.close();
		switch (v.getId()) {
		case R.id.bar_top_left_btn:
			onback();
			break;
		case R.id.bar_top_right_text_btn:
			startActivity(WebCommonActivity.class);
			break;
		case R.id.bar_top_right_second_btn:
			Intent intent = new Intent(getBContext(), ModelSelectTabActivity.class);
			intent.putExtra("pagaType", 1);
			// The model selector opens with whichever ID set drives the current mode.
			intent.putExtra("selectedModels",isModelToShengDai ? toPassModels : selectedModels);
			startActivityForResult(intent, REQUEST_STOCK_MODEL_SELECTE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.current_date_layout:
			Intent startIntent = new Intent(getBContext(), CalendarActivity.class);
			startIntent.putExtra("startDate", startDate);
			startIntent.putExtra("endDate", endDate);
			startIntent.putExtra("minDate", minDate);
			startActivityForResult(startIntent, REQUEST_SELECT_DATE);
			break;
		case R.id.shendai_type_layout:
			// Toggles the selected state; the popup opens only when the state turns on.
			if(v.isSelected()) {
				v.setSelected(false);
			}else {
				v.setSelected(true);
				showShengdaiPopwindow();
			}
			break;
		case R.id.qudao:
			channelFlag = 1;
			SetTopViewEnable(channelFlag);
			break;
		case R.id.shubao:
			channelFlag = 3;
			SetTopViewEnable(channelFlag);
			break;	
		case R.id.diansh:
			channelFlag = 2;
			SetTopViewEnable(channelFlag);
			break;
		case R.id.all:
			channelFlag = 0;
			SetTopViewEnable(channelFlag);
			break;				

		default:
			break;
		}
	}

	private void showShengdaiPopwindow() {
		if (mShengdaiWindow == null) {
			initSortPopupWindow();
		}
		// Highlights the type picked last time, which starts at index 2.
		mShengdaiWindow.setSelection(mShendaiType);
		mShengdaiWindow.show(mShengDaiTypeTV,0,2);
	}

	private void initSortPopupWindow() {
		mShengdaiWindow = new TextPopupWindow(this, SHENGDAI_TYPE);
		mShengdaiWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(int position, String content) {
				Debug.log("position:" + position);
				mShendaiType = position;
				mShengDaiTypeTV.setText(content);
				requestData();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == DETAIL_REQUEST_CODE && resultCode == RESULT_OK && !TextUtils.isEmpty(data.getStringExtra("startDate"))) {
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");
			setCurrentDate(startDate, endDate);
			requestData();
		}
		if (requestCode == REQUEST_STOCK_MODEL_SELECTE && resultCode == RESULT_OK) {
			if (data != null) {
				// A manual pick clears the filter panel, selects R.id.all_tv and sets the filter
				// name to "全部". The chosen IDs go to both toPassModels and selectedModels.
				selectedProductNames = data.getStringExtra("selectedModelNames");
				SalesParameter.dictionaryFilterSelectedName = "全部";
				for (int i = 0; i < dictionaryPenFilterLy.getChildCount(); i++) {
					TextView view = ((TextView) dictionaryPenFilterLy.getChildAt(i));
					view.setSelected(false);
				}
				findViewById(R.id.all_tv).setSelected(true);
				toPassModels = data.getStringExtra("selectedModels");
				toPassModelsName = selectedProductNames;
				selectedModels = data.getStringExtra("selectedModels");
				requestData();
			}
		}
		if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");
			// The chained assignments store the dates in TaskParameter's static fields and also
			// pass them on.
			setCurrentDate(TaskParameter.sStartDate = startDate, TaskParameter.sEndDate = endDate);
			requestData();
		}
	}

	
	private void setEmptyView(ListView listView) {
		// Installs the "无数据" view only if the list has no empty view yet.
		View view = listView.getEmptyView();
		if (view == null) {
			TextView emptyView = (TextView) findViewById(R.id.aua_empty_view);
			emptyView.setText("无数据");
			listView.setEmptyView(emptyView);
		}
	}

	/**
	 * 请求按省代统计的激活数据
	 */
	private void requestShengDaiData() {

		// Clears the list and notifies before the request, so old rows disappear while loading.
		mActiveList.clear();
		mAdapter.notifyDataSetChanged();

		String encode_productid = isModelToShengDai ? toPassModels : selectedModels;

		String url = String.format(NetUrl.GET_ACTIVATION_SHENGDAI, getGUser().userid,
				startDate, endDate, mShendaiType, encode_productid);

		// Flag 1 expands to "1,6,7"; the other flags are sent as a single number.
		if (channelFlag == 1) {
			url = url + "&channelFlag=1,6,7";
		} else {
            url = url + "&channelFlag=" + channelFlag;
        }

		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissXProgressDialog();
				ActivationShengDaiResponse mShengDaiResponse = null;
				try {
					mShengDaiResponse = new Gson().fromJson(response, ActivationShengDaiResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mShengDaiResponse == null) {
					showToast(getString(R.string.server_data_error));
					return;
				}
				// This endpoint uses 302 for success; the per-model endpoint uses 309.
				if (mShengDaiResponse.msgCode == 302) {
					setShengDaiData(mShengDaiResponse);
				} else {
					showToast(mShengDaiResponse.message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
			}
		}, 2 * 60 * 1000);
	}

	/**
	 * Uses the response's list as mShengDaiCompanyList and mutates it. Company rows are appended
	 * first, then a summary goes to index 0 of both lists. For example, companies with 30 and 20
	 * activations and 50 and 40 sales give a summary row of 50 activations and 90 sales at 100.
	 */
	private void setShengDaiData(ActivationShengDaiResponse mShengDaiResponse) {
		mShengDaiCompanyList = mShengDaiResponse.data;
		int totalActive = 0;
		int totalSales = 0;
		for (ActivationShengDaiResponse.ShengDaiCompangy mCompany : mShengDaiCompanyList) {
			totalActive += mCompany.activa_count;
			totalSales += mCompany.sale_count;
			Counter co = new Counter(mCompany.company_name, mCompany.activa_count, mCompany.sale_count, mCompany.percent);
			mActiveList.add(co);
		}

		ActivationShengDaiResponse.ShengDaiCompangy mTotalCompany = new ActivationShengDaiResponse.ShengDaiCompangy();
		mTotalCompany.sale_count = totalSales;
		mTotalCompany.activa_count = totalActive;
		mTotalCompany.company_name = "全部";
		mTotalCompany.percent = 100;
		mTotalCompany.company_id = "0";
		// The summary carries mShendaiType as its status, so its detail screen sees the current
		// popup choice.
		mTotalCompany.status = mShendaiType;
		mShengDaiCompanyList.add(0,mTotalCompany);

		mActiveList.add(0, new Counter("全部", totalActive, totalSales, 100));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求按型号统计的激活数据
	 * @param encode_productid
	 */
	private void requestModelActivation(final String encode_productid) {
		// Sets the counters to zero and calls setTopChannelValue to show zeroed labels; the clear
		// then removes the summary row that call added.
		shubaoCount = 0;
		qudaoCount = 0;
		dianshCoun = 0;
		totalCount = 0;
		setTopChannelValue();
		mActiveList.clear();
		showXProgressDialog(R.string.tip_loading_data);

		String url = String
				.format("http://stats.example/count/record/getTypeActivation?start_date=%s&end_date=%s&product_name=%s&show_type=%s",startDate, endDate, encode_productid, "-1");
		// Here channelFlag is sent as a single number even when it is 1, unlike the ShengDai and
		// sold requests.
		url = url + "&channelFlag=" + channelFlag;
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("msgCode") == 309) {
						JSONArray ja = jo.getJSONArray("data");
						// Empty data leaves the list empty, dismisses the dialog and skips
						// requestSold.
						if (ja.length() <= 0) {
							mAdapter.notifyDataSetChanged();
							dismissXProgressDialog();
							return;
						}
						// Order matters: setTopChannelValue puts the summary at 0 before
						// requestSold assigns value2 by index, and requestSold dismisses the
						// dialog.
						parseData(ja,jo);
						setTopChannelValue();
						mAdapter.notifyDataSetChanged();
						requestSold(encode_productid);
					} else {
						dismissXProgressDialog();
						showToast(jo.getString("message"));
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					dismissXProgressDialog();
					e.printStackTrace();
					showToast("没有数据");
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
			}
		}, 2 * 60 * 1000);

	}

	private void parseData(JSONArray ja,JSONObject jo) throws JSONException {
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jsonObject = ja.getJSONObject(i);
			// These five keys are required; a missing one throws JSONException, which ends the
			// parse with the "没有数据" toast. percent and productname are optional and default to 0
			// and "".
			int count = jsonObject.getInt("count");
			int all_num = jsonObject.getInt("all_num");
			int qd_num = jsonObject.getInt("qd_num");
			int ds_num = jsonObject.getInt("ds_num");
			int sb_num = jsonObject.getInt("sb_num");
			totalCount += all_num;
			qudaoCount += qd_num;
			dianshCoun += ds_num;
			shubaoCount += sb_num;
			String productname = "";
			double percent = 0;
			try {
				percent = jsonObject.getDouble("percent");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				productname = jsonObject.getString("productname");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Counter co = new Counter(productname, count, (float) percent);
			mActiveList.add(co);
		}
	}
	
	private void requestSold(String encode_productid) {
		
		// The format string takes start date, end date, user ID and the encoded product names in
		// that order.
		String httpUrl = NetUrl.GET_SOLD;
		
		String start = startDate;
		String end = endDate;
		String userid = String.valueOf(getGUser().userid);
		
		String url = String.format(httpUrl, start, end, userid, encode_productid);
		if (channelFlag == 1) {
			url = url + "&channelFlag=1,6,7";
		} else {
            url = url + "&channelFlag=" + channelFlag;
        }

		requestString(url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						dismissXProgressDialog();
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getInt("msgCode") == 302) {
								JSONArray ja = jo.getJSONArray("data");
								int itemNum = ja.length();
								JSONObject data = null;
								String productName = "";
								int totalNum = 0;

								mItemMap.clear();
								// A sold entry is counted only when its productname matches the
								// tag of an existing row.
								for (int i = 0; i < itemNum; i++) {
									data = ja.getJSONObject(i);
									productName = data.getString("productname");
									for (Counter mCounter : mActiveList) {
										if (mCounter.tag.equals(productName)) {
											int total = data.getInt("total");
											mItemMap.put(productName, total);
											totalNum += total;
										}
									}
								}
								
								// A zero total becomes -1, so the summary row shows "暂无".
								if (totalNum == 0) {
									totalNum = -1;
								}
								
								// Row 0 gets the total. A row with no sold entry makes
								// mItemMap.get return null, whose unboxing throws; the catch turns
								// that into -1, shown as "暂无".
								for(int i = 0; i < mActiveList.size(); i ++) {
									Counter obj = mActiveList.get(i);
									try {
										if (i == 0) {
											obj.value2 = totalNum;
										} else {
											obj.value2 = mItemMap.get(obj.tag);
										}
									} catch (Exception e) {
										obj.value2 = -1;
									}
								}
							}
							// Notifies even when msgCode is not 302, in which case value2 fields
							// stay as they were.
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							dismissXProgressDialog();
							e.printStackTrace();
							showToast(getString(R.string.server_error));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(error.getMessage());
						dismissXProgressDialog();
					}
				}, 2 * 60 * 1000);
	}


	/**
	 * Listview的adapter
	 */
	private class ActiveAdapter extends ArrayAdapter<Counter> {
		public ActiveAdapter(Context context, int resource, List<Counter> objects) {
			super(context, resource, objects);
		}
		
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled row views and inflates only when none is given.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_active,null);
			}
			
			Counter item = getItem(position);
			
			TextView tvActive = (TextView) ViewHolder.get(convertView, R.id.ia_active_tv);
			tvActive.setText(item.value + "");
			
			TextView tvName = (TextView) ViewHolder.get(convertView, R.id.ia_name_tv);
			tvName.setText(item.tag);
			
			ProgressView pv = (ProgressView) ViewHolder.get(convertView, R.id.ia_progress_pv);
			
			// A row with activations but a zero percentage gets progress 0.005 instead of 0.
			if (item.value > 0 && item.fValue == 0) {
				
				pv.setProgress(0.005f);
			} else {
				pv.setProgress(item.fValue);
			}

			TextView tvSaled = (TextView) ViewHolder.get(convertView, R.id.ia_sale_tv);
			// -1 is the value requestSold assigns when no sale figure is found.
			if (item.value2 == -1) {
				tvSaled.setText("暂无");
			} else {
				tvSaled.setText(item.value2 + "");
			}
			
			RelativeLayout mRightLayout = (RelativeLayout) ViewHolder.get(convertView, R.id.right_layout);
			// The position tag is read by mRightLayoutClickListener; it is set on every bind
			// because row views are recycled.
			mRightLayout.setTag(position);
			mRightLayout.setOnClickListener(mRightLayoutClickListener);

			// The right area is clickable only in per-model mode.
			if (mSelectAcoording == 0) {
				mRightLayout.setClickable(true);
			} else {
				mRightLayout.setClickable(false);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Shared by hideArcMenu and showArcMenu so that only one slide animation runs at a time;
	 * onAnimationEnd clears it.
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
		
		// The menu is set to GONE only when the slide-out ends, so the animation stays visible.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		arcMenu.startAnimation(animation);
		animation.setAnimationListener(new BaseAnimationListener() {
			public void onAnimationEnd(Animation animation) {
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
		// Made visible before the slide-in starts, so the entering animation can be seen.
		arcMenu.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		arcMenu.startAnimation(animation);
		animation.setAnimationListener(new BaseAnimationListener() {
			public void onAnimationEnd(Animation animation) {
				doingAnimation = false;
			}
		});
	}
}
