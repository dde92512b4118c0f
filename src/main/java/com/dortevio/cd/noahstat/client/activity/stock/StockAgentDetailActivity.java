/*
 * Shows stock, shipment, sales, activation and stock-increase figures for one company and date
 * range, in one of five views: a grouped bar chart, a multi-line chart, a product list, a
 * year-on-year bar chart and a period-on-period bar chart. Three indexes drive everything:
 * mSelectModeType picks from MODE_TYPE, mSelectTrendType from TREND_TYPE and mSelectTimeSlot from
 * TIME_SLOTS, and mCurView records which view is visible. Popup, arc-menu, calendar and
 * model-selection choices update these fields, then showSelectView or requestBySelectView hides
 * the old view, shows the new one and sends the matching request. Every request formats a NetUrl
 * template, shows a progress dialog and treats msgCode 302 as success before it fills the chart
 * and the total labels.
 */
package com.dortevio.cd.noahstat.client.activity.stock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.ObjectFactory;
import com.dortevio.cd.noahstat.client.entity.KeyValue;
import com.dortevio.cd.noahstat.client.entity.TrendCounter;
import com.dortevio.cd.noahstat.client.entity.gson.stock.OtherTrendResponse;
import com.dortevio.cd.noahstat.client.entity.gson.stock.StockHuanbi;
import com.dortevio.cd.noahstat.client.entity.gson.stock.StockProductResponse;
import com.dortevio.cd.noahstat.client.entity.gson.stock.StockTongBiResponse;
import com.dortevio.cd.noahstat.client.entity.gson.stock.StockTrendResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.CheckBoxDialog;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.XDialog;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView01;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView012;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView02;
import com.dortevio.cd.noahstat.client.ui.chart.MultiLineChartFView;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockAgentDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes that tell the three child-activity results apart in onActivityResult.
	 */
	private static final int REQUEST_STOCK_MODEL_SELECTE=110;
	private static final int REQUEST_SELECT_CURRENT_DATE = 111;
	private static final int REQUEST_SELECT_COMPARE_DATE = 112;
	/**
	 * Zero-pads month and day, so year 2016, month 3, day 5 formats as 2016-03-05.
	 */
	private static final String DATE_FORMAT = "%d-%02d-%02d";
	
	/**
	 * Values of the "pageType" extra sent to HelpActivity; getHelp picks one from the current
	 * mode.
	 */
	public static final String STOCK_INFO = "stock_info";
	public static final String STOCK_OUT_INFO = "stock_out_info";
	public static final String STOCK_SALE_INFO = "stock_sale_info";
	public static final String STOCK_ACT_INFO = "stock_act_info";
	public static final String STOCK_INCREASE_COUNT= "stock_increase_count_info";
	
	/**
	 * Indexes 0 to 4 are the normal values of mSelectModeType; the server type is derived from
	 * index+1 through replaceModeType or sent as index+1 directly by requestProduct.
	 */
	private final ArrayList<String> MODE_TYPE=new ArrayList<String>(
			Arrays.asList("库存","出货","实销","激活","库存增量"));
	/**
	 * Rebuilt when the mode changes: stock mode (index 0) gets these three entries, other modes
	 * get four with 环比增长 at index 3. The indexes match the cases in showSelectView.
	 */
	private ArrayList<String> TREND_TYPE=new ArrayList<String>(
			Arrays.asList("增长比较","机型分布","同比增长"));
	/**
	 * Rebuilt by initIimeSlot; index 5 (全部合计) exists only for 同比/环比 outside stock mode, and it
	 * makes requests append the compare date range.
	 */
	private ArrayList<String> TIME_SLOTS=new ArrayList<String>(
			Arrays.asList("日"));
	
	private TextView mSelectModeTV,mSelectTrendTV,mSelectTimeSlotTV;
	private TextView mMenu01,mMenu02;
	private ImageView mMenu01_ic,mMenu02_ic;
	private TextView mTotal01,mTotal02;
	private TextPopupWindow mModePopupWindow,mTrendPopupWindow,mTimeSlotPopupWindow;
	private ArcMenu arcMenu;
	private View mSelectModeLayout,mSelectTrendLayout,mSelectTimeSlotLayout;
	private HistogramFView01 mHuanBiChart;
	private HistogramFView012 mTongbiChart;
	private HistogramFView02 mIncreaseCompareChart;
	private MultiLineChartFView mIncreaseChart;
	private ListView mProductListView;
	/**
	 * The views are compared by identity against this field to decide which request to send;
	 * hideCurView plus a show* method keep exactly one of them visible.
	 */
	private View mCurView;
	
	/**
	 * Backing list for the period-on-period chart, refilled by parseData; the year-on-year list
	 * below is refilled in requestTongbi.
	 */
	private ArrayList<StockHuanbi> mStockHuanbiList=new ArrayList<StockHuanbi>();
	private ArrayList<StockTongBiResponse.StockTongBi> mStockTongbiList=new ArrayList<StockTongBiResponse.StockTongBi>();
	
	private ProductAdapter mProductAdapter;
	private String companyId;
	private String startDate;
	private String endDate;
	private String comStartDate;
	private String comEndDate;
	/**
	 * Bounds passed to CalendarActivity; maxDate is replaced from the launching intent in
	 * setViewDate.
	 */
	private String minDate = "2015-01-01";
	private String maxDate = "";
	private LinearLayout mFirstLineLayout;
	private LinearLayout mSecondLineLayout;
	private TextView mFirstColor;
	private TextView mSecondColor;
	private TextView mThirdColor;
	private List<View>mColorListViews=new ArrayList<View>();
	private TextView mFouthColor;
	private TextView mFithColor;
	
	List<String> mSelectedIds=new ArrayList<String>();
	/**
	 * Passed unchanged into every request URL and to the model selection screen, and replaced by
	 * that screen's result.
	 */
	private String mSelectedModels="";
	/**
	 * Comma-separated display ids for the trend views: "1,2" in stock mode, the mode index
	 * otherwise, or whatever the display dialog returns.
	 */
	private String mSelectedDisplays="1,2";
	/**
	 * Comes from the "type_id" intent extra and is the last argument of every request URL.
	 */
	private String mSelectedTypeId = "0";
	
	private int mSelectTrendType=0;
	private int mSelectModeType=0;
	private int mSelectTimeSlot=0;
	/**
	 * Arc menu item positions 0 and 1 act as sort or display buttons depending on the current
	 * view; position 2 opens help.
	 */
	private ArcMenu.ArcMenuListener mArcMenListener=new ArcMenu.ArcMenuListener() {
		
		@Override
		public void onMenuOpen() {
		}
		
		@Override
		public void onMenuClose() {
			
		}

		@Override
		public void onItemClick(View view, int position) {
			
			// Outside the stock trend view in stock mode, items 0 and 1 behave like radio buttons:
			// only the tapped item's first child stays selected. The last arcMenu child is left
			// out of the loop.
			if(position!=2&&(mSelectTrendType!=0&&mSelectModeType==0)){
					int count = arcMenu.getChildCount();
					for (int i = 0; i < (count - 1); i++) {
						View childView = arcMenu.getChildAt(i);
						if(((ViewGroup)view).getChildAt(0)==((ViewGroup)childView).getChildAt(0)){
							((ViewGroup)childView).getChildAt(0).setSelected(true);
						}else{
							((ViewGroup)childView).getChildAt(0).setSelected(false);
						}
					}
			}
			switch (position) {
			case 0:
				if(mCurView==mIncreaseChart){
					
				}else{
					if(mCurView==mProductListView){
						// sortTag comes from the tapped item's second child: selected gives 0
						// (descending), unselected gives 1 (ascending); doSort applies it once the
						// reload arrives.
						sortTag=((ViewGroup)view).getChildAt(1).isSelected()?0:1;
						requestProduct("2");
					}else if(mCurView==mTongbiChart){
						if(mSelectModeType==0){
							// Mode 6 is a short-lived marker meaning 库存(实销). requestTongbi turns
							// it into server type 5 through replaceModeType(7), and resets it to 0
							// once the request completes.
							mSelectModeType=6;
							requestTongbi();
						}
						
					}
				}
				
				break;
			case 1:
				// In either trend view this button opens the series picker: two stock series in
				// stock mode, otherwise the four non-stock series.
				if(mCurView==mIncreaseChart||mCurView==mIncreaseCompareChart){
					
					if(mSelectModeType==0){
						String[] strings=new String[]{"库存(激活)","库存(实销)"};
						showDisplayDialog(strings);
					}else{
						String[] strings=new String[]{"出货","实销","激活","库存增量"};
						showDisplayDialog(strings);
					}
					
				}else{
					if(mCurView==mProductListView){
						sortTag=((ViewGroup)view).getChildAt(1).isSelected()?0:1;
						requestProduct("1");
					}else if(mCurView==mTongbiChart){
						// Keeps mode 0, so requestTongbi sends replaceModeType(1) = 6, the 库存(激活)
						// figure, instead of the marker path used by position 0.
						if(mSelectModeType==0){
							mSelectModeType=0;
							requestTongbi();
						}
					}
					
				}
				break;
			case 2:
				getHelp();
				break;
				

			default:
				break;
			}
		}
	};
	
	/**
	 * Maps modes 0 to 4 onto the help page constants; any other value, such as the transient
	 * marker 6, starts nothing.
	 */
	protected void getHelp() {
		if(mSelectModeType==0){
			//库存
			Intent intent = new Intent(getBContext(), HelpActivity.class);
			intent.putExtra("pageType", STOCK_INFO);
			startActivity(intent);
		}else{
			switch (mSelectModeType) {
			case 1:
				//出货
				Intent intent1 = new Intent(getBContext(), HelpActivity.class);
				intent1.putExtra("pageType", STOCK_OUT_INFO);
				startActivity(intent1);
				break;
			case 2:
				//实销
				Intent intent2 = new Intent(getBContext(), HelpActivity.class);
				intent2.putExtra("pageType", STOCK_SALE_INFO);
				startActivity(intent2);
				break;
			case 3:
				//激活
				Intent intent3 = new Intent(getBContext(), HelpActivity.class);
				intent3.putExtra("pageType", STOCK_ACT_INFO);
				startActivity(intent3);
				
				break;
			case 4:
				//库存增量
				Intent intent4 = new Intent(getBContext(), HelpActivity.class);
				intent4.putExtra("pageType", STOCK_INCREASE_COUNT);
				startActivity(intent4);
				
				break;

			default:
				break;
			}
		}
		
	}

	/**
	 * Builds one entry per series with 1-based ids "1".."n". In stock mode every entry gets state
	 * 1; otherwise the entry whose id equals the current mode gets state 2 and the rest 0. For
	 * example, mode 2 (实销) marks id "2".
	 */
	protected void showDisplayDialog(String[] strings) {
		List<KeyValue> mKeyValueList=new ArrayList<KeyValue>();
		for (int i = 0; i < strings.length; i++) {
			if(mSelectModeType==0){
				mKeyValueList.add(new KeyValue(String.valueOf(i+1), strings[i], 1));
			}else{
				// Matching i+1 against the mode works because the non-stock list is ordered like
				// MODE_TYPE indexes 1 to 4.
				if(mSelectModeType==(i+1)){
					mKeyValueList.add(new KeyValue(String.valueOf(i+1), strings[i], 2));
				}else{
					mKeyValueList.add(new KeyValue(String.valueOf(i+1), strings[i], 0));
				}
			}
		}
		final CheckBoxDialog dialog = new CheckBoxDialog(getBContext(), mKeyValueList);
		dialog.setOnClickedListener(new CheckBoxDialog.OnClickedListener() {
			@Override
			public void onClicked(Dialog dialog, List<String> mSelectedIdList) {
				if(mSelectedDisplays!=null){
					mSelectedDisplays="";
				}
				mSelectedDisplays=Utils.stringlistToStr(mSelectedIdList);
				// An empty choice returns before dismiss, so the dialog stays open after the
				// toast.
				if(TextUtils.isEmpty(mSelectedDisplays)){
					showToast("你至少需要选择一种数据展示");
					return;
				}
				// Stock mode only re-filters the already loaded bar chart; other modes need a new
				// request because the server returns only the selected series.
				if(mSelectModeType==0){
					mIncreaseCompareChart.dispalay(mSelectedDisplays);
				}else {
					requestOtherTrend();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Toggles the selected state of the three selector layouts and opens the matching popup on
	 * selection; the arc menu is closed first so it does not overlap the popup.
	 */
	private View.OnClickListener mSelectClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			arcMenu.close();
			if(v.isSelected()){
				v.setSelected(false);
				dismissSelect(v.getId());
			}else{
				v.setSelected(true);
				showSelect(v.getId());
			}
		}
	};

	private WatermarkView mWaterView;

	/**
	 * Binds every view and starts with mIncreaseCompareChart as the current view, which matches
	 * the first request that iniData sends.
	 */
	private void initViews() {
		setContentView(R.layout.activity_stock_agent_detail);
		setTopBarView(true, null, "优学统计", R.drawable.ic_models_01,this);
		setTopDateView(false,  this, this);
		
		mProductListView = (ListView) findViewById(R.id.product_list);
		mProductAdapter = new ProductAdapter(this, new ArrayList<StockProductResponse.Product>());
		mProductListView.setAdapter(mProductAdapter);
		mSelectModeLayout = findViewById(R.id.adc_select_mode_layout);
		mSelectModeLayout.setOnClickListener(mSelectClickListener);
		
		mSelectTrendLayout = findViewById(R.id.adc_select_display_layout);
		mSelectTrendLayout.setOnClickListener(mSelectClickListener);
		
		mSelectTimeSlotLayout = findViewById(R.id.adc_select_time_slot_layout);
		mSelectTimeSlotLayout.setOnClickListener(mSelectClickListener);
		
		mSelectModeTV = (TextView) findViewById(R.id.adc_select_mode_tv);
		mSelectTrendTV = (TextView) findViewById(R.id.adc_select_display_tv);
		mSelectTimeSlotTV = (TextView) findViewById(R.id.adc_select_time_slot_tv);
		
		mIncreaseChart = (MultiLineChartFView) findViewById(R.id.adc_line_chart);
		mIncreaseCompareChart = (HistogramFView02) findViewById(R.id.adc_trend_histogram);
		mTongbiChart = (HistogramFView012) findViewById(R.id.adc_histogram_ext);
		mHuanBiChart = (HistogramFView01) findViewById(R.id.adc_histogram);
		mCurView=mIncreaseCompareChart;
		
		arcMenu = (ArcMenu) findViewById(R.id.at_menu);
		arcMenu.setMenuListener(mArcMenListener);
		mMenu01 = (TextView) findViewById(R.id.menu01);
		mMenu02 = (TextView) findViewById(R.id.menu02);
		mMenu01_ic = (ImageView) findViewById(R.id.menu01_icon);
		mMenu02_ic = (ImageView) findViewById(R.id.menu02_icon);
		
		mTotal01=(TextView) findViewById(R.id.prompt1);
		mTotal02=(TextView) findViewById(R.id.prompt2);
		
		// Totals stay hidden until a response supplies numbers.
		mTotal01.setVisibility(View.GONE);
		mTotal02.setVisibility(View.GONE);
		
		mFirstLineLayout = (LinearLayout) findViewById(R.id.first_line_layout);
		mSecondLineLayout = (LinearLayout) findViewById(R.id.second_line_layout);
		
		mFirstColor = (TextView) findViewById(R.id.first);
		mSecondColor = (TextView) findViewById(R.id.second);
		
		mThirdColor = (TextView) findViewById(R.id.third);
		mColorListViews.add(mThirdColor);
		mFouthColor = (TextView) findViewById(R.id.fouth);
		mFithColor = (TextView) findViewById(R.id.fith);
		mWaterView = (WatermarkView) findViewById(R.id.adc_watermark_v);
		// Stamps the current user name over the charts as a watermark.
		String userName = getGUser().userName;
		mWaterView.setText(userName);

	}
	
	/**
	 * Reads the launch extras and sends the first stock trend request. setViewDate must run first
	 * because the request URL uses the dates, and companyId falls back to "0" before the URL is
	 * built.
	 */
	private void iniData() {
		companyId=getIntent().getStringExtra("companyId");
		mSelectedModels=getIntent().getStringExtra("selectedModels");
		mSelectedTypeId = getIntent().getStringExtra("type_id");
		
		setViewDate();
		
		String companyName=getIntent().getStringExtra("companyName");
		if(companyName==null){
			companyName="渠道全部";
		}
		setTopTitle(companyName);
		if(companyId==null){
			companyId="0";
		}
		mSelectTrendTV.setText("增长比较");
		mSelectedDisplays = "1,2";
		requestStockTrend();
		setMenuIncreaseTrend();
	}
	/**
	 * Always asks for displays "1,2" and time slot "0", because the grouped bar chart needs both
	 * stock series by day.
	 */
	private void requestStockTrend() {
		String url=String.format(NetUrl.GET_STOCK_TREND, getGUser().userid,companyId,startDate,endDate,"1,2",
				mSelectedModels,"0",mSelectedTypeId);
		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				dismissXProgressDialog();
				// A Gson parse failure leaves the response null, which produces the same toast as
				// a missing body.
				StockTrendResponse mStockTrendResponse = null;
				try {
					 mStockTrendResponse = new Gson().fromJson(s, StockTrendResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mStockTrendResponse ==null){
					showToast(getString(R.string.server_data_error));
					return;
				}
				if(mStockTrendResponse.msgCode==302&&mStockTrendResponse.data!=null){
					mTotal01.setVisibility(View.VISIBLE);
					mTotal02.setVisibility(View.VISIBLE);
					
					mTotal01.setText("库存(激活):"+mStockTrendResponse.data.sum_invact);
					mTotal02.setText("库存(实销):"+mStockTrendResponse.data.sum_invsal);
					showChartColor();
					// creatPoint reads data.invact_count and data.invsal_count, so it runs only
					// after the data null check.
					creatPoint(mStockTrendResponse);
				}else{
					showToast(mStockTrendResponse.message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissXProgressDialog();
				showToast(volleyError.getMessage());
			}
		}, 1000*120);
	}
	/**
	 * Shows both legend rows but hides all five swatches, so only the ones the following fill step
	 * makes visible remain.
	 */
	protected void showChartColor() {
		mFirstLineLayout.setVisibility(View.VISIBLE);
		mSecondLineLayout.setVisibility(View.VISIBLE);
		mFirstColor.setVisibility(View.GONE);
		mSecondColor.setVisibility(View.GONE);
		mThirdColor.setVisibility(View.GONE);
		mFouthColor.setVisibility(View.GONE);
		mFithColor.setVisibility(View.GONE);
		
	}

	/**
	 * Unlike the stock trend, this sends the user's display choice and time slot;
	 * OtherTrendResponse parses the raw string itself.
	 */
	private void requestOtherTrend() {
		String url=String.format(NetUrl.GET_OTHER_TREND,  getGUser().userid,companyId,startDate,endDate,mSelectedDisplays,
				mSelectedModels,mSelectTimeSlot,mSelectedTypeId);
		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				dismissXProgressDialog();
				dismissXProgressDialog();
				if(TextUtils.isEmpty(result)){
					showToast(getString(R.string.server_data_error));
					return;
				}else{
					OtherTrendResponse mOtherTrendResponse=new OtherTrendResponse(result);
					if(mOtherTrendResponse.msgCode==302){
						showChartColor();
						creatOherTrendDate(mOtherTrendResponse);
					}else{
						showToast(mOtherTrendResponse.message);
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissXProgressDialog();
				showToast(volleyError.getMessage());
			}
		},1000*120);
	}
	/**
	 * The type argument comes from the arc menu ("1" or "2"), and the mode is sent as
	 * mSelectModeType+1 without replaceModeType.
	 */
	private void requestProduct( String type) {
		String url=String.format(NetUrl.GET_STOCK_PRODUCT,getGUser().userid,companyId,startDate,endDate,
				mSelectedModels,type,(mSelectModeType+1),mSelectedTypeId);
		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				dismissXProgressDialog();
				StockProductResponse mStockProductResponse = null;
				try {
					mStockProductResponse = new Gson().fromJson(result, StockProductResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				if(mStockProductResponse ==null) {
					showToast(getString(R.string.server_data_error));
					return;
				}
				if(mStockProductResponse.msgCode==302&&mStockProductResponse.data!=null
						&& mStockProductResponse.data.list!=null){
					
					hideColorLayout();
					if(mProductAdapter!=null){
						// The list is replaced, not appended, then sorted by the current sortTag.
						mProductAdapter.clear();
					}
					mProductAdapter.addAll( mStockProductResponse.data.list);
					mProductAdapter.notifyDataSetChanged();
					doSort();
					//显示合计
					mTotal02.setVisibility(View.GONE);
					
					// In stock mode the label follows the selected menu; when both are selected
					// the mMenu02 text is written last and wins.
					if(mSelectModeType==0){
						if(mMenu01.isSelected()){
							mTotal01.setVisibility(View.VISIBLE);
							mTotal01.setText("库存(实销):"+mStockProductResponse.data.total);
						}
						if(mMenu02.isSelected()){
							mTotal01.setVisibility(View.VISIBLE);
							mTotal01.setText("库存(激活):"+mStockProductResponse.data.total);
						}
					}else{
						mTotal01.setVisibility(View.VISIBLE);
						mTotal01.setText(mSelectModeTV.getText().toString()+"合计:"+mStockProductResponse.data.total);
					}
				}else{
					showToast(mStockProductResponse.message);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissXProgressDialog();
				showToast(volleyError.getMessage());
			}
		},1000*120);
	}
	
	/**
	 * Hides both legend rows; the product list and the bar charts show no swatches.
	 */
	protected void hideColorLayout() {
		mFirstLineLayout.setVisibility(View.GONE);
		mSecondLineLayout.setVisibility(View.GONE);
	}

	/**
	 * Collects the series in the fixed order shipment, sales, activation, stock increase, skipping
	 * any that are absent. The first point of each list carries its fixed line number, so the
	 * chart can tell series apart even with gaps: with only sales and activation present, mData
	 * holds two lists tagged 2 and 3.
	 */
	protected void creatOherTrendDate(OtherTrendResponse mOtherTrendResponse) {
		//按顺序出货，实销，激活，库存增量
		ArrayList<ArrayList<? extends TrendCounter>> mData=new ArrayList<ArrayList<? extends TrendCounter>>();
		//出货
		mTotal02.setVisibility(View.GONE);
		if(mOtherTrendResponse.data.ship_list!=null&&mOtherTrendResponse.data.ship_list.list!=null){
			if(!mOtherTrendResponse.data.ship_list.list.isEmpty()){
				mOtherTrendResponse.data.ship_list.list.get(0).lineNumber=1;
			}
			mData.add(mOtherTrendResponse.data.ship_list.list);
			mFirstColor.setVisibility(View.VISIBLE);
			mFirstColor.setText("出货");
			Drawable drawable = getResources().getDrawable(R.drawable.ic_first_color);
			setTextImgColor(drawable,mFirstColor);
			// The total label shows only the series that matches the current mode.
			if(mSelectModeType==1){
				mTotal01.setVisibility(View.VISIBLE);
				mTotal01.setText(mSelectModeTV.getText().toString()+"合计:"+mOtherTrendResponse.data.ship_list.total);
			}
		}
		//实销
		if(mOtherTrendResponse.data.sale_list!=null&&mOtherTrendResponse.data.sale_list.list!=null){
			if(!mOtherTrendResponse.data.sale_list.list.isEmpty()){
				mOtherTrendResponse.data.sale_list.list.get(0).lineNumber=2;
			}
			mData.add(mOtherTrendResponse.data.sale_list.list);
			mSecondColor.setVisibility(View.VISIBLE);
			mSecondColor.setText("实销");
			Drawable drawable = getResources().getDrawable(R.drawable.ic_second_color);
			setTextImgColor(drawable,mSecondColor);
			if(mSelectModeType==2){
				mTotal01.setVisibility(View.VISIBLE);
				mTotal01.setText(mSelectModeTV.getText().toString()+"合计:"+mOtherTrendResponse.data.sale_list.total);
			}
		}
		//激活
		if(mOtherTrendResponse.data.acvt_list!=null&&mOtherTrendResponse.data.acvt_list.list!=null){
			if(!mOtherTrendResponse.data.acvt_list.list.isEmpty()){
				mOtherTrendResponse.data.acvt_list.list.get(0).lineNumber=3;
			}
			mData.add(mOtherTrendResponse.data.acvt_list.list);
			mThirdColor.setVisibility(View.VISIBLE);
			mThirdColor.setText("激活");
			if(mSelectModeType==3){
				mTotal01.setVisibility(View.VISIBLE);
				mTotal01.setText(mSelectModeTV.getText().toString()+"合计:"+mOtherTrendResponse.data.acvt_list.total);
			}
			
		}
		//库存增量
		if(mOtherTrendResponse.data.acvadd_list!=null&&mOtherTrendResponse.data.acvadd_list.list!=null){
			if(!mOtherTrendResponse.data.acvadd_list.list.isEmpty()){
				mOtherTrendResponse.data.acvadd_list.list.get(0).lineNumber=4;
			}
			mData.add(mOtherTrendResponse.data.acvadd_list.list);
			mFouthColor.setVisibility(View.VISIBLE);
			mFouthColor.setText("库存增量");
			if(mSelectModeType==4){
				mTotal01.setVisibility(View.VISIBLE);
				mTotal01.setText(mSelectModeTV.getText().toString()+"合计:"+mOtherTrendResponse.data.acvadd_list.total);
			}
			
		}
		mIncreaseChart.setData(mData);
	}
	/**
	 * The server type comes from replaceModeType(mode+1): mode 0 sends 6, mode 1 sends 2, and the
	 * marker 6 becomes 7 and sends 5.
	 */
	private void requestTongbi() {
		String url=String.format(NetUrl.GET_STOCK_Tongbi,getGUser().userid,companyId,startDate,endDate,
				mSelectedModels,mSelectTimeSlot, replaceModeType(mSelectModeType+1),mSelectedTypeId);
		// Slot 5 (全部合计) compares two explicit ranges, so the compare dates are appended as extra
		// query parameters.
		if(mSelectTimeSlot==5){
			url = url+"&compare_start_time="+comStartDate;
			url = url+"&compare_end_time="+comEndDate;
		}
		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				dismissXProgressDialog();
				if(TextUtils.isEmpty(result)){
					// The marker is cleared on every exit path, here and on failure or network
					// error, so mode 6 never outlives one request.
					if(mSelectModeType==6){
						mSelectModeType=0;
					}
					showToast(getString(R.string.server_data_error));
					return;
				}else{
					StockTongBiResponse mStockTongBiResponse = new StockTongBiResponse(result);
					if(mStockTongBiResponse.msgCode==302&&mStockTongBiResponse.data!=null
							&& mStockTongBiResponse.data.list!=null){
						if(mStockTongbiList!=null){
							mStockTongbiList.clear();
						}
						mStockTongbiList.addAll(mStockTongBiResponse.data.list);
						// Entries without a tag get a generic label so the chart always has text
						// to draw.
						for (StockTongBiResponse.StockTongBi mtongbi : mStockTongbiList) {
							if(mtongbi.tag==null){
								mtongbi.tag="对比值/当前值";
							}
						}
						hideColorLayout();
						
						//显示合计
						mTotal02.setVisibility(View.GONE);
						mTotal01.setVisibility(View.VISIBLE);
						
						// The label checks the marker 6 before it is reset below, which is why the
						// reset comes after setText.
						if(mSelectModeType==0){
							mTotal01.setText("库存(激活):"+mStockTongBiResponse.data.total);
						}else if(mSelectModeType==6){
							mTotal01.setText("库存(实销):"+mStockTongBiResponse.data.total);
						}else{
							mTotal01.setText(mSelectModeTV.getText().toString()+"合计:"+mStockTongBiResponse.data.total);
						}
						mTongbiChart.setData(mStockTongbiList);
						if(mSelectModeType==6){
							mSelectModeType=0;//默认库存（激活）
						}
						updateTongbiView();
					}else{
						if(mSelectModeType==6){
							mSelectModeType=0;
						}
						showToast(mStockTongBiResponse.message);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissXProgressDialog();
				if(mSelectModeType==6){
					mSelectModeType=0;
				}
				showToast(volleyError.getMessage());
			}
		},1000*120);
	}
	/**
	 * An empty list clears the legend; a non-empty one shows the three year-on-year legend
	 * entries.
	 */
	private void updateTongbiView() {
		if(mStockTongbiList!=null&&mStockTongbiList.size()<=0){
			mTongbiChart.setLegend(null,null,null);
		}else{
			mTongbiChart.setLegend("对比值","当前值","同比增长");
		}
	}
	// maps the selected mode (plus one) to the type id expected by the server
	private int replaceModeType(int i) {
		// Inputs outside 1 to 5 and 7 fall through to 0.
		int repalcedtype=0;
		switch (i) {
		case 1:
			repalcedtype=6;
			break;
		case 2:
			repalcedtype=2;
			break;
		case 3:
			repalcedtype=3;
			break;
		case 4:
			repalcedtype=1;
			break;
		case 5:
			repalcedtype=4;
			break;
		case 7:
			repalcedtype=5;
			break;
		default:
			break;
		}
		return repalcedtype; 
	}
	/**
	 * Shows the two-entry legend only when there is data, then redraws the chart from
	 * mStockHuanbiList.
	 */
	private void updateHuanbiView() {
		if(mStockHuanbiList.size()>0){
			mHuanBiChart.setLegend("当前值","环比增长");
		}else{
			mHuanBiChart.setLegend(null,null);
		}
		mHuanBiChart.setData(mStockHuanbiList);
	}
	/**
	 * Clears the old points first, so a failed parse part-way leaves only the entries read so far.
	 * A JSONException is thrown to requestHuanbi, which catches it.
	 */
	protected void parseData(JSONArray ja) throws JSONException {
		if(mStockHuanbiList!=null){
			mStockHuanbiList.clear();
		}
		for(int i=0;i<ja.length();i++){
			StockHuanbi mHuanbi=new StockHuanbi();
			if(ja.getJSONObject(i)!=null){
				mHuanbi.parseJson(ja.getJSONObject(i));
				mStockHuanbiList.add(mHuanbi);
			}
		}
	}
	/**
	 * Supplies StockHuanbi instances to ObjectFactory, and obtainObject casts the result to that
	 * type for callers.
	 */
	class ActivationFactory extends ObjectFactory {
		@Override
		protected Object newObject() {
			return new StockHuanbi();
		}
		@Override
		public StockHuanbi obtainObject() {
			return (StockHuanbi) super.obtainObject();
		}
	}
	
	/**
	 * Passes -1 as the layout resource because getView inflates item_stock_product itself; each
	 * row shows name, total and a percent bar.
	 */
	class ProductAdapter extends ArrayAdapter<StockProductResponse.Product>{

		public ProductAdapter(Context context,
				ArrayList<StockProductResponse.Product> arrayList) {
			super(context, -1, arrayList);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_stock_product, null);
			}
			StockProductResponse.Product mProduct = getItem(position);
			TextView nameTv = ViewHolder.get(convertView, R.id.name_tv);
			nameTv.setText(mProduct.name);
			TextView countTv = ViewHolder.get(convertView, R.id.count_tv);
			countTv.setText(String.valueOf(mProduct.total));
			ProgressView percentPv = ViewHolder.get(convertView, R.id.progress_pv);
			percentPv.setProgress(mProduct.percent);
			return convertView;
		}
		
	}
	/**
	 * Parses the body by hand with org.json. A missing msgCode, data, list or total key throws
	 * JSONException, which is only logged, so the chart keeps its previous data while the progress
	 * dialog is already gone.
	 */
	private void requestHuanbi() {
		String url=String.format(NetUrl.GET_STOCK_Huanbi,getGUser().userid,companyId,startDate,endDate,
				mSelectedModels,mSelectTimeSlot, replaceModeType(mSelectModeType+1),mSelectedTypeId);
		if(mSelectTimeSlot==5){
			url = url+"&compare_start_time="+comStartDate;
			url = url+"&compare_end_time="+comEndDate;
		}
		showXProgressDialog(R.string.tip_loading_data);
		requestString(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				dismissXProgressDialog();
				try {
					if(TextUtils.isEmpty(result)){
						showToast(getString(R.string.server_data_error));
						return;
					}else{
						JSONObject jo=new JSONObject(result);
						// The total label is set before parseData, so it updates even if the list
						// fails to parse.
						if(jo.getInt("msgCode")==302){
							JSONObject data = jo.getJSONObject("data");
							JSONArray ja = data.getJSONArray("list");
							
							mTotal01.setVisibility(View.VISIBLE);
							mTotal02.setVisibility(View.GONE);
							mTotal01.setText(mSelectModeTV.getText().toString()+"合计:"+data.getInt("total"));
							
							parseData(ja);
							updateHuanbiView();
						}else{
							hideColorLayout();
							showToast(jo.getString("message"));
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissXProgressDialog();
				showToast(volleyError.getMessage());
			}
		},1000*120);
	}
	/**
	 * Joins the two stock series by tag: each activation entry gets the sales value with an equal
	 * tag in value2. Activation entries without a match keep their existing value2, and sales tags
	 * absent from the activation list are dropped.
	 */
	protected void creatPoint(StockTrendResponse mStockTrendResponse) {
		List<StockTrendResponse.StockTrend> mStockTrends=new ArrayList<StockTrendResponse.StockTrend>();
		mStockTrends.addAll(mStockTrendResponse.data.invact_count);
		for (StockTrendResponse.StockTrend stockTrend : mStockTrends) {
			for (StockTrendResponse.StockTrend stocktrend : mStockTrendResponse.data.invsal_count) {
				if(stockTrend.tag.equals(stocktrend.tag)){
					stockTrend.value2=stocktrend.value;
				}
			}
		}
		mIncreaseCompareChart.setData((ArrayList) mStockTrends);
		// Resets the chart filter to both series, matching the "1,2" the request asked for.
		mIncreaseCompareChart.dispalay("1,2");
		mFirstColor.setText("库存(激活)");
		mFirstColor.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.drawable.block_green);
		setTextImgColor(drawable,mFirstColor);
		mSecondColor.setText("库存(实销)");
		mSecondColor.setVisibility(View.VISIBLE);
		Drawable drawable2 = getResources().getDrawable(R.drawable.block_gray);
		setTextImgColor(drawable2,mSecondColor);
	}
	/**
	 * setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
	 * minimum size first.
	 */
	private void setTextImgColor( Drawable drawable,TextView ttextImgColor) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		ttextImgColor.setCompoundDrawables(drawable, null, null, null);
	}
	/**
	 * The intent's startDate is read and then overwritten with endDate offset by -30 through
	 * Utils.getDateAdd, so the first screen always covers that window ending at endDate.
	 */
	private void setViewDate() {
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		maxDate = getIntent().getStringExtra("maxDate");
		startDate=Utils.getDateAdd(endDate, -30);
		setCurrentDate(startDate,endDate);
		
	}
	/**
	 * Deselecting a layout does nothing here beyond the state toggle in mSelectClickListener.
	 */
	private void dismissSelect(int id) {
	}
	
	private void showSelect(int id) {
		switch (id) {
		case R.id.adc_select_mode_layout:
			showModelPopupWindow();
			break;
		case R.id.adc_select_display_layout:
			showTrendPopupWindow();
			break;
		case R.id.adc_select_time_slot_layout:
			showTimeSlotPopupWindow();
			break;
		}
	}
	/**
	 * The calendar type is 2 for 环比 with the 全部合计 slot, 1 for 同比 outside stock mode, and 0
	 * otherwise.
	 */
	@Override
	public void onClick(View v) {
		arcMenu.close();
		int type=0;
		if(mSelectTrendType==3&&mSelectTimeSlot==5){
			type=2;
		}else if(mSelectTrendType==2&&mSelectModeType!=0){
			type=1;
		}
		switch (v.getId()) {
		case R.id.btb_top_right_btn:
			Intent intent = new Intent(getBContext(),
					StockModelSelectTabActivity.class);
			intent.putExtra("selectedModels", mSelectedModels);
			startActivityForResult(intent, REQUEST_STOCK_MODEL_SELECTE);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.current_date_layout:
			//当前时段
			Intent currentIntent = new Intent(getBContext(), CalendarActivity.class);
			currentIntent.putExtra("startDate",startDate );
			currentIntent.putExtra("endDate", endDate);
			currentIntent.putExtra("timeSlot", mSelectTimeSlot);
			currentIntent.putExtra("type", type);
			currentIntent.putExtra("minDate", minDate);
			currentIntent.putExtra("maxDate", maxDate);
			startActivityForResult(currentIntent, REQUEST_SELECT_CURRENT_DATE);
			break;
		// The compare picker receives the compare range as startDate/endDate and the current range
		// as comStartDate/comEndDate, the reverse of the current-date picker.
		case R.id.compare_date_layout:
			//比较时段
			Intent comIntent = new Intent(getBContext(),
					CalendarActivity.class);
			comIntent.putExtra("startDate",comStartDate );
			comIntent.putExtra("endDate", comEndDate);
			
			comIntent.putExtra("comStartDate", startDate);
			comIntent.putExtra("comEndDate", endDate);
			
			comIntent.putExtra("minDate", minDate);
			comIntent.putExtra("maxDate", maxDate);
			comIntent.putExtra("type", type);
			startActivityForResult(comIntent, REQUEST_SELECT_COMPARE_DATE);
			break;
		default:
			break;
		}
	}
	/**
	 * The compare date row is shown only outside stock mode, for 同比 or for 环比 with 全部合计. It is
	 * enabled and selected only when the slot is 5.
	 */
	private void isShowCompareLayout() {
		if(mSelectModeType==0){
			comDateLayout.setVisibility(View.GONE);
		}else{
			if(mSelectTrendType==2||(mSelectTrendType==3&&mSelectTimeSlot==5)){
				comDateLayout.setVisibility(View.VISIBLE);
				showCompareDate();
			}else {
				comDateLayout.setVisibility(View.GONE);
			}
		}
		if(mSelectTimeSlot==5){
			comDateLayout.setEnabled(true);
			comDateLayout.setSelected(true);
		}else{
			comDateLayout.setEnabled(false);
			comDateLayout.setSelected(false);
		}
	}
	/**
	 * Recomputes the compare range from the current range, using type 2 for 环比 and 1 for 同比, and
	 * stores it for the next request URL.
	 */
	private void showCompareDate(){
		int type=0;
		if(mSelectTrendType==3){
			type=2;
		}else if(mSelectTrendType==2){
			type=1;
		}
		String[] comDateArray = Utils.getCompareDateByCurrentDate(startDate,endDate,type,mSelectTimeSlot);
		comStartDate = comDateArray[0];
		comEndDate = comDateArray[1];
		setCompareDate(comStartDate, comEndDate);
	}
	/**
	 * Outside stock mode, 同比 and 环比 default to 全部合计 (index 5); initIimeSlot has already put that
	 * entry into TIME_SLOTS.
	 */
	private void decideShowTimeTotal() {
		if((mSelectTrendType==2||mSelectTrendType==3)&&mSelectModeType!=0){
			mSelectTimeSlot=5;
			mSelectTimeSlotTV.setText("全部合计");
		}
	}
	/**
	 * Each accepted result updates the matching state and reloads the current view; cancelled or
	 * empty results change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_STOCK_MODEL_SELECTE
				&& resultCode == RESULT_OK && data != null) {
			mSelectedModels = data.getStringExtra("selectedModels");
			Debug.log("selectedModels:" + mSelectedModels);
			requestBySelectView();
		}
		if (requestCode == REQUEST_SELECT_CURRENT_DATE
				&& resultCode == RESULT_OK && data != null) {
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");
			
			// The current-date picker also returns a compare range, so both rows are refreshed
			// together.
			comStartDate = data.getStringExtra("comStartDate");
			comEndDate = data.getStringExtra("comEndDate");
			
			setCurrentDate(startDate, endDate);
			setCompareDate(comStartDate, comEndDate);
			requestBySelectView();
		}
		if (requestCode == REQUEST_SELECT_COMPARE_DATE
				&& resultCode == RESULT_OK && data != null) {
			comStartDate = data.getStringExtra("startDate");
			comEndDate = data.getStringExtra("endDate");
			setCompareDate(comStartDate, comEndDate);
			requestBySelectView();
		}
	}
	/**
	 * Choosing the mode already in use does nothing. Switching to stock mode while 环比 (trend 3) is
	 * active falls back to trend 0 and the stock bar chart, because the three-entry stock list has
	 * no index 3.
	 */
	private void initModelPopupWindow() {
		mModePopupWindow=new TextPopupWindow(this, MODE_TYPE);
		mModePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(int position, String str) {
				if(mSelectModeType==position){
					return;
				}
				setSelectMode(position);
				if(position == 0){
					if(mSelectTrendType == 3){
						mSelectTrendType = 0;
						hideCurView();
						showStockIncreaseChartView();
						setMenuIncreaseTrend();
					}
					if(mSelectTrendType == 0){
						mSelectTrendTV.setText("增长比较");
					}
					// The list is only reassigned here; initIimeSlot below pushes it into the
					// trend popup.
					TREND_TYPE=new ArrayList<String>(
							Arrays.asList("增长比较","机型分布","同比增长"));
				}else {
					if(mSelectTrendType == 0){
						mSelectTrendTV.setText("增长趋势");
					}
					TREND_TYPE=new ArrayList<String>(
							Arrays.asList("增长趋势","机型分布","同比增长","环比增长"));
				}
				if(mCurView == mProductListView || mCurView == mTongbiChart){
					if(position == 0){
						setMenuStockTrendOrProduct();
					}else{
						setMenuOtherProduct();
					}
				}
				// The order matters: the slot list is rebuilt first, then the slot may be forced
				// to 5, then the compare row reads the final slot.
				initIimeSlot();
				decideShowTimeTotal();
				isShowCompareLayout();
				requestBySelectView();
			}
		});
	}

	/**
	 * Leaving stock mode narrows the displays to the chosen mode alone; mode 3, for example, sends
	 * "3".
	 */
	private void setSelectMode(int position) {
		mSelectModeType=position;
		mSelectModeTV.setText(MODE_TYPE.get(position));
		if(mSelectModeType!=0){
			mSelectedDisplays =String.valueOf(position);
		}else{
			mSelectedDisplays = "1,2";
		}
	}
	/**
	 * The popup is created on first use and then reused, with the current mode preselected.
	 */
	private void showModelPopupWindow() {
		if(mModePopupWindow==null){
			initModelPopupWindow();
		}
		mModePopupWindow.setSelection(mSelectModeType);
		mModePopupWindow.show(mSelectModeLayout, 0, 2);
	}
	/**
	 * After a trend change, showSelectView swaps views and sends a request only when the target
	 * view differs from the current one.
	 */
	private void initTrendPopupWindow() {
		mTrendPopupWindow=new TextPopupWindow(this, TREND_TYPE);
		mTrendPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(int position, String str) {
				Debug.log("position:"+position);
				mSelectTrendType=position;
				mSelectTrendTV.setText(str);
				initIimeSlot();
				decideShowTimeTotal();
				isShowCompareLayout();
				showSelectView();
				showTongBiPromptDialog();
			}
		});
	}
	
	/**
	 * Shown once for 同比: Config.showStockChartTongbiDialog is cleared after the first display.
	 */
	protected void showTongBiPromptDialog() {
		if(!Config.showStockChartTongbiDialog){
			return;
		}
		if(mSelectTrendType==2){
			final XDialog dialog=new XDialog(this, "由于2015年激活、实销、库存数据，以下机型不准确 U5-12、U6S、U18、U18S、U20、U20EHH、U28计算库存时未默认选中以上机型；查询同比增长时，机型请“全选”，2016与2017数据更准确。", true);
			dialog.setOneBtn("知道了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			Config.showStockChartTongbiDialog=false;
		}
	}

	/**
	 * Stock mode, 机型分布, and 增长趋势 left on slot 5 all collapse to "日" only. Otherwise 同比/环比 outside
	 * stock mode offer six slots and other cases five, keeping the current index. For example,
	 * trend 2 in mode 1 gives six entries.
	 */
	protected void initIimeSlot() {
		if(mSelectTrendType==1||mSelectModeType==0||(mSelectTimeSlot==5&&mSelectTrendType==0)){
			TIME_SLOTS=new ArrayList<String>(
					Arrays.asList("日"));
			mSelectTimeSlotTV.setText("日");
			mSelectTimeSlot=0;
		}else{
			if((mSelectTrendType==2||mSelectTrendType==3)&&mSelectModeType!=0){
				TIME_SLOTS=new ArrayList<String>(
						Arrays.asList("日","周","月","季","年","全部合计"));
			}else{
				TIME_SLOTS=new ArrayList<String>(
						Arrays.asList("日","周","月","季","年"));
			}
		}
		// Popups are created lazily, so only existing ones receive the rebuilt lists.
		if(mTimeSlotPopupWindow!=null){
			mTimeSlotPopupWindow.setTexts(TIME_SLOTS);
		}
		if(mTrendPopupWindow!=null){
			mTrendPopupWindow.setTexts(TREND_TYPE);
		}
		
	}

	private void showTrendPopupWindow() {
		if(mTrendPopupWindow==null){
			initTrendPopupWindow();
		}
		mTrendPopupWindow.setSelection(mSelectTrendType);
		mTrendPopupWindow.show(mSelectTrendLayout, 0, 2);
	}
	
	private void initTimeSlotPopupWindow() {
		mTimeSlotPopupWindow=new TextPopupWindow(this, TIME_SLOTS);
		mTimeSlotPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(int position, String str) {
				setSelectTimeSlot(position);
				isShowCompareLayout();
				requestBySelectView();
			}
		});
	}
	private void setSelectTimeSlot(int position) {
		mSelectTimeSlot=position;
		mSelectTimeSlotTV.setText(TIME_SLOTS.get(position));
	}
	private void showTimeSlotPopupWindow() {
		if(mTimeSlotPopupWindow==null){
			initTimeSlotPopupWindow();
		}
		mTimeSlotPopupWindow.setSelection(mSelectTimeSlot);
		mTimeSlotPopupWindow.show(mSelectTimeSlotLayout, 0, 2);
	}
	
	private void hideCurView(){
		if(mCurView!=null){
			mCurView.setVisibility(View.GONE);
		}
	}
	/**
	 * The marker 6 is treated as stock mode and normalised to 0 in cases 0 and 1.
	 */
	private void showSelectView() {
		switch (mSelectTrendType) {
		case 0://增长趋势
			if(mSelectModeType==0||mSelectModeType==6){
				mSelectModeType=0;//变成库存(激活)
				if(mCurView!=mIncreaseCompareChart){
					setMenuIncreaseTrend();
					hideCurView();
					showStockIncreaseChartView();
					requestStockTrend();
				}
				
			}else{
				if(mCurView!=mIncreaseChart){
					setMenuIncreaseTrend();
					hideCurView();
					showLineChartView();
					requestOtherTrend();
				}
			}
			break;
		case 1://机型分布
			if(mCurView!=mProductListView){
				hideCurView();
				showProductView();
				requestProduct("1");
				
				// Product view in stock mode starts with arc item 1 selected and a descending
				// sort.
				if(mSelectModeType==0||mSelectModeType==6){
					setMenuDefaultSelect();
					mSelectModeType=0;
					setMenuStockTrendOrProduct();
				}else{
					//销量排序
					setMenuOtherProduct();
				}
				
			}
			break;
		case 2://同比增长
			if(mCurView!=mTongbiChart){
				hideCurView();
				mTongbiChart.setVisibility(View.VISIBLE);
				mCurView=mTongbiChart;
				requestTongbi();
				
				if(mSelectModeType==0){
					setMenuDefaultSelect();
					setMenuStockTrendOrProduct();
				}else{
					setMenuOther();
				}
				
			}
			break;
		case 3://环比增长
			if(mCurView!=mHuanBiChart){
				hideCurView();
				mHuanBiChart.setVisibility(View.VISIBLE);
				mCurView=mHuanBiChart;
				requestHuanbi();
				setMenuOther();
			}
			break;

		default:
			break;
		}
	}
	
	private void showStockIncreaseChartView() {
		mIncreaseCompareChart.setVisibility(View.VISIBLE);
		mCurView=mIncreaseCompareChart;
	}

	/**
	 * Only the second arc item is shown, as the legend button; layoutButton repositions the items
	 * after the visibility change.
	 */
	private void setMenuIncreaseTrend() {
		mMenu01.setVisibility(View.INVISIBLE);
		mMenu01_ic.setVisibility(View.INVISIBLE);
		mMenu02.setVisibility(View.VISIBLE);
		mMenu02_ic.setVisibility(View.VISIBLE);
		mMenu02.setText("图列");
		mMenu02_ic.setImageResource(R.drawable.ic_type);
		arcMenu.layoutButton();
	}
	/**
	 * Clears both children of every item except the last, then selects both children of item 1 and
	 * sets descending order.
	 */
	private void setMenuDefaultSelect(){
		//重置
		for (int i = 0; i < (arcMenu.getChildCount() - 1); i++) {
			View childView = arcMenu.getChildAt(i);
			((ViewGroup)childView).getChildAt(0).setSelected(false);
			((ViewGroup)childView).getChildAt(1).setSelected(false);
		}
		((ViewGroup)arcMenu.getChildAt(1)).getChildAt(0).setSelected(true);
		((ViewGroup)arcMenu.getChildAt(1)).getChildAt(1).setSelected(true);
		sortTag=0;
	}
	private void setMenuStockTrendOrProduct() {
		mMenu01.setVisibility(View.VISIBLE);
		mMenu01_ic.setVisibility(View.VISIBLE);
		mMenu02.setVisibility(View.VISIBLE);
		mMenu02_ic.setVisibility(View.VISIBLE);
		mMenu01.setText("库存(实销)");
		// The year-on-year view shows inactive sort icons, while the product list uses the
		// selector icons.
		if(mCurView==mTongbiChart){
			mMenu01_ic.setImageResource(R.drawable.ic_sort_noactive);
			mMenu02_ic.setImageResource(R.drawable.ic_sort_noactive);
		}else{			
			mMenu01_ic.setImageResource(R.drawable.btn_sort_s_selector);
			mMenu02_ic.setImageResource(R.drawable.btn_sort_s_selector);
		}
		
		mMenu02.setText("库存(激活)");
		arcMenu.layoutButton();
	}
	/**
	 * Hides both arc items, leaving only help.
	 */
	private void setMenuOther() {
		mMenu01.setVisibility(View.INVISIBLE);
		mMenu01_ic.setVisibility(View.INVISIBLE);
		mMenu02.setVisibility(View.INVISIBLE);
		mMenu02_ic.setVisibility(View.INVISIBLE);
	}
	/**
	 * Shows one "排序" item that starts unselected.
	 */
	private void setMenuOtherProduct() {
		mMenu01.setVisibility(View.INVISIBLE);
		mMenu01_ic.setVisibility(View.INVISIBLE);
		mMenu02.setVisibility(View.VISIBLE);
		mMenu02_ic.setVisibility(View.VISIBLE);
		mMenu02_ic.setImageResource(R.drawable.btn_sort_s_selector);
		mMenu02.setText("排序");
		mMenu02.setSelected(false);
		arcMenu.layoutButton();
	}
	
	/**
	 * In the trend views, the mode decides between the stock bar chart and the line chart,
	 * swapping views when needed; the other views reload with their own request.
	 */
	private void requestBySelectView() {
		if(mCurView==mIncreaseChart||mCurView==mIncreaseCompareChart){
			if(mSelectModeType==0){
				if(mCurView!=mIncreaseCompareChart){
					hideCurView();
					showStockIncreaseChartView();
				}
				requestStockTrend();
			}else{
				if(mCurView!=mIncreaseChart){
					hideCurView();
					showLineChartView();
				}
				requestOtherTrend();
			}
		}
		if(mCurView==mProductListView){
			requestProduct("1");
		}
		if(mCurView==mTongbiChart){
			requestTongbi();
		}
		if(mCurView==mHuanBiChart){
			requestHuanbi();
		}
	}
	
	private void showLineChartView() {
		mIncreaseChart.setVisibility(View.VISIBLE);
		mCurView=mIncreaseChart;
	}
	
	private void showProductView() {
		mProductListView.setVisibility(View.VISIBLE);
		mCurView=mProductListView;
	}

	/**
	 * 0 sorts products by total descending, 1 ascending; set from the arc menu or by
	 * setMenuDefaultSelect.
	 */
	protected int sortTag;
	/**
	 * Lists of zero or one item are left as they are. With totals 5, 9, 2 and sortTag 0 the order
	 * becomes 9, 5, 2; equal totals compare as 0.
	 */
	private void doSort() {
		if (mProductAdapter.getCount() <= 1) {
			return;
		}
		mProductAdapter.sort(new Comparator<StockProductResponse.Product>() {

			@Override
			public int compare(StockProductResponse.Product lhs, StockProductResponse.Product rhs) {
				if (lhs.total > rhs.total) {
					return sortTag == 0 ? -1 : 1;
				} else if (lhs.total < rhs.total) {
					return sortTag == 0 ? 1 : -1;
				} else {
					return 0;
				}
			}
		});
	}
	
	/**
	 * initViews must run before iniData, because iniData writes to views and sends the first
	 * request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		iniData();
	}
	
}
