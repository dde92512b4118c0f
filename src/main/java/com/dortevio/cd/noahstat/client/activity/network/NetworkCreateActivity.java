/*
 * Lists newly created sales outlets for a date range, with a running total, and lets the user
 * drill down from regions to individual outlets. requestData builds a query from the current node
 * (curId, curLevel), the mode fields (mPageType, mFlag), the dates and an optional keyword, then
 * refills the list, sums the counts and sorts the rows. Drilling down pushes the current id and
 * title onto the parallel stacks mPidList/mPnameList, and onBackPressed pops them, so item clicks
 * and back presses must stay in step. Vertical swipes on the list slide an arc menu in or out; the
 * menu offers sort, search and help.
 */
package com.dortevio.cd.noahstat.client.activity.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.HelpDocsUrls;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.TaskParameter;
import com.dortevio.cd.noahstat.client.entity.gson.network.NetworkCreateOrLogout;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// 新建网点提醒
public class NetworkCreateActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    protected static final int NETWORK_INFO_EDIT = 110;
    /**
     * Request code for the calendar picker; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQUEST_SELECT_DATE= 111;
    static final String DATE_FORMAT = "%d-%02d-%02d";
    private TextView mCountAllNameTv;
    private TextView mCountAllTv;
    private ImageView mSwitchCountBtn;
    private EditText fcSearchEt;
    private ArcMenu arcMenu;
    private LinearLayout mSearchLayout;
    private String startDate;
    private String endDate;
    /**
     * Earliest date the calendar may offer; it is passed as the "minDate" extra.
     */
    private String minDate = "2015-01-01";
    /**
     * Filled from the search box and URL-encoded in requestData. It is cleared to "" in every
     * response and error path, so a keyword applies to exactly one request.
     */
    private String keyWord;

    /**
     * Rows from the latest response, used only for the total. The adapter keeps its own separate
     * list, so doSort reorders the displayed rows but not this one.
     */
    private List<NetworkCreateOrLogout.CreateOrLogout> mNetwokCreatOrLogoutList = new ArrayList<NetworkCreateOrLogout.CreateOrLogout>();
    private CompanyAdapter mAdapter;
    private ListView mListView;
    private View mEmptyView;

    private int mPageType = 1; // 1 代表首页 2代表公司
    private int mFlag = 1;     // 1代表城市  2代表网点

    /**
     * Becomes true after the first non-empty search; that search pushed one extra stack entry,
     * which back pops.
     */
    private Boolean isSearch = false;
    /**
     * Current node sent as "id" and "level"; initData starts at id "0" with the default level 0.
     */
    private String curId;
    private int curLevel;
    private String curTitle;
    private int savedLevel; // 用于保存level值，在二级菜单的时候用到

    /**
     * Parallel stacks of the parent ids and titles. Every push (addNameAndId, the first search)
     * and every pop (removeNameAndId) touches both, so their sizes stay equal.
     */
    private List<String> mPidList = new ArrayList<String>();
    private List<String> mPnameList = new ArrayList<String>();
    private int sortTag = 0; // 0表示降序， 1表示升序
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the listeners and requestData use the views and adapter created in
        // initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_netwok_logout);
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        // The toolbar back button closes the menu and then reuses onBackPressed, so it follows the
        // same drill-up logic as the system back key.
        setTopBarView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arcMenu.close();
                onBackPressed();
            }
        }, "新建网点销量", null, null);
        // Passes this activity as click listener; onClick opens the calendar for
        // R.id.current_date_layout.
        setTopDateView(false, this, this);
        mSwitchCountBtn = (ImageView) findViewById(R.id.switch_count);
        // Shown as selected, but clicking it only shows a toast.
        mSwitchCountBtn.setSelected(true);
        mSwitchCountBtn.setOnClickListener(this);
        mCountAllTv = (TextView) findViewById(R.id.count_all_tv);
        mCountAllNameTv = (TextView) findViewById(R.id.count_all_name);
        mCountAllNameTv.setText("新建总数");
        setViewDate();
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchLayout.setVisibility(View.GONE);
        fcSearchEt = (EditText) findViewById(R.id.fc_search_et);
        arcMenu = (ArcMenu) findViewById(R.id.ac_menu);
        ViewGroup item1 = ((ViewGroup) arcMenu.getChildAt(0));
        // Pre-selects the second child of the first menu item; the sort handler reads that state,
        // and selected maps to sortTag 0, which matches the initial descending order.
        item1.getChildAt(1).setSelected(true);
        mListView = (ListView) findViewById(R.id.fc_list);
        mEmptyView = findViewById(R.id.fc_empty_v);
        // The adapter starts with its own empty list, which is separate from
        // mNetwokCreatOrLogoutList.
        mAdapter = new CompanyAdapter(getBContext(), new ArrayList<NetworkCreateOrLogout.CreateOrLogout>());
        mListView.setAdapter(mAdapter);
    }
    private void setViewDate() {
        // Both dates default to today, so the first load covers a single day.
        startDate = Utils.getTodayDate();
        endDate = Utils.getTodayDate();
        setCurrentDate(startDate, endDate);
    }

    private void initListener() {
        // Only IME_ACTION_SEARCH is handled. A non-empty keyword reloads the list, and only the
        // first search pushes the current id and title, because repeated searches stay on the same
        // node. An empty keyword just hides the box. Returning false lets default IME handling
        // continue.
        fcSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWord = fcSearchEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyWord)) {
                        requestData();
                        if(!isSearch) {
                            mPidList.add(curId);
                            mPnameList.add(curTitle);
                            isSearch = true;
                        }
                    }
                    mSearchLayout.setVisibility(View.GONE);
                    fcSearchEt.clearFocus();
                    hideInputMethod();
                }
                return false;
            }
        });
        arcMenu.setMenuListener(mArcMenuListener);
        mListView.setOnItemClickListener(this);
        // The list and the empty view share one touch listener, so the swipe gestures also work
        // when there are no rows.
        mListView.setOnTouchListener(mTouchListener);
        mEmptyView.setOnTouchListener(mTouchListener);
    }


    /**
     * Opened from arc menu position 1; the editor action above closes the box again.
     */
    protected void search() {
        mSearchLayout.setVisibility(View.VISIBLE);
        fcSearchEt.requestFocus();
        showInputMethod(fcSearchEt);
    }

    private void initData() {
        curTitle = "新建网点提醒";
        curId = "0";
        requestData();
    }

    @Override
    public void onClick(View v) {
        // Every click closes the arc menu first.
        arcMenu.close();
        switch (v.getId()) {
            case R.id.current_date_layout:
                Intent startIntent = new Intent(getBContext(), CalendarActivity.class);
                startIntent.putExtra("startDate", startDate);
                startIntent.putExtra("endDate", endDate);
                startIntent.putExtra("minDate", minDate);
                startActivityForResult(startIntent, REQUEST_SELECT_DATE);
                break;
            case R.id.switch_count:
                showToast("当前只支持按照地区查看");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, keeps the old range.
        if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK && data != null) {
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            // The assignments inside the call also store the chosen range in TaskParameter's
            // static fields.
            setCurrentDate(TaskParameter.sStartDate = startDate, TaskParameter.sEndDate = endDate);
            requestData();
        }
    }

    private void requestData() {

        // Clears the displayed rows and the backing list before loading. A failed request
        // therefore leaves an empty list, and old rows are never added to the new total.
        mAdapter.clear();
        mNetwokCreatOrLogoutList.clear();
        mAdapter.notifyDataSetChanged();
        String url = String.format(NetUrl.GET_NETSTATE_CREATE_OR_LOGOUT);
        // Example at the root with mode 1: ...&id=0&type=1&level=0&status=1&falg=1. Status is
        // always 1 and the parameter name "falg" is sent exactly as written.
        url += "&user_id=" + getGUser().userid + "&start_time=" + startDate
                + "&end_time=" + endDate + "&id=" + curId + "&type=" + mPageType
                + "&level=" + curLevel + "&status=" + 1+ "&falg=" + mFlag;

        // keyWord is overwritten with its UTF-8 encoded form. The callbacks reset it, so the next
        // request neither encodes it twice nor reuses the filter.
        if (!TextUtils.isEmpty(keyWord)) {
            try {
                keyWord = URLEncoder.encode(keyWord, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += "&keyword=" + keyWord;
        }
        // Both callbacks dismiss this dialog.
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissXProgressDialog();
                        try {
                            keyWord = "";
                            NetworkCreateOrLogout mNetworkCreateOrLogout = new Gson().fromJson(s, NetworkCreateOrLogout.class);
                            // msgCode 302 is treated as success. Any other code shows the server
                            // message, or "获取数据失败" when the message or the whole object is null.
                            if (mNetworkCreateOrLogout != null && mNetworkCreateOrLogout.msgCode == 302) {
                                if(mNetworkCreateOrLogout.data != null) {
                                    // Auto-notify is turned off so that addAll and sort don't each
                                    // redraw; one notifyDataSetChanged at the end refreshes the
                                    // list.
                                    mAdapter.setNotifyOnChange(false);
                                    mNetwokCreatOrLogoutList.addAll(mNetworkCreateOrLogout.data);
                                    mAdapter.addAll(mNetwokCreatOrLogoutList);
                                    // The total is computed before sorting; a sum does not depend
                                    // on order.
                                    setCountAll();
                                    doSort();
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                showToast(mNetworkCreateOrLogout != null && mNetworkCreateOrLogout.message != null
                                        ? mNetworkCreateOrLogout.message : "获取数据失败");
                            }
                        } catch (Exception e) {
                            keyWord = "";
                            e.printStackTrace();
                            showToast("获取数据失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissXProgressDialog();
                        keyWord = "";
                        showToast(volleyError.getMessage());
                    }
                }, 120000);
    }

    /**
     * Sums count over every row; for example, rows of 3, 5 and 0 give 8. An empty list shows 0.
     */
    protected void setCountAll() {
        int countAll = 0;
        for (NetworkCreateOrLogout.CreateOrLogout mCreateOrLogout : mNetwokCreatOrLogoutList) {
            countAll += mCreateOrLogout.count;
        }
        mCountAllTv.setText(String.valueOf(countAll));
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        arcMenu.close();
        NetworkCreateOrLogout.CreateOrLogout mCreateOrLogout = mAdapter.getItem(position);
        if(mPageType == 1 && mFlag == 1 && !isSearch) {
            if (curLevel == 3) {
                mFlag = 2;
                savedLevel = curLevel;
                addNameAndId(mCreateOrLogout);
                requestData();
                return;
            }
            addNameAndId(mCreateOrLogout);
            curLevel += 1;
            requestData();
        } else if (mPageType == 2 && mFlag == 1){
            if(mCreateOrLogout.mark == 1){
                startNetworkInfoActivity(mCreateOrLogout);
            } else {
                addNameAndId(mCreateOrLogout);
                requestData();
            }

        } else {
            startNetworkInfoActivity(mCreateOrLogout);
        }
    }

    /**
     * The detail screen gets the row's id and name plus the current date range.
     */
    private void startNetworkInfoActivity(NetworkCreateOrLogout.CreateOrLogout mCreateOrLogout) {
        Intent mInfoIntent = new Intent(getBContext(), NetworkInfoActivity.class);
        mInfoIntent.putExtra("networkId", mCreateOrLogout.id);
        mInfoIntent.putExtra("networkName",mCreateOrLogout.name);
        mInfoIntent.putExtra("startDate",startDate);
        mInfoIntent.putExtra("endDate", endDate);
        startActivity(mInfoIntent);
    }

    /**
     * The current node is pushed before it is replaced, so removeNameAndId can restore it.
     */
    protected void addNameAndId(NetworkCreateOrLogout.CreateOrLogout mCreateOrLogout) {
        mPidList.add(curId);
        mPnameList.add(curTitle);
        curId =  String.valueOf(mCreateOrLogout.id);
        curTitle = mCreateOrLogout.name;
        setTopTitle(mCreateOrLogout.name);
    }

    @Override
    public void onBackPressed() {
        if(mPageType == 1 && mFlag == 1 && !isSearch) {
            if(mPnameList.size() < 1) {
                finish();
                return;
            }
            curLevel -=1;
            removeNameAndId();
            requestData();
        } else if (mPageType == 2 && mFlag == 1 && !isSearch) {
            if(mPnameList.size() < 1) {
                finish();
                return;
            }
            removeNameAndId();
            requestData();
        } else {
            if(isSearch && mFlag == 1) {
                isSearch = false;
            } else if (isSearch && mFlag == 2) {
                isSearch = false;
            } else {
                curLevel = savedLevel;
                mFlag = 1;
            }
            removeNameAndId();
            requestData();
        }

    }

    /**
     * Restores the top id and title and then removes them. The stacks must be non-empty, because
     * get(-1) throws IndexOutOfBoundsException.
     */
    private void removeNameAndId() {
        curId = mPidList.get(mPidList.size()-1);
        curTitle = mPnameList.get(mPnameList.size()-1);
        setTopTitle(mPnameList.get(mPnameList.size()-1));
        mPnameList.remove(mPnameList.size()-1);
        mPidList.remove(mPidList.size()-1);
        Debug.log("removemPnameList" + mPnameList);
        Debug.log("removemPidList" + mPidList);
    }


    private void doSort() {
        // Sorting zero or one row would change nothing.
        if(mAdapter.getCount() <= 1) return;
        // Flag 1 orders by count and flag 2 by sale_count. With sortTag 0, compare(2, 5) returns
        // 1, so 5 comes first (descending). Equal values return 0, and ArrayAdapter.sort uses
        // Collections.sort, which is stable, so ties keep the server order.
        mAdapter.sort(new Comparator<NetworkCreateOrLogout.CreateOrLogout>() {
            @Override
            public int compare(NetworkCreateOrLogout.CreateOrLogout lhs, NetworkCreateOrLogout.CreateOrLogout rhs) {
                if(mFlag == 1) {
                    if (lhs.count > rhs.count) {
                        return sortTag != 0 ? 1 : -1;
                    } else if (lhs.count < rhs.count) {
                        return sortTag == 0 ? 1 : -1;
                    }
                } else {
                    if (lhs.sale_count > rhs.sale_count) {
                        return sortTag != 0 ? 1 : -1;
                    } else if (lhs.sale_count < rhs.sale_count) {
                        return sortTag == 0 ? 1 : -1;
                    }
                }

                return 0;
            }
        });
    }

    /**
     * Rows inflate their own layout, so the resource id passed to super is 0.
     */
    class CompanyAdapter extends ArrayAdapter<NetworkCreateOrLogout.CreateOrLogout> {

        public CompanyAdapter(Context context, List<NetworkCreateOrLogout.CreateOrLogout> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_network_create_or_logout, null);
            }

            NetworkCreateOrLogout.CreateOrLogout mCreateOrLogout = getItem(position);
            final View rootLayout = ViewHolder.get(convertView, R.id.ic_root_layout);
            ImageView Networkimg = ViewHolder.get(convertView, R.id.ic_point_iv);
            TextView nameTv = ViewHolder.get(convertView, R.id.name_tv);
            TextView trueNameTv = ViewHolder.get(convertView, R.id.true_name_tv);
            TextView businessScopeTv = ViewHolder.get(convertView, R.id.business_scope_tv);
            TextView countTv = ViewHolder.get(convertView, R.id.count_tv);
            TextView saleCountTv = ViewHolder.get(convertView, R.id.sales_count_tv);
            TextView arealNameTv = ViewHolder.get(convertView, R.id.area_tv);
            LinearLayout mCompanyLayout = ViewHolder.get(convertView,R.id.company_layout);
            View rightBtn = ViewHolder.get(convertView, R.id.right_layout);
            // The tag carries the row position for the shared right-button listener. It is reset
            // on each bind because row views are recycled.
            rightBtn.setTag(position);
            rightBtn.setOnClickListener(mItemRightlClickListener);
            rootLayout.setEnabled(true);
            Networkimg.setSelected(true);
            // The three branches follow the same mode split as onItemClick. Each branch sets the
            // visibility of the area text, company block and icon, because a recycled row may
            // still show another mode's layout.
            if(mPageType == 1 && mFlag == 1 && !isSearch) {
                rightBtn.setEnabled(true);
                mCompanyLayout.setVisibility(View.GONE);
                Networkimg.setVisibility(View.GONE);
                arealNameTv.setVisibility(View.VISIBLE);
                arealNameTv.setText(mCreateOrLogout.name);
                saleCountTv.setText("至今销量:" + mCreateOrLogout.sale_count);
                countTv.setText("新建网点:" + mCreateOrLogout.count);
            } else if (mPageType == 2 && mFlag == 1 && !isSearch) {
                rightBtn.setEnabled(true);
                mCompanyLayout.setVisibility(View.VISIBLE);
                arealNameTv.setVisibility(View.GONE);
                Networkimg.setVisibility(View.GONE);
                nameTv.setText(mCreateOrLogout.name);
                trueNameTv.setText(mCreateOrLogout.true_name);
                businessScopeTv.setText(mCreateOrLogout.business_scope);
                saleCountTv.setText("至今销量:" + mCreateOrLogout.sale_count);
                // Rows with mark 1 show their creation time in place of the new-outlet count.
                if(mCreateOrLogout.mark == 1) {
                    countTv.setText(mCreateOrLogout.create_time);
                } else {
                    countTv.setText("新建网点:" + mCreateOrLogout.count);
                }
            } else {
                rightBtn.setEnabled(true);
                arealNameTv.setVisibility(View.GONE);
                mCompanyLayout.setVisibility(View.VISIBLE);
                Networkimg.setVisibility(View.VISIBLE);
                nameTv.setText(mCreateOrLogout.name);
                trueNameTv.setText(mCreateOrLogout.true_name);
                // In outlet and search views the scope field shows area_name instead of
                // business_scope.
                businessScopeTv.setText(mCreateOrLogout.area_name);
                saleCountTv.setText("至今销量:" + mCreateOrLogout.sale_count);
                countTv.setText(mCreateOrLogout.create_time);
            }
            return convertView;
        }
    }

    /**
     * The right button on a row always jumps straight to outlet mode (level 4, flag 2) from region
     * mode, and opens the detail screen when already in outlet mode.
     */
    private View.OnClickListener mItemRightlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            arcMenu.close();
            // Unboxes the Integer position tag that getView set.
            int position = (int)v.getTag();
            Debug.log("position:" + position);
            NetworkCreateOrLogout.CreateOrLogout mCreateOrLogout= (NetworkCreateOrLogout.CreateOrLogout) mAdapter.getItem(position);
            if(mFlag == 1) {
                // Skipping the save at level 4 keeps savedLevel from being overwritten with 4, so
                // back still restores the real region level.
                if(curLevel != 4) {
                    savedLevel = curLevel;
                }
                addNameAndId(mCreateOrLogout);
                curLevel = 4;
                mFlag = 2;
                requestData();
            } else {
                startNetworkInfoActivity(mCreateOrLogout);
            }

        }
    };
    /**
     * Raw Y position of the last ACTION_DOWN, used to measure swipe distance.
     */
    private float downY;
    private ArcMenu.ArcMenuListener mArcMenuListener = new ArcMenu.ArcMenuListener() {
        @Override
        public void onMenuOpen() {

        }

        @Override
        public void onMenuClose() {

        }

        @Override
        public void onItemClick(View view, int position) {
            switch (position) {
                case 1:
                    search();
                    break;
                case 0:
                    // A selected second child means descending (sortTag 0); otherwise ascending
                    // (1).
                    sortTag = ((ViewGroup)view).getChildAt(1).isSelected() ? 0:1;
                    doSort();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Intent helpintent = new Intent(getBContext(), HelpActivity.class);
                    helpintent.putExtra("helpDocsUrl", HelpDocsUrls.NET_CREATE);
                    startActivity(helpintent);
                    break;
            }
        }
    };
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the list or the empty view closes the expanded menu.
            arcMenu.close();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging more than 50 px down from the touch-down point shows the menu, and
                    // more than 50 px up hides it. Returning false leaves scrolling and clicks to
                    // the list.
                    if (event.getRawY() - downY > 50) {
                        showArcMenu();
                    } else if (event.getRawY() - downY < -50) {
                        hideArcMenu();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Set while a show or hide animation runs, so a swipe during the animation is ignored.
     */
    private boolean doingAnimation = false;

    /**
     * Returns early if the menu is already gone or animating. Visibility becomes GONE only in
     * onAnimationEnd, so the menu stays drawn while it slides out.
     */
    private synchronized void hideArcMenu() {
        if (arcMenu.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation) {
            return;
        }
        doingAnimation = true;
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        arcMenu.startAnimation(startAnimation);
        startAnimation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                arcMenu.setVisibility(View.GONE);
                doingAnimation = false;
            }
        });
    }

    /**
     * Visibility is set to VISIBLE before the animation starts so the slide-in is drawn; the flag
     * clears when the animation ends.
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
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        arcMenu.startAnimation(startAnimation);
        startAnimation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;
            }
        });

    }
}
