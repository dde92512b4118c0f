/*
 * Shows sales breakdowns for one area or one account. The breakdown is chosen by mSelectMode and
 * filtered by product, date, channel and money-or-count settings held in SalesParameter and this
 * activity's fields. Changes from the arc menu, popups, calendars, add-days dialog, count switch
 * and filter tabs end in requestData, which builds one query string and dispatches to a get*
 * method. Each get* method clears the old result, sends a Volley string request and parses it with
 * Gson. On msgCode 302 it fills a list adapter or, for modes 0 to 4 in chart view, a chart.
 * mSelectMode and mSelectTimeSlot index MODES and TIME_SLOTS, which are rebuilt as channel, area
 * and mode change.
 */
package com.dortevio.cd.noahstat.client.activity.sale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.entity.gson.AreaTongbiResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GCategorySalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GLowerGuideRankResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GLowerNetworkRankResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GModelSalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GQoQSalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GTimeSalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GYoYSalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.RetailSalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.SalesGradeContrastResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.DialogAddDate;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView2;
import com.dortevio.cd.noahstat.client.ui.chart.HistogramFView3;
import com.dortevio.cd.noahstat.client.ui.chart.LineChartFView;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;
import com.dortevio.cd.noahstat.client.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SalesDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String DATE_FORMAT = "%d-%02d-%02d";
    /**
     * Request codes that onActivityResult switches on. Code 0 is already taken by the model
     * picker, so these must stay distinct from 0 and from each other.
     */
    private static final int REQUEST_SELECT_CURRENT_DATE = 110;
    private static final int REQUEST_SELECT_COMPARE_DATE = 111;
    private static final int REQUEST_SELECT_COMPARE_DATE2 = 112;

    /**
     * First comparison range. The QoQ, YoY, grade-contrast and area requests send it as
     * compare_start_time and compare_end_time. It is set by refreshCompareDate, the compare
     * calendar, the current-date calendar result and the add-days dialog.
     */
    private String comStartDate, comEndDate;
    private ImageView mMoneyOrCountBtn;
    protected ImageView addDateBtn2;
    /**
     * startDate and endDate are the current range, sent as start and end on every request. A
     * non-empty mAreaId selects the area branch in requestData and the area endpoints in the get*
     * methods. When it is empty, the account fields below are used instead.
     */
    private String startDate, endDate, mAreaId, mAreaName;
    private String mAccountId;
    private String mUsername;
    /**
     * Either 0 or 1, taken from the sort arc item. After a reload, getCategorySales,
     * getModelSales, getNetworkRank and getGuideRank call sort(1) only when this is 1 and more
     * than one row came back, so an ascending choice survives a refresh.
     */
    private int sortFlag;
    /**
     * Raw Y position of the last ACTION_DOWN on a result list; mListTouchListener measures drags
     * from it.
     */
    private float downY;
    /**
     * True while list views are shown, false for charts. Each get* method branches on it to fill
     * either the list ending in L or the chart list, so flipping it only takes effect after
     * another requestData.
     */
    private boolean isShowList = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a non-null extra replaces the default empty string, so pageEntry never becomes null
        // and the equals calls on it cannot throw.
        if (getIntent() != null && getIntent().getStringExtra("pageEntry") != null) {
            pageEntry = getIntent().getStringExtra("pageEntry");
        }

        // Order matters. initViews must run first, because it finds every view and builds the
        // adapters. initData then reads the intent, writes into mNameTV and arcMenu, and sends the
        // first request.
        initViews();
        initData();
    }

    /**
     * Inflates the layout, binds each result view to its adapter and field-backed list, and wires
     * the top bar, date rows, filters and touch listeners. Mode 1 is the default, so the model
     * list starts as mCurView and the time-slot picker starts disabled, matching what
     * onSelectedMode sets for mode 1.
     */
    private void initViews() {
        setContentView(R.layout.act_sales_detail);
        setTopDateView(false, this, this);
        initDictionaryPenView();
        // Second comparison row. isShowCompareLayout shows it only for mode 4 with slot 5.
        comDateS2 = (TextView) findViewById(R.id.compare_date2_tv);
        comDateE2 = (TextView) findViewById(R.id.compare_date_e2_tv);
        comDateChiS2 = (TextView) findViewById(R.id.compare_date_chi2_tv);
        comDateChiE2 = (TextView) findViewById(R.id.compare_date_e_chi2_tv);
        comDateLayout2 = (LinearLayout) findViewById(R.id.compare_date2_layout);

        addDateBtn2 = (ImageView) findViewById(R.id.add2_btn);
        addDateBtn2.setOnClickListener(this);

        comDateLayout2.setOnClickListener(this);
        // comStartDate2 and comEndDate2 are still null here, so setCompareDate2 leaves both labels
        // untouched. They first get values from refreshCompareDate or from a current-date calendar
        // result.
        setCompareDate2(comStartDate2, comEndDate2);


        // addDateBtn, comDateLayout, setCurrentDate and setCompareDate are inherited from
        // BaseActivity. Both add buttons route through onClick to showAddDateDialog.
        addDateBtn.setOnClickListener(this);
        // The dates start from the values shared in SalesParameter; initData replaces them when
        // the intent carries a non-empty startDate.
        startDate = SalesParameter.sStartDate;
        endDate = SalesParameter.sEndDate;
        setCurrentDate(startDate, endDate);
        mMoneyOrCountBtn = (ImageView) findViewById(R.id.switch_count);
        // Selected means count mode: the button is selected whenever sCountType is not 1, and
        // onClick keeps that pairing when it toggles the two together.
        mMoneyOrCountBtn.setSelected(SalesParameter.sCountType != 1);
        mMoneyOrCountBtn.setOnClickListener(this);

        // With no product names a fixed title is used; onActivityResult does the same when the
        // model picker returns empty ids.
        String title = SalesParameter.sProductNames;
        if (TextUtils.isEmpty(title)) {
            title = "实销详情";
        }

        setTopBarView(true, null, title, R.drawable.ic_models, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arcMenu.close();
                // Opens the model picker with the current product ids; its result returns to
                // onActivityResult under request code 0.
                Intent intent = new Intent(getBContext(), ModelSelectTabActivity.class);
                intent.putExtra("selectedModels", SalesParameter.sProductIds);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
        mNameTV = (TextView) findViewById(R.id.lsd_name_tv);
        mTotalTV = (TextView) findViewById(R.id.lsd_count_tv);

        mSelectModeTV = (TextView) findViewById(R.id.asd_select_mode_tv);
        mSelectModeLayout = findViewById(R.id.asd_select_mode_layout);
        mSelectModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arcMenu.close();
                // The layout's selected state flips on each tap, and the popup opens only on the
                // tap that selects it.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    showModelPopupWindow();
                }
            }
        });

        mSelectTimeSlotTV = (TextView) findViewById(R.id.asd_select_time_slot_tv);
        mSelectTimeSlotLayout = findViewById(R.id.asd_select_time_slot_layout);
        mSelectTimeSlotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arcMenu.close();
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    showTimeSlotPopupWindow();
                }
            }
        });

        mWaterView = (WatermarkView) findViewById(R.id.asd_watermark_v);
        mWaterView.setText(getGUser().userName);

        mEmptyView = (TextView) findViewById(R.id.asd_empty_tv);
        mEmptyView.setText("无数据");

        mCategoryDistributionV = (HistogramFView2) findViewById(R.id.asd_category_distribution_v);
        mCategoryDistributionLV = (ListView) findViewById(R.id.asd_category_distribution_lv);
        // All result lists share mListTouchListener, so a vertical drag on any of them shows or
        // hides the arc menu.
        mCategoryDistributionLV.setOnTouchListener(mListTouchListener);
        // These adapters are built over the field lists themselves. The get* methods therefore
        // edit those lists in place and call notifyDataSetChanged; reassigning one of these fields
        // would cut it off from its adapter.
        mCategoryDistributionAdapter = new CategoryDistributionAdapter(this, mCategoryDistributionL);
        mCategoryDistributionLV.setAdapter(mCategoryDistributionAdapter);

        mModelDistributionV = (HistogramFView2) findViewById(R.id.asd_model_distribution_v);
        mModelDistributionLV = (ListView) findViewById(R.id.asd_model_distribution_lv);
        mModelDistributionLV.setOnTouchListener(mListTouchListener);
        mModelDistributionAdapter = new ModelDistributionAdapter(this, mModelDistributionL);
        mModelDistributionLV.setAdapter(mModelDistributionAdapter);

        mIncreaseV = (LineChartFView) findViewById(R.id.asd_line_chart);
        mIncreaseLV = (ListView) findViewById(R.id.asd_increase_lv);
        mIncreaseLV.setOnTouchListener(mListTouchListener);
        mIncreaseAdapter = new IncreaseAdapter(this, mIncreasesL);
        mIncreaseLV.setAdapter(mIncreaseAdapter);

        mQoQV = (HistogramFView) findViewById(R.id.asd_qoq_histogram);
        mQoQLV = (ListView) findViewById(R.id.asd_qoq_lv);
        mQoQLV.setOnTouchListener(mListTouchListener);
        mQoQAdapter = new QoQAdapter(this, mQoQCountersL);
        mQoQLV.setAdapter(mQoQAdapter);

        mYoYV = (HistogramFView3) findViewById(R.id.asd_yoy_histogram);
        mYoYLV = (ListView) findViewById(R.id.asd_yoy_lv);
        mYoYLV.setOnTouchListener(mListTouchListener);
        mYoYAdapter = new YoYAdapter(this, mYoYCountersL);
        mYoYLV.setAdapter(mYoYAdapter);

        mAreaYoYLv = (ListView) findViewById(R.id.asd_area_yoy_lv);
        mAreaYoYLv.setOnTouchListener(mListTouchListener);
        // mAreaYoYList starts as this adapter's backing list. getAreaYoYData later points the
        // field at a response list, so area rows reach the adapter only through clear and addAll.
        mAreaYoYAdapter = new AreaYoYAdapter(this, mAreaYoYList);
        mAreaYoYLv.setAdapter(mAreaYoYAdapter);

        mGradeContrastLv = (ListView) findViewById(R.id.grade_sales_lv);
        mGradeContrastLv.setOnTouchListener(mListTouchListener);
        // Built over a list of its own. sortGradeContrastList reaches that list through
        // getSalesGradeContrastList and reorders it in place.
        mGradeContrastAdapter = new GradeContrastAdapter(this, new ArrayList<SalesGradeContrastResponse.SalesGradeContrast>());
        mGradeContrastLv.setAdapter(mGradeContrastAdapter);

        mRetailPercentLv = (ListView) findViewById(R.id.retail_percent_lv);
        mRetailPercentLv.setOnTouchListener(mListTouchListener);
        // Same situation as the area adapter: getRetailSales replaces mRetailSaleList with the
        // response list and feeds the adapter through clear and addAll.
        mRetailAdapter = new SalesRetailAdapter(this, mRetailSaleList);
        mRetailPercentLv.setAdapter(mRetailAdapter);

        mNetworkRankLv = (ListView) findViewById(R.id.asd_branch_rank_lv);
        mNetworkRankLv.setOnTouchListener(mListTouchListener);
        mNetworkSalesAdapter = new NetworkAdapter(this, mNetworkSales);
        mNetworkRankLv.setAdapter(mNetworkSalesAdapter);
        // A tap passes the row's id, stored in the Counter bundle by getNetworkRank, and its tag,
        // which holds the network name, to NetworkInfoActivity.
        mNetworkRankLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Counter counter = mNetworkSalesAdapter.getItem(position);
                Intent intent = new Intent(getBContext(), NetworkInfoActivity.class);
                intent.putExtra("network_id", counter.getBundle().getInt("id"));
                intent.putExtra("network_name", counter.tag);
                startActivity(intent);
            }
        });

        mGuideRankLv = (ListView) findViewById(R.id.asd_guide_rank_lv);
        mGuideRankLv.setOnTouchListener(mListTouchListener);
        mGuideAdapter = new GuideAdapter(this, mGuideSales);
        mGuideRankLv.setAdapter(mGuideAdapter);

        // MODES still holds its seven-entry default here. initData replaces it through
        // initSelectModeList, and index 1 has the same label in every version of the list.
        mSelectModeTV.setText(MODES.get(mSelectMode));
        mCurView = mModelDistributionLV;

        // Modes 0, 1, 5, 6 and 10 offer no time-slot choice, so the picker starts disabled for the
        // default mode 1.
        ViewUtils.setViewEnabled(mSelectTimeSlotLayout, false);
        arcMenu = (ArcMenu) findViewById(R.id.at_menu);
    }

    /**
     * Row of filter tabs. Each is a TextView whose trimmed text is a key into
     * SalesParameter.sDictionaryPenFilterModelIdMap.
     */
    private LinearLayout dictionaryLy;

    /**
     * Marks the tab that matches the saved filter name and gives every tab a click handler. A
     * click clears all tabs and selects the clicked one. It then saves the tab's text, replaces
     * the shared product ids with the ids mapped to that text, reloads and retitles the screen.
     */
    private void initDictionaryPenView() {
        dictionaryLy = (LinearLayout) findViewById(R.id.dictionary_ly);
        for (int i = 0; i < dictionaryLy.getChildCount(); i++) {
            TextView tv = (TextView) dictionaryLy.getChildAt(i);
            // The network-entry test runs for each child. On that entry it selects child 2
            // whatever the saved name is, and the name match in the else branch is never reached.
            if (pageEntry.equals("network_entry")) {
                dictionaryLy.getChildAt(2).setSelected(true);
            } else if (tv.getText().toString().trim().equals(SalesParameter.dictionaryFilterSelectedName)) {
                tv.setSelected(true);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < dictionaryLy.getChildCount(); i++) {
                        dictionaryLy.getChildAt(i).setSelected(false);
                    }
                    v.setSelected(true);
                    String text = ((TextView) v).getText().toString().trim();
                    SalesParameter.dictionaryFilterSelectedName = text;
                    // A tab text missing from the map yields null from get, and that null is what
                    // setProductIds receives.
                    SalesParameter.sProductIds = SalesParameter.sDictionaryPenFilterModelIdMap.get(text);
                    SalesParameter.setProductIds(SalesParameter.sProductIds);
                    requestData();
                    setTopTitle(SalesParameter.sProductNames);
                }
            });
        }
    }


    private ArcMenu arcMenu;
    /**
     * Open and close only refresh which menu children are visible. An item click switches between
     * list and chart, picks a channel, or reorders the current list.
     */
    private ArcMenu.ArcMenuListener mArcMenListener = new ArcMenu.ArcMenuListener() {
        @Override
        public void onMenuOpen() {
            showRightBottomItem();
        }

        @Override
        public void onMenuClose() {
            showRightBottomItem();
        }

        @Override
        public void onItemClick(View v, int position) {
            // 渠道选项 1~6 单选
            if (position > 0 && position <= 6) {
                int childcount = arcMenu.getChildCount();
                // Radio selection for the channel items. The loop skips the last child, compares
                // each child's first subview with the clicked item's first subview, and selects
                // only the match.
                for (int i = 0; i < childcount - 1; i++) {
                    View view = arcMenu.getChildAt(i);
                    ViewGroup viewGroup = (ViewGroup) view;
                    if (((ViewGroup) v).getChildAt(0) == viewGroup.getChildAt(0)) {
                        viewGroup.getChildAt(0).setSelected(true);
                    } else {
                        viewGroup.getChildAt(0).setSelected(false);
                    }
                }
            }
            // Position p from 1 to 6 sets channelFlag to p - 1; for example, position 5 gives 4.
            // Channel branches reload at once. Every branch that doesn't return early then
            // rebuilds MODES and its popup, because channels 4 and 5 add the retail-share entry.
            switch (position) {
                case 0://图, 表切换
                    // Modes 5 to 9 are list-only, so the toggle is refused and nothing else
                    // changes.
                    if (mSelectMode == 5 || mSelectMode == 6 || mSelectMode == 7 || mSelectMode == 8 || mSelectMode == 9) {
                        showToast("该分类下没有图表");
                        return;
                    }
                    TextView tv = (TextView) ((ViewGroup) v).getChildAt(0);
                    // isShowList true means the list view is active. The button text shows
                    // the view that a press will switch to.
                    if (isShowList) {
                        ((ViewGroup) v).getChildAt(1).setSelected(false);
                        tv.setText("表");
                        isShowList = false;
                    } else {
                        tv.setText("图");
                        ((ViewGroup) v).getChildAt(1).setSelected(true);
                        isShowList = true;
                    }
                    // A reload is required here, because each get* method fills only the list or
                    // only the chart, depending on isShowList at the time.
                    requestData();
                    break;
                case 1:
                    channelFlag = 0;
                    requestData();
                    break;
                case 2:
                    channelFlag = 1;
                    requestData();
                    break;
                case 3:
                    channelFlag = 2;
                    requestData();
                    break;
                case 4:
                    channelFlag = 3;
                    requestData();
                    break;
                case 5:
                    channelFlag = 4;
                    requestData();
                    break;
                case 6:
                    channelFlag = 5;
                    requestData();
                    break;
                case 7://排序
                    if (!isShowList) {
                        showToast("图不需要排序");
                        return;
                    }
                    // sortFlag becomes 0 when the item's second subview is selected and 1
                    // otherwise. sort applies it to the rows already loaded, without a new
                    // request.
                    sortFlag = ((ViewGroup) v).getChildAt(1).isSelected() ? 0 : 1;
                    sort(sortFlag);
                    break;
                default:
                    break;
            }

            // Keeps MODES and its popup in step with channelFlag. mSelectMode keeps its index even
            // if the list has changed.
            initSelectModeList();
            initModelPopupWindow();
        }
    };

    /**
     * Reorders the current mode's list in place and refreshes its adapter; it does nothing while
     * charts are shown. Modes 0 and 1 sort by value, flag 0 descending and 1 ascending. Modes 2 to
     * 6 ignore the flag and reverse the current order, so two calls restore it. Modes 7, 8 and 9
     * reverse while keeping a total row first where there is one.
     */
    private void sort(int sortFlag) {
        if (isShowList)
            switch (mSelectMode) {
                case 0:
                    sortCategoryDistributionL(sortFlag);
                    mCategoryDistributionAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    sortModelDistributionL(sortFlag);
                    mModelDistributionAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // getTimeSales already reverses the server order once after loading, and each
                    // further call flips it again.
                    Collections.reverse(mIncreasesL);
                    mIncreaseAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    Collections.reverse(mQoQCountersL);
                    mQoQAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    Collections.reverse(mYoYCountersL);
                    mYoYAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    Collections.reverse(mNetworkSales);
                    mNetworkSalesAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    Collections.reverse(mGuideSales);
                    mGuideAdapter.notifyDataSetChanged();
                    break;
                case 7:
                case 8:
                    sortGradeContrastList();
                    break;
                case 9:
                    // The guard matters because sortAreaTongBi reads element 0, which an empty
                    // list does not have.
                    if (!mAreaYoYList.isEmpty())
                        sortAreaTongBi();
                    break;
            }
    }

    /**
     * 地区同比的排序
     * 先取出第一项，然后倒序，再把第一项添加到集合开头
     */
    private void sortAreaTongBi() {
        // Example: [total, A, B, C] becomes [total, C, B, A]. The result is copied into the
        // adapter because after a load mAreaYoYList is no longer the adapter's backing list.
        AreaTongbiResponse.AreaTongbi mTotalArea = mAreaYoYList.get(0);
        mAreaYoYList.remove(mTotalArea);
        Collections.reverse(mAreaYoYList);
        mAreaYoYList.add(0, mTotalArea);
        mAreaYoYAdapter.clear();
        mAreaYoYAdapter.addAll(mAreaYoYList);
        mAreaYoYAdapter.notifyDataSetChanged();
    }


    /**
     * 当选择的是同比，环比的时候  合计一项一直在第一项
     * 选择的是全部合计序列 所有的数据都是平级的
     */
    private void sortGradeContrastList() {
        // The choice is made on the visible slot label, not the index. Under the 全部合计 slot
        // getGradeContrastData adds no total row, so the whole list is reversed. Otherwise row 0
        // is pinned; for example, [sum, g1, g2] becomes [sum, g2, g1].
        if (mSelectTimeSlotTV.getText().toString().equals("全部合计")) {
            Collections.reverse(mGradeContrastAdapter.getSalesGradeContrastList());
        } else if (!mGradeContrastAdapter.getSalesGradeContrastList().isEmpty()) {
            SalesGradeContrastResponse.SalesGradeContrast salesGradeContrast = mGradeContrastAdapter.getSalesGradeContrastList().get(0);
            mGradeContrastAdapter.getSalesGradeContrastList().remove(salesGradeContrast);
            Collections.reverse(mGradeContrastAdapter.getSalesGradeContrastList());
            mGradeContrastAdapter.getSalesGradeContrastList().add(0, salesGradeContrast);
        }
        mGradeContrastAdapter.notifyDataSetChanged();
    }

    private void sortGuideSales(final int sortFlag) {
        Collections.sort(mGuideSales, new Comparator<Counter>() {
            @Override
            public int compare(Counter lhs, Counter rhs) {
                if (lhs.value > rhs.value) {
                    return sortFlag == 0 ? -1 : 1;
                } else if (lhs.value < rhs.value) {
                    return sortFlag == 0 ? 1 : -1;
                }
                return 0;
            }
        });
    }

    private void sortNetworkSales(final int sortFlag) {
        Collections.sort(mNetworkSales, new Comparator<Counter>() {

            @Override
            public int compare(Counter lhs, Counter rhs) {
                if (lhs.value > rhs.value) {
                    return sortFlag == 0 ? -1 : 1;
                } else if (lhs.value < rhs.value) {
                    return sortFlag == 0 ? 1 : -1;
                }
                return 0;
            }
        });
    }

    /**
     * Sorts the category list by value: flag 0 puts larger values first, flag 1 smaller first.
     * Equal values return 0, and Collections.sort is stable, so ties keep their order. Example:
     * values 5, 9, 2 give 9, 5, 2 with flag 0 and 2, 5, 9 with flag 1.
     */
    private void sortCategoryDistributionL(final int sortFlag) {
        Collections.sort(mCategoryDistributionL, new Comparator<Counter>() {

            public int compare(Counter lhs, Counter rhs) {

                if (lhs.value > rhs.value) {
                    return sortFlag == 0 ? -1 : 1;
                } else if (lhs.value < rhs.value) {
                    return sortFlag == 0 ? 1 : -1;
                }
                return 0;
            }
        });
    }


    /**
     * Same ordering rule as sortCategoryDistributionL, applied to the model list.
     */
    private void sortModelDistributionL(final int sortFlag) {
        Collections.sort(mModelDistributionL, new Comparator<Counter>() {

            public int compare(Counter lhs, Counter rhs) {
                if (lhs.value > rhs.value) {
                    return sortFlag == 0 ? -1 : 1;
                } else if (lhs.value < rhs.value) {
                    return sortFlag == 0 ? 1 : -1;
                }
                return 0;
            }
        });
    }

    /**
     * Every touch on a result list closes the arc menu first. A move of more than 50 pixels below
     * the press shows the menu, and more than 50 above hides it. For example, a press at 300 moved
     * to 360 gives an offset of 60 and shows the menu. Moves within 50 either way change nothing.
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
                    float offset = event.getRawY() - downY;
                    if (offset > 50) {
                        showArcMenu();
                    } else if (offset < -50) {
                        hideArcMenu();
                    }
                    break;
            }

            // Returning false leaves the event to the ListView, so scrolling and item clicks still
            // work.
            return false;
        }
    };


    /**
     * Mode labels for the popup; mSelectMode indexes this list. initSelectModeList replaces it,
     * and several checks compare labels rather than indexes because the label at an index depends
     * on the area. With an area, index 9 is 地区同比; without one, index 9 is 零售类型占比 under channels 4
     * and 5.
     */
    private ArrayList<String> MODES = new ArrayList<>(Arrays.asList("品类分布", "机型分布", "增长趋势", "环比增长", "同比增长", "网点排名",
            "导购排名"));
    /**
     * Time-slot labels; mSelectTimeSlot indexes this list and is sent as timeTag.
     * initSelectTimeShow can swap in an area-level list or a grade list, so an index means
     * different things by mode. In this default list 5 is 全部合计, while in the grade list that label
     * is index 0.
     */
    private ArrayList<String> TIME_SLOTS = new ArrayList<>(Arrays.asList("日", "周", "月", "季", "年", "全部合计"));
    private TextView mNameTV, mTotalTV;

    /**
     * Lower bound handed to every calendar picker as minDate.
     */
    private String minDate = "2013-12-31";
    /**
     * Set from the intent in onCreate; network_entry changes the selected filter tab and makes
     * initData load models before sales.
     */
    private String pageEntry = "";
    private View mSelectModeLayout, mSelectTimeSlotLayout;
    private TextView mSelectModeTV, mSelectTimeSlotTV;
    private TextPopupWindow mModePopupWindow, mTimeSlotPopupWindow;
    private WatermarkView mWaterView;
    private TextView mEmptyView;
    private HistogramFView2 mCategoryDistributionV, mModelDistributionV;
    private ListView mCategoryDistributionLV, mModelDistributionLV;
    private HistogramFView mQoQV;
    private ListView mYoYLV, mQoQLV;
    /**
     * The result view now visible. changeCurView hides it before showing the next, so it must
     * never be null.
     */
    private View mCurView;

    private LineChartFView mIncreaseV;
    private HistogramFView3 mYoYV;
    private ListView mIncreaseLV;
    private ListView mNetworkRankLv, mGuideRankLv;
    private ListView mAreaYoYLv, mGradeContrastLv, mRetailPercentLv;

    private ModelDistributionAdapter mModelDistributionAdapter;
    private CategoryDistributionAdapter mCategoryDistributionAdapter;
    private IncreaseAdapter mIncreaseAdapter;
    private NetworkAdapter mNetworkSalesAdapter;
    private GuideAdapter mGuideAdapter;
    private QoQAdapter mQoQAdapter;
    private YoYAdapter mYoYAdapter;
    private AreaYoYAdapter mAreaYoYAdapter;
    private GradeContrastAdapter mGradeContrastAdapter;
    private SalesRetailAdapter mRetailAdapter;


    /**
     * Index into MODES; requestData switches on it. It starts at 1 to match mCurView and the
     * disabled time-slot picker set in initViews.
     */
    private int mSelectMode = 1;
    /**
     * Index into TIME_SLOTS. Index 5 is the last entry of the default list, which many checks
     * treat as the whole-range case.
     */
    private int mSelectTimeSlot = 5;

    /**
     * Each charted mode keeps two Counter lists: the plain one feeds the chart and the one ending
     * in L feeds the list adapter, so loading one view leaves the other's rows alone.
     */
    private ArrayList<Counter> mCategoryDistribution = new ArrayList<>();
    private ArrayList<Counter> mCategoryDistributionL = new ArrayList<>();
    private ArrayList<Counter> mModelDistribution = new ArrayList<>();
    private ArrayList<Counter> mModelDistributionL = new ArrayList<>();
    private ArrayList<Counter> mIncreases = new ArrayList<>();
    private ArrayList<Counter> mIncreasesL = new ArrayList<>();
    private ArrayList<Counter> mQoQCounters = new ArrayList<>();
    private ArrayList<Counter> mQoQCountersL = new ArrayList<>();
    private ArrayList<Counter> mYoYCounters = new ArrayList<>();
    private ArrayList<Counter> mYoYCountersL = new ArrayList<>();
    private ArrayList<Counter> mNetworkSales = new ArrayList<>();
    private ArrayList<Counter> mGuideSales = new ArrayList<>();
    //地区同比
    private ArrayList<AreaTongbiResponse.AreaTongbi> mAreaYoYList = new ArrayList<>();
    private ArrayList<RetailSalesResponse.RetailSale> mRetailSaleList = new ArrayList<>();
    /**
     * Shared source of Counter objects. The load loops reuse the Counters already in a list and
     * call obtainObject for rows beyond its end.
     */
    private CounterFactory mCounterFactory = new CounterFactory();

    /**
     * Role of the viewed account, read from the intent; it is sent as role_id only when no area is
     * set.
     */
    private int mRoleId;
    /**
     * Area depth from the intent. requestData clamps it to the range 0 to 4 and sends it as level.
     * initSelectTimeShow uses the values 0, 1 and 2 to choose which area-level slots to offer.
     */
    private int mLevel = 1;
    /**
     * Channel picked in the arc menu, from 0 to 5. requestData maps it to the channelFlag
     * parameter, and channels 4 and 5 unlock the retail-share mode.
     */
    private int channelFlag = 0;
    /**
     * Written by setSelectTimeSlot from the slot label. requestData sends it only when it isn't
     * -1, and only in the area branch.
     */
    private int groupLevel = -1; // 参数组别，0：省级 1: 市级 2: 区县级

    private LinearLayout comDateLayout2;
    private TextView comDateChiS2, comDateChiE2;
    private TextView comDateS2, comDateE2;

    /**
     * Second comparison range. Only the YoY list for slot 5 uses it, sending it in a second
     * request through getTongbi_2.
     */
    private String comStartDate2, comEndDate2;

    /**
     * Stores the index and shows the label at that index in the current MODES; an index past the
     * list's end throws.
     */
    public void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
        mSelectModeTV.setText(MODES.get(mSelectMode));
    }

    /**
     * Stores the index, shows its label and derives groupLevel from that label. Example: with the
     * list built for mLevel 1, index 0 is 市级 and gives 1. Any label outside the three area levels
     * gives -1.
     */
    public void setSelectTimeSlot(int selectTimeSlot) {
        mSelectTimeSlot = selectTimeSlot;
        mSelectTimeSlotTV.setText(TIME_SLOTS.get(mSelectTimeSlot));

        switch (TIME_SLOTS.get(mSelectTimeSlot)) {
            case "省级":
                groupLevel = 0;
                break;
            case "市级":
                groupLevel = 1;
                break;
            case "区县级":
                groupLevel = 2;
                break;
            default:
                groupLevel = -1;
                break;
        }
    }

    /**
     * Reads the area or account identity from the intent, fills the name header, rebuilds MODES
     * and sets the arc menu's initial state before the first request. With an areaId it reads the
     * area name and level; otherwise it reads the user id, role id and username.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAreaId = intent.getStringExtra("areaId");

            // channelFlag starts from SalesParameter.sChannelFlag; this class never writes it
            // back.
            channelFlag = SalesParameter.sChannelFlag;

            // Intent dates override the shared ones only when startDate is non-empty; endDate is
            // then taken as given.
            if (!TextUtils.isEmpty(intent.getStringExtra("startDate"))) {
                startDate = intent.getStringExtra("startDate");
                endDate = intent.getStringExtra("endDate");
                setCurrentDate(startDate, endDate);
            }

            Debug.log("mAreaId:" + mAreaId);
            if (!TextUtils.isEmpty(mAreaId)) {
                // A missing level extra reads as 0, which requestData sends as areaid=0 with level
                // 0.
                mLevel = intent.getIntExtra("level", 0);
                mAreaName = intent.getStringExtra("areaName");
                if (TextUtils.isEmpty(mAreaName)) {
                    mNameTV.setText("");
                } else {
                    mNameTV.setText(mAreaName);
                }
            } else {
                mAccountId = intent.getStringExtra("userId");
                mRoleId = intent.getIntExtra("roleId", 0);
                mUsername = intent.getStringExtra("username");

                if (TextUtils.isEmpty(mUsername)) {
                    mNameTV.setText("");
                } else {
                    mNameTV.setText(mUsername);
                }
            }
            initSelectModeList();
        }

        // Child 0 is the list/chart toggle and child channelFlag + 1 is the current channel, the
        // same offset onItemClick uses. Child 7 is the sort item, whose second subview starts
        // selected; sortFlag is read from that state.
        arcMenu.getChildAt(0).setSelected(true);
        arcMenu.getChildAt(channelFlag + 1).setSelected(true);
        ViewGroup viewGroup = (ViewGroup) arcMenu.getChildAt(7);
        viewGroup.getChildAt(1).setSelected(true);
        arcMenu.setMenuListener(mArcMenListener);
        // network_entry loads the model list first, and its success callback calls requestData.
        if (!TextUtils.isEmpty(pageEntry) && pageEntry.equals("network_entry")) {
            requestModels();
        } else {
            requestData();
        }
    }

    /**
     * 根据所选模块初始化时间段列表
     */
    private void initSelectTimeShow() {

        // Picks the slot list from the mode label and area, selects a default slot, and rebuilds
        // the slot popup so it lists the new labels. The area list drops the levels above mLevel:
        // level 0 offers all three, level 1 starts at 市级, and level 2 keeps only 区县级. For mLevel 3
        // or more no branch matches and TIME_SLOTS keeps its previous list.
        if (!TextUtils.isEmpty(mAreaId) && mSelectModeTV.getText().toString().equals("地区同比")) {
            Log.d("实销详情level：", String.valueOf(mLevel));
            if (mLevel == 0) {
                TIME_SLOTS = new ArrayList<>(Arrays.asList("省级", "市级", "区县级"));
            } else if (mLevel == 1) {
                TIME_SLOTS = new ArrayList<>(Arrays.asList("市级", "区县级"));
            } else if (mLevel == 2) {
                TIME_SLOTS = new ArrayList<>(Arrays.asList("区县级"));
            }
            // Index 0 is the highest level still offered, so for levels 0 to 2 setSelectTimeSlot
            // sets groupLevel equal to mLevel.
            setSelectTimeSlot(0);
        } else if (mSelectModeTV.getText().toString().equals("学段分布") || mSelectModeTV.getText().toString().equals("年级分布")) {
            TIME_SLOTS = new ArrayList<>(Arrays.asList("全部合计", "同比", "环比"));
            setSelectTimeSlot(0);
            groupLevel = -1;
        } else {
            TIME_SLOTS = new ArrayList<>(Arrays.asList("日", "周", "月", "季", "年", "全部合计"));
            setSelectTimeSlot(5);
            groupLevel = -1;
        }
        initTimeSlotPopupWindow();
    }

    /**
     * Rebuilds MODES. The first nine labels are fixed. 地区同比 is added at index 9 only with an area.
     * 零售类型占比 is appended only for channels 4 and 5, landing at index 10 with an area and at 9
     * without.
     */
    private void initSelectModeList() {
        if (!TextUtils.isEmpty(mAreaId)) {
            if (channelFlag == 4 || channelFlag == 5)
                MODES = new ArrayList<>(Arrays.asList("品类分布", "机型分布", "增长趋势", "环比增长", "同比增长", "网点排名",
                        "导购排名", "学段分布", "年级分布", "地区同比", "零售类型占比"));
            else
                MODES = new ArrayList<>(Arrays.asList("品类分布", "机型分布", "增长趋势", "环比增长", "同比增长", "网点排名",
                        "导购排名", "学段分布", "年级分布", "地区同比"));
        } else {
            if (channelFlag == 4 || channelFlag == 5)
                MODES = new ArrayList<>(Arrays.asList("品类分布", "机型分布", "增长趋势", "环比增长", "同比增长", "网点排名",
                        "导购排名", "学段分布", "年级分布", "零售类型占比"));
            else
                MODES = new ArrayList<>(Arrays.asList("品类分布", "机型分布", "增长趋势", "环比增长", "同比增长", "网点排名",
                        "导购排名", "学段分布", "年级分布"));
        }
    }

    /**
     * Fetches the model list, lets Statics parse it and SalesParameter reset the product ids, then
     * calls requestData. On an error only a toast is shown and no sales request is sent.
     */
    private void requestModels() {
        showXProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.GET_MODEL_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        Statics.parseModelsResponse(response);
                        SalesParameter.initProductIds();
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
     * Builds a new mode popup over the current MODES. It is called again after arc menu clicks
     * because MODES may have been replaced.
     */
    private void initModelPopupWindow() {
        mModePopupWindow = new TextPopupWindow(this, MODES);
        mModePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int index, String mode) {
                onSelectedMode(index);
            }
        });
    }

    /**
     * Applies a mode pick in a fixed order: store the index so initSelectTimeShow reads the new
     * label, rebuild the slot list, and force slot 5 for modes 3, 4 and 10. Mode 2 moves from slot
     * 5 to slot 0, since its popup disables slot 5. The picker is enabled only for modes 2, 3, 4,
     * 7, 8 and 9, and the compare rows are updated before the reload.
     */
    private void onSelectedMode(int index) {
        setSelectMode(index);
        initSelectTimeShow();
        if (mSelectMode == 3 || mSelectMode == 4 || mSelectMode == 10) {
            setSelectTimeSlot(5);
        }
        if (mSelectMode == 2 && mSelectTimeSlot == 5) {
            setSelectTimeSlot(0);
        }
        if (mSelectMode != 0 && mSelectMode != 1 && mSelectMode != 5 && mSelectMode != 6 && mSelectMode != 10) {
            ViewUtils.setViewEnabled(mSelectTimeSlotLayout, true);
        } else {
            ViewUtils.setViewEnabled(mSelectTimeSlotLayout, false);
        }
        isShowCompareLayout();
        requestData();
    }

    // 零售类型占比时只显示第 5、6 项菜单
    private void showRightBottomItem() {
        // By the position mapping in onItemClick, children 5 and 6 are channels 4 and 5, the only
        // channels under which MODES holds the retail label. The last child is left alone in both
        // branches.
        if (mSelectModeTV.getText().toString().equals("零售类型占比")) {
            int childcount = arcMenu.getChildCount();
            for (int i = 0; i < childcount - 1; i++) {
                if (i == 5 || i == 6) {
                    continue;
                }
                arcMenu.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        } else {
            int childcount = arcMenu.getChildCount();
            for (int i = 0; i < childcount - 1; i++) {
                arcMenu.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the popup if no arc click has built it yet, then opens it with the current mode
     * highlighted.
     */
    private void showModelPopupWindow() {
        if (mModePopupWindow == null) {
            initModelPopupWindow();
        }
        mModePopupWindow.setSelection(mSelectMode);
        mModePopupWindow.show(mSelectModeLayout, 0, 2);
    }

    /**
     * initSelectTimeShow calls this every time it replaces TIME_SLOTS, so the popup lists the
     * current labels.
     */
    private void initTimeSlotPopupWindow() {
        mTimeSlotPopupWindow = new TextPopupWindow(this, TIME_SLOTS);
        mTimeSlotPopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int index, String mode) {
                onSelectTimeSlot(index);
            }
        });
    }

    /**
     * Updates groupLevel and the compare rows before reloading, since requestData and the get*
     * methods read both.
     */
    private void onSelectTimeSlot(int index) {
        setSelectTimeSlot(index);
        isShowCompareLayout();
        requestData();
    }

    private void showTimeSlotPopupWindow() {
        if (mTimeSlotPopupWindow == null) {
            initTimeSlotPopupWindow();
        }
        mTimeSlotPopupWindow.setSelection(mSelectTimeSlot);

        // Mode 2 cannot pick slot 5, 全部合计 in the default list; onSelectedMode also moves it off
        // that slot.
        if (mSelectMode == 2) {
            mTimeSlotPopupWindow.setItemEnable(5, false);
        } else {
            mTimeSlotPopupWindow.setItemEnable(5, true);
        }

        mTimeSlotPopupWindow.show(mSelectTimeSlotLayout, 0, 2);
    }

    /**
     * Builds one query string and dispatches on mSelectMode. Common keys come first: category ids,
     * product ids, dates, timeTag (the slot index), countType and channelFlag. The area branch
     * adds the user, role, areaid or networkid, level and optional groupLevel. The account branch
     * adds level 0, the role and the viewed account id.
     */
    private void requestData() {
        String url;
        String pram = "p_category_ids=" + SalesParameter.sCategoryIds;
        pram += "&productids=" + SalesParameter.sProductIds;
        pram += "&start=" + startDate;
        pram += "&end=" + endDate;
        pram += "&timeTag=" + mSelectTimeSlot;
        pram += "&countType=" + SalesParameter.sCountType;

        // Channel mapping: 1 sends the list 1,6,7; 4 and 5 send channelFlag + 2; 0, 2 and 3 send
        // themselves. Example: channelFlag 5 sends channelFlag=7.
        if (channelFlag == 1) {
            pram += "&channelFlag=1" + "," + "6" + "," + "7";
        } else if (channelFlag == 4 || channelFlag == 5) {
            int temp = channelFlag + 2;
            pram += "&channelFlag=" + temp;
        } else {
            pram += "&channelFlag=" + channelFlag;
        }

        if (!TextUtils.isEmpty(mAreaId)) {
            // Modes 3 and up, except the grade modes 7 and 8, send the logged-in user as userid,
            // or as primaryAccountid for the 零售类型占比 label. Modes 0 to 2, 7 and 8 send it as
            // primary_accountid.
            if (mSelectMode >= 3 && mSelectMode != 7 && mSelectMode != 8) {
                if (mSelectModeTV.getText().toString().trim().equals("零售类型占比"))
                    pram += "&primaryAccountid=" + getGUser().userid;
                else
                    pram += "&userid=" + getGUser().userid;
            } else {
                pram += "&primary_accountid=" + getGUser().userid;
            }
            pram += "&role_id=" + getGUser().roleid;

            // Level clamp. Level 0 or below sends areaid=0 and level 0, and levels 1 to 3 send the
            // area id. Level 4 or more is stored back as 4, and the id goes out as networkid for
            // modes 0 to 2 and as areaid otherwise. Example: level 6 in mode 1 sends networkid and
            // level=4, and mLevel stays 4 afterwards.
            if (mLevel <= 0) {
                mLevel = 0;
                pram += "&areaid=0";
            } else if (mLevel < 4) {
                pram += "&areaid=" + mAreaId;
            } else {
                mLevel = 4;
                if (mSelectMode < 3)
                    pram += "&networkid=" + mAreaId;
                else
                    pram += "&areaid=" + mAreaId;
            }
            pram += "&level=" + mLevel;
            if (groupLevel != -1) {
                pram += "&groupLevel=" + groupLevel;
            }
        } else {
            // Without an area the screen shows one account, sending level 0 and the intent's role.
            // The account id goes out as userid for modes 3 and up other than 7 and 8, and as
            // accountid otherwise. The retail label sends both the account and the logged-in user.
            String selectedModeText = mSelectModeTV.getText().toString().trim();
            pram += "&level=0";
            pram += "&role_id=" + mRoleId;
            if (mSelectMode >= 3 && mSelectMode != 7 && mSelectMode != 8) {
                if (selectedModeText.equals("零售类型占比")) {
                    pram += "&accountid=" + mAccountId;
                    //零售的 primary = 当前登录的账户id
                    pram += "&primaryAccountid=" + getGUser().userid;
                } else
                    pram += "&userid=" + mAccountId;
            } else
                pram += "&accountid=" + mAccountId;
        }

        // Cases 0 to 4 have charts. In chart view, changeCurView runs before the request so the
        // chart is visible while it loads.
        switch (mSelectMode) {
            case 0:
                if (!isShowList) {
                    changeCurView(mCategoryDistributionV);
                }
                // chatFlag=1 goes only to the two distribution requests, and isContinue=0 only to
                // the trend request.
                pram += "&chatFlag" + "=" + 1;
                getCategorySales(pram);
                break;
            case 1:
                if (!isShowList) {
                    changeCurView(mModelDistributionV);
                }
                pram += "&chatFlag" + "=" + 1;
                getModelSales(pram);
                break;
            case 2:
                if (!isShowList) {
                    changeCurView(mIncreaseV);
                }
                pram += "&isContinue" + "=" + 0;
                getTimeSales(pram);
                break;
            case 3:
                if (!isShowList) {
                    changeCurView(mQoQV);
                }
                getQoQSales(pram);
                break;
            case 4:
                if (!isShowList) {
                    changeCurView(mYoYV);
                }
                getYoYSales(pram);
                break;
            case 5:
                getNetworkRank(pram);
                break;
            case 6:
                getGuideRank(pram);
                break;
            case 7:
                pram += "&isGrade=1";
                getGradeContrastData(pram);
                break;
            case 8:
                pram += "&isGrade=0";
                getGradeContrastData(pram);
                break;
            case 9:
                //地区同比
                if (!TextUtils.isEmpty(mAreaId)) {
                    pram += "&compare_start_time=" + comStartDate;
                    pram += "&compare_end_time=" + comEndDate;
                    url = NetUrl.GET_SALE_AREA_TONGBI + pram;
                    getAreaYoYData(url);
                } else {//按渠道请求零售占比
                    if (channelFlag == 4 || channelFlag == 5)
                        getRetailSales(pram);
                }
                break;
            // Index 10 exists only with an area and channel 4 or 5, where it is the retail-share
            // label.
            case 10:
                getRetailSales(pram);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the empty view, clears the old rows and zeroes the total, then fetches retail share by
     * region when an area is set, or by lower account otherwise.
     */
    private void getRetailSales(String pram) {
        String url;
        changeCurView(mEmptyView);
        // The adapter keeps the list it was built with, which stops being mRetailSaleList after
        // the first successful load, so both are cleared.
        mRetailAdapter.clear();
        if (mRetailSaleList != null) {
            mRetailSaleList.clear();
        }
        setTotalTv(0);
        showXProgressDialog(R.string.tip_loading_data);
        if (!TextUtils.isEmpty(mAreaId)) {
            url = NetUrl.GET_RETAIL_STALES_BY_REGION + pram;
        } else {
            url = NetUrl.GET_RETAIL_STALES_BY_LOWER + pram;
        }
        // This endpoint takes different key names, so the shared query is rewritten: productids
        // becomes productIds and p_category_ids becomes categoryIds.
        url = url.replace("productids", "productIds");
        url = url.replace("p_category_ids", "categoryIds");
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        RetailSalesResponse mRetailResponse = null;
                        try {
                            mRetailResponse = new Gson().fromJson(response, RetailSalesResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mRetailResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        // Success needs msgCode 302 and a non-null list; anything else shows the
                        // server's message.
                        if (mRetailResponse.msgCode == 302 && mRetailResponse.data.list != null) {
                            mRetailSaleList = mRetailResponse.data.list;
                            // Row 0 is read as the overall row: it takes the header name and
                            // supplies the total.
                            mRetailSaleList.get(0).name = mNameTV.getText().toString();
                            setTotalTv(mRetailSaleList.get(0).channelSum);
                            changeCurView(mRetailPercentLv);
                            mRetailAdapter.addAll(mRetailSaleList);
                            mRetailAdapter.notifyDataSetChanged();
                        } else {
                            showToast(mRetailResponse.message);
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

    /**
     * Hides the current result view and shows the given one. It returns early when the view is
     * already current, so repeated calls with the same view change nothing.
     */
    private synchronized void changeCurView(View view) {
        if (mCurView == view) {
            return;
        }
        mCurView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        mCurView = view;
    }

    /**
     * sCountType 1 is money and gets a ¥ prefix; any other value is shown as a plain count. Both
     * go through Utils.getGroupingDecimalString.
     */
    private void setTotalTv(long total) {
        if (SalesParameter.sCountType == 1) {
            mTotalTV.setText("¥" + Utils.getGroupingDecimalString(total));
        } else {
            mTotalTV.setText(Utils.getGroupingDecimalString(total));
        }
    }

    /**
     * Clears the total and the view for the current mode, then fetches category shares. On msgCode
     * 302 it copies each rate into a Counter with name, total and percent, in the list or the
     * chart list. With zero rows the list path leaves the empty view up, because changeCurView
     * runs only for a non-empty list.
     */
    protected void getCategorySales(String pram) {
        String url = NetUrl.GET_CATEGORY_SALES + pram;
        setTotalTv(0);
        if (isShowList) {
            changeCurView(mEmptyView);
        } else {
            mCategoryDistributionV.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        // The trailing 2 * 60 * 1000, which is 120000, is passed to requestString here and in the
        // other Counter-based requests, but not in the grade, area or retail requests.
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        GCategorySalesResponse gCategorySalesResponse = null;
                        try {
                            gCategorySalesResponse = new Gson().fromJson(response, GCategorySalesResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (gCategorySalesResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        if (gCategorySalesResponse.msgCode == 302) {
                            setTotalTv(gCategorySalesResponse.data.total);
                            ArrayList<GCategorySalesResponse.GCategoryRate> categoryRates = gCategorySalesResponse.data.categoryRate;
                            if (isShowList) {
                                for (int i = 0; i < categoryRates.size(); i++) {
                                    GCategorySalesResponse.GCategoryRate d = categoryRates.get(i);
                                    Counter counter;
                                    // Reuses the Counter already at index i and takes a new one
                                    // from the factory only past the list's end. It then passes
                                    // the response's row count to subList.
                                    if (i < mCategoryDistributionL.size()) {
                                        counter = mCategoryDistributionL.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mCategoryDistributionL.add(counter);
                                    }
                                    counter.init(d.p_category_name, d.total, d.percent);
                                }
                                mCounterFactory.subList(mCategoryDistributionL, categoryRates.size());
                                if (mCategoryDistributionL.size() > 0) {
                                    changeCurView(mCategoryDistributionLV);
                                    mCategoryDistributionAdapter.notifyDataSetChanged();
                                    // Re-applies an ascending choice after the reload; with flag 0
                                    // the server order is kept.
                                    if (mCategoryDistributionL.size() > 1 && sortFlag == 1)
                                        sort(1);
                                }
                            } else {
                                // The chart branch repeats the same reuse pattern on the chart
                                // list and hands the whole list to the chart.
                                for (int i = 0; i < categoryRates.size(); i++) {
                                    GCategorySalesResponse.GCategoryRate d = categoryRates.get(i);
                                    Counter counter;
                                    if (i < mCategoryDistribution.size()) {
                                        counter = mCategoryDistribution.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mCategoryDistribution.add(counter);
                                    }
                                    counter.init(d.p_category_name, d.total, d.percent);
                                }
                                mCounterFactory.subList(mCategoryDistribution, categoryRates.size());
                                mCategoryDistributionV.setData(mCategoryDistribution);
                            }
                        } else {
                            showToast(gCategorySalesResponse.message);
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
     * Same flow as getCategorySales for per-model shares, using productname as each Counter's tag.
     */
    private void getModelSales(String pram) {
        String url = NetUrl.GET_RATE_OF_STAT + pram;
        setTotalTv(0);
        if (isShowList) {
            changeCurView(mEmptyView);
        } else {
            mModelDistributionV.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        GModelSalesResponse modelSalesResponse = null;
                        try {
                            modelSalesResponse = new Gson().fromJson(response, GModelSalesResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (modelSalesResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        if (modelSalesResponse.msgCode == 302) {
                            setTotalTv(modelSalesResponse.data.total);
                            ArrayList<GModelSalesResponse.GProductRate> productRates = modelSalesResponse.data.productRate;
                            if (isShowList) {
                                for (int i = 0; i < productRates.size(); i++) {
                                    GModelSalesResponse.GProductRate d = productRates.get(i);
                                    Counter counter;
                                    if (i < mModelDistributionL.size()) {
                                        counter = mModelDistributionL.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mModelDistributionL.add(counter);
                                    }
                                    counter.init(d.productname, d.total, d.percent);
                                }
                                mCounterFactory.subList(mModelDistributionL, productRates.size());
                                if (mModelDistributionL.size() > 0) {
                                    changeCurView(mModelDistributionLV);
                                    mModelDistributionAdapter.notifyDataSetChanged();
                                    if (mModelDistributionL.size() > 1 && sortFlag == 1)
                                        sort(1);
                                }
                            } else {
                                for (int i = 0; i < productRates.size(); i++) {
                                    GModelSalesResponse.GProductRate d = productRates.get(i);
                                    Counter counter;
                                    if (i < mModelDistribution.size()) {
                                        counter = mModelDistribution.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mModelDistribution.add(counter);
                                    }
                                    counter.init(d.productname, d.total, d.percent);
                                }
                                mCounterFactory.subList(mModelDistribution, productRates.size());
                                mModelDistributionV.setData(mModelDistribution);
                            }
                        } else {
                            showToast(modelSalesResponse.message);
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
     * Same flow for the trend data, tagging each Counter with its time label. In list view the
     * loaded rows are reversed once by sort(1), whatever sortFlag is.
     */
    protected void getTimeSales(String pram) {
        String url = NetUrl.GET_TIME_SALES + pram;
        setTotalTv(0);
        if (isShowList) {
            changeCurView(mEmptyView);
        } else {
            mIncreaseV.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        GTimeSalesResponse timeSalesResponse = null;
                        try {
                            timeSalesResponse = new Gson().fromJson(response, GTimeSalesResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (timeSalesResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        if (timeSalesResponse.msgCode == 302) {
                            setTotalTv(timeSalesResponse.data.total);
                            ArrayList<GTimeSalesResponse.GGrowth> growthTrends = timeSalesResponse.data.growthTrend;
                            if (isShowList) {
                                for (int i = 0; i < growthTrends.size(); i++) {
                                    GTimeSalesResponse.GGrowth d = growthTrends.get(i);
                                    Counter counter;
                                    if (i < mIncreasesL.size()) {
                                        counter = mIncreasesL.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mIncreasesL.add(counter);
                                    }
                                    counter.init(d.time, d.total, d.percent);
                                }
                                mCounterFactory.subList(mIncreasesL, growthTrends.size());
                                if (mIncreasesL.size() > 0) {
                                    changeCurView(mIncreaseLV);
                                    mIncreaseAdapter.notifyDataSetChanged();
                                    sort(1);
                                }
                            } else {
                                for (int i = 0; i < growthTrends.size(); i++) {
                                    GTimeSalesResponse.GGrowth d = growthTrends.get(i);
                                    Counter counter;
                                    if (i < mIncreases.size()) {
                                        counter = mIncreases.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mIncreases.add(counter);
                                    }
                                    counter.init(d.time, d.total, d.percent);
                                }
                                mCounterFactory.subList(mIncreases, growthTrends.size());
                                mIncreaseV.setData(mIncreases);
                            }
                        } else {
                            showToast(timeSalesResponse.message);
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
     * Picks the area or lower-account endpoint, and adds the first compare range only for slot 5,
     * the whole-range case. Each row stores the growth rate as init's third argument, which
     * QoQAdapter reads back as fValue.
     */
    protected void getQoQSales(String pram) {
        String url;
        if (!TextUtils.isEmpty(mAreaId)) {
            url = NetUrl.GET_QoQ_AREA_SALES + pram;
        } else {
            url = NetUrl.GET_QoQ_LOWER_SALES + pram;
        }
        if (mSelectTimeSlot == 5) {
            url += "&" + "compare_start_time=" + comStartDate;
            url += "&" + "compare_end_time=" + comEndDate;
        }
        setTotalTv(0);
        if (isShowList) {
            changeCurView(mEmptyView);
        } else {
            mQoQV.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        GQoQSalesResponse qoQSalesResponse = null;
                        try {
                            qoQSalesResponse = new Gson().fromJson(response, GQoQSalesResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (qoQSalesResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        if (qoQSalesResponse.msgCode == 302) {
                            setTotalTv(qoQSalesResponse.data.total);
                            ArrayList<GQoQSalesResponse.GGrowth> growthTrends = qoQSalesResponse.data.growthTrend;
                            if (isShowList) {
                                for (int i = 0; i < growthTrends.size(); i++) {
                                    GQoQSalesResponse.GGrowth d = growthTrends.get(i);
                                    Counter counter;
                                    if (i < mQoQCountersL.size()) {
                                        counter = mQoQCountersL.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mQoQCountersL.add(counter);
                                    }
                                    counter.init(d.time, d.total, d.growthRate);
                                }
                                mCounterFactory.subList(mQoQCountersL, growthTrends.size());
                                if (mQoQCountersL.size() > 0) {
                                    changeCurView(mQoQLV);
                                    mQoQAdapter.notifyDataSetChanged();
                                    sort(1);
                                }
                            } else {
                                for (int i = 0; i < growthTrends.size(); i++) {
                                    GQoQSalesResponse.GGrowth d = growthTrends.get(i);
                                    Counter counter;
                                    if (i < mQoQCounters.size()) {
                                        counter = mQoQCounters.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mQoQCounters.add(counter);
                                    }
                                    counter.init(d.time, d.total, d.growthRate);
                                }
                                mCounterFactory.subList(mQoQCounters, growthTrends.size());
                                mQoQV.setData(mQoQCounters);
                                // With rows the chart gets its two legend labels; with none the
                                // legend is cleared.
                                if (mQoQCounters.size() > 0) {
                                    mQoQV.setLegend("当前值", "环比增长");
                                } else {
                                    mQoQV.setLegend(null, null);
                                }
                            }
                        } else {
                            showToast(qoQSalesResponse.message);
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
     * Chooses between two endpoints. Slots 0 and 1 use the newer endpoint, with the compare range,
     * whenever checkRequestTongbiWay is false. Every other case uses the older endpoint, which
     * gets the compare range only for slot 5. tempPram keeps the query without compare dates, so
     * getTongbi_2 can add the second range to it.
     */
    private void getYoYSales(final String tempPram) {
        String pram = tempPram;
        String url;
        // Example: slot 0 with ranges exactly a year apart on the same month and day fails the
        // second test and goes to the older endpoint with no compare dates.
        if ((mSelectTimeSlot == 0 || mSelectTimeSlot == 1) && !checkRequestTongbiWay()) {
            url = NetUrl.GET_YoY_SALES_NEW + pram;
            url += "&" + "compare_start_time=" + comStartDate;
            url += "&" + "compare_end_time=" + comEndDate;
        } else {
            if (mSelectTimeSlot == 5) {
                pram += "&" + "compare_start_time=" + comStartDate;
                pram += "&" + "compare_end_time=" + comEndDate;
            }
            url = NetUrl.GET_YoY_SALES + pram;
        }

        setTotalTv(0);
        if (isShowList) {
            changeCurView(mEmptyView);
        } else {
            mYoYV.setData(null);
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        GYoYSalesResponse yoYSalesResponse = null;
                        try {
                            yoYSalesResponse = new Gson().fromJson(response, GYoYSalesResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (yoYSalesResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        if (yoYSalesResponse.msgCode == 302) {
                            setTotalTv(yoYSalesResponse.data.total);
                            ArrayList<GYoYSalesResponse.GGrowth> growthTrends = yoYSalesResponse.data.growthTrend;
                            if (isShowList) {
                                for (int i = 0; i < growthTrends.size(); i++) {
                                    GYoYSalesResponse.GGrowth d = growthTrends.get(i);
                                    Counter counter;
                                    if (i < mYoYCountersL.size()) {
                                        counter = mYoYCountersL.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mYoYCountersL.add(counter);
                                    }
                                    counter.init(d.time, d.total, d.growthRate);
                                    // Each list row also keeps the previous total, the previous
                                    // time label and the compare range that produced it.
                                    // YoYAdapter shows that range only in mode 4 with slot 5.
                                    counter.setValue2(d.pretotal);
                                    counter.getBundle().putString("preTime", d.preTime);

                                    counter.getBundle().putString("compareStartTime", yoYSalesResponse.data.compare_start_time);
                                    counter.getBundle().putString("compareEndTime", yoYSalesResponse.data.compare_end_time);
                                }
                                mCounterFactory.subList(mYoYCountersL, growthTrends.size());
                                if (mYoYCountersL.size() > 0) {
                                    changeCurView(mYoYLV);
                                    mYoYAdapter.notifyDataSetChanged();
                                    sort(1);
                                }
                                // Only the list view in slot 5 sends the second request. It goes
                                // out after this response's rows are placed and reversed, so the
                                // second range's rows follow the first's.
                                if (mSelectTimeSlot == 5) {
                                    getTongbi_2(tempPram);
                                }
                            } else {
                                for (int i = 0; i < growthTrends.size(); i++) {
                                    GYoYSalesResponse.GGrowth d = growthTrends.get(i);
                                    Counter counter;
                                    if (i < mYoYCounters.size()) {
                                        counter = mYoYCounters.get(i);
                                    } else {
                                        counter = mCounterFactory.obtainObject();
                                        mYoYCounters.add(counter);
                                    }
                                    counter.init(d.time, d.total, d.growthRate);
                                    counter.setValue2(d.pretotal);
                                    counter.getBundle().putString("preTime", d.preTime);
                                }
                                mCounterFactory.subList(mYoYCounters, growthTrends.size());
                                mYoYV.setData(mYoYCounters);
                                if (mYoYCounters.size() > 0) {
                                    mYoYV.setLegend("对比值", "当前值", "同比增长");
                                } else {
                                    mYoYV.setLegend(null, null, null);
                                }
                            }
                        } else {
                            showToast(yoYSalesResponse.message);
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
     * Fetches YoY data for the second compare range from the older endpoint. In list view it
     * appends a new Counter per row to mYoYCountersL after the first range's rows, then calls
     * subList with 2. The header total is replaced by this response's total.
     */
    private void getTongbi_2(String pram) {
        pram += "&" + "compare_start_time=" + comStartDate2;
        pram += "&" + "compare_end_time=" + comEndDate2;

        String url = NetUrl.GET_YoY_SALES + pram;
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                GYoYSalesResponse yoYSalesResponse = null;
                try {
                    yoYSalesResponse = new Gson().fromJson(response, GYoYSalesResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (yoYSalesResponse == null) {
                    showToast(getString(R.string.server_data_error));
                    return;
                }
                if (yoYSalesResponse.msgCode == 302) {
                    setTotalTv(yoYSalesResponse.data.total);
                    ArrayList<GYoYSalesResponse.GGrowth> growthTrends = yoYSalesResponse.data.growthTrend;
                    if (isShowList) {
                        for (int i = 0; i < growthTrends.size(); i++) {
                            GYoYSalesResponse.GGrowth d = growthTrends.get(i);
                            Counter counter;
                            counter = mCounterFactory.obtainObject();
                            mYoYCountersL.add(counter);
                            counter.init(d.time, d.total, d.growthRate);
                            counter.setValue2(d.pretotal);
                            counter.getBundle().putString("preTime", d.preTime);
                            counter.getBundle().putString("compareStartTime", yoYSalesResponse.data.compare_start_time);
                            counter.getBundle().putString("compareEndTime", yoYSalesResponse.data.compare_end_time);

                        }
                        mCounterFactory.subList(mYoYCountersL, 2);
                        if (mYoYCountersL.size() > 0) {
                            changeCurView(mYoYLV);
                            mYoYAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast(yoYSalesResponse.message);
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
     * Area requests go to the area endpoint with the area id repeated as districtid; others go to
     * the lower-account endpoint. Each Counter stores the network name, total and growth rate, and
     * its rank i + 1 as value2. The id, address, manager and status go in its bundle for
     * NetworkAdapter and the item click.
     */
    private void getNetworkRank(String pram) {
        String url;
        if (!TextUtils.isEmpty(mAreaId)) {
            url = NetUrl.GET_AREA_NETWORK_RANK + pram + "&districtid=" + mAreaId;
        } else {
            url = NetUrl.GET_LOWER_NETWORK_RANK + pram;
        }
        setTotalTv(0);
        changeCurView(mEmptyView);
        showXProgressDialog(getString(R.string.tip_loading_data));
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        GLowerNetworkRankResponse gLowerNetworkRankResponse = null;
                        try {
                            gLowerNetworkRankResponse = new Gson().fromJson(response, GLowerNetworkRankResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (gLowerNetworkRankResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        if (gLowerNetworkRankResponse.msgCode == 302) {
                            setTotalTv(gLowerNetworkRankResponse.data.total);
                            ArrayList<GLowerNetworkRankResponse.GNetworkSales> networkSales = gLowerNetworkRankResponse.data.lowerRanking;
                            for (int i = 0; i < networkSales.size(); i++) {
                                GLowerNetworkRankResponse.GNetworkSales d = networkSales.get(i);
                                Counter counter;
                                if (i < mNetworkSales.size()) {
                                    counter = mNetworkSales.get(i);
                                } else {
                                    counter = mCounterFactory.obtainObject();
                                    mNetworkSales.add(counter);
                                }
                                counter.init(d.networkname, d.total, d.growthRate);
                                // The rank is fixed at load time from the server order, so a later
                                // reverse keeps each row's number: ranks 1, 2, 3 then show as 3,
                                // 2, 1.
                                counter.setValue2(i + 1);
                                counter.getBundle().putInt("id", d.id);
                                counter.getBundle().putString("networkAddress", d.networkAddress);
                                counter.getBundle().putString("manager_name", d.manager_name);
                                counter.getBundle().putInt("status", d.status);
                            }
                            mCounterFactory.subList(mNetworkSales, networkSales.size());
                            if (mNetworkSales.size() > 0) {
                                changeCurView(mNetworkRankLv);
                                // sort runs before notifyDataSetChanged, so the first draw is
                                // already in the chosen order.
                                if (mNetworkSales.size() > 1 && sortFlag == 1)
                                    sort(1);
                                mNetworkSalesAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(gLowerNetworkRankResponse.message);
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
     * Same flow as getNetworkRank for guides. Each Counter keeps the guide name, total, growth
     * rate, rank and network address.
     */
    private void getGuideRank(String pram) {
        String url;
        if (!TextUtils.isEmpty(mAreaId)) {
            url = NetUrl.GET_AREA_GUIDE_RANK + pram + "&districtid=" + mAreaId;
        } else {
            url = NetUrl.GET_LOWER_GUIDE_RANK + pram;
        }
        setTotalTv(0);
        changeCurView(mEmptyView);
        showXProgressDialog(getString(R.string.tip_loading_data));
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        GLowerGuideRankResponse gLowerNetworkRankResponse = null;
                        try {
                            gLowerNetworkRankResponse = new Gson().fromJson(response, GLowerGuideRankResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (gLowerNetworkRankResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        if (gLowerNetworkRankResponse.msgCode == 302) {
                            setTotalTv(gLowerNetworkRankResponse.data.total);
                            ArrayList<GLowerGuideRankResponse.GGuideSales> networkSales = gLowerNetworkRankResponse.data.lowerRanking;
                            for (int i = 0; i < networkSales.size(); i++) {
                                GLowerGuideRankResponse.GGuideSales d = networkSales.get(i);
                                Counter counter;
                                if (i < mGuideSales.size()) {
                                    counter = mGuideSales.get(i);
                                } else {
                                    counter = mCounterFactory.obtainObject();
                                    mGuideSales.add(counter);
                                }
                                counter.init(d.guideName, d.total, d.growthRate);
                                counter.setValue2(i + 1);
                                counter.getBundle().putString("networkAddress", d.networkAddress);
                            }
                            mCounterFactory.subList(mGuideSales, networkSales.size());
                            if (mGuideSales.size() > 0) {
                                changeCurView(mGuideRankLv);
                                if (mGuideSales.size() > 1 && sortFlag == 1)
                                    sort(1);
                                mGuideAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(gLowerNetworkRankResponse.message);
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

    private int[] getDateArray(String date) {
        String[] valueStrs = date.split("-");
        int[] values = new int[3];
        for (int i = 0; i < valueStrs.length; i++) {
            values[i] = Integer.valueOf(valueStrs[i]);
        }
        return values;
    }

    /**
     * 当前起止日期是否分别恰好比对比起止日期晚一年（月、日相同）
     */
    protected boolean checkRequestTongbiWay() {
        // Compares elements 0, 1 and 2 of each date array. Element 0 of the current date must be
        // exactly one greater, so a compare range two years back, or one later than the current
        // range, returns false. getYoYSales keeps slots 0 and 1 on the older endpoint when this is
        // true.
        int[] mCurrentStartDate = Utils.getDateArray(startDate);
        int[] mCurrentComStartDate = Utils.getDateArray(comStartDate);
        int[] mCurrentLastDate = Utils.getDateArray(endDate);
        int[] mCurrentComLastDate = Utils.getDateArray(comEndDate);
        return mCurrentStartDate[0] - mCurrentComStartDate[0] == 1 && mCurrentStartDate[1] == mCurrentComStartDate[1] && mCurrentStartDate[2] == mCurrentComStartDate[2]
                && mCurrentLastDate[0] - mCurrentComLastDate[0] == 1 && mCurrentLastDate[1] == mCurrentComLastDate[1] && mCurrentLastDate[2] == mCurrentComLastDate[2];
    }

    //学段/年级分布：按全部合计、同比或环比请求数据
    private void getGradeContrastData(String pram) {
        // Reads the slot index against the grade list. Index 0 fetches totals only. Indexes 1 (同比)
        // and 2 (环比) add the first compare range and use their own endpoints. Any other index
        // sends the bare query string as the URL.
        String url;
        changeCurView(mEmptyView);
        // Only the adapter is cleared, since its list is the one sortGradeContrastList edits; no
        // field holds a second copy.
        mGradeContrastAdapter.clear();
        setTotalTv(0);
        if (mSelectTimeSlot == 0) {//全部合计
            url = NetUrl.GET_SALE_GRADE_SALES + pram;
        } else if (mSelectTimeSlot == 1) {//同比
            pram += "&" + "compare_start_time=" + comStartDate;
            pram += "&" + "compare_end_time=" + comEndDate;
            url = NetUrl.GET_SALE_GRADE_TONGBI + pram;
        } else if (mSelectTimeSlot == 2) {//环比
            pram += "&" + "compare_start_time=" + comStartDate;
            pram += "&" + "compare_end_time=" + comEndDate;
            url = NetUrl.GET_SALE_GRADE_HUANBI + pram;
        } else {
            url = pram;
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        SalesGradeContrastResponse mGradeContrastResponse = null;
                        try {
                            mGradeContrastResponse = new Gson().fromJson(response, SalesGradeContrastResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mGradeContrastResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }

                        if (mGradeContrastResponse.msgCode == 302) {
                            setTotalTv(mGradeContrastResponse.data.total);
                            //添加一个全部合计
                            if (mSelectTimeSlot == 1 || mSelectTimeSlot == 2) {
                                // For slots 1 and 2, the response's data object is itself inserted
                                // as row 0. That object is the total row that
                                // sortGradeContrastList keeps first.
                                mGradeContrastResponse.data.list.add(0, mGradeContrastResponse.data);
                            }
                            changeCurView(mGradeContrastLv);
                            mGradeContrastAdapter.addAll(mGradeContrastResponse.data.list);
                            mGradeContrastAdapter.notifyDataSetChanged();
                        } else {
                            showToast(mGradeContrastResponse.message);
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

    //地区同比
    private void getAreaYoYData(String url) {
        // Takes the full URL built in requestData, clears the old rows, and fetches per-area
        // current and compare totals. The response's data object goes at the head as the total row
        // before the list is copied into the adapter.
        changeCurView(mEmptyView);
        mAreaYoYAdapter.clear();
        if (mAreaYoYList != null) {
            mAreaYoYList.clear();
        }
        setTotalTv(0);
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();
                        AreaTongbiResponse mEbagAreaResponse = null;
                        try {
                            mEbagAreaResponse = new Gson().fromJson(response, AreaTongbiResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mEbagAreaResponse == null) {
                            showToast(getString(R.string.server_data_error));
                            return;
                        }
                        if (mEbagAreaResponse.msgCode == 302) {
                            setTotalTv(mEbagAreaResponse.data.total);
                            // The field now points at the response list rather than the adapter's
                            // backing list, which is why sortAreaTongBi copies it back with clear
                            // and addAll.
                            mAreaYoYList = mEbagAreaResponse.data.areaCountList;
                            //合计项放在第一项
                            mAreaYoYList.add(0, mEbagAreaResponse.data);
                            changeCurView(mAreaYoYLv);
                            mAreaYoYAdapter.addAll(mAreaYoYList);
                            mAreaYoYAdapter.notifyDataSetChanged();
                        } else {
                            showToast(mEbagAreaResponse.message);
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

    /**
     * Handles the add-days buttons, the three calendar openers and the money/count switch. Every
     * click closes the arc menu first.
     */
    @Override
    public void onClick(View v) {
        arcMenu.close();
        int id = v.getId();
        switch (id) {
            case R.id.add_btn:
            case R.id.add2_btn:
                showAddDateDialog(v.getId());
                break;
            // A compare calendar gets its own range as startDate and endDate, the current range as
            // comStartDate and comEndDate, and compareDateMode as type. Its result comes back
            // under startDate and endDate.
            case R.id.compare_date_layout:
                Intent intent = new Intent(getBContext(), CalendarActivity.class);
                intent.putExtra("startDate", comStartDate);
                intent.putExtra("endDate", comEndDate);

                intent.putExtra("comStartDate", startDate);
                intent.putExtra("comEndDate", endDate);
                intent.putExtra("type", compareDateMode);
                intent.putExtra("minDate", minDate);
                startActivityForResult(intent, REQUEST_SELECT_COMPARE_DATE);
                break;
            case R.id.compare_date2_layout:
                Intent intent2 = new Intent(getBContext(), CalendarActivity.class);
                intent2.putExtra("startDate", comStartDate2);
                intent2.putExtra("endDate", comEndDate2);

                intent2.putExtra("comStartDate", startDate);
                intent2.putExtra("comEndDate", endDate);
                intent2.putExtra("type", compareDateMode);
                intent2.putExtra("minDate", minDate);
                startActivityForResult(intent2, REQUEST_SELECT_COMPARE_DATE2);
                break;
            // The current calendar also gets the slot index. Its result returns both the current
            // range and the first compare range.
            case R.id.current_date_layout:
                Intent currentDateIntent = new Intent(getBContext(), CalendarActivity.class);
                currentDateIntent.putExtra("startDate", startDate);
                currentDateIntent.putExtra("endDate", endDate);
                currentDateIntent.putExtra("type", compareDateMode);
                currentDateIntent.putExtra("timeSlot", mSelectTimeSlot);
                currentDateIntent.putExtra("minDate", minDate);
                startActivityForResult(currentDateIntent, REQUEST_SELECT_CURRENT_DATE);
                break;
            // Pressing while selected switches to money (sCountType 1); otherwise it switches to
            // count (0). The adapters read sCountType when drawing, and the reload refreshes the
            // totals.
            case R.id.switch_count:
                if (mMoneyOrCountBtn.isSelected()) {
                    mMoneyOrCountBtn.setSelected(false);
                    SalesParameter.sCountType = 1;
                    requestData();
                } else {
                    mMoneyOrCountBtn.setSelected(true);
                    SalesParameter.sCountType = 0;
                    requestData();
                }
                break;
        }
    }

    /**
     * Shifts one compare range by the dialog's day count, the range chosen by which button opened
     * the dialog. Both ends go through Utils.getDateAdd with the same number, so the range keeps
     * its length, and the screen reloads.
     */
    private void showAddDateDialog(final int id) {
        final DialogAddDate dialog = new DialogAddDate(this);
        dialog.setOkBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int day = dialog.getDayCount();
                if (id == R.id.add_btn) {
                    comStartDate = Utils.getDateAdd(comStartDate, day);
                    comEndDate = Utils.getDateAdd(comEndDate, day);
                    setCompareDate(comStartDate, comEndDate);
                } else if (id == R.id.add2_btn) {
                    comStartDate2 = Utils.getDateAdd(comStartDate2, day);
                    comEndDate2 = Utils.getDateAdd(comEndDate2, day);
                    setCompareDate2(comStartDate2, comEndDate2);
                }
                requestData();
            }
        });
        dialog.show();
    }

    /**
     * A null or empty date leaves its labels as they are. A non-empty date fills both its plain
     * label and the label from Utils.getChiMonthAndDay.
     */
    private void setCompareDate2(String ComStartDate2, String comEndDate2) {
        if (!TextUtils.isEmpty(ComStartDate2)) {
            comDateS2.setText(ComStartDate2);
            comDateChiS2.setText(Utils.getChiMonthAndDay(ComStartDate2));
        }
        if (!TextUtils.isEmpty(comEndDate2)) {
            comDateE2.setText(comEndDate2);
            comDateChiE2.setText(Utils.getChiMonthAndDay(comEndDate2));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker leaves all state as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The picked ids replace the shared product ids. The filter tabs reset to
                    // all_tv, with the saved filter name set to 全部.
                    String modelIds = data.getStringExtra("selectedModels");
                    Debug.log("selectedModels:" + modelIds);
                    SalesParameter.setProductIds(modelIds);
                    for (int i = 0; i < dictionaryLy.getChildCount(); i++) {
                        TextView tv = (TextView) dictionaryLy.getChildAt(i);
                        tv.setSelected(false);
                    }
                    findViewById(R.id.all_tv).setSelected(true);
                    SalesParameter.dictionaryFilterSelectedName = "全部";
                    requestData();
                    if (TextUtils.isEmpty(modelIds)) {
                        setTopTitle("实销详情");
                    } else {
                        setTopTitle(SalesParameter.sProductNames);
                    }
                    break;
                case REQUEST_SELECT_CURRENT_DATE:
                    if (data != null) {
                        startDate = data.getStringExtra("startDate");
                        endDate = data.getStringExtra("endDate");
                        // The new current range is written back to SalesParameter, where initViews
                        // reads it when this screen next opens. The second compare range is then
                        // recomputed from it.
                        SalesParameter.sStartDate = startDate;
                        SalesParameter.sEndDate = endDate;

                        comStartDate = data.getStringExtra("comStartDate");
                        comEndDate = data.getStringExtra("comEndDate");

                        setCurrentDate(startDate, endDate);
                        setCompareDate(comStartDate, comEndDate);

                        String[] comDateArray2 = Utils.getCompareDate2ByCurrentDate(startDate, endDate);
                        comStartDate2 = comDateArray2[0];
                        comEndDate2 = comDateArray2[1];
                        setCompareDate2(comStartDate2, comEndDate2);

                        requestData();
                    }
                    break;
                case REQUEST_SELECT_COMPARE_DATE:
                    if (data != null) {
                        // Only the first compare range changes; the current range and the second
                        // compare range stay.
                        comStartDate = data.getStringExtra("startDate");
                        comEndDate = data.getStringExtra("endDate");
                        setCompareDate(comStartDate, comEndDate);
                        requestData();
                    }
                    break;
                case REQUEST_SELECT_COMPARE_DATE2:
                    if (data != null) {
                        comStartDate2 = data.getStringExtra("startDate");
                        comEndDate2 = data.getStringExtra("endDate");
                        setCompareDate2(comStartDate2, comEndDate2);
                        requestData();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the first compare row for mode 4, the 地区同比 label, mode 3 with slot 5, or a 同比 or 环比
     * slot. Because && binds tighter than ||, the slot 5 test applies only to mode 3. Showing the
     * row also recomputes the compare dates.
     */
    private void isShowCompareLayout() {
        if (mSelectMode == 4 || mSelectModeTV.getText().equals("地区同比")
                || mSelectMode == 3 && mSelectTimeSlot == 5
                || mSelectTimeSlotTV.getText().toString().equals("同比")
                || mSelectTimeSlotTV.getText().toString().equals("环比")) {
            comDateLayout.setVisibility(View.VISIBLE);
            refreshCompareDate();
        } else {
            comDateLayout.setVisibility(View.GONE);
        }
        if (mSelectMode == 4) {
            // For YoY with slots 2, 3 or 4 the compare dates are recomputed, and the row and add
            // button are locked against editing.
            if (mSelectTimeSlot == 2 || mSelectTimeSlot == 3 || mSelectTimeSlot == 4) {
                refreshCompareDate();
                addDateBtn.setEnabled(false);
                comDateLayout.setEnabled(false);
                comDateLayout.setSelected(false);
            } else {
                addDateBtn.setEnabled(true);
                comDateLayout.setEnabled(true);
                comDateLayout.setSelected(true);
            }
        } else {
            addDateBtn.setEnabled(true);
            comDateLayout.setEnabled(true);
            comDateLayout.setSelected(true);
        }
        // The second compare row appears only for the YoY list over the whole range, the only case
        // that sends getTongbi_2.
        if (mSelectMode == 4 && mSelectTimeSlot == 5) {
            comDateLayout2.setSelected(true);
            comDateLayout2.setVisibility(View.VISIBLE);
        } else {
            comDateLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Set to 0, 1 or 2 by refreshCompareDate. It is passed to Utils.getCompareDateByCurrentDate
     * and to every calendar as type.
     */
    private int compareDateMode;

    private void refreshCompareDate() {
        String timeSlotStr = mSelectTimeSlotTV.getText().toString().trim();
        compareDateMode = 0;
        // The value 2 is checked first, for mode 3 or a 环比 slot; 1 covers mode 4, mode 9 or a 同比
        // slot; anything else stays 0. Both compare ranges are then recomputed from the current
        // range, replacing any hand-picked compare dates.
        if (mSelectMode == 3 || timeSlotStr.equals("环比")) {
            compareDateMode = 2;
        } else if (mSelectMode == 4 || mSelectMode == 9 || timeSlotStr.equals("同比")) {
            compareDateMode = 1;
        }
        String[] comDateArray = Utils.getCompareDateByCurrentDate(startDate, endDate, compareDateMode, mSelectTimeSlot);
        comStartDate = comDateArray[0];
        comEndDate = comDateArray[1];
        setCompareDate(comStartDate, comEndDate);

        String[] comDateArray2 = Utils.getCompareDate2ByCurrentDate(startDate, endDate);
        comStartDate2 = comDateArray2[0];
        comEndDate2 = comDateArray2[1];
        setCompareDate2(comStartDate2, comEndDate2);
    }

    private void decideShowTimeTotal() {
    }

    /**
     * Draws a guide row: progress from the share, name, network address, the value with a ¥ prefix
     * in money mode, and the rank stored as value2.
     */
    private class GuideAdapter extends ArrayAdapter<Counter> {

        public GuideAdapter(Context context, List<Counter> objects) {
            // -1 is passed as the resource id because getView inflates its own layout, and the
            // base class uses that id only in its default getView.
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView keeps its inflated layout. Every field is set on each call,
            // so nothing from the row it showed before carries over.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_guide_rank_sales, null);
            }
            Counter counter = getItem(position);
            ProgressView pv = ViewHolder.get(convertView, R.id.igrs_progress_pv);

            //数值大于0但占比为0时，显示最小进度0.005
            if (counter.value > 0 && counter.fValue == 0) {
                pv.setProgress(0.005f);
            } else {
                pv.setProgress(counter.fValue);
            }

            TextView tv = ViewHolder.get(convertView, R.id.igrs_name_tv);
            tv.setText(counter.tag);

            tv = ViewHolder.get(convertView, R.id.igrs_extra_tv);
            tv.setText(counter.getBundle().getString("networkAddress", ""));

            tv = ViewHolder.get(convertView, R.id.igrs_sale_tv);
            tv.setText(SalesParameter.sCountType == 1 ? "¥" + counter.value : String.valueOf(counter.value));

            tv = ViewHolder.get(convertView, R.id.igrs_rank_tv);
            tv.setText(String.valueOf(counter.value2));
            return convertView;
        }
    }

    /**
     * Like GuideAdapter, plus the manager name and a status check. Status 1 hides inrs_canceled_v
     * and paints the progress blue. Any other status, including a missing one that reads as 0,
     * shows that view and paints the progress gray.
     */
    private class NetworkAdapter extends ArrayAdapter<Counter> {

        public NetworkAdapter(Context context, List<Counter> objects) {
            super(context, -1, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_network_rank_sales, null);
            }
            Counter counter = getItem(position);
            ProgressView pv = ViewHolder.get(convertView, R.id.inrs_progress_pv);
            //数值大于0但占比为0时，显示最小进度0.005
            if (counter.value > 0 && counter.fValue == 0) {
                pv.setProgress(0.005f);
            } else {
                pv.setProgress(counter.fValue);
            }

            TextView tv = ViewHolder.get(convertView, R.id.inrs_name_tv);
            tv.setText(counter.tag);
            tv = ViewHolder.get(convertView, R.id.inrs_manager_tv);
            tv.setText("业务经理:" + counter.getBundle().getString("manager_name", ""));

            tv = ViewHolder.get(convertView, R.id.inrs_extra_tv);
            tv.setText(counter.getBundle().getString("networkAddress", ""));

            tv = ViewHolder.get(convertView, R.id.inrs_sale_tv);
            tv.setText(SalesParameter.sCountType == 1 ? "¥" + counter.value : String.valueOf(counter.value));

            tv = ViewHolder.get(convertView, R.id.inrs_rank_tv);
            tv.setText(String.valueOf(counter.value2));

            View view2 = ViewHolder.get(convertView, R.id.inrs_canceled_v);
            int type = counter.getBundle().getInt("status");
            if (type == 1){
                view2.setVisibility(View.GONE);
                pv.setProgressColor(getResources().getColor(R.color.blue));
            }else{
                view2.setVisibility(View.VISIBLE);
                pv.setProgressColor(getResources().getColor(R.color.gray3));
            }
            return convertView;
        }
    }

    /**
     * Shows the current and previous time labels and values. The compare-range line appears only
     * for mode 4 with slot 5, where one list can hold rows from two compare ranges.
     */
    private class YoYAdapter extends ArrayAdapter<Counter> {

        public YoYAdapter(Context context, List<Counter> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sales_yoy, null);
            }
            initView(convertView, position);
            return convertView;
        }

        private void initView(View view, int position) {
            Counter counter = getItem(position);
            TextView tv = ViewHolder.get(view, R.id.compare_date_tv);
            if (mSelectMode == 4 && mSelectTimeSlot == 5) {
                tv.setVisibility(View.VISIBLE);
                String date = counter.getBundle().getString("compareStartTime", "") + "~" + counter.getBundle().getString("compareEndTime", "");
                tv.setText(date);
            } else {
                tv.setVisibility(View.GONE);
            }

            tv = ViewHolder.get(view, R.id.isy_date_tv);
            tv.setText(counter.tag);

            tv = ViewHolder.get(view, R.id.isy_date_old_tv);
            tv.setText(counter.getBundle().getString("preTime", ""));

            tv = ViewHolder.get(view, R.id.isy_count_tv);
            tv.setText(SalesParameter.sCountType == 1 ? "¥" + counter.value : String.valueOf(counter.value));

            tv = ViewHolder.get(view, R.id.isy_count_old_tv);
            tv.setText(SalesParameter.sCountType == 1 ? "¥" + counter.value2 : String.valueOf(counter.value2));

            tv = ViewHolder.get(view, R.id.isy_percent_tv);
            //如果对比值不为0
            if (counter.value2 > 0) {
                // With a positive previous value, a negative rate shows green and zero or positive
                // red. With a previous value of 0 or less the rate is blanked. Example: fValue
                // 12.5 prints as 12.50%.
                if (counter.fValue < 0) {
                    tv.setTextColor(getResources().getColor(R.color.green));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.red));
                }
                tv.setText(String.format("%.2f%%", counter.fValue));
            } else {
                tv.setText("");
            }
        }
    }

    /**
     * Unlike YoYAdapter, this adapter always prints the rate, with the same colors: negative
     * green, zero or positive red.
     */
    private class QoQAdapter extends ArrayAdapter<Counter> {

        public QoQAdapter(Context context, List<Counter> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sales_qoq, null);
            }
            initView(convertView, position);
            return convertView;
        }

        private void initView(View view, int position) {
            Counter counter = getItem(position);
            TextView tv = ViewHolder.get(view, R.id.isq_date_tv);
            tv.setText(counter.tag);

            tv = ViewHolder.get(view, R.id.isq_count_tv);
            tv.setText(SalesParameter.sCountType == 1 ? "¥" + counter.value : String.valueOf(counter.value));

            tv = ViewHolder.get(view, R.id.isq_percent_tv);
            if (counter.fValue < 0) {
                tv.setTextColor(getResources().getColor(R.color.green));
            } else {
                tv.setTextColor(getResources().getColor(R.color.red));
            }
            tv.setText(String.format("%.2f%%", counter.fValue));
        }
    }

    /**
     * Fills a retail-share row: the name when non-empty, and progress from percent, red when
     * negative. It also shows the channel and traditional-channel sums, with labels chosen by
     * channelFlag and sCountType.
     */
    private class SalesRetailAdapter extends ArrayAdapter<RetailSalesResponse.RetailSale> {

        public SalesRetailAdapter(Context context, List<RetailSalesResponse.RetailSale> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sales_retail, null);
            }
            initView(convertView, position);
            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        private void initView(View view, int position) {
            RetailSalesResponse.RetailSale counter = getItem(position);
            TextView salesRetailPerDesTv = ViewHolder.get(view, R.id.sales_retail_des);
            TextView salesTraditionTv = ViewHolder.get(view, R.id.sales_tradition_tv);
            TextView salesRetailTv = ViewHolder.get(view, R.id.sales_retail_tv);
            TextView salesNameTv = ViewHolder.get(view, R.id.sales_name_tv);
            if (!TextUtils.isEmpty(counter.name)) {
                salesNameTv.setText(counter.name);
            }
            ProgressView pv = ViewHolder.get(view, R.id.sale_retail_pv);
            if (counter.percent < 0) {
                pv.setProgress(counter.percent);
                pv.setProgressColor(getResources().getColor(R.color.red));
            } else {
                pv.setProgressColor(getResources().getColor(R.color.blue));
                pv.setProgress(counter.percent);
            }

            // channelFlag 4 picks the 门店零售 labels and any other value the 服务零售 ones. This view is
            // reached only under channels 4 and 5.
            if (channelFlag == 4) {
                if (SalesParameter.sCountType == 1)
                    salesRetailTv.setText("门店零售销售额：" + "¥" + counter.channelSum);
                else
                    salesRetailTv.setText("门店零售销售台数：" + counter.channelSum);
                salesRetailPerDesTv.setText("门店零售所占传统渠道销售占比");
            } else {
                if (SalesParameter.sCountType == 1)
                    salesRetailTv.setText("服务零售销售额：" + "¥" + counter.channelSum);
                else
                    salesRetailTv.setText("服务零售销售台数：" + counter.channelSum);
                salesRetailPerDesTv.setText("服务零售所占传统渠道销售占比");
            }

            if (SalesParameter.sCountType == 1)
                salesTraditionTv.setText("传统渠道销售额：" + "¥" + counter.allChannelSum);
            else
                salesTraditionTv.setText("传统渠道销售台数：" + counter.allChannelSum);

            // 描述文字的第 1~4 和第 7~10 个字标为蓝色
            SpannableStringBuilder builder = new SpannableStringBuilder(salesRetailPerDesTv.getText().toString());
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
            ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.blue));
            // The span offsets 0 to 4 and 6 to 10 depend on the character positions in both
            // description strings. Rewording either string means checking these offsets, and
            // setSpan throws if an end passes the text length.
            builder.setSpan(blueSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(blueSpan2, 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            salesRetailPerDesTv.setText(builder);
        }
    }

    /**
     * Draws a trend row from the Counter filled by getTimeSales: time label, progress from the
     * percent, and the value.
     */
    private class IncreaseAdapter extends ArrayAdapter<Counter> {

        public IncreaseAdapter(Context context, List<Counter> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sales_increase, null);
            }
            initView(convertView, position);
            return convertView;
        }

        private void initView(View view, int position) {
            Counter counter = getItem(position);
            TextView tv = ViewHolder.get(view, R.id.isi_name_tv);
            tv.setText(counter.tag);

            ProgressView pv = ViewHolder.get(view, R.id.isi_progress_pv);
            //数值大于0但占比为0时，显示最小进度0.005
            if (counter.value > 0 && counter.fValue == 0) {
                pv.setProgress(0.005f);
            } else {
                pv.setProgress(counter.fValue);
            }
            tv = ViewHolder.get(view, R.id.isi_sale_tv);
            tv.setText(SalesParameter.sCountType == 1 ? "¥" + counter.value : String.valueOf(counter.value));
        }
    }

    /**
     * Model-share row: name, progress with the 0.005 floor for nonzero values, and the value with
     * a ¥ prefix in money mode.
     */
    private class ModelDistributionAdapter extends ArrayAdapter<Counter> {

        public ModelDistributionAdapter(Context context, List<Counter> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sales_model, null);
            }
            initView(convertView, position);
            return convertView;
        }

        private void initView(View view, int position) {
            Counter counter = getItem(position);
            TextView tv = ViewHolder.get(view, R.id.ims_name_tv);
            tv.setText(counter.tag);
            ProgressView pv = ViewHolder.get(view, R.id.ims_progress_pv);
            //数值大于0但占比为0时，显示最小进度0.005
            if (counter.value > 0 && counter.fValue == 0) {
                pv.setProgress(0.005f);
            } else {
                pv.setProgress(counter.fValue);
            }
            tv = ViewHolder.get(view, R.id.ims_sale_tv);
            tv.setText(SalesParameter.sCountType == 1 ? "¥" + counter.value : String.valueOf(counter.value));
        }
    }

    /**
     * Category-share row, drawn the same way as a model row.
     */
    private class CategoryDistributionAdapter extends ArrayAdapter<Counter> {

        private CategoryDistributionAdapter(Context context, List<Counter> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sales_category, null);
            }
            initView(convertView, position);
            return convertView;
        }

        private void initView(View view, int position) {
            Counter counter = getItem(position);
            TextView tv = ViewHolder.get(view, R.id.ics_name_tv);
            tv.setText(counter.tag);
            ProgressView pv = ViewHolder.get(view, R.id.ics_progress_pv);
            //数值大于0但占比为0时，显示最小进度0.005
            if (counter.value > 0 && counter.fValue == 0) {
                pv.setProgress(0.005f);
            } else {
                pv.setProgress(counter.fValue);
            }
            tv = ViewHolder.get(view, R.id.ics_sale_tv);
            if (SalesParameter.sCountType == 1)
                tv.setText("¥" + counter.value);
            else
                tv.setText(String.valueOf(counter.value));
        }
    }

    /**
     * Draws one area row: name, current total, compare total, and a progress bar from percent, red
     * when negative and blue otherwise. Row 0 is the response's own data object, the total row.
     */
    private class AreaYoYAdapter extends ArrayAdapter<AreaTongbiResponse.AreaTongbi> {
        public AreaYoYAdapter(Context context, List<AreaTongbiResponse.AreaTongbi> ableList) {
            super(context, -1, ableList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.item_ebag_send_act, null);
            } else {
                view = convertView;
            }
            AreaTongbiResponse.AreaTongbi mArea = getItem(position);

            LinearLayout layout = ViewHolder.get(view, R.id.right_layout);

            TextView mNameTv = ViewHolder.get(view, R.id.name_tv);
            if (!TextUtils.isEmpty(mArea.area_name)) {
                mNameTv.setText(mArea.area_name);
            }

            TextView mNumberTv = ViewHolder.get(view, R.id.number_tv);
            if (!TextUtils.isEmpty(String.valueOf(mArea.total))) {
                if (SalesParameter.sCountType == 1)
                    mNumberTv.setText("当前：" + "¥" + mArea.total);
                else
                    mNumberTv.setText("当前：" + mArea.total);
            }

            TextView mActTv = ViewHolder.get(view, R.id.act_tv);
            if (SalesParameter.sCountType == 1)
                mActTv.setText("对比：" + "¥" + mArea.his_total);
            else
                mActTv.setText("对比：" + mArea.his_total);

            ProgressView pv = ViewHolder.get(view, R.id.ia_progress_pv);
            if (mArea.percent < 0) {
                pv.setProgress(mArea.percent);
                pv.setProgressColor(getResources().getColor(R.color.red));
            } else {
                pv.setProgressColor(getResources().getColor(R.color.blue));
                pv.setProgress(mArea.percent);
            }

            return view;
        }
    }

    /**
     * Keeps its own reference to the backing list so sortGradeContrastList can reorder it in
     * place. Slot 0 shows one total line; slots 1 and 2 show the current and compare totals. The
     * progress bar is red for a negative percent.
     */
    private class GradeContrastAdapter extends ArrayAdapter<SalesGradeContrastResponse.SalesGradeContrast> {
        private List<SalesGradeContrastResponse.SalesGradeContrast> SalesGradeContrastList = new ArrayList<>();

        public GradeContrastAdapter(Context context, List<SalesGradeContrastResponse.SalesGradeContrast> ableList) {
            super(context, -1, ableList);
            this.SalesGradeContrastList = ableList;
        }

        public List<SalesGradeContrastResponse.SalesGradeContrast> getSalesGradeContrastList() {
            return SalesGradeContrastList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.item_sales_detail_grade, null);
            } else {
                view = convertView;
            }
            SalesGradeContrastResponse.SalesGradeContrast mGradeContrast = getItem(position);

            LinearLayout layout = ViewHolder.get(view, R.id.right_layout);

            TextView mNameTv = ViewHolder.get(view, R.id.name_tv);
            if (!TextUtils.isEmpty(mGradeContrast.name)) {
                mNameTv.setText(mGradeContrast.name);
            }

            LinearLayout gradeSalesLy = ViewHolder.get(view, R.id.grade_sales_Ly);
            TextView mGradeSalesTv = ViewHolder.get(view, R.id.grade_sales_tv);

            LinearLayout contrastLy = ViewHolder.get(view, R.id.contrast_Ly);
            TextView mPresentTv = ViewHolder.get(view, R.id.number_tv);
            TextView mContrastTv = ViewHolder.get(view, R.id.act_tv);

            if (mSelectTimeSlot == 0) {
                contrastLy.setVisibility(View.GONE);
                gradeSalesLy.setVisibility(View.VISIBLE);
                mGradeSalesTv.setText(SalesParameter.sCountType == 1 ? "¥" + mGradeContrast.total : String.valueOf(mGradeContrast.total));
            } else if (mSelectTimeSlot == 1 || mSelectTimeSlot == 2) {
                contrastLy.setVisibility(View.VISIBLE);
                gradeSalesLy.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(String.valueOf(mGradeContrast.total))) {
                    if (SalesParameter.sCountType == 1)
                        mPresentTv.setText("当前：" + "¥" + mGradeContrast.total);
                    else
                        mPresentTv.setText("当前：" + mGradeContrast.total);
                }
                if (SalesParameter.sCountType == 1)
                    mContrastTv.setText("对比：" + "¥" + mGradeContrast.contrastTotal);
                else
                    mContrastTv.setText("对比：" + mGradeContrast.contrastTotal);

            }

            ProgressView pv = ViewHolder.get(view, R.id.ia_progress_pv);
            if (mGradeContrast.percent < 0) {
                pv.setProgress(mGradeContrast.percent);
                pv.setProgressColor(getResources().getColor(R.color.red));
            } else {
                pv.setProgressColor(getResources().getColor(R.color.blue));
                pv.setProgress(mGradeContrast.percent);
            }

            return view;
        }
    }

    /**
     * True while the arc menu's show or hide animation runs. Both methods return early while it is
     * set, so a stream of ACTION_MOVE events past the threshold starts only one animation at a
     * time.
     */
    private boolean doingAnimation = false;

    /**
     * Slides the menu out and sets it GONE only when the animation ends, so it stays drawn during
     * the slide.
     */
    private synchronized void hideArcMenu() {
        if (arcMenu.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation)
            return;
        doingAnimation = true;
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        arcMenu.startAnimation(anim);
        anim.setAnimationListener(new BaseAnimationListener() {
            @Override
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
        // Visibility is set before starting so the slide-in is drawn; doingAnimation clears when
        // the animation ends.
        arcMenu.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        arcMenu.startAnimation(anim);
        anim.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;
            }
        });
    }
}
