/*
 * Shows a drill-down list of areas and then outlets, comparing unit counts and sales between a
 * current and a comparison date range, with a percentage change on each row. At startup the saved
 * sales filter is fetched and the filter dialog opens; the list loads only after a successful
 * submit, through requestData, which loads the rows for the current level and parent id. Tapping a
 * row pushes the parent id and title onto mPidList and mPnameList and reloads one level deeper.
 * Back pops those stacks until they are empty, then finishes. The arc menu re-sorts the loaded
 * rows by count or sales change, and vertical swipes show or hide it.
 */
package com.dortevio.cd.noahstat.client.activity.network;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.NetworkStateParameter;
import com.dortevio.cd.noahstat.client.entity.gson.network.NetworkIncreaseResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.DialogAddDate;
import com.dortevio.cd.noahstat.client.ui.DialogNetworkSalesFliter;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own top bar, date and add buttons, and for list item clicks. mFlag,
 * curLevel and the two parent stacks together describe which level is on screen and must change
 * together.
 */
public class NetworkIncreaseNewActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    protected static final int NETWORK_INFO_EDIT = 110;
    private static final int REQUEST_SELECT_COMPARE_DATE = 111;
    private static final int REQUEST_SELECT_DATE = 112;
    /**
     * Earliest date the calendar picker offers, for both the current and the comparison range.
     */
    private String minDate = "2013-12-31";
    /**
     * Current range, sent as currentStartTime and currentEndTime; the com pair below is the
     * comparison range, sent as contrastStartTime and contrastEndTime.
     */
    private String startDate;
    private String endDate;
    private String comStartDate;
    private String comEndDate;

    private ArcMenu arcMenu;

    private ListView mListView;
    private View mEmptyView;
    private CompanyAdapter mAdapter;
    /**
     * Copy of the last response rows, kept beside the adapter's own list; sorting reorders only
     * the adapter's list.
     */
    private List<NetworkIncreaseResponse.NetworkIncrease> mNetwokNosalesList = new ArrayList<NetworkIncreaseResponse.NetworkIncrease>();
    private int mFlag = 0;  //0 区域列表 1 网点列表
    /**
     * Parallel stacks of the parent ids and titles above the current level. One entry is pushed
     * per drill-down and popped per back press, so their size is the depth below the root.
     */
    private List<String> mPidList = new ArrayList<String>();
    private List<String> mPnameList = new ArrayList<String>();
    private String curTitle;
    /**
     * "0" marks the root; requestData sends parentId only for other values.
     */
    private String curId;
    /**
     * Level sent to the server; starts at 0 and rises by one per drill-down.
     */
    private int curLevel;
    private int curSortType = 0;//0 台数 1 销售额
    /**
     * Direction for the sales sort; sortTagCount below is a separate direction for the count sort,
     * so each sort key keeps its own order.
     */
    private int sortTag = 1; //1 升序 0 降序
    private int sortTagCount = 1;  //1 升序 0 降序

    private int choiceType = 1;   //0 按台数筛选 1 按区间筛选
    private String salesRange = ""; //用户上次输入的值
    /**
     * Default ranges, used until a fetched saved filter replaces them.
     */
    private List<String> salesRanglist = new ArrayList<String>(Arrays.asList("0-30", "30-50", "50-100", "100-")); //用户选中的对话框的东西

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_network_increase);
        // Views must exist before listeners are attached and before initData starts the first
        // request.
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        setTopBarView(true, this, "网点状态", R.drawable.ic_models_01, this);
        setTopDateView(true, this, this);
        // Both ends default to today, and the comparison range defaults to a single day derived
        // from the start date by Utils.getLastYearByDate.
        startDate = Utils.getTodayDate();
        endDate = Utils.getTodayDate();
        addDateBtn.setOnClickListener(this);
        // Stored in static fields of NetworkStateParameter, so other code reading them sees the
        // same current range.
        NetworkStateParameter.sStartDate = startDate;
        NetworkStateParameter.sEndDate = endDate;
        comStartDate = comEndDate = Utils.getLastYearByDate(NetworkStateParameter.sStartDate);
        setCurrentDate(startDate, endDate);
        setCompareDate(comStartDate, comEndDate);
        comDateLayout.setSelected(true);

        arcMenu = (ArcMenu) findViewById(R.id.ans_menu);
        ((ViewGroup) arcMenu.getChildAt(1)).getChildAt(1).setSelected(false);
        ((ViewGroup) arcMenu.getChildAt(1)).getChildAt(0).setSelected(true);

        mListView = (ListView) findViewById(R.id.fc_list);
        mEmptyView = findViewById(R.id.fc_empty_v);
        // The adapter gets its own empty list, separate from mNetwokNosalesList.
        mAdapter = new CompanyAdapter(getBContext(), new ArrayList<NetworkIncreaseResponse.NetworkIncrease>());
        mListView.setAdapter(mAdapter);
        WatermarkView watermarkView = (WatermarkView) findViewById(R.id.ans_watermark_v);
        // The watermark shows the user's phone number only when one is set.
        if (!TextUtils.isEmpty(getGUser().cellPhone)) {
            watermarkView.setText(getGUser().cellPhone);
        }
    }

    private void initListener() {
        arcMenu.setMenuListener(mArcMenuListener);
        mListView.setOnItemClickListener(this);
        // The same touch listener on the list and on the empty view lets swipes toggle the menu
        // whether or not rows are shown.
        mListView.setOnTouchListener(mTouchListener);
        mEmptyView.setOnTouchListener(mTouchListener);
    }

    @Override
    public void onClick(View v) {
        // Any click first collapses an open arc menu.
        arcMenu.close();
        switch (v.getId()) {
            case R.id.add_btn:
                showAddDateDialog();
                break;
            case R.id.btb_top_left_btn:
                onBackPressed();
                break;
            case R.id.btb_top_right_btn:
                // The top right button reloads the saved filter and reopens the filter dialog, as
                // at startup.
                requestGetSalesType();
                break;
            case R.id.current_date_layout:
                Intent startIntent = new Intent(getBContext(), CalendarActivity.class);
                startIntent.putExtra("startDate", startDate);
                startIntent.putExtra("endDate", endDate);
                startIntent.putExtra("minDate", minDate);
                startIntent.putExtra("type", 1);
                startActivityForResult(startIntent, REQUEST_SELECT_DATE);
                break;
            case R.id.compare_date_layout:
                Intent comIntent = new Intent(getBContext(), CalendarActivity.class);
                comIntent.putExtra("startDate", comStartDate);
                comIntent.putExtra("endDate", comEndDate);
                // The picker for the comparison range also receives the current range, under the
                // comStartDate and comEndDate keys.
                comIntent.putExtra("comStartDate", startDate);
                comIntent.putExtra("comEndDate", endDate);
                comIntent.putExtra("type", 1);
                comIntent.putExtra("minDate", minDate);
                startActivityForResult(comIntent, REQUEST_SELECT_COMPARE_DATE);
                break;
        }
    }

    private void showFilterDialog() {
        // The dialog starts from choiceType and salesRanglist, which requestGetSalesType may have
        // replaced with the saved values.
        final DialogNetworkSalesFliter dialog = new DialogNetworkSalesFliter(this, choiceType, salesRanglist);
        dialog.setOkBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the check, so an empty range selection only shows a
                // toast, and the user has to reopen the filter from the top right button.
                dialog.dismiss();
                //判断 选择的是否正确
                choiceType = dialog.getChoiceType();
                salesRanglist = dialog.getSalesRangeList();
                // Only range mode needs at least one range; mode 0 submits even with an empty
                // list.
                if (salesRanglist.size() == 0 && choiceType == 1) {
                    showToast("请选择筛选范围");
                } else {
                    requestSubmitSalesType();
                }
            }
        });
        dialog.show();
    }

    private void showAddDateDialog() {
        final DialogAddDate dialog = new DialogAddDate(this);
        dialog.setOkBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int count = dialog.getDayCount();
                // The same day count is passed for both ends of the comparison range; the current
                // range is left unchanged.
                comStartDate = Utils.getDateAdd(comStartDate, count);
                comEndDate = Utils.getDateAdd(comEndDate, count);
                setCompareDate(comStartDate, comEndDate);
                requestData();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The main picker also returns a comparison range, so both ranges are replaced; data !=
        // null skips a result that carries no intent.
        if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK && data != null) {
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            NetworkStateParameter.sStartDate = startDate;
            NetworkStateParameter.sEndDate = endDate;
            comStartDate = data.getStringExtra("comStartDate");
            comEndDate = data.getStringExtra("comEndDate");
            setCurrentDate(startDate, endDate);
            setCompareDate(comStartDate, comEndDate);
            requestData();
        }
        if (requestCode == REQUEST_SELECT_COMPARE_DATE && resultCode == RESULT_OK && data != null) {
            // The comparison picker returns its range under startDate and endDate, and these go
            // into the compare fields only.
            comStartDate = data.getStringExtra("startDate");
            comEndDate = data.getStringExtra("endDate");
            setCompareDate(comStartDate, comEndDate);
            requestData();
        }
    }

    private void initData() {
        // Starts at the root: curId "0" means no parentId is sent, and curLevel keeps its default
        // of 0.
        curTitle = "网点状态";
        curId = "0";
        // No list data is loaded here; the first requestData call comes only after the filter
        // dialog is confirmed and submitted.
        requestGetSalesType();
    }

    private void requestSubmitSalesType() {
        showXProgressDialog(R.string.tip_loading_data);
        String url = NetUrl.GET_NETSTATE_INCREASE_FLITER;
        url += "choiceType=" + choiceType;
        // This local joined string is separate from the salesRange field; when it is empty, the
        // salesRange parameter is left out.
        String salesRange = Utils.stringlistToStr(salesRanglist);
        if (!TextUtils.isEmpty(salesRange)) {
            url += "&salesRange=" + salesRange;
        }
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // A msgCode of 301 reloads the list with the new filter; any other code shows
                    // the server's message and leaves the rows as they are.
                    if (json.getInt("msgCode") == 301) {
                        requestData();
                    } else {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.server_error));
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

    private void requestGetSalesType() {
        showXProgressDialog(R.string.tip_loading_data);
        String url = NetUrl.GET_NETSTATE_INCREASE_FLITER_HISTORY;
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);

                    // With msgCode 302, the saved range string and mode replace the current
                    // filter, and the string is split into salesRanglist for the dialog.
                    if (json.getInt("msgCode") == 302) {
                        JSONObject data = json.getJSONObject("data");
                        salesRange = data.getString("totalSalesRange"); //上一次搜索的请求
                        choiceType = data.getInt("selectedType"); //上次搜索的选中的类型
                        salesRanglist = Utils.stringsToStringList(salesRange);
                    } else {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.server_error));
                }
                // The dialog opens after any reply, whether it parsed or not, so a missing history
                // still lets the user pick a filter; a network error skips the dialog.
                showFilterDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissXProgressDialog();
                showToast(error.getMessage());
            }
        });
    }


    private void requestData() {
        // Old rows are cleared and the list is redrawn before the request, so the previous level's
        // rows never show while the new level loads or if it fails.
        mAdapter.clear();
        mNetwokNosalesList.clear();
        mAdapter.notifyDataSetChanged();
        String url = String.format(NetUrl.GET_NETSTATE_INCREASE);
        // Every reload sends both date ranges, curLevel, and mFlag as listType, so callers must
        // update these before calling.
        url += "&currentStartTime=" + startDate + "&currentEndTime=" + endDate + "&contrastStartTime=" + comStartDate + "&contrastEndTime=" + comEndDate + "&level=" + curLevel + "&listType=" + mFlag;
        if (!curId.equals("0")) {
            url += "&parentId=" + curId;
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                try {
                    // Gson maps the whole reply; an unparsable reply throws and is caught below as
                    // a server error.
                    NetworkIncreaseResponse mNetworkNosales = new Gson().fromJson(response, NetworkIncreaseResponse.class);
                    if (mNetworkNosales != null && mNetworkNosales.msgCode == 302) {
                        if (mNetworkNosales.data != null) {
                            // Change notifications are paused so that addAll and the sort do not
                            // each redraw. The single notifyDataSetChanged afterwards redraws once
                            // and, as ArrayAdapter does, turns notifications back on.
                            mAdapter.setNotifyOnChange(false);
                            mNetwokNosalesList.addAll(mNetworkNosales.data);
                            mAdapter.addAll(mNetwokNosalesList);
                            // Rows are sorted with the current sort key and direction before the
                            // first draw.
                            doSort();
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Falls back to a fixed failure text when there is no reply object or no
                        // message.
                        showToast(mNetworkNosales != null && mNetworkNosales.message != null ? mNetworkNosales.message : "获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.server_error));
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


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        arcMenu.close();
        NetworkIncreaseResponse.NetworkIncrease mNosales = mAdapter.getItem(position);
        // In the area list, a tap drills one level down; in the outlet list, it opens the outlet's
        // detail screen.
        if (mFlag == 0) {
            // The check runs before curLevel++, so a tap at level 3 switches to the outlet list
            // and requests level 4 with listType 1. For example, from the root three taps reach
            // level 3, and the fourth shows outlets.
            if (curLevel == 3) {
                mFlag = 1;
            }
            addNameAndId(mNosales);
            curLevel++;
            requestData();
        } else {
            startNetworkInfoActivity(mNosales);
        }
    }

    private void startNetworkInfoActivity(NetworkIncreaseResponse.NetworkIncrease mNosales) {
        Intent mInfoIntent = new Intent(getBContext(), NetworkInfoActivity.class);
        // In the outlet list, the row's areaId and areaName serve as the outlet id and name.
        mInfoIntent.putExtra("networkId", mNosales.areaId);
        mInfoIntent.putExtra("networkName", mNosales.areaName);
        mInfoIntent.putExtra("startDate", startDate);
        mInfoIntent.putExtra("endDate", endDate);
        startActivity(mInfoIntent);
    }

    @Override
    public void onBackPressed() {
        // An empty title stack means the root level is on screen, so back leaves the screen.
        if (mPnameList.size() < 1) {
            finish();
            return;
        }
        // Going up from any outlet list returns to the area list, however it was reached. For
        // example, outlets shown at level 2 after a right-button tap at level 1 go back to areas
        // at level 1.
        if (mFlag == 1) {
            mFlag = 0;
        }
        curLevel--;
        // Restores the parent's id and title before reloading, since requestData reads curId.
        removeNameAndId();
        requestData();
    }

    /**
     * Binds one row per area or outlet; what the labels show depends on mFlag at bind time.
     */
    class CompanyAdapter extends ArrayAdapter<NetworkIncreaseResponse.NetworkIncrease> {

        public CompanyAdapter(Context context, List<NetworkIncreaseResponse.NetworkIncrease> objects) {
            // Resource id 0 is passed because getView inflates item_network_increase itself.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated views are reused, and every field is set on each bind, so recycled rows
                // carry no stale values.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_network_increase, null);
            }
            NetworkIncreaseResponse.NetworkIncrease mNosales = getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.ins_name_tv);
            TextView normalTv = ViewHolder.get(convertView, R.id.ins_net_leader_tv);
            TextView totalTv = ViewHolder.get(convertView, R.id.ins_net_address_tv);
            nameTv.setText(mNosales.areaName);
            //同比台数
            TextView numTongbiTv = ViewHolder.get(convertView, R.id.num_tongbi_percent_tv);
            //同比销售额
            TextView moneyTongbiTv = ViewHolder.get(convertView, R.id.money_tongbi_percent_tv);
            //当前台数
            TextView currentNumTv = ViewHolder.get(convertView, R.id.current_num_tv);
            //当前销售额
            TextView currenMonryTv = ViewHolder.get(convertView, R.id.current_money_tv);
            //对比台数
            TextView compareNumTv = ViewHolder.get(convertView, R.id.compare_num_tv);
            //对比销售额
            TextView compareMonryTv = ViewHolder.get(convertView, R.id.compare_money_tv);
            //取消状态
            ImageView cancelStateIv = ViewHolder.get(convertView, R.id.ins_canceled_v);

            //台数Rank
            ImageView countRankIv = ViewHolder.get(convertView, R.id.count_rank_change_iv);
            //销售额rank
            ImageView moneyRankIv = ViewHolder.get(convertView, R.id.money_rank_change_iv);

            View rightBtn = ViewHolder.get(convertView, R.id.ins_next_iv);
            // The position tag is rewritten on every bind because recycled rows move between
            // positions; the shared listener reads it back.
            rightBtn.setTag(position);
            rightBtn.setOnClickListener(mItemRightlClickListener);
            // Percentages print with two decimals in the device locale, so 3.5 becomes 3.50%.
            numTongbiTv.setText(String.format(Locale.getDefault(), "%.2f%%", mNosales.totalPercent));
            moneyTongbiTv.setText(String.format(Locale.getDefault(), "%.2f%%", mNosales.totalSalesPercent));
            currentNumTv.setText(mNosales.currentTotal + "台");
            currenMonryTv.setText("¥" + mNosales.currentTotalSales);
            compareNumTv.setText(mNosales.contrastTotal + "台");
            compareMonryTv.setText("¥" + mNosales.contrastTotalSales);
            // Zero change shows gray, with the arrow INVISIBLE so the layout keeps its space. A
            // rise shows blue with the arrow selected, and a fall shows red with it unselected.
            if (mNosales.totalPercent == 0) {
                numTongbiTv.setTextColor(getResources().getColor(R.color.gray3));
                countRankIv.setVisibility(View.INVISIBLE);
            } else if (mNosales.totalPercent > 0) {
                numTongbiTv.setTextColor(getResources().getColor(R.color.blue));
                countRankIv.setVisibility(View.VISIBLE);
                countRankIv.setSelected(true);
            } else {
                numTongbiTv.setTextColor(getResources().getColor(R.color.red));
                countRankIv.setVisibility(View.VISIBLE);
                countRankIv.setSelected(false);
            }
            if (mNosales.totalSalesPercent == 0) {
                moneyTongbiTv.setTextColor(getResources().getColor(R.color.gray3));
                moneyRankIv.setVisibility(View.INVISIBLE);
            } else if (mNosales.totalSalesPercent > 0) {
                moneyTongbiTv.setTextColor(getResources().getColor(R.color.blue));
                moneyRankIv.setVisibility(View.VISIBLE);
                moneyRankIv.setSelected(true);
            } else {
                moneyTongbiTv.setTextColor(getResources().getColor(R.color.red));
                moneyRankIv.setVisibility(View.VISIBLE);
                moneyRankIv.setSelected(false);
            }

            rightBtn.setEnabled(true);
            // Area rows show the normal and total outlet counts. Outlet rows show the contact and
            // area names, plus a canceled mark when status is 0.
            if (mFlag == 0) {
                cancelStateIv.setVisibility(View.GONE);
                normalTv.setText("正常网点:" + mNosales.normalNetworkNum);
                totalTv.setText("网点总数:" + mNosales.networkNum);
            } else {
                rightBtn.setEnabled(true);
                normalTv.setText(mNosales.netConcatName);
                totalTv.setText(mNosales.netAreaName);
                if (mNosales.status == 0) {
                    cancelStateIv.setVisibility(View.VISIBLE);
                } else {
                    cancelStateIv.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Pushes the current id and title as the parent, then makes the tapped row current; callers
     * raise curLevel and reload afterwards.
     */
    protected void addNameAndId(NetworkIncreaseResponse.NetworkIncrease mNosales) {
        mPidList.add(curId);
        mPnameList.add(curTitle);
        curId = String.valueOf(mNosales.areaId);
        curTitle = mNosales.areaName;
        setTopTitle(mNosales.areaName);
    }

    private void removeNameAndId() {
        // Pops the last parent. Callers must make sure the stacks are not empty, as onBackPressed
        // does through mPnameList.
        curId = mPidList.get(mPidList.size() - 1);
        curTitle = mPnameList.get(mPnameList.size() - 1);
        setTopTitle(mPnameList.get(mPnameList.size() - 1));
        mPnameList.remove(mPnameList.size() - 1);
        mPidList.remove(mPidList.size() - 1);
        Debug.log("removemPnameList" + mPnameList);
        Debug.log("removemPidList" + mPidList);
    }

    /**
     * Zero or one row needs no ordering.
     */
    private void doSort() {
        if (mAdapter.getCount() <= 1) {
            return;
        }

        mAdapter.sort(new Comparator<NetworkIncreaseResponse.NetworkIncrease>() {
            @Override
            public int compare(NetworkIncreaseResponse.NetworkIncrease lhs, NetworkIncreaseResponse.NetworkIncrease rhs) {
                // The count sort uses totalPercent with sortTagCount, and the sales sort uses
                // totalSalesPercent with sortTag. Direction 1 is ascending: changes of 5.0 and
                // -2.0 put -2.0 first with 1 and 5.0 first with 0, and equal values compare as 0.
                if (curSortType == 0) {
                    if (lhs.totalPercent > rhs.totalPercent) {
                        return sortTagCount == 0 ? -1 : 1;
                    } else if (lhs.totalPercent < rhs.totalPercent) {
                        return sortTagCount == 0 ? 1 : -1;
                    }
                } else {
                    if (lhs.totalSalesPercent > rhs.totalSalesPercent) {
                        return sortTag == 0 ? -1 : 1;
                    } else if (lhs.totalSalesPercent < rhs.totalSalesPercent) {
                        return sortTag == 0 ? 1 : -1;
                    }
                }
                return 0;
            }
        });

    }

    /**
     * Handles the arrow at a row's right side. In the area list it jumps straight to that area's
     * outlet list, skipping any lower area levels; in the outlet list it opens the detail screen,
     * as a row tap does.
     */
    private android.view.View.OnClickListener mItemRightlClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            arcMenu.close();
            int position = (Integer) v.getTag();
            Debug.log("position:" + position);
            NetworkIncreaseResponse.NetworkIncrease mNosales = mAdapter.getItem(position);
            if (mFlag == 1) {
                startNetworkInfoActivity(mNosales);
            } else {
                addNameAndId(mNosales);
                curLevel++;
                // mFlag is set after addNameAndId but before requestData, so the request asks for
                // listType 1 at the next level.
                mFlag = 1;
                requestData();
            }

        }
    };

    private ArcMenu.ArcMenuListener mArcMenuListener = new ArcMenu.ArcMenuListener() {
        @Override
        public void onMenuOpen() {
        }

        @Override
        public void onMenuClose() {
        }

        @Override
        public void onItemClick(View view, int pos) {
            // position0 开始的，所以和index相等
            if (pos <= 1) {
                // The highlight moves to the tapped item: each menu child except the last is
                // compared with the tapped view by its first child, and only the match stays
                // selected.
                int count = arcMenu.getChildCount() - 1;
                for (int i = 0; i < count; i++) {
                    View child = arcMenu.getChildAt(i);
                    if (((ViewGroup) view).getChildAt(0) == ((ViewGroup) child).getChildAt(0)) {
                        ((ViewGroup) child).getChildAt(0).setSelected(true);
                    } else {
                        ((ViewGroup) child).getChildAt(0).setSelected(false);
                    }
                }
            }
            // Position 0 sorts by sales change and position 1 by count change. If the tapped
            // item's second child is selected, the sort is descending (tag 0); otherwise it is
            // ascending.
            switch (pos) {
                case 0:
                    curSortType = 1;
                    sortTag = ((ViewGroup) view).getChildAt(1).isSelected() ? 0 : 1;
                    doSort();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    curSortType = 0;
                    sortTagCount = ((ViewGroup) view).getChildAt(1).isSelected() ? 0 : 1;
                    doSort();
                    mAdapter.notifyDataSetChanged();
                    break;
            }

        }

    };

    /**
     * Raw Y of the last ACTION_DOWN, used as the reference point for the swipe distance.
     */
    private float downY;

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch on the list or empty view collapses an open menu.
            arcMenu.close();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offset = event.getRawY() - downY;
                    // A drag of more than 50 pixels down from the press point shows the menu, and
                    // more than 50 up hides it; smaller moves do nothing.
                    if (offset > 50) {
                        showArcMenu();
                    } else if (offset < -50) {
                        hideArcMenu();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning false leaves the event to the view, so scrolling and row taps still work.
            return false;
        }
    };
    /**
     * True while either menu animation runs; show and hide both return early while it is set, so
     * their animations never overlap.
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
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        arcMenu.startAnimation(anim);
        anim.setAnimationListener(new BaseAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu is set GONE only when the slide-out ends, so it stays visible while the
                // animation plays; clearing the flag then allows the next show.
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
        // The menu must be visible before the slide-in starts, or the animation would not be seen.
        arcMenu.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        arcMenu.startAnimation(anim);
        anim.setAnimationListener(new BaseAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the flag is cleared here, since visibility was already set before the
                // animation.
                doingAnimation = false;
            }

        });
    }
}
