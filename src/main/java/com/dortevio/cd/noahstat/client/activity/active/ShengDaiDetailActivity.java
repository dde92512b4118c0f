/*
 * Shows detail statistics for the chosen models in one of three modes (an increase trend of
 * activations against sales, a year-on-year comparison, or a period-on-period comparison), each
 * drawn either as a chart or as a list. The mode, display and time-slot popups, the arc menu's
 * channel choice, the date pickers and the model picker each update shared fields (mSelectMode,
 * mSelectTimeSlot, isShowChart, channelFlag, the current and compare date ranges, selectedModels)
 * and then call requestData. requestData builds one query string and passes it to the request
 * method for the current mode. Each request method first shows the empty text, fetches JSON behind
 * a progress dialog, parses it with Gson into a Counter list, and then swaps in the chart or the
 * list through changeCurView, so only one content view is visible at a time. Dragging a list down
 * or up shows or hides the arc menu.
 */
package com.dortevio.cd.noahstat.client.activity.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.CounterFactory;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.SalesParameter;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ShendDaiMoMResponse;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ShengDaiIncreaseResponse;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ShengDaiYoYResponse;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener passed to the base class's top bar and date views, so onClick below
 * sorts clicks by view id: the top bar buttons, the two date layouts and the add button.
 */
