/*
 * Shows sales detail for the entity named by the intent's id as a chart or a list, in one of
 * several modes picked from a popup. initView wires the widgets and adapters, then initData reads
 * the intent and calls requestData. requestData builds a query from the dates, models, time slot,
 * count-or-amount flag, level and id, picks a base URL from the mode label, and hands off to one
 * fetch method per mode. Each fetch switches to the empty view and parses the Gson reply; when
 * msgCode is 302 it fills the backing list and shows the chart or list through changeCurView.
 * Changing the mode, time slot, display, count-or-amount choice, models, dates or arc menu type
 * calls requestData again, and several of these choices are also written to static fields of
 * EbagParameter.
 */
package com.dortevio.cd.noahstat.client.activity.ebag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelSelectTabActivity;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.CounterFactory;
import com.dortevio.cd.noahstat.client.engine.EbagParameter;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagAreaResponse;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagIncreaseResponse;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagModelDistributionResponse;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagQoQResponse;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagYoYResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.DialogAddDate;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView3;
import com.dortevio.cd.noahstat.client.ui.chart.LineChartFView;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;
import com.dortevio.cd.noahstat.client.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 电子书包销售详情
 */
public class EbagSalesDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches on them to tell a
     * current-date, compare-date or model-selection result apart.
     */
    private static final int REQUEST_SELECT_CURRENT_DATE = 110;
    private static final int REQUEST_SELECT_COMPARE_DATE = 111;
    public static final int REQUEST_STOCK_MODEL_SELECTE = 112;
    private ArcMenu arcMenu;
    /**
     * Raw Y of the last ACTION_DOWN on any of the five lists, since they all share
     * mListTouchListener; ACTION_MOVE measures the swipe from it.
     */
    private float downY;
    //    记录图表/表格
    private View mCurView;
    private ListView mYoYLv, mQoQLv, mModelLv,mAreaYoYLv;
    private TextView mTitleTextView;
    private HistogramFView mQoQChart;
    private HistogramFView3 mYoYChart;
    private EbagActAdapter mEbagActAdapter;
    private QoQAdapter mQoQAdapter;
    private YoYAdapter mYoYAdapter;
    private LineChartFView mIncreaseChart;
    private ListView mIncreaseLv;
    private AreaYoYAdapter mAreaYoYAdapter;
    private IncreaseAdapter mIncreaseAdapter;
    private TextPopupWindow mModePopupWindow, mTimeSlotPopupWindow;
    private TextPopupWindow mDisplayPopupWindow;
    /**
     * Mode labels in popup order. initData replaces this list, and for pageType 1 the list has no
     * "地区同比". The first three labels sit at the same positions in both lists, so checks on
     * mSelectMode 1 or 2 hold for either list, while later modes are matched by label in
     * mSelectModeText.
     */
    private ArrayList<String> MODES = new ArrayList<>(
            Arrays.asList("增长趋势", "同比增长", "机型分布", "地区同比", "环比增长", "项目类型"));
    private View mSelectModeLayout;
    private View mSelectDisplayLayout;
    private View mSelectTimeSlotLayout;
    private TextView mSelectModeTV;
    private TextView mSelectDisplayTV;
    private TextView mSelectTimeSlotTV;
    /**
     * Label of the chosen mode; requestData switches on this text, not on the index, because the
     * index of a given mode depends on pageType.
     */
    private String mSelectModeText;
    /**
     * Position in this list is stored in mSelectTimeSlot and sent as timeTag. Position 5, "全部合计",
     * turns on the compare-date logic for "环比增长" and is forced by decideShowTimeTotal.
     */
    private final ArrayList<String> TIME_SLOTS = new ArrayList<>(Arrays.asList("日", "周","月", "季", "年", "全部合计"));
    /**
     * Index into the current MODES list; it starts at 0, matching the initial label "增长趋势".
     */
    private int mSelectMode = 0;
    private int mSelectDisplay = 0;
    private int mSelectTimeSlot = 0;
    /**
     * Set from the display popup (position 0 gives true); each fetch reads it to choose between
     * the chart view and the list view.
     */
    private boolean isShowChart = true;
    /**
     * These lists are handed to the adapters in initView, so clearing or filling them changes the
     * rows the lists show once notifyDataSetChanged runs.
     */
    ArrayList<Counter> mIncreseData = new ArrayList<>();
    ArrayList<Counter> mYoYData = new ArrayList<>();
    ArrayList<Counter> mQoQData = new ArrayList<>();
    ArrayList<EbagModelDistributionResponse.ModelDistribution> mModelDistributions = new ArrayList<>();
    private List<EbagAreaResponse.EbagArea> mAreaYoYList = new ArrayList<>();
    private TextView ftEmptyV;
    /**
     * Supplies Counter objects for mYoYData and mQoQData only when a reply has more entries than
     * the list already holds.
     */
    private CounterFactory mCounterFactory = new CounterFactory();
    /**
     * Compare range, null until showCompareDate, a calendar result or the add-date dialog sets it;
     * sent as compare_start_time and compare_end_time by the year-on-year, area and "全部合计"
     * quarter-on-quarter requests.
     */
    private String comStartDate;
    private String comEndDate;
    private WatermarkView mWaterView;
    /**
     * 金额/台数切换
     */
    private ImageView mAccordingV;
    /**
     * 0 means count and 1 means amount; it is read from EbagParameter.sCountOrCashTag in initView,
     * and the adapters read it to choose the row prefixes.
     */
    private int mSelectAcoording = 0;
    private PopupWindow mAccordingWindow;
    /**
     * level and pageType come from the intent. pageType picks both the MODES list and the id
     * parameter name in requestData, and level is forced to 0 when the id is empty or "0".
     */
    private int level;
    private int pageType;
    private String id = "";
    /**
     * minDate is passed to CalendarActivity as the "minDate" extra. The startDate initializer is
     * replaced by EbagParameter.sStartDate in setDisfaultDate before any request is made.
     */
    private String minDate = "2015-01-01";
    private String startDate = "2017-01-01";
    private String endDate;
    private String maxDate = "";
    private String selectedModels = "";

    /**
     * initView runs first because initData writes to mTitleTextView, and its final requestData
     * call needs the adapters, charts and empty view to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        initData();
    }

    private void initData() {
        // level is read here but may be reset to 0 below, depending on the id extra.
        level = getIntent().getIntExtra("level",0);
        pageType = getIntent().getIntExtra("pageType",0);
        // pageType 1 gets five modes without "地区同比"; every other value gets all six.
        if (pageType == 1){
            MODES = new ArrayList<>(Arrays.asList("增长趋势", "同比增长", "机型分布", "环比增长", "项目类型"));
        } else {
            MODES = new ArrayList<>(Arrays.asList("增长趋势", "同比增长", "机型分布", "地区同比", "环比增长", "项目类型"));
        }

        // id rules: a missing or empty id becomes "" with level 0; "0" keeps "0" but forces level
        // 0; any other id, say "7", is kept with the level from the intent.
        if (TextUtils.isEmpty(getIntent().getStringExtra("id"))){
            id = "";
            level = 0;
        } else if (getIntent().getStringExtra("id").equals("0")){
            id = getIntent().getStringExtra("id");
            level = 0;
        }  else {
            id = getIntent().getStringExtra("id");
        }

        // The title view keeps its layout text unless a "title" extra is present.
        if (getIntent().getStringExtra("title") != null){
            String title = getIntent().getStringExtra("title");
            mTitleTextView.setText(title);
        }

        // The starting model filter comes from the static EbagParameter.sProductIds; it is sent as
        // productids and replaced by the model-selection result.
        selectedModels = EbagParameter.sProductIds;
        // First fetch. mSelectModeText is still "增长趋势" from initView, so this loads the growth
        // trend.
        requestData();
    }

    private void initView() {
        setContentView(R.layout.ebag_sale_detail);

        // This class is passed as the click listener, and onClick handles
        // R.id.current_date_layout, R.id.compare_date_layout and R.id.add_btn.
        setTopDateView(false,this,this);
        addDateBtn.setOnClickListener(this);
        setDisfaultDate();

        mTitleTextView = (TextView) findViewById(R.id.asc_title_tv);
        findViewById(R.id.asc_back_btn).setOnClickListener(this);
        // 读取上次选择的台数/金额
        mSelectAcoording = EbagParameter.sCountOrCashTag;
//        默认设置数量 False
        mAccordingV = (ImageView) findViewById(R.id.sa_according_btn);
        // The icon shows the stored count-or-amount choice. The button's selected state marks the
        // popup as open, so it starts false, and onClick passes !isSelected() to toggle.
        setDisplayCountOrCashImg();
        mAccordingV.setSelected(false);
        mAccordingV.setOnClickListener(this);

        findViewById(R.id.asc_models_btn).setOnClickListener(this);

        mSelectModeLayout = findViewById(R.id.adc_select_mode_layout);
        // All three selector layouts share mSelectClickListener, which opens the matching popup
        // through showSelect.
        mSelectModeLayout.setOnClickListener(mSelectClickListener);
        mSelectDisplayLayout = findViewById(R.id.adc_select_display_layout);
        mSelectDisplayLayout.setOnClickListener(mSelectClickListener);
        mSelectTimeSlotLayout = findViewById(R.id.adc_select_time_slot_layout);
        mSelectTimeSlotLayout.setOnClickListener(mSelectClickListener);

        mSelectModeTV = (TextView) findViewById(R.id.adc_select_mode_tv);
        mSelectDisplayTV = (TextView) findViewById(R.id.adc_select_display_tv);
        mSelectTimeSlotTV = (TextView) findViewById(R.id.adc_select_time_slot_tv);
        // Must match MODES position 0 and mSelectMode 0, because requestData maps this label to
        // the growth-trend request.
        mSelectModeText = "增长趋势";

        mIncreaseChart = (LineChartFView) findViewById(R.id.increase_line_chart);
        mQoQChart = (HistogramFView) findViewById(R.id.qoq_histogram);
        mYoYChart = (HistogramFView3) findViewById(R.id.yoy_histogram);

        mIncreaseLv = (ListView) findViewById(R.id.increase_lv);
        // Swipes on every list go through mListTouchListener to show or hide the arc menu.
        mIncreaseLv.setOnTouchListener(mListTouchListener);
        mIncreaseAdapter = new IncreaseAdapter(this,mIncreseData);
        mIncreaseLv.setAdapter(mIncreaseAdapter);
        // changeCurView needs a non-null current view; the growth chart starts as current, and the
        // first switch to ftEmptyV hides it.
        mCurView = mIncreaseChart;

        mYoYLv = (ListView) findViewById(R.id.yoy_lv);
        mYoYLv.setOnTouchListener(mListTouchListener);
        mYoYAdapter = new YoYAdapter(this,mYoYData);
        mYoYLv.setAdapter(mYoYAdapter);

        mQoQLv = (ListView) findViewById(R.id.qoq_lv);
        mQoQLv.setOnTouchListener(mListTouchListener);
        mQoQAdapter = new QoQAdapter(this,mQoQData);
        mQoQLv.setAdapter(mQoQAdapter);

        mModelLv = (ListView) findViewById(R.id.model_lv);
        mModelLv.setOnTouchListener(mListTouchListener);
        mEbagActAdapter = new EbagActAdapter(this,mModelDistributions);
        mModelLv.setAdapter(mEbagActAdapter);

        mAreaYoYLv = (ListView) findViewById(R.id.area_yoy_lv);
        mAreaYoYLv.setOnTouchListener(mListTouchListener);
        mAreaYoYAdapter = new AreaYoYAdapter(this,mAreaYoYList);
        mAreaYoYLv.setAdapter(mAreaYoYAdapter);

        ftEmptyV = (TextView) findViewById(R.id.ebag_empty_view);
        ftEmptyV.setText("无数据");

        // The watermark text is set to the user name only when that name is non-empty.
        WatermarkView mWatermarkView = (WatermarkView) findViewById(R.id.watermark_v);
        String currentUserName = getGUser().userName;
        if (!TextUtils.isEmpty(currentUserName)){
            mWatermarkView.setText(currentUserName);
        }

        arcMenu = (ArcMenu) findViewById(R.id.at_menu);
        // Restores the highlight for the type stored in EbagParameter.sTypeTag, the same value
        // requestData sends as type_id.
        arcMenu.getChildAt(EbagParameter.sTypeTag).setSelected(true);
        arcMenu.setMenuListener(mArcMenListener);
    }

    private void setDisfaultDate() {
        // The current range comes from the static EbagParameter fields, so it carries over between
        // screens that share them; maxDate comes from Utils.getYearLastDay.
        endDate = EbagParameter.sEndDate;
        startDate = EbagParameter.sStartDate;
        maxDate = Utils.getYearLastDay();
        setCurrentDate(startDate,endDate);
    }

    private void showSelect(int id) {
        // Dispatches on the id of the tapped selector layout; any other id opens nothing.
        switch (id) {
            case R.id.adc_select_display_layout:{
                showDisplayPopupWindow();
            }
                break;

            case R.id.adc_select_mode_layout:{
                showModelPopupWindow();
            }
                break;

            case R.id.adc_select_time_slot_layout:
                showTimeSlotPopupWindow();
                break;
        }
    }

    private void initModelPopupWindow(){
        // The popup is built from MODES as it stands when first shown, which is after initData has
        // replaced the list.
        mModePopupWindow = new TextPopupWindow(this,MODES);
        mModePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String text) {
                onSelectedMode(position);
            }
        });
    }

    private void onSelectedMode(int position) {
        // setSelectMode must run first, because the checks below and requestData read mSelectMode
        // and mSelectModeText.
        setSelectMode(position);
//        机型分布、地区同比、项目类型时 不可选时间段和显示方式
        if (mSelectMode == 2 || mSelectModeText.equals("地区同比")||mSelectModeText.equals("项目类型")) {
            ViewUtils.setViewEnabled(mSelectTimeSlotLayout,false);
            ViewUtils.setViewEnabled(mSelectDisplayLayout,false);
        } else {
            ViewUtils.setViewEnabled(mSelectTimeSlotLayout,true);
            ViewUtils.setViewEnabled(mSelectDisplayLayout,true);
        }

        // decideShowTimeTotal may force slot 5, so it must run before isShowCompareLayout and
        // requestData, which both read mSelectTimeSlot. Example: picking "同比增长" sets slot 5, shows
        // the compare layout, and sends timeTag=5.
        decideShowTimeTotal();
        isShowCompareLayout();
        requestData();
    }

    private void setSelectMode(int position) {
        mSelectMode = position;
        mSelectModeTV.setText(MODES.get(position));
        mSelectModeText = MODES.get(position);
    }

    private void showModelPopupWindow() {
        // The popup is built once on first use; setSelection then marks the current mode each time
        // it opens.
        if (mModePopupWindow == null){
            initModelPopupWindow();
        }
        mModePopupWindow.setSelection(mSelectMode);
        mModePopupWindow.show(mSelectModeLayout,0,2);
    }

    private void showDisplayPopupWindow(){
        // Built lazily with two entries, "图" at position 0 and "表" at position 1.
        if (mDisplayPopupWindow == null){
            ArrayList<String> texts = new ArrayList<>();
            texts.add("图");
            texts.add("表");
            mDisplayPopupWindow = new TextPopupWindow(this,texts);
            mDisplayPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String text) {
                    Debug.log("position:" + position);
                    mSelectDisplay = position;
                    mSelectDisplayTV.setText(text);
                    // Position 0 shows the chart and position 1 the list; the fetch is repeated
                    // instead of just swapping views, because each fetch ends by showing one or
                    // the other.
                    if (position == 0){
                        isShowChart = true;
                    } else {
                        isShowChart = false;
                    }


                    requestData();
                }
            });
        }
        mDisplayPopupWindow.setSelection(mSelectDisplay);
        mDisplayPopupWindow.show(mSelectDisplayLayout,0,2);
    }

    private void initTimeSlotPopupWindow() {
        mTimeSlotPopupWindow = new TextPopupWindow(this,TIME_SLOTS);
        mTimeSlotPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String text) {
                onSelectTimeSlot(position);
            }
        });
    }

    private void onSelectTimeSlot(int position) {
        // isShowCompareLayout runs before requestData so the compare range is recomputed for the
        // new slot before it goes into the query.
        setSelectTimeSlot(position);
        isShowCompareLayout();
        requestData();
    }

    private void setSelectTimeSlot(int position) {
        mSelectTimeSlot = position;
        mSelectTimeSlotTV.setText(TIME_SLOTS.get(position));
    }

    private void showTimeSlotPopupWindow() {
        // Created on first use, then reused with the current slot highlighted.
        if (mTimeSlotPopupWindow == null){
            initTimeSlotPopupWindow();
        }
        mTimeSlotPopupWindow.setSelection(mSelectTimeSlot);
        mTimeSlotPopupWindow.show(mSelectTimeSlotLayout,0,2);
    }

    private void showAccordingWindow(boolean bShow) {
        // The arc menu is closed and the background dimmed on both the open and close paths; the
        // dismiss listener below restores full alpha.
        arcMenu.close();
        mAccordingV.setSelected(bShow);
        setBackgroundAlpha(0.5f);
//        设置popuwindow
        if (mAccordingWindow == null){
            // The popup and its listeners are built once and reused on later calls.
            View v = LayoutInflater.from(getBContext()).inflate(R.layout.pop_ebag_according,null);
            mAccordingWindow = new PopupWindow(v,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
            mAccordingWindow.setOutsideTouchable(true);
            v.findViewById(R.id.number).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAccordingWindow.dismiss();
                    mAccordingV.setSelected(false);
                    // The choice is written to EbagParameter.sCountOrCashTag before requestData,
                    // because the query reads its flag from that static field, not from
                    // mSelectAcoording.
                    mSelectAcoording = 0;
                    setDisplayCountOrCashImg();
                    EbagParameter.sCountOrCashTag = mSelectAcoording;
                    requestData();
                }
            });
            v.findViewById(R.id.amount).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAccordingWindow.dismiss();
                    mAccordingV.setSelected(false);
                    // Same as the count branch, but with 1 for amount.
                    mSelectAcoording = 1;
                    setDisplayCountOrCashImg();
                    EbagParameter.sCountOrCashTag = mSelectAcoording;
                    requestData();
                }
            });
//            关闭后恢复按钮状态和背景透明度
            mAccordingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Button state and alpha are reset through postDelayed with 100 rather than at
                    // once.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAccordingV.setSelected(false);
                            setBackgroundAlpha(1f);
                        }
                    },100);
                }
            });
        }


        if (bShow){
            View v = mAccordingWindow.getContentView();
            // The current choice, count or amount, is marked selected in the popup.
            if (mSelectAcoording == 0){
                v.findViewById(R.id.number).setSelected(true);
                v.findViewById(R.id.amount).setSelected(false);
            }else {
                v.findViewById(R.id.number).setSelected(false);
                v.findViewById(R.id.amount).setSelected(true);
            }
            // The content is measured with UNSPECIFIED so its width is known before the window is
            // shown.
            v.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
            int width = v.getMeasuredWidth();
// 向左偏移弹窗宽度的2/3，再减去按钮宽度的一半
            int xOff = (int) ((2.0f / 3 * width) - (mAccordingV.getMeasuredWidth()/2.0f));
            mAccordingWindow.showAsDropDown(mAccordingV, -xOff, (int) DisplayUtils.dip2px(getBContext(),2f));
        }else {
            mAccordingWindow.dismiss();
        }
    }

    /**
     * 设置台数/金额展示图
     */
    private void setDisplayCountOrCashImg(){
        if (mSelectAcoording == 0){
            mAccordingV.setImageResource(R.drawable.icon_numbers_arrow);
        }else {
            mAccordingV.setImageResource(R.drawable.icon_amount_arrow);
        }
    }

    @Override
    public void onClick(View v) {
        arcMenu.close();
        // type tells CalendarActivity how to relate the ranges: 2 for "环比增长" with slot 5, 1 for
        // "同比增长" (index 1) or "地区同比", else 0. Example: "环比增长" with slot 2 gives 0.
        int type = 0;
//        环比
        if (mSelectModeText.equals("环比增长")&&mSelectTimeSlot == 5){
            type= 2;
        } else if (mSelectMode == 1 || mSelectModeText.equals("地区同比")){
            type = 1;
        } else {
            type = 0;
        }

        switch (v.getId()){
            case R.id.asc_back_btn:
                finish();
                break;

            case R.id.asc_models_btn:
                // Opens model selection with the current productids string; the result comes back
                // under REQUEST_STOCK_MODEL_SELECTE.
                Intent intent = new Intent(getBContext(), ModelSelectTabActivity.class);
                intent.putExtra("pagaType", 2);
                intent.putExtra("selectedModels", selectedModels);
                startActivityForResult(intent, REQUEST_STOCK_MODEL_SELECTE);
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;

            case R.id.current_date_layout:
                // Only this intent carries timeSlot; the result returns both the current and the
                // compare range.
                Intent currentIntent = new Intent(getBContext(), CalendarActivity.class);
                currentIntent.putExtra("startDate", startDate);
                currentIntent.putExtra("endDate", endDate);
                currentIntent.putExtra("type",type);
                currentIntent.putExtra("timeSlot",mSelectTimeSlot);
                currentIntent.putExtra("minDate",minDate);
                startActivityForResult(currentIntent, REQUEST_SELECT_CURRENT_DATE);
                break;

            case R.id.compare_date_layout:
                // For the compare picker, the compare range goes in as startDate and endDate, and
                // the current range goes in as comStartDate and comEndDate.
                Intent comIntent = new Intent(getBContext(), CalendarActivity.class);
                comIntent.putExtra("startDate", comStartDate);
                comIntent.putExtra("endDate", comEndDate);
                comIntent.putExtra("comStartDate",startDate);
                comIntent.putExtra("comEndDate",endDate);
                comIntent.putExtra("type",type);
                comIntent.putExtra("minDate",minDate);
                startActivityForResult(comIntent, REQUEST_SELECT_COMPARE_DATE);
                break;

            case R.id.add_btn:
                showAddDateDialog();
                break;

            case R.id.sa_according_btn:
//                设置台数，金额
                showAccordingWindow(!v.isSelected());
                break;

        }
    }

    private void requestData() {
        // Parameters shared by all modes. flag is read from EbagParameter.sCountOrCashTag and
        // type_id from EbagParameter.sTypeTag, so those statics must be up to date before this
        // runs.
        String urlpram = "productids=" + selectedModels
                + "&start_time=" + startDate
                + "&end_time=" + endDate
                + "&timeTag=" + mSelectTimeSlot
                + "&flag=" + EbagParameter.sCountOrCashTag
                + "&level=" + level
                + "&user_id="+getGUser().userid
                + "&type_id="+EbagParameter.sTypeTag;

        // The id goes under a name set by pageType: area_id for 0 and 2, id for 1, company_id for
        // 3; any other pageType sends no id.
        switch (pageType){
            case 0:
            case 2:
                urlpram = urlpram + "&area_id=" + id;
                break;

            case 1:
                urlpram = urlpram + "&id=" + id;
                break;

            case 3:
                urlpram = urlpram + "&company_id=" + id;
                break;
        }

        int type = -1;
        // Maps the mode label to a request type; a label not listed leaves type at -1, and then no
        // request is made.
        switch (mSelectModeText){
            case "增长趋势": {
                type = 0;
                break;
            }

            case "同比增长":{
                type = 1;
                break;
            }
            case "机型分布":{
                type = 2;
                break;
            }
            case "地区同比":{
                type = 3;
                break;
            }
            case "环比增长":{
                type = 4;
                break;
            }
            case "项目类型":{
                type = 5;
                break;
            }
        }

        // The base URL from EbagParameter is put in front of the finished parameter string, so any
        // extra parameter must be appended before this point, as in case 3.
        switch (type){
            case 0:
                urlpram = EbagParameter.getEbagIncreaseUrl(pageType) + urlpram;
                requestIncreaseTrend(urlpram);
                break;

            case 1:
                urlpram = EbagParameter.getEbagTongbiUrl(pageType) + urlpram;
                getYoYData(urlpram);
                break;

            case 2:
                // "机型分布" and "项目类型" share getModelDistribution and its adapter; only the base URL
                // differs.
                urlpram = EbagParameter.getEbagProductTypeUrl(pageType) + urlpram;
                getModelDistribution(urlpram);
                break;

            case 3:
                // Area year-on-year appends the compare range here; year-on-year and
                // quarter-on-quarter append theirs inside their fetch methods.
                urlpram = urlpram + "&compare_start_time=" + comStartDate + "&compare_end_time=" + comEndDate;
                urlpram = EbagParameter.getEbagAreaTongbiUrl(pageType) +urlpram;
                getAreaYoYData(urlpram);
                break;

            case 4:
                urlpram = EbagParameter.getEbagHuanbiUrl(pageType) + urlpram;
                getQoQData(urlpram);
                break;

            case 5:
                urlpram = EbagParameter.getEbagProjectUrl(pageType) + urlpram;
                getModelDistribution(urlpram);
                break;

        }
    }

    /**
     * 修改当前显示图表或者列表
     * @param v View
     */
    private synchronized void changeCurView(View v){
        // Keeps exactly one of the charts, lists and empty view visible: it hides the current view
        // and shows v. Calling it with the current view does nothing.
        if (mCurView != v){
            mCurView.setVisibility(View.GONE);
            v.setVisibility(View.VISIBLE);
            mCurView = v;
        }
    }


