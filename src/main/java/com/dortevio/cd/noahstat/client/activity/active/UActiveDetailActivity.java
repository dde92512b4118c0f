/*
 * Shows activation statistics for a product or model selection over a date range, as a line chart,
 * one of two bar charts, one of three lists, or an empty label, in one of three modes: growth
 * trend, period-over-period and year-over-year. Each change of mode, time slot, date range,
 * channel or model ends in requestActivation. That call fetches the main series and then chains
 * further requests: sales counts in trend mode, or a previous-period series in the comparison
 * modes, with a compare-range request placed first when the all-total slot is chosen. Parsed rows
 * live in three Activation lists that feed both the charts and the adapters, and their objects
 * come from a pool. mCurView records which single content view is visible, and every view switch
 * hides it before replacing it.
 */
package com.dortevio.cd.noahstat.client.activity.active;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelSelectTabActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.ObjectFactory;
import com.dortevio.cd.noahstat.client.engine.SalesParameter;
import com.dortevio.cd.noahstat.client.entity.Activation;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for requestString, the progress dialog, toasts, the top bar,
 * setCurrentDate, setCompareDate and the comDateLayout and addDateBtn views that the methods below
 * read.
 */
public class UActiveDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three request codes must stay distinct, because onActivityResult tells the calendar and
     * model-selector results apart only by these values.
     */
    private static final int REQUEST_SELECT_CURRENT_DATE = 110;
    private static final int REQUEST_SELECT_COMPARE_DATE = 112;
    private static final int REQUEST_STOCK_MODEL_SELECTE = 111;
    /**
     * The four placeholders are filled in order with start date, end date, the URL-encoded product
     * name, and the show_type string taken from mTimeSlot.
     */
    private static final String GET_ACTIVATION = "http://count.stats.example/noahCount/record/getTypeActivation?start_date=%s&end_date=%s&product_name=%s&show_type=%s";
    /**
     * Seven placeholders: the current range, the compare range, the product name, timeTag (filled
     * with mSelectTimeSlot + 1, so day gives 1 and week gives 2) and the channel.
     */
    private static final String GET_ACTIVATION_NEW = "http://count.stats.example/noahCount/record/getMachineActiveContrast?start_date=%s&end_date=%s&contrast_start_date=%s&contrast_end_date=%s&product_name=%s&timeTag=%s&channelFlag=%s";
    /**
     * Two decimals plus a literal percent sign, so 0.1234 * 100 formats as "12.34%".
     */
    private static final String PERCENT_FORMAT = "%.2f%%";
    /**
     * Zero-pads month and day, so (2014, 3, 5) formats as "2014-03-05".
     */
    private static final String DATE_FORMAT = "%d-%02d-%02d";
    /**
     * The list index is the value stored in mSelectMode: 0 growth trend, 1 period-over-period, 2
     * year-over-year; every switch on mSelectMode depends on this order.
     */
    private final ArrayList<String> MODES = new ArrayList<String>(Arrays.asList(new String[]{"增长趋势", "环比增长", "同比增长"}));
    /**
     * The index is the value stored in mSelectTimeSlot and lines up with mTimeSlot; index 5 is the
     * all-total slot that many branches below test for.
     */
    private final ArrayList<String> TIME_SLOTS = new ArrayList<String>(Arrays.asList(new String[]{"日", "周", "月", "季", "年", "全部合计"}));
    /**
     * Current range as yyyy-MM-dd strings, first read from the launching intent and later replaced
     * by calendar results.
     */
    private String startDate;
    private String endDate;

    /**
     * Text the year-over-year list and chart show when either side has no rows;
     * requestActivationOld updates it.
     */
    private String mYoYTip = "无数据";
    /**
     * Starts as the line chart in initView; each show method hides it through hideCurView and then
     * reassigns it.
     */
    private View mCurView;
    private UActiveLineChart mIncreaseChart;
    private HistogramFView mQoQChart;
    private HistogramFView3 mYoYChart;
    private TextView mEmptyView;
    private ListView mIncreaseLv;
    private ListView mQoQLv;
    private ListView mYoYLv;

    private TextPopupWindow mModePopupWindow;
    private TextPopupWindow mDisplayPopupWindow;
    private TextPopupWindow mTimeSlotPopupWindow;
    private IncreaseAdapter mIncreaseAdapter;
    private QoQAdapter mQoQAdapter;
    private YoYAdapter mYoYAdapter;
    private View mSelectModeLayout;
    private TextView mSelectModeTV;
    private int mSelectMode = 0;//时间维度增长方式

    private View mSelectDisplayLayout;
    private TextView mSelectDisplayTV;
    private int mSelectDisplay = 0;//展示方式

    private View mSelectTimeSlotLayout;
    private TextView mSelectTimeSlotTV;
    private int mSelectTimeSlot = 0;//时间粒度
    /**
     * Per-slot value sent as show_type; the all-total slot sends "-1".
     */
    private String[] mTimeSlot = new String[]{"day", "week", "month", "quarter", "year", "-1"};

    /**
     * Backs the trend chart, the period-over-period chart and both of their adapters, so a single
     * parse refreshes all four.
     */
    private ArrayList<Activation> mActivations = new ArrayList<Activation>();
    /**
     * Current-period rows for year-over-year; adjustYoYData writes the matched previous value into
     * value2 and the previous label into sValue.
     */
    private ArrayList<Activation> mYoYActivations = new ArrayList<Activation>();//实销用户时间合计比较时用到，保存新的数据
    /**
     * Previous-period rows; after adjustYoYData it holds only the rows that were paired with a
     * current row.
     */
    private ArrayList<Activation> mYoYActivationsOld = new ArrayList<Activation>();//实销用户时间合计比较时用到，保存旧数据
    private ActivationFactory mActivationFactory = new ActivationFactory();
    /**
     * Passed to the calendar screen as the lower bound for date picking.
     */
    private String minDate = "2013-12-31";
    /**
     * Each array is [year, month, day] from Utils.getDateArray and is recomputed from the date
     * strings before each request that uses it.
     */
    private int[] mStartDateArray = new int[3];
    private int[] mEndDateArray = new int[3];
    private LinearLayout mRootLayout;
    private LinearLayout dictionaryPenFilterLy;
    private WatermarkView mWaterView;
    private ArcMenu arcMenu;

    /**
     * Compare range; setViewDate starts it equal to the current range.
     */
    private String comStartDate;
    private String comEndDate;

    /**
     * Selected arc-menu item 0 to 3, sent as the channelFlag query parameter and used in initView
     * as the index of the child to preselect.
     */
    private int channelFlag = 0;//分组方式
    private String selectedModels = "";//选中的机型id

    /**
     * Holds the URL-encoded name once initView has run; "-1" is what gets sent when all products
     * are wanted.
     */
    private String mProductName = "-1";

    /**
     * Toggles the layout's selected state: a first tap opens the matching popup, and a second tap
     * clears the flag and calls dismissSelect, whose body is empty.
     */
    private View.OnClickListener mSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                v.setSelected(false);
                dismissSelect(v.getId());
            } else {
                v.setSelected(true);
                showSelect(v.getId());
            }
        }
    };

    private void dismissSelect(int id) {
    }

    /**
     * Maps each of the three selector layouts to its popup; any other id does nothing.
     */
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

    /**
     * The null check covers calls made before initView assigns the line chart.
     */
    private void hideCurView() {
        if (mCurView != null) {
            mCurView.setVisibility(View.GONE);
        }
    }

    /**
     * Mode listener: records the mode, forces the all-total slot for the comparison modes,
     * refreshes the compare-date bar, swaps the visible view for the current display type, then
     * refetches.
     */
    private void initModelPopupWindow() {
        mModePopupWindow = new TextPopupWindow(this, MODES);
        mModePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String name) {
                setSelectMode(position);
                decideShowTimeTotal();
                isShowCompareLayout(true);
                // Trend mode cannot use all-total, since the time-slot popup disables item 5 in
                // mode 0, so a slot left at all-total by a comparison mode falls back to day.
                if (position == 0 && mSelectTimeSlot == 5) {
                    setSelectTimeSlot(0);//环比或同比切换回增长趋势，如果是全部合计的话，变为日的数据
                    requestActivation();
                }
                // The view swap runs before the new data arrives, so showSelectListView checks
                // emptiness against the lists from the previous request.
                if (mSelectDisplay == 1) {
                    showSelectListView();
                } else if (mSelectDisplay == 0) {
                    showSelectChart();
                }
                requestActivation();
            }
        });
    }

    private void setSelectMode(int position) {
        mSelectMode = position;
        mSelectModeTV.setText(MODES.get(position));
    }

    /**
     * Builds the popup on first use, preselects the current mode and anchors it under the mode
     * layout at offset (0, 2).
     */
    private void showModelPopupWindow() {
        if (mModePopupWindow == null) {
            initModelPopupWindow();
        }
        mModePopupWindow.setSelection(mSelectMode);
        mModePopupWindow.show(mSelectModeLayout, 0, 2);
    }

    /**
     * Chooses the chart for the mode: 0 line chart, 1 period-over-period histogram, 2
     * year-over-year histogram. When that chart is already current, nothing is hidden or shown.
     */
    private void showSelectChart() {
        switch (mSelectMode) {
            case 0:
                if (mCurView != mIncreaseChart) {
                    hideCurView();
                    showLineChartFView();
                }
                break;
            case 1:
                if (mCurView != mQoQChart) {
                    hideCurView();
                    showHistogramFView();
                }
                break;
            case 2:
                if (mCurView != mYoYChart) {
                    hideCurView();
                    showHistogramFViewExt();
                }
                break;
        }
    }

    /**
     * List counterpart of showSelectChart; in place of an empty list it shows the empty label and
     * makes that label the current view.
     */
    private void showSelectListView() {
        switch (mSelectMode) {
            case 0:
                if (mCurView != mIncreaseLv) {
                    hideCurView();
                    if (mActivations.size() <= 0) {
                        mEmptyView.setText("无数据");
                        mEmptyView.setVisibility(View.VISIBLE);
                        mCurView = mEmptyView;
                    } else {
                        mIncreaseLv.setVisibility(View.VISIBLE);
                        mCurView = mIncreaseLv;
                    }
                }

                break;
            case 1:
                if (mCurView != mQoQLv) {
                    hideCurView();
                    if (mActivations.size() <= 0) {
                        mEmptyView.setText("无数据");
                        mEmptyView.setVisibility(View.VISIBLE);
                        mCurView = mEmptyView;
                    } else {
                        mQoQLv.setVisibility(View.VISIBLE);
                        mCurView = mQoQLv;
                    }
                }

                break;
            case 2:
                if (mCurView != mYoYLv) {
                    hideCurView();
                    // Year-over-year needs both sides, so an empty current list or an empty
                    // previous list shows mYoYTip, for example the no-previous-year text.
                    if (mYoYActivations.size() <= 0) {
                        mEmptyView.setText(mYoYTip);
                        mEmptyView.setVisibility(View.VISIBLE);
                        mCurView = mEmptyView;
                    } else if (mYoYActivationsOld.size() <= 0) {
                        mEmptyView.setText(mYoYTip);
                        mEmptyView.setVisibility(View.VISIBLE);
                        mCurView = mEmptyView;
                    } else {
                        mYoYLv.setVisibility(View.VISIBLE);
                        mCurView = mYoYLv;
                    }
                }
                break;
        }
    }

    private void showLineChartFView() {
        mIncreaseChart.setVisibility(View.VISIBLE);
        mCurView = mIncreaseChart;
    }

    private void showHistogramFView() {
        mQoQChart.setVisibility(View.VISIBLE);
        mCurView = mQoQChart;
    }

    private void showHistogramFViewExt() {
        mYoYChart.setVisibility(View.VISIBLE);
        mCurView = mYoYChart;
    }

    /**
     * Pushes mActivations into the trend chart and the period-over-period chart and refreshes both
     * adapters; the legend is cleared when there are no rows.
     */
    private void updateView() {
        mIncreaseChart.setData(mActivations);
        mIncreaseAdapter.notifyDataSetChanged();

        if (mActivations.size() > 0) {
            if (mSelectTimeSlot == 5) {
                mQoQChart.setLegend("当前值", "环比增长");
            } else {
                mQoQChart.setLegend("当前值", "环比增长");
            }
        } else {
            mQoQChart.setLegend(null, null);
        }
        mQoQChart.setData(mActivations);
        mQoQAdapter.notifyDataSetChanged();
    }

    /**
     * After adjustYoYData both lists hold matched pairs; when their sizes still differ, the
     * current list goes through subList with 0 and the chart is given null and left blank.
     */
    private void updateYoYView() {
        if (mYoYActivations.size() != mYoYActivationsOld.size()) {
            mActivationFactory.subList(mYoYActivations, 0);
            mYoYChart.setData(null);
            return;
        }
        mYoYAdapter.notifyDataSetChanged();
        mYoYChart.setData(mYoYActivations);

        // Legend order is compare value, current value, growth.
        if (mYoYActivations.size() > 0 && mYoYActivationsOld.size() > 0) {
            mYoYChart.setLegend("对比值", "当前值", "同比增长");
        } else {
            mYoYChart.setLegend(null, null, null);
        }
    }

    /**
     * Display popup: position 0 is chart and 1 is list. It only swaps views over data already
     * loaded and sends no request.
     */
    private void showDisplayPopupWindow() {
        if (mDisplayPopupWindow == null) {
            ArrayList<String> texts = new ArrayList<String>();
            texts.add("图");
            texts.add("表");
            mDisplayPopupWindow = new TextPopupWindow(this, texts);
            mDisplayPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String name) {
                    Debug.log("position:" + position);
                    mSelectDisplay = position;
                    mSelectDisplayTV.setText(name);
                    switch (position) {
                        case 0:
                            showSelectChart();
                            break;
                        case 1:
                            showSelectListView();
                            break;
                    }
                }
            });
        }
        mDisplayPopupWindow.setSelection(mSelectDisplay);
        mDisplayPopupWindow.show(mSelectDisplayLayout, 0, 2);
    }

    /**
     * Time-slot listener: stores the slot, refreshes the compare-bar state with isJustTip false,
     * then refetches.
     */
    private void initTimeSlotPopupWindow() {
        mTimeSlotPopupWindow = new TextPopupWindow(this, TIME_SLOTS);
        mTimeSlotPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String name) {
                setSelectTimeSlot(position);

                isShowCompareLayout(false);//切换时间粒度的话，只刷新tip不用刷新日期
                requestActivation();
            }
        });
    }

    private void setSelectTimeSlot(int position) {
        mSelectTimeSlot = position;
        mSelectTimeSlotTV.setText(TIME_SLOTS.get(position));
    }

    /**
     * Item 5, all-total, is disabled in trend mode and enabled in both comparison modes.
     */
    private void showTimeSlotPopupWindow() {
        if (mTimeSlotPopupWindow == null) {
            initTimeSlotPopupWindow();
        }
        mTimeSlotPopupWindow.setSelection(mSelectTimeSlot);
        if (mSelectMode == 0) {
            mTimeSlotPopupWindow.setItemEnable(5, false);
        } else {
            mTimeSlotPopupWindow.setItemEnable(5, true);
        }
        mTimeSlotPopupWindow.show(mSelectTimeSlotLayout, 0, 2);
    }

    /**
     * initView must run first, because requestActivation reads the dates, product name and views
     * that it sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        requestActivation();
    }

    /**
     * True only when both compare dates are exactly one calendar year before the matching current
     * dates, with equal month and day; for example 2015-03-01..2015-03-07 against
     * 2014-03-01..2014-03-07 is true, and moving the compare range by one day makes it false.
     */
    protected boolean checkRequestTongbiWay() {
        int[] bStartDateArray = Utils.getDateArray(startDate);
        int[] bComStartDateArray = Utils.getDateArray(comStartDate);
        int[] bEndDateArray = Utils.getDateArray(endDate);
        int[] bComEndDateArray = Utils.getDateArray(comEndDate);
        if ((bStartDateArray[0] - bComStartDateArray[0] == 1) && bStartDateArray[1] == bComStartDateArray[1] && bStartDateArray[2] == bComStartDateArray[2] && (bEndDateArray[0] - bComEndDateArray[0] == 1) && bEndDateArray[1] == bComEndDateArray[1] && bEndDateArray[2] == bComEndDateArray[2]) {
            return true;
        }
        return false;
    }

    /**
     * Entry point of every refresh; the branches below decide which request chain runs.
     */
    private void requestActivation() {
        // Year-over-year by day or week with a compare range that is not year-aligned goes to the
        // single contrast endpoint and skips the chain below.
        if (mSelectMode == 2 && (mSelectTimeSlot == 0 || mSelectTimeSlot == 1)) {//同比增长 && 周，日
            if (!checkRequestTongbiWay()) {//不是按年同比
                getTongbiNew();
                return;
            }
        }
        mStartDateArray = Utils.getDateArray(startDate);
        mEndDateArray = Utils.getDateArray(endDate);

        String url = String.format(GET_ACTIVATION, startDate, endDate, mProductName, mTimeSlot[mSelectTimeSlot]);
        // Period-over-period with a real time slot asks the server to include the preceding period
        // as well.
        if (mSelectMode == 1 && mSelectTimeSlot < 5) {//环比增长
            url = url + "&has_previous_data=1";
        }

        url = url + "&channelFlag=" + channelFlag;
        url = url + "&flag=1";

        // Shown before the request; the listeners below dismiss it on success, on error and on
        // parse failure.
        showXProgressDialog(R.string.tip_loading_data);
        String mergeUrl = url;
        requestString(mergeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    dismissXProgressDialog();
                    JSONObject jo = new JSONObject(result);

                    // Only msgCode 309 counts as success here; any other code shows the server
                    // message and stops the chain.
                    int msgCode = jo.getInt("msgCode");
                    if (msgCode != 309) {
                        dismissXProgressDialog();
                        showToast(jo.getString("message"));
                        return;
                    }

                    JSONArray ja = jo.getJSONArray("data");
                    parseData(ja);
                    // Chain: all-total runs requestActivationExtra, which then runs updateView and
                    // requestActivationOld; otherwise updateView runs now and is followed by
                    // requestSales in trend mode or requestActivationOld in the comparison modes.
                    if (mSelectTimeSlot == 5) {//如果时间粒度是全部合计
                        requestActivationExtra();
                    } else {
                        updateView();

                        if (mSelectMode == 0) {
                            requestSales();
                        } else {
                            requestActivationOld();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissXProgressDialog();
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

    /**
     * Sends both ranges in one request and fills only mYoYActivations, using parseJson with a
     * second argument of 1; no adjustYoYData pairing happens, and the adapter and chart are
     * refreshed directly.
     */
    private void getTongbiNew() {
        String https = String.format(GET_ACTIVATION_NEW, startDate, endDate, comStartDate, comEndDate, mProductName, (mSelectTimeSlot + 1), channelFlag);
        requestString(https, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int msgCode = jo.getInt("msgCode");
                    if (msgCode != 309) {
                        dismissXProgressDialog();
                        showToast(jo.getString("message"));
                        return;
                    }
                    JSONArray ja = jo.getJSONArray("data");
                    parseDataTongbiNew(ja);
                    mYoYAdapter.notifyDataSetChanged();
                    mYoYChart.setData(mYoYActivations);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissXProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(error.getMessage());
                dismissXProgressDialog();
            }
        }, 120000);
    }

    /**
     * Fills value2 of each trend row with the sales count whose period label matches the row's
     * tag, then redraws the trend chart and list.
     */
    private void requestSales() {
        mStartDateArray = Utils.getDateArray(startDate);
        mEndDateArray = Utils.getDateArray(endDate);

        String url = NetUrl.GET_SALES_ACTIVATION;
        // The literal is encoded the same way as mProductName so the two can be compared; a match
        // sends "-1" as the product.
        String allName = "全部";
        try {
            allName = URLEncoder.encode(allName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (allName.equals(mProductName)) {
            // Unlike GET_ACTIVATION, this URL receives the slot index as an integer rather than
            // the show_type string.
            url = String.format(url, Long.valueOf(getGUser().userid), startDate, endDate, "-1", mSelectTimeSlot);
        } else {
            url = String.format(url, Long.valueOf(getGUser().userid), startDate, endDate, mProductName, mSelectTimeSlot);
        }
        // Channel 1 is sent as the list "1,6,7"; the other channels are sent as their own number.
        if (channelFlag == 1) {
            url = url + "&channelFlag=1,6,7";
        } else {
            url = url + "&channelFlag=" + channelFlag;
        }
        url = url + "&flag=1";
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Zeroes value2 first so counts from an earlier response do not remain when this
                // one fails or leaves out a period.
                for (int i = 0; i < mActivations.size(); i++) {
                    Activation activation = mActivations.get(i);
                    activation.setValue2(0);
                }
                try {
                    JSONObject jo = new JSONObject(s);
                    int msgCode = jo.getInt("msgCode");
                    // This endpoint's success code is 302; any other code leaves every value2 at
                    // 0.
                    if (msgCode == 302) {
                        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
                        JSONArray ja = jo.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            jo = ja.getJSONObject(i);
                            String time = jo.optString("time");
                            // Applies the same suffix that parseData put on the trend tags, so the
                            // map keys can equal Activation.tag; entries whose converted time is
                            // empty are skipped.
                            time = getShowDate(time);
                            if (TextUtils.isEmpty(time)) {
                                continue;
                            }
                            int total = jo.optInt("total", 0);
                            // When a period appears twice in the response, the later total
                            // replaces the earlier one.
                            hashMap.put(time, total);
                        }
                        for (int i = 0; i < mActivations.size(); i++) {
                            Activation activation = mActivations.get(i);
                            Integer total = hashMap.get(activation.tag);
                            // Rows without a matching period get 0 sales.
                            if (total == null) {
                                activation.setValue2(0);
                            } else {
                                activation.setValue2(total);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the view shows the zeroed or partly filled
                // values.
                mIncreaseChart.setData(mActivations);
                mIncreaseAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                for (int i = 0; i < mActivations.size(); i++) {
                    Activation activation = mActivations.get(i);
                    activation.setValue2(0);
                }
                mIncreaseChart.setData(mActivations);
                mIncreaseAdapter.notifyDataSetChanged();
            }
        }, 120000);
    }

    /**
     * Used only for the all-total slot: fetches the compare-range total, puts it in front of the
     * current total, then continues with updateView and requestActivationOld.
     */
    private void requestActivationExtra() {
        String url = null;
        if (mSelectTimeSlot == 5) {//全部合计
            url = String.format(GET_ACTIVATION, comStartDate, comEndDate, mProductName, mTimeSlot[mSelectTimeSlot]);
            url = url + "&channelFlag=" + channelFlag;
        }
        url = url + "&flag=1";
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    int msgCode = jo.getInt("msgCode");
                    if (msgCode != 309) {
                        dismissXProgressDialog();
                        showToast(jo.getString("message"));
                        return;
                    }
                    JSONArray ja = jo.getJSONArray("data");
                    parseDataExtra(ja);
                    updateView();
                    requestActivationOld();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissXProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(error.getMessage());
                dismissXProgressDialog();
            }
        }, 120000);
    }

    /**
     * Parses the main response twice into separate objects, once for the trend and
     * period-over-period list and once for the year-over-year list, so tag rewrites on one list do
     * not reach the other. Existing objects are reused by index, new ones are taken from the pool,
     * and each list is then passed to subList with the response length.
     */
    private void parseData(JSONArray ja) throws JSONException {
        int count = 0;
        Activation activation = null;
        Activation activationY = null;
        for (int i = 0; i < ja.length(); i++) {
            if (i < mActivations.size()) {
                activation = mActivations.get(i);
            } else {
                activation = mActivationFactory.obtainObject();
                mActivations.add(activation);
            }
            activation.parseJson(ja.getJSONObject(i));
            // Sales are cleared here and filled in later by requestSales.
            activation.value2 = 0;

            count += activation.value;

            // In the all-total slot the single row is labelled as the current value; otherwise the
            // period suffix is appended to the tag.
            if (mSelectTimeSlot == 5) {//如果时间粒度是全部合计
                activation.tag = "当前值";
            } else {
                activation.tag = getShowDate(activation.tag);
            }

            if (i < mYoYActivations.size()) {
                activationY = mYoYActivations.get(i);
            } else {
                activationY = mActivationFactory.obtainObject();
                mYoYActivations.add(activationY);
            }
            activationY.parseJson(ja.getJSONObject(i));

            // The year-over-year label depends on the display type, matching what YoYAdapter
            // writes when it binds the row.
            if (mSelectTimeSlot == 5) {//如果时间粒度是全部合计
                if (mSelectDisplay == 1) {
                    activationY.tag = "当前值";
                } else {
                    activationY.tag = "对比值/当前值";
                }
            }
        }
        mActivationFactory.subList(mActivations, ja.length());
        mActivationFactory.subList(mYoYActivations, ja.length());
    }

    /**
     * Each row goes to the front of mActivations, ahead of the current rows, so QoQAdapter's
     * previous-row percentage compares the current value against the compare value. With several
     * rows they end up in reverse response order.
     */
    private void parseDataExtra(JSONArray ja) throws JSONException {
        Activation activation = null;
        for (int i = 0; i < ja.length(); i++) {
            activation = mActivationFactory.obtainObject();
            activation.parseJson(ja.getJSONObject(i));
            mActivations.add(0, activation);
            if (mSelectTimeSlot == 5) {//如果时间粒度是全部合计
                activation.tag = "对比值";
            }
        }
    }

    /**
     * Fills mYoYActivations from the contrast endpoint in order, reusing existing objects, then
     * passes the list to subList with the response length.
     */
    private void parseDataTongbiNew(JSONArray ja)
            throws JSONException {
        Activation activation = null;
        for (int i = 0; i < ja.length(); i++) {
            if (i < mYoYActivations.size()) {
                activation = mYoYActivations.get(i);
            } else {
                activation = mActivationFactory.obtainObject();
                mYoYActivations.add(activation);
            }
            activation.parseJson(ja.getJSONObject(i), 1);
        }
        mActivationFactory.subList(mYoYActivations, ja.length());
    }

    /**
     * Works out the previous-year range that matches the current range at period boundaries,
     * except in the all-total slot, which uses the compare range, then fetches it and pairs it
     * with the current rows.
     */
    private void requestActivationOld() {
        mStartDateArray = Utils.getDateArray(startDate);
        mEndDateArray = Utils.getDateArray(endDate);
        int startYear = mStartDateArray[0];
        int startMonth = mStartDateArray[1];
        int startDay = mStartDateArray[2];
        int endYear = mEndDateArray[0];
        int endMonth = mEndDateArray[1];
        int endDay = mEndDateArray[2];
        String startDateOld = null;
        String endDateOld = null;
        // Week: finds the week number of the start date with Monday as first day of the week,
        // looks up that same week number one year earlier, then steps back to its Monday.
        if (mSelectTimeSlot == 1) {//周
            //获得对应的周数
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(startYear, startMonth - 1, startDay);
            int week = calendar.get(Calendar.WEEK_OF_YEAR);

            // A late-December date that falls in week 1 belongs to next year's first week, so the
            // year is raised first; the lookup then uses the start date's own year as the previous
            // year.
            if (week == 1 && (startMonth == 12)) {//说明是跨年了
                startYear += 1;//加一年，设置日期为下面的week
            }
            Calendar calendarOld = Calendar.getInstance();
            calendarOld.setFirstDayOfWeek(Calendar.MONDAY);
            calendarOld.set(Calendar.YEAR, startYear - 1);
            calendarOld.set(Calendar.WEEK_OF_YEAR, week);
            int oz = calendarOld.get(Calendar.DAY_OF_WEEK);
            //oz:1-7分别表示周日，周一，...，周六
            int sub = oz - 2;
            if (sub == -1) {
                oz = 6;
            } else {
                oz = sub;
            }
            calendarOld.add(Calendar.DAY_OF_MONTH, -oz);


            startYear = calendarOld.get(Calendar.YEAR);
            startMonth = calendarOld.get(Calendar.MONTH) + 1;
            startDay = calendarOld.get(Calendar.DAY_OF_MONTH);

            // Same week-number lookup for the end date, reusing both calendars.
            calendar.set(endYear, endMonth - 1, endDay);
            week = calendar.get(Calendar.WEEK_OF_YEAR);

            if (week == 1 && (endMonth == 12)) {//说明是跨年了
                endYear += 1;//加一年，设置日期为下面的week
            }
            calendarOld.set(Calendar.YEAR, endYear - 1);
            calendarOld.set(Calendar.WEEK_OF_YEAR, week);
            oz = calendarOld.get(Calendar.DAY_OF_WEEK);
            //oz:1-7分别表示周日，周一，...，周六
            sub = 8 - oz;
            if (sub == 7) {
                oz = 0;
            } else {
                oz = sub;
            }
            calendarOld.add(Calendar.DAY_OF_MONTH, oz);

            endYear = calendarOld.get(Calendar.YEAR);
            endMonth = calendarOld.get(Calendar.MONTH) + 1;
            endDay = calendarOld.get(Calendar.DAY_OF_MONTH);
            startDateOld = String.format(DATE_FORMAT, startYear, startMonth, startDay);
            endDateOld = String.format(DATE_FORMAT, endYear, endMonth, endDay);
        } else {
            // Other slots: the same dates one year earlier, snapped to the start and end of their
            // month, quarter or year.
            startDateOld = getStartDate(startYear - 1, startMonth, startDay);
            endDateOld = getEndDate(endYear - 1, endMonth, endDay);
        }

        String url = null;
        if (mSelectTimeSlot == 5) {//全部合计
            url = String.format(GET_ACTIVATION, comStartDate, comEndDate, mProductName, mTimeSlot[mSelectTimeSlot]);
        } else {
            url = String.format(GET_ACTIVATION, startDateOld, endDateOld, mProductName, mTimeSlot[mSelectTimeSlot]);
        }
        url = url + "&channelFlag=" + channelFlag;
        url = url + "&flag=1";

        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // End of the comparison chain, so the progress dialog is dismissed here on every
                // response.
                dismissXProgressDialog();
                try {
                    JSONObject jo = new JSONObject(s);
                    int msgCode = jo.getInt("msgCode");
                    // On failure both year-over-year lists go through subList with 0 before the
                    // view update and the toast.
                    if (msgCode != 309) {
                        mActivationFactory.subList(mYoYActivations, 0);
                        mActivationFactory.subList(mYoYActivationsOld, 0);
                        updateYoYView();
                        showToast(jo.getString("message"));
                        return;
                    }
                    JSONArray ja = jo.getJSONArray("data");
                    parseDataOld(ja);

                    // The tip changes only when one side is empty; when both have rows the earlier
                    // tip stays.
                    if (mYoYActivations.size() <= 0) {
                        mYoYTip = "无数据";
                    } else if (mYoYActivationsOld.size() <= 0) {
                        mYoYTip = "无前一年数据";
                    }
                    mYoYChart.setTip(mYoYTip);

                    // Must run before updateYoYView, which expects both lists to be the same size.
                    adjustYoYData();
                    Debug.log("mActivations.size():" + mActivations.size());

                    Debug.log("mYoYActivationsOld.size():" + mYoYActivationsOld.size() + ",mYoYActivations.size():" + mYoYActivations.size());
                    updateYoYView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mActivationFactory.subList(mYoYActivations, 0);
                    mActivationFactory.subList(mYoYActivationsOld, 0);
                    updateYoYView();
                    showToast(getString(R.string.server_data_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
                dismissXProgressDialog();
            }
        }, 120000);
    }

    private void parseDataOld(JSONArray ja) throws JSONException {
        for (int i = 0; i < ja.length(); i++) {
            Activation activation = null;
            if (i < mYoYActivationsOld.size()) {
                activation = mYoYActivationsOld.get(i);
                activation.parseJson(ja.getJSONObject(i));
            } else {
                activation = mActivationFactory.obtainObject();
                activation.parseJson(ja.getJSONObject(i));
                mYoYActivationsOld.add(activation);
            }
            if (mSelectTimeSlot == 5) {//如果时间粒度是全部合计
                activation.tag = "对比值";
            }
        }
        mActivationFactory.subList(mYoYActivationsOld, ja.length());
    }

    /**
     * Merges from the tail: both lists are walked backwards, and each pair is compared on a key
     * with the year removed. Equal keys are paired; a current row whose key is larger is dropped,
     * and otherwise the previous row is dropped. Current rows left once the previous list runs
     * out, and previous rows left at the end, are removed, so both lists end up as matched pairs
     * of equal length.
     */
    private void adjustYoYData() {
        Activation a1;
        Activation a2;
        int i = mYoYActivations.size() - 1;
        int j = mYoYActivationsOld.size() - 1;
        int result = 0;
        int lastYear = 0;
        int year = 0;
        while (i >= 0) {
            a1 = mYoYActivations.get(i);
            if (j < 0) {
                mYoYActivations.remove(i);
                i--;
                continue;
            }


            a2 = mYoYActivationsOld.get(j);
            // All-total compares positions only, so each remaining pair matches.
            if (mSelectTimeSlot == 5) {
                result = 0;
            } else if (mSelectTimeSlot == 4) {//年
                lastYear = Integer.valueOf(a1.tag) - 1;
                year = Integer.valueOf(a2.tag);
                if (lastYear < year) {
                    result = -1;
                } else if (lastYear == year) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else if (mSelectTimeSlot == 1) {//周
                String tag1 = a1.tag.substring(11);
                String tag2 = a2.tag.substring(11);
                result = compareDate(tag1, tag2);
            } else {
                // Day, month and quarter drop the first five characters, so for yyyy-MM-dd tags
                // 2015-03-01 and 2014-03-01 both become "03-01" and match.
                result = compareDate(a1.tag.substring(5), a2.tag.substring(5));
            }

            // value2 takes the previous value and sValue the previous label, and both labels get
            // their period suffix only when a pair is made.
            if (result == 0) {
                mYoYActivations.get(i).value2 = mYoYActivationsOld.get(j).value;
                mYoYActivations.get(i).tag = getShowDate(mYoYActivations.get(i).tag);
                mYoYActivations.get(i).sValue = getShowDate(mYoYActivationsOld.get(j).tag);
                i--;
                j--;
                continue;
            } else if (result > 0) {
                mYoYActivations.remove(i);
                i--;
                continue;
            } else {
                mYoYActivationsOld.remove(j);
                j--;
                continue;
            }
        }

        while (j >= 0) {
            mYoYActivationsOld.remove(j);
            j--;
        }
    }

    /**
     * Compares year, then month, then day, and returns 1, -1 or 0 like a comparator.
     */
    private int compareDate(int year1, int month1, int day1, int year2, int month2, int day2) {
        if (year1 > year2) {
            return 1;
        }
        if (year1 < year2) {
            return -1;
        }

        if (month1 > month2) {
            return 1;
        }
        if (month1 < month2) {
            return -1;
        }

        if (day1 > day2) {
            return 1;
        }
        if (day1 < day2) {
            return -1;
        }
        return 0;
    }

    /**
     * Splits on "-" and compares the parts numerically from left to right, so "03-01" against
     * "02-28" returns 1. date2 needs at least as many parts as date1.
     */
    private int compareDate(String date1, String date2) {
        String[] d1 = date1.split("-");
        String[] d2 = date2.split("-");
        int compare = 0;
        for (int i = 0; i < d1.length; i++) {
            compare = Integer.valueOf(d1[i]).compareTo(Integer.valueOf(d2[i]));
            if (compare > 0) {
                return 1;
            } else if (compare < 0) {
                return -1;
            }
        }
        return 0;
    }

    //获得每年中每个日期对应的周数
    private int convertDateToWeek(String date) {
        String[] d = date.split("-");
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.valueOf(d[0]), Integer.valueOf(d[1]) - 1, Integer.valueOf(d[2]));
        int num = cal.get(Calendar.WEEK_OF_YEAR);
        Debug.log(date + "-->" + num);
        return num;
    }

    /**
     * Rewrites only the sales count of an on-screen row; the offset check leaves alone positions
     * above the first visible row.
     */
    private void updateQoQView(int position) {
        int firstPosition = mIncreaseLv.getFirstVisiblePosition();
        int offset = position - firstPosition;
        if (offset >= 0) {
            Activation activation = mIncreaseAdapter.getItem(position);
            TextView salesCountTV = (TextView) ViewHolder.get(mIncreaseLv.getChildAt(position - firstPosition), R.id.ii_sales_count_tv);
            long salesCount = activation.value2;
            salesCountTV.setText(String.valueOf(salesCount));
        }
    }

    /**
     * setContentView has to come before every findViewById and top-bar call; the intent extras are
     * read before the product name is encoded.
     */
    private void initView() {
        setContentView(R.layout.act_u_active_detail);

        setTopBarView(true, this, "详情", R.drawable.ic_models_01, this);
        setTopDateView(false, this, this);
        initDictionaryPenView();
        addDateBtn.setOnClickListener(this);

        Intent intent = getIntent();
        channelFlag = intent.getIntExtra("channelFlag", 0);
        mProductName = intent.getStringExtra("modelName");
        selectedModels = intent.getStringExtra("selectedModels");
        if (TextUtils.isEmpty(mProductName)) {
            setTopTitle("详情");
        } else {
            setTopTitle(mProductName + "-" + "详情");
        }
        // "-2" from the caller means all products: the title becomes the all label and "-1" is
        // sent.
        if ("-2".equals(mProductName)) {
            setTopTitle("全部");
            mProductName = "-1";
        }

        //中文转码
        try {
            mProductName = URLEncoder.encode(mProductName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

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
        mEmptyView = (TextView) findViewById(R.id.adc_empty_tv);
        mIncreaseLv = (ListView) findViewById(R.id.adc_increase_lv);
        mIncreaseLv.setOnTouchListener(mListTouchListener);

        mIncreaseAdapter = new IncreaseAdapter(this, mActivations);
        mIncreaseLv.setAdapter(mIncreaseAdapter);

        mQoQLv = (ListView) findViewById(R.id.adc_qoq_lv);
        mQoQLv.setOnTouchListener(mListTouchListener);
        mQoQAdapter = new QoQAdapter(this, mActivations);
        mQoQLv.setAdapter(mQoQAdapter);

        mYoYLv = (ListView) findViewById(R.id.adc_yoy_lv);
        mYoYLv.setOnTouchListener(mListTouchListener);
        mYoYAdapter = new YoYAdapter(this, mYoYActivations);
        mYoYLv.setAdapter(mYoYAdapter);

        // Matches the default mode 0 and display 0.
        mCurView = mIncreaseChart;

        setViewDate();

        mWaterView = (WatermarkView) findViewById(R.id.adc_watermark_v);
        String userName = getGUser().userName;
        mWaterView.setText(userName);

        arcMenu = (ArcMenu) findViewById(R.id.at_menu);
        // channelFlag is used as a child index here, so it must lie within the menu's child count.
        arcMenu.getChildAt(channelFlag).setSelected(true);
        arcMenu.setMenuListener(mArcMenListener);
    }

    /**
     * The compare range starts equal to the current range and is replaced later by
     * showCompareDate, the calendar or the add-days dialog.
     */
    private void setViewDate() {
        startDate = getIntent().getStringExtra("startDate");
        comStartDate = startDate;
        endDate = getIntent().getStringExtra("endDate");
        comEndDate = endDate;
        setCurrentDate(startDate, endDate);
        mStartDateArray = Utils.getDateArray(startDate);
        mEndDateArray = Utils.getDateArray(endDate);
    }

    /**
     * Appends the unit for the slot: week, month, quarter or year get their suffix, while day and
     * all-total come back unchanged; for example "2015" in the year slot becomes "2015年".
     */
    private String getShowDate(String activeDate) {
        switch (mSelectTimeSlot) {
            case 0:

                break;
            case 1:
                activeDate += "周";
                break;
            case 2:
                activeDate += "月";
                break;
            case 3:
                activeDate += "季度";
                break;
            case 4:
                activeDate += "年";
                break;
        }
        return activeDate;
    }

    @Override
    public void onClick(View v) {
        // comType tells the calendar which comparison it is picking for: 2 for period-over-period
        // with all-total, 1 for year-over-year, 0 otherwise.
        int comType = 0;
        if (mSelectMode == 1 && mSelectTimeSlot == 5) {//环比增长 全部合计
            comType = 2;
        } else if (mSelectMode == 2) {
            comType = 1;
        }
        switch (v.getId()) {
            case R.id.btb_top_left_btn:
                returnDate();
                break;
            case R.id.btb_top_right_btn:
                // Passes the current model ids so the selector can preselect them; its result
                // arrives under REQUEST_STOCK_MODEL_SELECTE.
                Intent intentModelsSelector = new Intent(getBContext(), ModelSelectTabActivity.class);
                intentModelsSelector.putExtra("pagaType", 1);
                intentModelsSelector.putExtra("selectedModels", selectedModels);
                startActivityForResult(intentModelsSelector, REQUEST_STOCK_MODEL_SELECTE); //请求选择机型的result
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.add_btn:
                showAddDateDialog();
                break;
            case R.id.current_date_layout:
                // The current-range picker returns the compare range as well, and onActivityResult
                // applies both.
                Intent currentDateIntent = new Intent(getBContext(), CalendarActivity.class);
                currentDateIntent.putExtra("startDate", startDate);
                currentDateIntent.putExtra("endDate", endDate);
                currentDateIntent.putExtra("type", comType);
                currentDateIntent.putExtra("timeSlot", mSelectTimeSlot);//用在周的情况
                currentDateIntent.putExtra("minDate", minDate);//请求联动最小日期：2013-12-31,不能选择比他更小的日期
                startActivityForResult(currentDateIntent, REQUEST_SELECT_CURRENT_DATE);
                break;
            case R.id.compare_date_layout:
                // The compare picker receives the current range as its comStartDate and comEndDate
                // for reference.
                Intent compareDateIntent = new Intent(getBContext(), CalendarActivity.class);
                compareDateIntent.putExtra("startDate", comStartDate);
                compareDateIntent.putExtra("endDate", comEndDate);
                compareDateIntent.putExtra("comStartDate", startDate);
                compareDateIntent.putExtra("comEndDate", endDate);
                compareDateIntent.putExtra("type", comType);
                compareDateIntent.putExtra("minDate", minDate);//请求联动最小日期：2013-12-31,不能选择比他更小的日期
                startActivityForResult(compareDateIntent, REQUEST_SELECT_COMPARE_DATE);
                break;
        }
    }

    /**
     * Moves both ends of the compare range by the same day count through Utils.getDateAdd, then
     * updates the bar and refetches.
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
                requestActivation();
            }
        });
        dialog.show();
    }

    /**
     * Hands the current range back to the caller; back navigation goes through here too.
     */
    private void returnDate() {
        Intent data = new Intent();
        data.putExtra("startDate", startDate);
        data.putExtra("endDate", endDate);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Snaps a start date to its period start: year gives January 1; quarter gives month - (month -
     * 1) % 3, so August becomes July, with day 1; month gives day 1; week steps back to Monday.
     * Day and all-total stay unchanged.
     */
    private String getStartDate(int startYear, int startMonth, int startDay) {
        if (mSelectTimeSlot == 4) {//年
            startMonth = 1;
            startDay = 1;
        } else if (mSelectTimeSlot == 3) {//季度
            int mod = (startMonth - 1) % 3;
            startMonth -= mod;
            startDay = 1;
        } else if (mSelectTimeSlot == 2) {//月
            startDay = 1;
        } else if (mSelectTimeSlot == 1) {//周
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(startYear, startMonth - 1, startDay);
            int z = calendar.get(Calendar.DAY_OF_WEEK);
            //z:1-7分别表示周日，周一，...，周六
            int sub = z - 2;
            if (sub == -1) {
                z = 6;
            } else {
                z = sub;
            }
            calendar.add(Calendar.DAY_OF_MONTH, -z);

            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 1;
            startDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        String startDate = String.format(DATE_FORMAT, startYear, startMonth, startDay);
        return startDate;
    }

    /**
     * Snaps an end date to its period end: year gives December 31; quarter moves to the quarter's
     * first month, adds three months and subtracts a day, so August gives September 30; month
     * gives the next month's first day minus one, so February 2016 gives the 29th; week moves
     * ahead to Sunday.
     */
    private String getEndDate(int endYear, int endMonth, int endDay) {
        if (mSelectTimeSlot == 4) {//年
            endMonth = 12;
            endDay = 31;
        } else if (mSelectTimeSlot == 3) {//季度
            int mod = (endMonth - 1) % 3;
            endMonth -= mod;
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(endYear, endMonth - 1, 1);
            calendar.add(Calendar.MONTH, 3);
            calendar.add(Calendar.DAY_OF_YEAR, -1);

            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH) + 1;
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else if (mSelectTimeSlot == 2) {//月
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(endYear, endMonth - 1, 1);
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DAY_OF_YEAR, -1);

            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH) + 1;
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else if (mSelectTimeSlot == 1) {//周
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(endYear, endMonth - 1, endDay);

            int z = calendar.get(Calendar.DAY_OF_WEEK);
            int sub = 8 - z;
            if (sub == 7) {
                z = 0;
            } else {
                z = sub;
            }
            calendar.add(Calendar.DAY_OF_MONTH, z);
            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH) + 1;
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        String endDate = String.format(DATE_FORMAT, endYear, endMonth, endDay);
        return endDate;
    }

    @Override
    public void onBackPressed() {
        returnDate();
    }

    /**
     * Three independent checks, one per request code; each needs RESULT_OK and non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_CURRENT_DATE && resultCode == RESULT_OK && data != null) {
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            comStartDate = data.getStringExtra("comStartDate");
            comEndDate = data.getStringExtra("comEndDate");
            setCurrentDate(startDate, endDate);
            setCompareDate(comStartDate, comEndDate);
            requestActivation();
        }

        if (requestCode == REQUEST_SELECT_COMPARE_DATE && resultCode == RESULT_OK && data != null) {
            comStartDate = data.getStringExtra("startDate");
            comEndDate = data.getStringExtra("endDate");
            setCompareDate(comStartDate, comEndDate);
            requestActivation();
        }

        // Picking models by hand resets the shared dictionary filter to the all entry and
        // highlights all_tv before the new names are encoded and fetched.
        if (requestCode == REQUEST_STOCK_MODEL_SELECTE && resultCode == RESULT_OK && data != null) {
            selectedModels = data.getStringExtra("selectedModels");
            mProductName = data.getStringExtra("selectedModelNames");
            setTopTitle(mProductName);
            SalesParameter.dictionaryFilterSelectedName = "全部";
            for (int i = 0; i < dictionaryPenFilterLy.getChildCount(); i++) {
                TextView textView = (TextView) dictionaryPenFilterLy.getChildAt(i);
                textView.setSelected(false);
            }
            findViewById(R.id.all_tv).setSelected(true);
            try {
                mProductName = URLEncoder.encode(mProductName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            requestActivation();
        }

    }

    /**
     * Both comparison modes force the all-total slot; the field and label are set directly, with
     * the same effect as setSelectTimeSlot(5).
     */
    private void decideShowTimeTotal() {
        if (mSelectMode == 1 || mSelectMode == 2) {//环比增长跟实销留存时，做日期跟随，时间粒度办短案，自动切换为全部合计
            mSelectTimeSlot = 5;
            mSelectTimeSlotTV.setText("全部合计");
        }
    }

    /**
     * Shows the compare bar for year-over-year, or for period-over-period with all-total. It is
     * enabled only for all-total, day, or week in year-over-year; otherwise it is disabled and its
     * dates recomputed. isJustTip controls whether a visible bar also recomputes its dates.
     */
    private void isShowCompareLayout(boolean isJustTip) {
        if (mSelectMode == 2 || (mSelectMode == 1 && mSelectTimeSlot == 5)) {//实销留存 或者（环比增长并且时间粒度是全部合集），展示同比时间选择器
            comDateLayout.setVisibility(View.VISIBLE);
            if (isJustTip) {
                showCompareDate();//起码tip需要更新
            }
        } else {
            comDateLayout.setVisibility(View.GONE);
        }
        if (mSelectTimeSlot == 5 || mSelectTimeSlot == 0 || (mSelectTimeSlot == 1 && mSelectMode == 2)) {//全部合计或者日或者周(同比)
            comDateLayout.setEnabled(true);
            comDateLayout.setSelected(true);
            addDateBtn.setEnabled(true);
        } else {
            addDateBtn.setEnabled(false);
            comDateLayout.setEnabled(false);
            comDateLayout.setSelected(false);
            showCompareDate();//起码tip需要更新
        }
    }

    //更新对比日期栏
    private void showCompareDate() {
        // Unlike onClick, period-over-period maps to 2 here whatever the slot is.
        int comType = 0;
        if (mSelectMode == 1) {//环比增长
            comType = 2;
        } else if (mSelectMode == 2) {
            comType = 1;
        }
        // The helper returns [start, end] of the compare range for the current range, comparison
        // type and slot.
        String[] sArray = Utils.getCompareDateByCurrentDate(startDate, endDate, comType, mSelectTimeSlot);

        comStartDate = sArray[0];
        comEndDate = sArray[1];
        setCompareDate(comStartDate, comEndDate);
    }

    /**
     * Trend list row: period label, activation count, sales count from value2, and a progress bar
     * driven by fValue.
     */
    class IncreaseAdapter extends ArrayAdapter<Activation> {
        public IncreaseAdapter(Context context, List<Activation> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_increase, null);
            }
            Activation activation = getItem(position);
            TextView dateTV = ViewHolder.get(convertView, R.id.ii_date);
            String date = activation.tag;
            dateTV.setText(date);

            TextView activeTV = ViewHolder.get(convertView, R.id.ii_active_count);
            activeTV.setText("激活：" + String.valueOf(activation.value));

            TextView salesTv = ViewHolder.get(convertView, R.id.ii_sales_count_tv);
            long salesCount = activation.value2;
            salesTv.setText("实销：" + String.valueOf(salesCount));

            ProgressView percentPv = ViewHolder.get(convertView, R.id.ii_percent);
            // 有激活但占比为0时，显示最小进度
            if (activation.value > 0 && activation.fValue == 0) {
                percentPv.setProgress(0.005f);
            } else {
                percentPv.setProgress(activation.fValue);
            }
            return convertView;
        }
    }

    /**
     * Period-over-period row: growth over the row above is value / previous - 1, so 120 after 100
     * shows "20.00%" in red and 80 shows "-20.00%" in green. The first row shows "0.00%", and a
     * previous value of 0 leaves the cell blank.
     */
    class QoQAdapter extends ArrayAdapter<Activation> {
        public QoQAdapter(Context context, List<Activation> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_qoq, null);
            }
            Activation activation = getItem(position);
            TextView dateTV = ViewHolder.get(convertView, R.id.iq_date);
            String date = activation.tag;
            dateTV.setText(date);

            TextView countTV = ViewHolder.get(convertView, R.id.iq_count);
            countTV.setText(String.valueOf(activation.value));

            TextView percentTV = ViewHolder.get(convertView, R.id.iq_percent);
            String percent = null;
            if (position > 0) {
                Activation qoqActivation = getItem(position - 1);
                long qoqValue = qoqActivation.value;
                if (qoqValue > 0) {

                    float p = activation.value / (float) qoqValue - 1;
                    percent = String.format(PERCENT_FORMAT, p * 100);
                    if (p < 0) {
                        percentTV.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        percentTV.setTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    percent = "";
                }
            } else {
                percent = String.format(PERCENT_FORMAT, 0f);
            }
            percentTV.setText(percent);
            return convertView;
        }
    }

    /**
     * Year-over-year row: current and previous labels and values, with growth computed against
     * value2 in the same way as QoQAdapter.
     */
    class YoYAdapter extends ArrayAdapter<Activation> {
        public YoYAdapter(Context context, List<Activation> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_yoy, null);
            }
            Activation activation = getItem(position);
            TextView dateTV = ViewHolder.get(convertView, R.id.iy_date);
            // Rewrites the all-total label on each bind, so switching between chart and list
            // relabels rows without a new request.
            if (mSelectTimeSlot == 5) {//如果时间粒度是全部合计
                if (mSelectDisplay == 1) {
                    activation.tag = "当前值";
                } else {
                    activation.tag = "对比值/当前值";
                }
            }
            String date = activation.tag;
            dateTV.setText(date);

            TextView dateTVOld = ViewHolder.get(convertView, R.id.iy_date_old);
            String dateOld = activation.sValue;
            dateTVOld.setText(dateOld);

            TextView countTV = ViewHolder.get(convertView, R.id.iy_count);
            countTV.setText(String.valueOf(activation.value));


            TextView countTVOld = ViewHolder.get(convertView, R.id.iy_count_old);
            countTVOld.setText(String.valueOf(activation.value2));

            TextView percentTV = ViewHolder.get(convertView, R.id.iy_percent);
            String percent = null;
            // A previous value of 0 or less leaves the percentage blank instead of dividing by it.
            if (activation.value2 > 0) {
                float p = activation.value / (float) activation.value2 - 1;
                percent = String.format(PERCENT_FORMAT, p * 100);
                if (p < 0) {
                    percentTV.setTextColor(getResources().getColor(R.color.green));
                } else {
                    percentTV.setTextColor(getResources().getColor(R.color.red));
                }
                percentTV.setText(percent);
            } else {
                percentTV.setText("");
            }
            return convertView;
        }
    }

    /**
     * Supplies Activation as the pooled type for ObjectFactory; obtainObject only narrows the
     * return type.
     */
    class ActivationFactory extends ObjectFactory {
        @Override
        protected Object newObject() {
            return new Activation();
        }

        @Override
        public Activation obtainObject() {
            return (Activation) super.obtainObject();
        }
    }

    /**
     * Every touch on a list closes the arc menu; a drag of more than 50 px down from the touch
     * point shows the menu and more than 50 px up hides it. Returning false lets the list keep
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
                    float offsetAndroidY = event.getRawY() - downY;
                    if (offsetAndroidY > 50) {
                        showArcMenu();
                    } else if (offsetAndroidY < -50) {
                        // 隐藏菜单
                        hideArcMenu();
                    }
                    break;
            }
            return false;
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
            // Walks all children but the last, casting each to ViewGroup, and marks selected only
            // the one whose first child is the tapped item's first child.
            int count = arcMenu.getChildCount();

            for (int i = 0; i < count - 1; i++) {
                View view02 = arcMenu.getChildAt(i);
                if (((ViewGroup) view).getChildAt(0) == ((ViewGroup) view02).getChildAt(0)) {
                    ((ViewGroup) view02).getChildAt(0).setSelected(true);
                } else {
                    ((ViewGroup) view02).getChildAt(0).setSelected(false);
                }
            }

            // Positions 0 to 3 map directly to channelFlag; any other position keeps the old
            // value, and a refetch runs in every case.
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
            requestActivation();
        }
    };
    /**
     * Raw screen Y recorded at ACTION_DOWN, the origin for the drag distance.
     */
    private float downY;
    /**
     * Set while a show or hide animation runs, so both methods ignore calls until the animation
     * ends.
     */
    private boolean doingAnimation = false;

    /**
     * The menu becomes GONE only when the slide-out ends, so it stays visible while it animates.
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
     * The menu is made visible before the slide-in so the animation can be seen.
     */
    private synchronized void showArcMenu() {
        if (arcMenu.getVisibility() == View.VISIBLE) {
            return;
        }
        if (doingAnimation) {
            return;
        }
        doingAnimation = true;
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
     * Highlights the filter entry whose text equals the shared
     * SalesParameter.dictionaryFilterSelectedName. A tap highlights only that entry, writes the
     * choice back to SalesParameter, looks up its model ids, takes SalesParameter.sProductNames as
     * title and product name, encodes it and refetches. The state is static, so the choice
     * outlives this screen.
     */
    private void initDictionaryPenView() {
        dictionaryPenFilterLy = (LinearLayout) findViewById(R.id.dictionary_ly);
        for (int i = 0; i < dictionaryPenFilterLy.getChildCount(); i++) {
            TextView textView = (TextView) dictionaryPenFilterLy.getChildAt(i);
            textView.setSelected(false);
            if (textView.getText().toString().trim().equals(SalesParameter.dictionaryFilterSelectedName)) {
                textView.setSelected(true);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < dictionaryPenFilterLy.getChildCount(); i++) {
                        TextView textView = (TextView) dictionaryPenFilterLy.getChildAt(i);
                        textView.setSelected(false);
                    }
                    view.setSelected(true);
                    SalesParameter.dictionaryFilterSelectedName = ((TextView) view).getText().toString().trim();
                    selectedModels = SalesParameter.sDictionaryPenFilterModelIdMap.get(SalesParameter.dictionaryFilterSelectedName);
                    SalesParameter.setProductIds(selectedModels);
                    mProductName = SalesParameter.sProductNames;
                    setTopTitle(mProductName);

                    //中文转码
                    try {
                        mProductName = URLEncoder.encode(mProductName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    requestActivation();
                }
            });
        }
    }
}