public class ShengDaiDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Formats fValue with two decimals and a literal percent sign; for example 3.5f becomes
     * "3.50%".
     */
    private static final String PERCENT_FORMAT = "%.2f%%";
    /**
     * Request codes 110 to 112 are told apart in onActivityResult, which runs a separate branch
     * for each one.
     */
    private static final int REQUEST_SELECT_CURRENT_DATE = 110;
    private static final int REQUEST_SELECT_COMPARE_DATE = 111;
    public static final int REQUEST_STOCK_MODEL_SELECTE = 112;

    private ArcMenu arcMenu;
    /**
     * Index of the selected arc menu child. It is read from the intent before initView uses it, it
     * is replaced by onItemClick, and requestData sends it as the channelFlag parameter.
     */
    private int channelFlag;
    private View mSelectModeLayout;
    private TextView mSelectModeTV;
    private View mSelectDisplayLayout;
    private TextView mSelectDisplayTV;
    private View mSelectTimeSlotLayout;
    private TextView mSelectTimeSlotTV;
    private UActiveLineChart mIncreaseChart;
    private ListView mIncreaseLv;
    private IncreaseAdapter mIncreaseAdapter;
    private HistogramFView mQoQChart;
    private ListView mQoQLv;
    private QoQAdapter mQoQAdapter;
    private HistogramFView3 mYoYChart;
    private ListView mYoYLv;
    private YoYAdapter mYoYAdapter;
    private TextView ftEmptyV;
    private TextPopupWindow mModePopupWindow;
    private TextPopupWindow mDisplayPopupWindow;
    private TextPopupWindow mTimeSlotPopupWindow;
    private WatermarkView mWaterView;
    private TextView mTitleTextView;
    /**
     * The single content view that is currently visible. It starts as the line chart, and
     * changeCurView hides it whenever another view takes its place.
     */
    private View mCurView;

    /**
     * The index in this list is mSelectMode: 0 increase trend, 1 year-on-year growth, 2
     * period-on-period growth. requestData's switch uses the same order.
     */
    private  final ArrayList<String> MODES = new ArrayList<String>(Arrays.asList("增长趋势", "同比增长", "环比增长"));
    /**
     * The index in this list is mSelectTimeSlot and is sent as time_tag: day, week, month,
     * quarter, year, all-total. Index 5 (all-total) is disabled while mode 0 is selected.
     */
    private  final ArrayList<String> TIME_SLOTS = new ArrayList<String>(Arrays.asList("日", "周", "月", "季", "年", "全部合计"));

    private int mSelectMode = 0;
    private int mSelectDisplay = 0;
    private int mSelectTimeSlot = 0;
    /**
     * Chosen in the display popup. True draws the chart views and false fills the list adapters.
     */
    private boolean isShowChart = true;
    /**
     * Each of these three lists is the adapter's own backing list, so they are changed in place
     * (cleared, refilled, trimmed) and never replaced.
     */
    ArrayList<Counter> mIncreseData = new ArrayList<Counter>();
    ArrayList<Counter> mYoYData = new ArrayList<Counter>();
    ArrayList<Counter> mQoQData = new ArrayList<Counter>();

    /**
     * Supplies new Counter objects for the year-on-year and period-on-period lists once a response
     * has more rows than the list already holds.
     */
    private CounterFactory mCounterFactory = new CounterFactory();

    /**
     * Sent to CalendarActivity as the earliest date that can be picked.
     */
    private String minDate = "2015-01-01";
    /**
     * Replaced in setDisfaultDate by the caller's "startDate" extra.
     */
    private String startDate = "2017-01-01";
    private String endDate;
    private String maxDate = "";
    private String comStartDate;
    private String comEndDate;
    private String selectedModels = "";
    private int status;
    private String companyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // channelFlag has to be read before initView, which selects the arc menu child at that
        // index. initData runs last because requestData uses the views.
        super.onCreate(savedInstanceState);
        channelFlag = getIntent().getIntExtra("channelFlag", 0);
        initView();
        initData();
    }

    private void initData(){
        final Intent intent = getIntent();;
        selectedModels = intent.getStringExtra("selectedModels");
        status = intent.getIntExtra("status",0);
        companyId = getIntent().getStringExtra("companyId");
        // The title changes only when the caller passed a company name; otherwise the "详情" title
        // set in initView stays.
        if (getIntent().getStringExtra("companyName") != null){
            String title = getIntent().getStringExtra("companyName");
            setTopTitle(title);
        }
        // First fetch, for mode 0 (increase trend), the chart display and time slot 0.
        requestData();
    }

    private void initView() {
        // The layout has to be set before any findViewById below and before the base class's top
        // bar and date setup. addDateBtn is an inherited field.
        setContentView(R.layout.act_u_active_detail);
        setTopBarView(true,this,"详情",R.drawable.ic_models_01,this);
        setTopDateView(false,this,this);
        addDateBtn.setOnClickListener(this);
        // Seeds both the current range and the compare range from the same intent extras, so the
        // two ranges start out equal.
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
        mQoQChart = (HistogramFView)findViewById(R.id.adc_histogram);
        mYoYChart = (HistogramFView3) findViewById(R.id.adc_histogram_ext);

        mIncreaseLv = (ListView) findViewById(R.id.adc_increase_lv);
        // Every list uses the same touch listener, so dragging on any list shows or hides the arc
        // menu.
        mIncreaseLv.setOnTouchListener(mListTouchListener);
        mIncreaseAdapter = new IncreaseAdapter(this, mIncreseData);
        mIncreaseLv.setAdapter(mIncreaseAdapter);
        // The line chart counts as visible at first, so the first changeCurView call hides it.
        mCurView = mIncreaseChart;

        mYoYLv = (ListView) findViewById(R.id.adc_yoy_lv);
        mYoYLv.setOnTouchListener(mListTouchListener);
        mYoYAdapter = new YoYAdapter(this, mYoYData);
        mYoYLv.setAdapter(mYoYAdapter);

        mQoQLv = (ListView) findViewById(R.id.adc_qoq_lv);
        mQoQLv.setOnTouchListener(mListTouchListener);
        mQoQAdapter = new QoQAdapter(this, mQoQData);
        mQoQLv.setAdapter(mQoQAdapter);

        ftEmptyV = (TextView) findViewById(R.id.adc_empty_tv);
        ftEmptyV.setText("无数据");

        // The watermark shows the user's name only when it is non-empty; otherwise it is left as
        // the layout defines it.
        WatermarkView mWatermarkView = (WatermarkView) findViewById(R.id.adc_watermark_v);
        String userName = getGUser().userName;
        if(!TextUtils.isEmpty(userName)) {
            mWatermarkView.setText(userName);
        }

        arcMenu = (ArcMenu) findViewById(R.id.at_menu);
        // channelFlag must be a valid child index of the arc menu, because the child at that
        // position is marked selected.
        arcMenu.getChildAt(channelFlag).setSelected(true);
        arcMenu.setMenuListener(mArcMenListener);
    }

    private void setDisfaultDate() {
        startDate = comStartDate = getIntent().getStringExtra("startDate");
        endDate = comEndDate = getIntent().getStringExtra("endDate");
        setCurrentDate(startDate,endDate);
    }


    /**
     * Toggles the clicked selector layout. A click on a selected layout only deselects it;
     * otherwise the layout is selected and its popup opens. The arc menu closes first in both
     * cases.
     */
    private OnClickListener mSelectClickListener = new OnClickListener() {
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
        public void onMenuOpen() {        }

        @Override
        public void onMenuClose() {        }

        @Override
        public void onItemClick(View view, int position) {
            int count = arcMenu.getChildCount();
            // Every child except the last is checked. Only the child whose first child is the
            // clicked view's first child stays selected, which gives single selection.
            for (int i = 0; i < count - 1; i++) {
                View childView = arcMenu.getChildAt(i);
                if ((((ViewGroup) view).getChildAt(0) == ((ViewGroup) childView).getChildAt(0))) {
                    ((ViewGroup) childView).getChildAt(0).setSelected(true);
                } else {
                    ((ViewGroup) childView).getChildAt(0).setSelected(false);
                }
            }
            // Positions 0 to 3 map directly to channelFlag. Any other position leaves channelFlag
            // unchanged, and the data is still requested again.
            switch (position) {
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
            requestData();
        }
    };

    private void showSelect(int id) {
        switch (id) {
            case R.id.adc_select_mode_layout:
                showModelPopupWindow();
                break;
            case R.id.adc_select_display_layout:
                showDisplayPopupWindow();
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
     * Switching to the trend mode while all-total (slot 5) is selected resets the slot to day,
     * because slot 5 is disabled in that mode. decideShowTimeTotal then forces slot 5 for
     * year-on-year. Example: picking mode 1 while on month gives slot 5, a visible compare layout
     * and compare dates worked out again, all before the request.
     */
    private void onSelectedMode(int position) {
        setSelectMode(position);
        if (position == 0 && mSelectTimeSlot == 5){
            setSelectTimeSlot(0);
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
     * The popup is built on first use only, and its highlighted row is set again on every show so
     * it matches mSelectMode.
     */
    private void showModelPopupWindow() {
        if (mModePopupWindow == null) {
            initModelPopupWindow();
        }
        mModePopupWindow.setSelection(mSelectMode);
        mModePopupWindow.show(mSelectModeLayout,0,2);
    }

    /**
     * Position 0 is the chart ("图") and position 1 is the table ("表"). Changing the display
     * fetches the data again instead of only swapping views.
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
                    if (position == 0) {
                        isShowChart = true;
                    } else {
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
     * Passes false so that slots 0, 1 and 5 keep the compare dates already chosen. For month,
     * quarter and year, isShowCompareLayout works them out again anyway.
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

    private void showTimeSlotPopupWindow() {
        if (mTimeSlotPopupWindow == null) {
            initTimeSlotPopupWindow();
        }
        mTimeSlotPopupWindow.setSelection(mSelectTimeSlot);
        // All-total (index 5) can be picked only outside the trend mode.
        if (mSelectMode == 0) {
            mTimeSlotPopupWindow.setItemEnable(5, false);
        } else {
            mTimeSlotPopupWindow.setItemEnable(5, true);
        }
        mTimeSlotPopupWindow.show(mSelectTimeSlotLayout, 0, 2);
    }

    @Override
    public void onClick(View v) {
        arcMenu.close();
        // Calendar type: 1 in year-on-year mode, 2 only for mode 4 together with slot 5, and 0
        // otherwise.
        int type = 0;
        if (mSelectMode == 4 && mSelectTimeSlot == 5) {
            type = 2;
        } else if (mSelectMode == 1) {
            type = 1;
        }
        switch (v.getId()){
            // The current-range picker receives the current range, the type, the time slot and the
            // minimum date. Its result comes back with code 110.
            case R.id.current_date_layout:
                Intent currentIntent = new Intent(getBContext(), CalendarActivity.class);
                currentIntent.putExtra("startDate", startDate);
                currentIntent.putExtra("endDate", endDate);
                currentIntent.putExtra("type", type);
                currentIntent.putExtra("timeSlot",mSelectTimeSlot);
                currentIntent.putExtra("minDate",minDate);
                startActivityForResult(currentIntent, REQUEST_SELECT_CURRENT_DATE);
                break;
            // The compare picker receives the compare range as its own start and end, and the
            // current range as comStartDate/comEndDate for reference. Its result comes back with
            // code 111.
            case R.id.compare_date_layout:
                Intent comIntent = new Intent(getBContext(), CalendarActivity.class);
                comIntent.putExtra("startDate", comStartDate);
                comIntent.putExtra("endDate", comEndDate);
                comIntent.putExtra("comStartDate", startDate);
                comIntent.putExtra("comEndDate", endDate);
                comIntent.putExtra("type", type);
                comIntent.putExtra("minDate",minDate);
                startActivityForResult(comIntent, REQUEST_SELECT_COMPARE_DATE);
                break;
            case R.id.add_btn:
                showAddDateDialog();
                break;
            // Back returns the current range to the caller before the activity finishes.
            case R.id.btb_top_left_btn:
                setResult(RESULT_OK, new Intent().putExtra("startDate", startDate).putExtra("endDate", endDate));
                finish();
                break;
            // Opens the model picker with pagaType 1 and the current selection. onActivityResult
            // reads the new "selectedModels" from it.
            case R.id.btb_top_right_btn:
                Intent intent = new Intent(getBContext(),ModelSelectTabActivity.class);
                intent.putExtra("pagaType",1);
                intent.putExtra("selectedModels",selectedModels);
                startActivityForResult(intent,REQUEST_STOCK_MODEL_SELECTE);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * Builds the shared query and sends it to the request method for the mode. Channel 1 is sent
     * as the list "1,6,7"; any other channel is sent as its own number. Example: models "A", slot
     * 0, channel 1, status 0, empty company give
     * "productids=A&start=S&end=E&time_tag=0&channelFlag=1,6,7&status=0&company_id=", where S and
     * E stand for startDate and endDate. A mode outside 0 to 2 sends nothing.
     */
    private void requestData() {
        String tempChannelFlag;
        if (channelFlag == 1) {
            tempChannelFlag = "1,6,7";
        } else {
            tempChannelFlag = String.valueOf(channelFlag);
        }
        String urlpram = "productids=" + selectedModels + "&start=" + startDate + "&end=" + endDate + "&time_tag=" + mSelectTimeSlot + "&channelFlag=" + tempChannelFlag +"&status=" + status
                + "&company_id=" + companyId;
        switch (mSelectMode) {
            case 0:
                requestIncreaseTrend(urlpram);
                break;
            case 1:
                getYoYData(urlpram);
                break;
            case 2:
                getQoQData(urlpram);
                break;
        }
    }

    /**
     * Does nothing when v is already shown; otherwise it hides the previous view and shows v. Each
     * request switches to ftEmptyV first, so a failed or empty response leaves the empty text on
     * screen.
     */
    private synchronized void changeCurView(View v) {
        if (mCurView != v) {
            mCurView.setVisibility(View.GONE);
            v.setVisibility(View.VISIBLE);
            mCurView = v;
        }
    }

    /**
     * Clears the rows and shows the empty text before the fetch, then appends the fixed moudelids
     * parameter. The last argument passed to requestString is 2 * 60 * 1000 = 120000.
     */
    private void requestIncreaseTrend(String urlpram){
        mIncreseData.clear();
        changeCurView(ftEmptyV);
        String url = NetUrl.GET_ACTIVATION_SHENGDAI_INCREASE + urlpram + "&moudelids=1,2";
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                // A Gson exception is caught and leaves this null, which is then reported as a
                // server data error. The progress dialog has already been dismissed on every path.
                ShengDaiIncreaseResponse mIncreaseTrend = null;
                try {
                    mIncreaseTrend = new Gson().fromJson(s, ShengDaiIncreaseResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(mIncreaseTrend == null) {
                    showToast(getString(R.string.server_data_error));
                    return;
                }
                // Only a msgCode of 302 fills the rows. Any other code shows the server's message,
                // and the empty text stays.
                if(mIncreaseTrend.msgCode == 302) {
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
                // On a network error the empty text changes to the failure message.
                ftEmptyV.setText("获取数据失败");
            }
        }, 2 * 60 * 1000);
    }

    /**
     * Builds one Counter per activation entry: tag is its time and value its total. The first
     * sales entry with the same time supplies value2. fValue is the activation rate in percent,
     * for example 30 activations against 120 sales gives 30 * 100f / 120 = 25.0. A null entry or
     * an unmatched time leaves value2 at 0, so no division happens and fValue keeps its initial
     * value.
     */
    private void setIncreaseData(ShengDaiIncreaseResponse mIncreaseTrend){
        mIncreseData.clear();
        Counter mCounter;
        for (int i = 0; i < mIncreaseTrend.data.activa_trueinfo.size(); i++) {
            mCounter= new Counter();
            if (mIncreaseTrend.data.activa_trueinfo.get(i) != null){
                mCounter.tag = mIncreaseTrend.data.activa_trueinfo.get(i).time;
                mCounter.value = mIncreaseTrend.data.activa_trueinfo.get(i).total;
            }
            for (int j = 0; j < mIncreaseTrend.data.sale_trueinfo.size(); j++) {
                if (mCounter.tag != null && mCounter.tag.equals(mIncreaseTrend.data.sale_trueinfo.get(j).time)){
                    mCounter.value2 = mIncreaseTrend.data.sale_trueinfo.get(j).total;
                    break;
                }
            }
            if (mCounter.value2 > 0) {
                mCounter.fValue = mCounter.value * 100f / mCounter.value2;
            }
            mIncreseData.add(mCounter);
        }
        // isShowChart true means the chart ("图") is shown and false means the table ("表").
        if (isShowChart){
            // The chart gets the list directly. In the table branch the adapter already shares the
            // list, so notifying it is enough.
            changeCurView(mIncreaseChart);
            mIncreaseChart.setData(mIncreseData);
        }else {
            changeCurView(mIncreaseLv);
            mIncreaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the compare range under these rules. For day or week, it is added only when the two
     * ranges are not exactly one year apart (checkRequestTongbiWay false). For other slots it is
     * added only for all-total (5). Examples: week with ranges one year apart sends no compare
     * dates; month sends none; all-total sends both.
     */
    private void getYoYData(String urlpram) {
        String url = NetUrl.GET_ACTIVATION_SHENGDAI_YOY;
        if (mSelectTimeSlot == 0 || mSelectTimeSlot == 1) {
            if (checkRequestTongbiWay()) {
                if (mSelectTimeSlot == 5) {
                    urlpram += "&compare_start_time=" + comStartDate + "&compare_end_time=" + comEndDate;
                }
                url += urlpram;
            } else {
                urlpram += "&compare_start_time=" + comStartDate + "&compare_end_time=" + comEndDate;
                url += urlpram;
            }
        } else {
            if (mSelectTimeSlot == 5) {
                urlpram += "&compare_start_time=" + comStartDate + "&compare_end_time=" + comEndDate;
            }
            url += urlpram;
        }

        // Shows the empty text and clears the chart before the fetch, so old bars are not shown
        // while the request runs.
        changeCurView(ftEmptyV);
        if (isShowChart){
            mYoYChart.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                ShengDaiYoYResponse gYoYSalesResponse = null;
                try {
                    gYoYSalesResponse = new Gson().fromJson(s, ShengDaiYoYResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (gYoYSalesResponse == null) {
                    showToast(getString(R.string.server_data_error));
                    return;
                }
                if (gYoYSalesResponse.msgCode == 302) {
                    // Reuses the existing Counter at each index and gets new ones from the factory
                    // only past the end of the list. After the loop the factory's subList is given
                    // the response size. preTime is kept in the Counter's bundle for the adapter's
                    // previous-date column, and value2 holds the previous total.
                    ArrayList<ShengDaiYoYResponse.GGrowth> gGrowths = gYoYSalesResponse.data;
                    for (int i = 0; i < gGrowths.size(); i++) {
                        ShengDaiYoYResponse.GGrowth gGrowth = gGrowths.get(i);
                        Counter counter;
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
                    mCounterFactory.subList(mYoYData, gGrowths.size());
                    // An empty response switches no view, so the empty text stays visible.
                    if (mYoYData.size() > 0) {
                        if (isShowChart){
                            changeCurView(mYoYChart);
                            mYoYChart.setData(mYoYData);
                            // Legend labels: compare value, current value, year-on-year growth.
                            mYoYChart.setLegend("对比值", "当前值", "同比增长");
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
        }, 2 * 60 * 1000);
    }

    /**
     * The compare range is appended only for the all-total slot (5). For every other slot only the
     * shared query is sent.
     */
    protected void getQoQData(String urlpram) {
        String url = NetUrl.GET_ACTIVATION_SHENGDAI_MOM + urlpram;
        if (mSelectTimeSlot == 5) {
            url += "&compare_start_time=" + comStartDate;
            url += "&compare_end_time=" + comEndDate;
        }
        changeCurView(ftEmptyV);
        if (isShowChart){
            mQoQChart.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                ShendDaiMoMResponse mShengDaiMoMResponse = null;
                try {
                    mShengDaiMoMResponse = new Gson().fromJson(s, ShendDaiMoMResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mShengDaiMoMResponse == null) {
                    showToast(getString(R.string.server_data_error));
                    return;
                }
                if (mShengDaiMoMResponse.msgCode == 302) {
                    ArrayList<ShendDaiMoMResponse.GGrowth> gGrowths = mShengDaiMoMResponse.data;
                    // Same reuse pattern as the year-on-year rows, without a previous total or
                    // previous time.
                    for (int i = 0; i < gGrowths.size(); i++) {
                        ShendDaiMoMResponse.GGrowth gGrowth = gGrowths.get(i);
                        Counter counter;
                        if (i < mQoQData.size()) {
                            counter = mQoQData.get(i);
                        } else {
                            counter = mCounterFactory.obtainObject();
                            mQoQData.add(counter);
                        }
                        counter.init(gGrowth.time, gGrowth.total, gGrowth.growthRate);
                    }
                    mCounterFactory.subList(mQoQData, gGrowths.size());
                    if (mQoQData.size() > 0) {
                        if (isShowChart){
                            changeCurView(mQoQChart);
                            mQoQChart.setData(mQoQData);
                            // Legend labels: current value, period-on-period growth.
                            mQoQChart.setLegend("当前值", "环比增长");
                        }else {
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
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        }, 2 * 60 * 1000);
    }

    /**
     * Records the raw Y position on ACTION_DOWN. On ACTION_MOVE, more than 50 pixels below that
     * point shows the arc menu and more than 50 above hides it. Example: down at 400 and move to
     * 460 gives dX 60, so the menu is shown. Returning false lets the list keep scrolling.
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
                    float dX = event.getRawY() - downY;
                    if (dX > 50) {
                        showArcMenu();
                    } else if (dX < -50) {
                        hideArcMenu();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Moves both ends of the compare range by the day count chosen in the dialog, shows the new
     * range and fetches again. The current range is not changed.
     */
    private void showAddDateDialog(){
        final DialogAddDate dialog = new DialogAddDate(this);
        dialog.setOkBtn("确 定", new OnClickListener() {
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

    // True when the current range lies exactly one year after the compare range.
    protected boolean checkRequestTongbiWay(){
        // Element 0 must differ by exactly 1 for both starts and both ends, and elements 1 and 2
        // must match. For example [Y+1, m, d] against [Y, m, d] passes, and any difference in
        // elements 1 or 2 fails.
        int[] startArray = Utils.getDateArray(startDate);
        int[] comStartArray = Utils.getDateArray(comStartDate);
        int[] endArray = Utils.getDateArray(endDate);
        int[] comEndArray = Utils.getDateArray(comEndDate);

        return (startArray[0] - comStartArray[0] == 1) && (startArray[1] == comStartArray[1]) && (startArray[2] == comStartArray[2])
                && (endArray[0] - comEndArray[0] == 1) && (endArray[1] == comEndArray[1]) && (endArray[2] == comEndArray[2]);
    }

    /**
     * The compare layout is visible only in year-on-year mode (or mode 4 with slot 5), and
     * isRefreshTime works its dates out again. Day, week and all-total enable the add button and
     * the compare layout. Month, quarter and year disable both and always work the compare dates
     * out again from the current range.
     */
    private void isShowCompareLayout(Boolean isRefreshTime) {
        if(mSelectMode == 1 || (mSelectMode == 4 && mSelectTimeSlot == 5)){
            comDateLayout.setVisibility(View.VISIBLE);
            if (isRefreshTime)
            showCompareDate();
        }else {
            comDateLayout.setVisibility(View.GONE);
        }
        if (mSelectTimeSlot == 0 || mSelectTimeSlot == 1 || mSelectTimeSlot == 5){
            addDateBtn.setEnabled(true);
            comDateLayout.setEnabled(true);
            comDateLayout.setSelected(true);
        }else {
            showCompareDate();
            addDateBtn.setEnabled(false);
            comDateLayout.setEnabled(false);
            comDateLayout.setSelected(false);
        }
    }

    /**
     * Type rule: 2 for mode 4 and 1 for year-on-year. Utils returns the compare start at index 0
     * and the compare end at index 1, and both are stored and shown.
     */
    private void showCompareDate() {
        int type = 0;
        if (mSelectMode == 4) {
            type = 2;
        } else if (mSelectMode == 1) {
            type = 1;
        }
        String[] comDateArray = Utils.getCompareDateByCurrentDate(startDate, endDate, type, mSelectTimeSlot);
        comStartDate = comDateArray[0];
        comEndDate = comDateArray[1];
        setCompareDate(comStartDate, comEndDate);
    }

    /**
     * Year-on-year (and mode 4) force the all-total slot. This sets the field and its label
     * directly, without going through setSelectTimeSlot.
     */
    private void decideShowTimeTotal(){
        if (mSelectMode == 1 || mSelectMode == 4) {
            mSelectTimeSlot = 5;
            mSelectTimeSlotTV.setText("全部合计");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is checked by its own if. Each one needs RESULT_OK and non-null data
        // before it changes state and fetches again.
        if (requestCode == REQUEST_STOCK_MODEL_SELECTE && resultCode == RESULT_OK && data != null){
            selectedModels = data.getStringExtra("selectedModels");
            Debug.log("selectedModels:" + selectedModels);
            requestData();
        }
        // The current-range result is also written to the static SalesParameter fields, which code
        // outside this activity can read. The compare range is taken from the picker's result too.
        if (requestCode == REQUEST_SELECT_CURRENT_DATE && resultCode == RESULT_OK && data != null){
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            SalesParameter.sStartDate = startDate;
            SalesParameter.sEndDate = endDate;
            comStartDate = data.getStringExtra("comStartDate");
            comEndDate = data.getStringExtra("comEndDate");
            setCurrentDate(startDate,endDate);
            setCompareDate(comStartDate,comEndDate);
            requestData();
        }
        // The compare picker returns its range under "startDate"/"endDate". Only the compare range
        // changes.
        if (requestCode == REQUEST_SELECT_COMPARE_DATE && resultCode == RESULT_OK && data != null){
            comStartDate = data.getStringExtra("startDate");
            comEndDate = data.getStringExtra("endDate");
            setCompareDate(comStartDate,comEndDate);
            requestData();
        }
    }

    /**
     * Raw Y of the last ACTION_DOWN on a list, measured against by ACTION_MOVE.
     */
    private float downY;
    /**
     * Set while a show or hide animation runs, so a second drag cannot start another one. It is
     * cleared in the animation end listener.
     */
    private boolean doingAnimation = false;

    /**
     * Returns early when the menu is already gone or an animation is running. The menu becomes
     * GONE only when the slide-out animation ends, so the animation is drawn first.
     */
    private synchronized void hideArcMenu() {
        if (arcMenu.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation) {
            return;
        }
        doingAnimation = true;

        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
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
     * The menu is made visible before the slide-in starts, so the animation has something to draw.
     */
    private synchronized void showArcMenu(){
        if (arcMenu.getVisibility() == View.VISIBLE) {
            return;
        }
        if (doingAnimation) {
            return;
        }
        doingAnimation = true;

        arcMenu.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;
            }
        });
    }

    /**
     * Year-on-year table rows: current time, previous time from the bundle, current count,
     * previous count and growth percent. The resource id -1 is never inflated, because getView
     * inflates item_yoy itself and reuses convertView.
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
            TextView nameTV = (TextView) ViewHolder.get(v, R.id.iy_date);
            nameTV.setText(counter.tag);

            TextView namePreTv = (TextView) ViewHolder.get(v, R.id.iy_date_old);
            namePreTv.setText(counter.getBundle().getString("preTime",""));

            TextView countTv = (TextView) ViewHolder.get(v, R.id.iy_count);
            countTv.setText(String.valueOf(counter.value));

            TextView countPreTv = (TextView) ViewHolder.get(v, R.id.iy_count_old);
            countPreTv.setText(String.valueOf(counter.value2));

            TextView percentTv = (TextView) ViewHolder.get(v, R.id.iy_percent);
            percentTv.setText(String.format(PERCENT_FORMAT, counter.fValue));
            // Negative growth is shown in green, and zero or positive growth in red.
            if (counter.fValue < 0) {
                percentTv.setTextColor(getResources().getColor(R.color.green));
            } else {
                percentTv.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Period-on-period table rows: time, count and growth percent, with the same colour rule as
     * the year-on-year rows.
     */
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
            TextView nameTV = (TextView) ViewHolder.get(v, R.id.iq_date);
            nameTV.setText(counter.tag);
            TextView salesTV = (TextView) ViewHolder.get(v, R.id.iq_count);
            salesTV.setText(String.valueOf(counter.value));
            TextView percentTv = (TextView) ViewHolder.get(v, R.id.iq_percent);
            percentTv.setText(String.format(PERCENT_FORMAT, counter.fValue));
            if (counter.fValue < 0){
                percentTv.setTextColor(getResources().getColor(R.color.green));
            }else{
                percentTv.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Trend table rows show the sales count (value2), the activation count (value) and the
     * activation rate as progress. The rate is in percent units, for example 25.0.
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
            // Activations with a rate of 0 (for example no matching sales time) get 0.005 instead
            // of 0, which keeps them apart from rows with no activations.
            if (mIncrease.value > 0 && mIncrease.fValue == 0){
                percentPv.setProgress(0.005f);
            }else {
                percentPv.setProgress(mIncrease.fValue);
            }
            return convertView;
        }
    }

}