//  增长趋势
    private void requestIncreaseTrend(String urlpram) {
        // Clears the adapter-backed list and shows the empty view, so stale rows stay hidden while
        // the request is in flight.
        mIncreseData.clear();
        changeCurView(ftEmptyV);
        showXProgressDialog(R.string.tip_loading_data);
        requestString(urlpram, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                EbagIncreaseResponse mIncreaseTrend = null;

                try {
                    mIncreaseTrend = new Gson().fromJson(response, EbagIncreaseResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A body Gson cannot parse, or an empty one, leaves the object null and shows the
                // server-data-error toast; the empty view stays up.
                if (mIncreaseTrend == null) {

                    showToast(getString(R.string.server_data_error));
                    return;
                }


                // Only msgCode 302 is drawn; any other code shows the server's message and leaves
                // the empty view.
                if (mIncreaseTrend.msgCode == 302) {
                    setIncreaseData(mIncreaseTrend);
                } else {

                    showToast(mIncreaseTrend.message);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                dismissXProgressDialog();
                showToast(volleyError.getMessage());
                // On network failure the empty view text changes to "获取数据失败", and only the fetches
                // that set "无数据" on a reply change it back.
                ftEmptyV.setText("获取数据失败");
            }
        },120000);

    }

    private void setIncreaseData(EbagIncreaseResponse mIncreaseTrend) {
        mIncreseData.clear();
        // One Counter is made per growth_sale entry, so the list matches the reply position by
        // position.
        for(int i = 0;i < mIncreaseTrend.data.growth_sale.size();i++){
            Counter mCounter = new Counter();
            // A null entry still adds a default Counter, keeping later rows at their reply
            // positions.
            if (mIncreaseTrend.data.growth_sale.get(i) != null){
                mCounter.tag = mIncreaseTrend.data.growth_sale.get(i).time;
                mCounter.value = mIncreaseTrend.data.growth_sale.get(i).total;
                mCounter.fValue = mIncreaseTrend.data.growth_sale.get(i).percent;
            }
            mIncreseData.add(mCounter);
        }
        // isShowChart true means the "图" (chart) choice; false shows the list.
        if (isShowChart){
            // Unlike the other fetches, this switches views even when the reply has no entries.
            changeCurView(mIncreaseChart);
            mIncreaseChart.setData(mIncreseData);
        } else {
            changeCurView(mIncreaseLv);
            mIncreaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 同比增长
     * @param urlpram url
     */
    private void getYoYData(String urlpram) {
        // The compare range is always appended. status is added too, and only day or week slots
        // can produce status=1.
        urlpram += "&compare_start_time=" + comStartDate + "&compare_end_time=" + comEndDate;
        if (mSelectTimeSlot == 0 || mSelectTimeSlot == 1){
//            按日、周时，本期与对比期正好相差一年则 status=0
            if (checkRequestTongbiWay()){
                urlpram += "&status=0";
            }else {
                urlpram += "&status=1";
            }
        }else {
            urlpram += "&status=0";
        }

        // The view switches to empty and, in chart mode, the old chart data is cleared before the
        // request, so a failed reply leaves no stale chart behind.
        changeCurView(ftEmptyV);
        if (isShowChart){
//            清空原有图表数据
            mYoYChart.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(urlpram, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                EbagYoYResponse gYoYSalesResponse = null;

                try {
                    gYoYSalesResponse = new Gson().fromJson(response, EbagYoYResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (gYoYSalesResponse == null) {
                    showToast(getString(R.string.server_data_error));
                    return;
                }


                if (gYoYSalesResponse.msgCode == 302) {
                    ArrayList<EbagYoYResponse.GGrowth> gGrowths = gYoYSalesResponse.data;
                    // Existing Counter objects are reused in place. Example: with 10 held and 7
                    // returned, the first 7 are re-initialized and subList gets 7; with 12
                    // returned, all 10 are reused and 2 new ones are obtained from
                    // mCounterFactory.
                    for (int i = 0;i < gGrowths.size();i++){
                        EbagYoYResponse.GGrowth gGrowth = gGrowths.get(i);
                        Counter counter;
                        if (i < mYoYData.size()){
                            counter = mYoYData.get(i);
                        }else {
                            counter = mCounterFactory.obtainObject();
                            mYoYData.add(counter);
                        }

                        counter.init(gGrowth.time,gGrowth.total,gGrowth.growthRate);
                        // value2 holds the compare-period total, and preTime goes into the
                        // Counter's bundle; YoYAdapter reads both for the second row line.
                        counter.setValue2(gGrowth.pretotal);
                        counter.getBundle().putString("preTime",gGrowth.preTime);
                    }

//                    截掉多余的data
                    mCounterFactory.subList(mYoYData,gGrowths.size());

                    // An empty reply leaves the empty view showing "无数据" or whatever text it
                    // already holds.
                    if (mYoYData.size() > 0){
                        if (isShowChart){
                            changeCurView(mYoYChart);
                            mYoYChart.setData(mYoYData);
                            // The three legend labels name the compare value, current value and
                            // year-on-year growth series.
                            mYoYChart.setLegend("对比值","当前值","同比增长");
                        }else {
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
            public void onErrorResponse(VolleyError volleyError) {

                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        },120000);

    }

    /**
     * 环比增长
     * @param urlpram url
     */
    protected void getQoQData(String urlpram) {
//        如果为全部合计
        if (mSelectTimeSlot == 5){
            // Only the "全部合计" slot sends a compare range for quarter-on-quarter; the other slots
            // send just the current range.
            urlpram += "&compare_start_time=" + comStartDate;
            urlpram += "&compare_end_time=" + comEndDate;
        }
        changeCurView(ftEmptyV);
        if (isShowChart){
//            清空原有图表数据
            mQoQChart.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(urlpram, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                EbagQoQResponse mEbagQoQResponse = null;

                try {
                    mEbagQoQResponse = new Gson().fromJson(response, EbagQoQResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mEbagQoQResponse == null) {
                    showToast(getString(R.string.server_data_error));
                    return;
                }


                if (mEbagQoQResponse.msgCode == 302) {
                    ArrayList<EbagQoQResponse.GGrowth> gGrowths = mEbagQoQResponse.data;
                    for (int i = 0;i < gGrowths.size();i++){
                        // Same reuse and trim scheme as the year-on-year list, but with no second
                        // value or bundle entry.
                        EbagQoQResponse.GGrowth gGrowth = gGrowths.get(i);
                        Counter counter;
                        if (i < mQoQData.size()){
                            counter = mQoQData.get(i);
                        }else {
                            counter = mCounterFactory.obtainObject();
                            mQoQData.add(counter);
                        }

                        counter.init(gGrowth.time, gGrowth.total, gGrowth.percent);
                    }

//                    截掉多余的data
                    mCounterFactory.subList(mQoQData,gGrowths.size());

                    if (mQoQData.size() > 0){
                        if (isShowChart){
//                            这里要先显示图表
                            changeCurView(mQoQChart);
                            mQoQChart.setData(mQoQData);

                            // Two legend labels, matching the single value series and the growth
                            // percent.
                            mQoQChart.setLegend("当前值","环比增长");
                        }else {
                            changeCurView(mQoQLv);
                            mQoQAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast(mEbagQoQResponse.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        },120000);

    }

    /**
     * 地区同比
     * @param urlpram url
     */
    private void getAreaYoYData(String urlpram) {
        // The text is blanked while loading, so nothing reads "无数据" before the reply arrives.
        ftEmptyV.setText("");
        changeCurView(ftEmptyV);

        // Clearing through the adapter empties the list the adapter was built with. After the
        // first reply, mAreaYoYList points at the parsed list instead, so that list is cleared
        // separately.
        mAreaYoYAdapter.clear();
        if (mAreaYoYList!=null){mAreaYoYList.clear();}

        showXProgressDialog(R.string.tip_loading_data);
        requestString(urlpram, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any parsed or unparsed reply resets the empty text to "无数据" before it is
                // checked.
                ftEmptyV.setText("无数据");
                dismissXProgressDialog();
                EbagAreaResponse mEbagAreaResponse = null;

                try {
                    mEbagAreaResponse = new Gson().fromJson(response, EbagAreaResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mEbagAreaResponse == null) {
                    showToast(getString(R.string.server_data_error));
                    return;
                }


                if (mEbagAreaResponse.msgCode == 302) {
                    // The reply's top-level data record is put at position 0, ahead of the
                    // per-area records, so it becomes the first row; the rows reach the adapter
                    // only through addAll.
                    mAreaYoYList = mEbagAreaResponse.data.areaCountList;
                    mAreaYoYList.add(0,mEbagAreaResponse.data);
                    changeCurView(mAreaYoYLv);
                    mAreaYoYAdapter.addAll(mAreaYoYList);
                    mAreaYoYAdapter.notifyDataSetChanged();
                } else {
                    showToast(mEbagAreaResponse.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                dismissXProgressDialog();
                showToast(volleyError.getMessage());
                ftEmptyV.setText("获取数据失败");
            }
        });
    }

    /**
     *  机型分布和项目类型
     * @param urlpram url
     */
    private void getModelDistribution(String urlpram) {
        // Clears the field list and the adapter rows, then shows a blank empty view until the
        // reply arrives.
        ftEmptyV.setText("");
        if (mModelDistributions != null){mModelDistributions.clear();mEbagActAdapter.clear();}
        changeCurView(ftEmptyV);
        showXProgressDialog(R.string.tip_loading_data);
        requestString(urlpram, new Response.Listener<String>() {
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
                    // The top-level data record goes first, followed by typeCountList; the field
                    // now refers to the parsed list, not the one the adapter was built with.
                    mModelDistributions = modelDistributionResponse.data.typeCountList;
                    mModelDistributions.add(0,modelDistributionResponse.data);

                    mEbagActAdapter.addAll(mModelDistributions);
                    mEbagActAdapter.notifyDataSetChanged();
                } else {
                    showToast(modelDistributionResponse.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                dismissXProgressDialog();
                showToast(volleyError.getMessage());
                ftEmptyV.setText("获取数据失败");
            }
        });
    }

    private void showAddDateDialog() {
        // The OK handler shifts both compare ends by the dialog's day count through
        // Utils.getDateAdd, then refreshes the label and refetches; the current range is left as
        // is.
        final DialogAddDate dialog = new DialogAddDate(this);
        dialog.setOkBtn("确 定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int count = dialog.getDayCount();
                comStartDate = Utils.getDateAdd(comStartDate, count);
                comEndDate = Utils.getDateAdd(comEndDate, count);
                setCompareDate(comStartDate,comEndDate);
                requestData();
            }
        });
        dialog.show();
    }

    /**
     * 检查同比增长本期和同期的关系，是否为同比
     * @return is
     */
    protected boolean checkRequestTongbiWay() {
        // True only when element 0 of both current arrays is exactly 1 more than that of the
        // compare arrays and elements 1 and 2 match at both ends; getYoYData then sends status=0.
        int[] currentStartDateArray = Utils.getDateArray(startDate);
        int[] comStartDateArray = Utils.getDateArray(comStartDate);
        int[] currentEndDateArray = Utils.getDateArray(endDate);
        int[] comEndDateArray = Utils.getDateArray(comEndDate);
        if (currentStartDateArray[0] - comStartDateArray[0] == 1
                && currentStartDateArray[1] == comStartDateArray[1]
                && currentStartDateArray[2] == comStartDateArray[2]
                && currentEndDateArray[0] - comEndDateArray[0] == 1
                && currentEndDateArray[1] == comEndDateArray[1]
                && currentEndDateArray[2] == comEndDateArray[2]) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 根据所选择的，判断是否显示对比时间
     * 同比增长、地区同比，以及环比增长的全部合计 才显示对比时间
     */
    private void isShowCompareLayout() {
        // The compare layout shows for index 1 ("同比增长"), "地区同比", or "环比增长" with slot 5, and
        // showCompareDate then recomputes the compare range from the current one.
        if (mSelectMode == 1
                || mSelectModeText.equals("地区同比")
                || (mSelectModeText.equals("环比增长") && mSelectTimeSlot==5)) {
            comDateLayout.setVisibility(View.VISIBLE);
            showCompareDate();
        } else {
            comDateLayout.setVisibility(View.GONE);
        }
//        仅日、周、全部合计时可调整对比时间
        if (mSelectTimeSlot==0||mSelectTimeSlot==1||mSelectTimeSlot==5){
            addDateBtn.setEnabled(true);
            comDateLayout.setEnabled(true);
            comDateLayout.setSelected(true);
        }else {
            addDateBtn.setEnabled(false);
            comDateLayout.setEnabled(false);
            comDateLayout.setSelected(false);
        }
    }

    private void showCompareDate() {
        // Unlike onClick, "环比增长" gets type 2 here whatever the slot; the other modes match
        // onClick's rules.
        int type = 0;
        if (mSelectModeText.equals("环比增长")){
            type= 2;
        } else if (mSelectMode == 1 || mSelectModeText.equals("地区同比")){
            type = 1;
        }

        // The compare range is always recomputed from the current range, so any earlier manual
        // compare choice is overwritten when the mode or slot changes.
        String[] comDate = Utils.getCompareDateByCurrentDate(startDate,endDate,type,mSelectTimeSlot);
        comStartDate = comDate[0];
        comEndDate = comDate[1];
        setCompareDate(comStartDate,comEndDate);
    }

    /**
     * 判断是否显示总计时间段
     */
    private void decideShowTimeTotal() {
//        显示全部合计的时间段
        if ( mSelectMode == 1
                || mSelectModeText.equals("环比增长")
                || mSelectModeText.equals("地区同比")){
            // Forces "全部合计" for year-on-year, quarter-on-quarter and area modes. Other modes keep
            // whatever slot was already chosen, since this only ever sets the slot.
            mSelectTimeSlot = 5;
            mSelectTimeSlotTV.setText("全部合计");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result needs RESULT_OK and non-null data; a cancelled picker leaves the state and
        // the shown data as they were.
        if (requestCode == REQUEST_STOCK_MODEL_SELECTE
                && resultCode == RESULT_OK) {
            if(data != null){
                // The returned string replaces the model filter outright and is sent as productids
                // on the next fetch.
                selectedModels = data.getStringExtra("selectedModels");
                Debug.log("selectedModels:" + selectedModels);
                requestData();
            }
        }

        if (requestCode == REQUEST_SELECT_CURRENT_DATE
                && resultCode == RESULT_OK){
            if (data != null){
                startDate = data.getStringExtra("startDate");
                endDate = data.getStringExtra("endDate");
                // The new current range is also written to EbagParameter.sStartDate and sEndDate.
                EbagParameter.sStartDate = startDate;
                EbagParameter.sEndDate = endDate;
                // The calendar returns a matching compare range along with the current one, so
                // both labels are refreshed before the refetch.
                comStartDate = data.getStringExtra("comStartDate");
                comEndDate = data.getStringExtra("comEndDate");
                setCurrentDate(startDate,endDate);
                setCompareDate(comStartDate,comEndDate);
                requestData();
            }
        }

        if (requestCode == REQUEST_SELECT_COMPARE_DATE
                && resultCode == RESULT_OK){
            if (data != null){
                // The compare picker's startDate and endDate are the compare range, since the
                // roles were swapped when it was launched.
                comStartDate = data.getStringExtra("startDate");
                comEndDate = data.getStringExtra("endDate");
                setCompareDate(comStartDate,comEndDate);
                requestData();
            }
        }
    }

    /**
     * The -1 resource id is never inflated, because getView is overridden and inflates
     * item_ebag_incease itself.
     */
    class IncreaseAdapter extends ArrayAdapter<Counter>{

        public IncreaseAdapter(Context context, List<Counter> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ebag_incease,null);
            }

            Counter mIncrease = getItem(position);

            TextView nameTV = (TextView) ViewHolder.get(convertView,R.id.name_tv);
            nameTV.setText(mIncrease.tag);
            ProgressView progressView = (ProgressView) ViewHolder.get(convertView,R.id.ia_progress_pv);
            progressView.setProgress(mIncrease.fValue);
            TextView salesTV = (TextView) ViewHolder.get(convertView,R.id.number_tv);
            // The prefix follows the current count-or-amount choice; the Counter's value is shown
            // as is.
            salesTV.setText((mSelectAcoording == 0 ?"台数：":"金额：¥")+mIncrease.value);
            return convertView;
        }
    }

    private class QoQAdapter extends ArrayAdapter<Counter> {
        public QoQAdapter(Context context,List<Counter> objects){
            super(context,-1,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ebag_qoq,null);
            }

            initView(convertView,position);

            return convertView;
        }

        private void initView(View v,int position){
            Counter counter = getItem(position);
            TextView nameTV = (TextView) ViewHolder.get(v,R.id.isq_date_tv);
            nameTV.setText(counter.tag);
            TextView salesTV = (TextView) ViewHolder.get(v,R.id.isq_count_tv);
            salesTV.setText((mSelectAcoording == 0?"":"¥")+counter.value);

            ProgressView percentPv = (ProgressView) ViewHolder.get(v,R.id.isq_percent_tv);
            // Negative percentages are drawn in red and zero or positive ones in blue.
            if (counter.fValue < 0) {
                percentPv.setProgress(counter.fValue);
                percentPv.setProgressColor(getResources().getColor(R.color.red));
            } else {
                percentPv.setProgressColor(getResources().getColor(R.color.blue));
                percentPv.setProgress(counter.fValue);
            }
        }
    }

    private class YoYAdapter extends ArrayAdapter<Counter> {
        public YoYAdapter(Context context,List<Counter> objects){
            super(context,-1,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ebag_yoy,null);
            }

            initView(convertView,position);

            return convertView;
        }

        private void initView(View v, int position) {
            Counter counter = getItem(position);
            TextView nameTV = (TextView) ViewHolder.get(v,R.id.isy_date_tv);
            nameTV.setText(counter.tag);
            TextView namePreTv = (TextView) ViewHolder.get(v,R.id.isy_date_old_tv);
            // preTime was put into the bundle by getYoYData; an entry without one shows an empty
            // string.
            namePreTv.setText(counter.getBundle().getString("preTime",""));
            TextView countTv = (TextView) ViewHolder.get(v,R.id.isy_count_tv);
            countTv.setText((mSelectAcoording == 0?"":"¥")+counter.value);
            TextView countPreTv = (TextView) ViewHolder.get(v,R.id.isy_count_old_tv);
            // value2 is the compare-period total set from pretotal.
            countPreTv.setText((mSelectAcoording == 0?"":"¥")+counter.value2);

            ProgressView percentPv = (ProgressView) ViewHolder.get(v,R.id.isy_percent_tv);
            if (counter.fValue < 0) {
                percentPv.setProgress(counter.fValue);
                percentPv.setProgressColor(getResources().getColor(R.color.red));
            } else {
                percentPv.setProgressColor(getResources().getColor(R.color.blue));
                percentPv.setProgress(counter.fValue);
            }
        }
    }


    private class EbagActAdapter extends ArrayAdapter<EbagModelDistributionResponse.ModelDistribution>{
        public EbagActAdapter(Context context,List<EbagModelDistributionResponse.ModelDistribution> objects){
            super(context,-1,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                // Reuses the growth-trend row layout for both the model distribution and project
                // type modes.
                convertView = View.inflate(getContext(),R.layout.item_ebag_incease,null);
            }

            EbagModelDistributionResponse.ModelDistribution mActCounter = getItem(position);

            LinearLayout layout = (LinearLayout) ViewHolder.get(convertView,R.id.right_layout);

            TextView mNameTv = (TextView) ViewHolder.get(convertView, R.id.name_tv);
            if (!TextUtils.isEmpty(mActCounter.name)){
                mNameTv.setText(mActCounter.name);
            }
            TextView mNumberTv = (TextView) ViewHolder.get(convertView,R.id.number_tv);
            // total is shown with the count or amount prefix; percent drives the bar.
            if (!TextUtils.isEmpty(String.valueOf(mActCounter.total))){
                mNumberTv.setText((mSelectAcoording == 0?"台数：":"金额：¥")+ mActCounter.total);
            }

            ProgressView pv = (ProgressView) ViewHolder.get(convertView,R.id.ia_progress_pv);
            pv.setProgress(mActCounter.percent);
            return convertView;
        }
    }

    private class AreaYoYAdapter extends ArrayAdapter<EbagAreaResponse.EbagArea> {
        public AreaYoYAdapter(Context context, List<EbagAreaResponse.EbagArea> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Area rows show the current total and the compare total (active_total) under the
                // prefixes "当前" and "对比", with the bar colored by the sign of percent.
                convertView = View.inflate(getContext(), R.layout.item_ebag_send_act, null);
            }

            EbagAreaResponse.EbagArea mArea = getItem(position);

            LinearLayout layout = (LinearLayout) ViewHolder.get(convertView, R.id.right_layout);

            TextView mNameTv = (TextView) ViewHolder.get(convertView, R.id.name_tv);
            if (!TextUtils.isEmpty(mArea.area_name)) {
                mNameTv.setText(mArea.area_name);
            }
            TextView mNumberTv = (TextView) ViewHolder.get(convertView, R.id.number_tv);
            if (!TextUtils.isEmpty(String.valueOf(mArea.total))) {
                mNumberTv.setText((mSelectAcoording == 0?"当前：":"当前：¥") + mArea.total);
            }

            TextView mActTv = (TextView) ViewHolder.get(convertView,R.id.act_tv);
            mActTv.setText((mSelectAcoording == 0?"对比：":"对比：¥")+mArea.active_total);


            ProgressView pv = (ProgressView) ViewHolder.get(convertView, R.id.ia_progress_pv);
            if (mArea.percent<0){
                pv.setProgress(mArea.percent);
                pv.setProgressColor(getResources().getColor(R.color.red));
            } else {
                pv.setProgressColor(getResources().getColor(R.color.blue));
                pv.setProgress(mArea.percent);
            }
            return convertView;
        }
    }

    /**
     * Swipe threshold in raw pixels for showing or hiding the arc menu.
     */
    private float mDistance = 50;
    /**
     * 列表上下滚动监听，隐藏或显示arcmenu
     */
    private OnTouchListener mListTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on a list closes the open arc menu first.
            arcMenu.close();
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE: {
                    // Example: a drag 60 px down from downY shows the menu, 60 px up hides it, and
                    // a drag within ±50 px does nothing.
                    float moveDis = event.getRawY() - downY;
                    if (moveDis > mDistance) {
//                            手势向下
                        showArcMenu();
                    } else if (moveDis < -mDistance) {
//                            手势向上
                        hideArcMenu();
                    }

                }
                break;
            }
            // Returning false lets the ListView still handle the touch and scroll.
            return false;
        }
    };

    /**
     * 是否正在执行arcmenu显示/隐藏动画
     */
    private boolean doingAnimation = false;

    private synchronized void hideArcMenu() {
        // Does nothing if the menu is already hidden or an animation is running; doingAnimation
        // stays set until onAnimationEnd.
        if (arcMenu.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation) {
            return;
        }
        doingAnimation = true;
        Animation animation = AnimationUtils.loadAnimation(EbagSalesDetailActivity.this
                , R.anim.push_bottom_out);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility turns GONE only once the slide-out ends, so the animation stays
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
        // Made visible before the animation starts so the slide-in can be seen.
        arcMenu.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(EbagSalesDetailActivity.this
                , R.anim.push_bottom_in);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;

            }
        });
    }

    /**
     * 模式/显示方式/时间段选择
     */
    private View.OnClickListener mSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            arcMenu.close();
            // A tap on a selected layout only clears its selection and opens nothing; a tap on an
            // unselected one selects it and opens its popup.
            if (v.isSelected()){
                v.setSelected(false);
            }else {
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

        @Override
        public void onItemClick(View view, int position) {
            // Positions 0 to 3 choose the type sent as type_id.
            if (position <= 3){
                int count = arcMenu.getChildCount();
                // The loop stops before the last child. It marks selected the first child of
                // whichever menu item shares its first child with the tapped view, and clears the
                // rest.
                for (int i = 0;i<count - 1;i++){
                    View childView = arcMenu.getChildAt(i);
                    if (((ViewGroup) view).getChildAt(0) ==( (ViewGroup) childView).getChildAt(0)){
                        ((ViewGroup) childView).getChildAt(0).setSelected(true);
                    }else {
                        ((ViewGroup) childView).getChildAt(0).setSelected(false);
                    }
                }
                // The static is written before requestData, because the query reads type_id from
                // it.
                EbagParameter.sTypeTag = position;
                requestData();
            }

            // Position 4 opens HelpActivity with EbagMainActivity.EBAG_HELP and leaves the data
            // unchanged.
            if (position == 4){
                Intent i = new Intent(getBContext(), HelpActivity.class);
                i.putExtra("pageType", EbagMainActivity.EBAG_HELP);
                startActivity(i);
            }
        }
    };

}
