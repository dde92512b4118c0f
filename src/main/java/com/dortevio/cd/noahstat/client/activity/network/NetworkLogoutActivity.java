/*
 * Shows a list of outlet records with their counts for a date range, fetched from a server, and
 * lets the user drill down by tapping rows. Each drill-down pushes the current id and title onto
 * two parallel stacks, and back navigation pops them. The fields curId, curLevel, mFlag, isSearch
 * and keyWord are shared by requestData, onItemClick, onBackPressed and the adapter's getView, so
 * the request parameters and the row layout always follow the same state. A floating ArcMenu
 * offers sort by count, keyword search and help. A vertical drag on the list shows or hides that
 * menu.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import com.dortevio.cd.noahstat.client.entity.gson.network.NetworkCreateOrLogout.CreateOrLogout;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.ArcMenu.ArcMenuListener;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NetworkLogoutActivity extends BaseActivity implements OnItemClickListener, OnClickListener {

    static final String DATE_FORMAT = "%d-%02d-%02d";

    protected static final int NETWORK_INFO_EDIT = 110;
    // 日历
    private static final int REQUEST_SELECT_DATE = 111;
    /**
     * Passed to the calendar screen as the minDate extra, together with the current range.
     */
    private String minDate = "2015-01-01";

    /**
     * Both dates start as today's date in setViewDate and are replaced by the calendar result.
     * They go into every request and into the detail screen.
     */
    private String startDate;// 起始日期
    private String endDate;// 结束日期

    private TextView mCountAllTv;
    private TextView mCountAllNameTv;
    private LinearLayout mSearchLayout;

    /**
     * Holds the rows of the last successful response and is cleared at each request. It keeps the
     * server order, because doSort reorders only the adapter, and setCountAll sums over it.
     */
    private List<NetworkCreateOrLogout.CreateOrLogout> mNetwokCreatOrLogoutList = new ArrayList<NetworkCreateOrLogout.CreateOrLogout>();

    // 1是按地区显示，2是按行业显示
    private int mPageType = 1;

    // 1是一级页面，2是二级页面
    private int mFlag = 1;

    private ListView mListView;

    private CompanyAdapter mAdapter;

    private View mEmptyView;

    /**
     * Parallel stack to mPnameList: addNameAndId pushes to both and removeNameAndId pops both, so
     * the two lists must stay the same length.
     */
    private List<String> mPidList = new ArrayList<String>();
    /**
     * When this list is empty on a first-level page, back finishes the activity instead of
     * popping.
     */
    private List<String> mPnameList = new ArrayList<String>();
    /**
     * Sent as the id query parameter; starts at "0" for the root page.
     */
    private String curId;
    private String curTitle;
    /**
     * Starts at 0 and goes up by one per region drill-down. The value 4 marks a second-level page
     * entered through a row's right button.
     */
    private int curLevel;
    /**
     * 0 sorts rows by count from largest to smallest; 1 sorts from smallest to largest.
     */
    private int sortTag = 0;

    private ImageView mSwitchCountBtn;


    private ArcMenu arcMenu;

    private EditText fcSearchEt;

    /**
     * Set on the first non-empty keyword search, which also pushes one stack entry so back returns
     * to the page shown before the search.
     */
    protected boolean isSearch = false;

    /**
     * Cleared after every response or error, so later requests (back, date change) are not
     * filtered by an old keyword.
     */
    private String keyWord;
    /**
     * Level restored when back leaves a second-level page that was not a search.
     */
    private int savedLevel;


    /**
     * The view tag holds the row position written in getView. On a second-level page this opens
     * the detail screen. Otherwise it enters the second level for that row, with level 4 and flag
     * 2, and refetches. Example: at level 2, savedLevel becomes 2 and curLevel 4, and back later
     * restores 2.
     */
    private View.OnClickListener mItemRightlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            arcMenu.close();
            int position = (int) v.getTag();
            Debug.log("position:" + position);
            CreateOrLogout mCreateOrLogout = mAdapter.getItem(position);
            if (mFlag == 2) {
                startNetworkInfoActivity(mCreateOrLogout);
            } else {
                // 只有尚未进入二级页面时才记录当前层级
                if (curLevel != 4) {
                    savedLevel = curLevel;
                }
                addNameAndId(mCreateOrLogout);
                curLevel = 4;
                mFlag = 2;
                requestData();
            }
        }
    };


    /**
     * Menu positions: 0 sorts by count, 1 opens the search bar, 2 opens help.
     */
    private ArcMenuListener mArcMenuListener = new ArcMenuListener() {
        @Override
        public void onMenuOpen() {

        }

        @Override
        public void onMenuClose() {

        }

        @Override
        public void onItemClick(View view, int position) {
            switch (position) {
            case 0:
                if (mFlag == 2) {
                    showToast("当前页面无排序项，不支持排序");
                } else {
                    // The selected state of the item's second child picks the order: selected
                    // gives sortTag 0 (descending), unselected gives 1. Menu item 0's child starts
                    // selected in initViews.
                    boolean isSelected = ((ViewGroup) view).getChildAt(1).isSelected();
                    sortTag = isSelected ? 0 : 1;
                    doSort();
                    // doSort runs with notify-on-change as the adapter last left it, so this
                    // explicit notify makes sure the list redraws.
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                search();
                break;
            case 2:
                Intent helpintent = new Intent(getBContext(), HelpActivity.class);
                helpintent.putExtra("helpDocsUrl", HelpDocsUrls.NET_LOGOUT);
                startActivity(helpintent);
                break;
            default:
                break;
            }

        }
    };

    /**
     * Raw Y of the last ACTION_DOWN, used as the base for drag distance.
     */
    private float downY;

    /**
     * Any touch closes the menu. A drag of more than 50 px down from the press point shows it, and
     * more than 50 px up hides it; for example, a press at 300 and a move to 360 gives 60 and
     * shows it. Returning false lets the list still scroll and deliver item clicks.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent m) {
            arcMenu.close();
            switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = m.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = m.getRawY();
                float deltaY = currentY - downY;
                if (deltaY > 50) {
                    showArcMenu();
                } else if (deltaY < -50) {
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
     * Stops showArcMenu and hideArcMenu from starting while a slide animation is running. It is
     * cleared in the animation end callbacks.
     */
    private boolean doingAnimation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_netwok_logout);
        // Views are looked up before initListener attaches to them, and initData runs last so its
        // request uses the dates set in setViewDate.
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        // The top bar back button closes the menu and then runs the same stack logic as the
        // hardware back key.
        setTopBarView(true, new OnClickListener() {

            @Override
            public void onClick(View v) {
                arcMenu.close();
                onBackPressed();
            }
        }, "注销网点提醒", null, null);

        setTopDateView(false, this, this);

        mSwitchCountBtn = (ImageView) findViewById(R.id.switch_count);
        // Starts selected; a click only shows a toast, because only the region view is offered.
        mSwitchCountBtn.setSelected(true);
        mSwitchCountBtn.setOnClickListener(this);

        mCountAllTv = (TextView) findViewById(R.id.count_all_tv);
        mCountAllNameTv = (TextView) findViewById(R.id.count_all_name);
        mCountAllNameTv.setText("注销总数");

        setViewDate();

        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchLayout.setVisibility(View.GONE);
        fcSearchEt = (EditText) findViewById(R.id.fc_search_et);

        arcMenu = (ArcMenu) findViewById(R.id.ac_menu);
        ((ViewGroup) arcMenu.getChildAt(0)).getChildAt(1).setSelected(true);


        mListView = (ListView) findViewById(R.id.fc_list);
        mEmptyView = findViewById(R.id.fc_empty_v);
        // The adapter gets its own empty list, and rows are added to it from
        // mNetwokCreatOrLogoutList after each response.
        mAdapter = new CompanyAdapter(getBContext(), new ArrayList<CreateOrLogout>());
        mListView.setAdapter(mAdapter);

    }



    /**
     * Both ends are today, so the first request covers a single day.
     */
    private void setViewDate() {
        startDate = Utils.getTodayDate();
        endDate = Utils.getTodayDate();
        setCurrentDate(startDate, endDate);
    }

    private void initListener() {
        fcSearchEt.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is trimmed. An empty keyword only hides the bar, without a
                    // request or a stack push.
                    keyWord = fcSearchEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyWord)) {
                        requestData();
                        // The push happens only on the first search, so repeated searches still
                        // need only one back to leave. requestData has already read curId, which
                        // the push leaves unchanged.
                        if (!isSearch) {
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
        mListView.setOnTouchListener(mTouchListener);
        mEmptyView.setOnTouchListener(mTouchListener);
    }


    /**
     * Shows the search bar and gives it focus with the keyboard; the request is sent from the
     * editor action in initListener.
     */
    protected void search() {
        mSearchLayout.setVisibility(View.VISIBLE);
        fcSearchEt.requestFocus();
        showInputMethod(fcSearchEt);
    }

    private void initData() {
        // 默认名称是“注销网点提醒”，id为0
        curTitle = "注销网点提醒";
        // curLevel keeps its default 0 here, so the first request asks for the root level.
        curId = "0";
        requestData();
    }

    @Override
    public void onClick(View v) {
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

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_SELECT_DATE:
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    startDate = data.getStringExtra("startDate");
                    endDate = data.getStringExtra("endDate");
                    setCurrentDate(TaskParameter.sStartDate = startDate, TaskParameter.sEndDate = endDate);
                    requestData();
                }
            }
            break;
        }
    }

    /**
     * Empties the adapter and the cached list before sending, so a failed request leaves an empty
     * list rather than stale rows. Query parameters are appended after the base URL, each with a
     * leading &; status is always 2 and flag goes out as "falg".
     */
    private void requestData() {
        mAdapter.clear();
        mNetwokCreatOrLogoutList.clear();
        mAdapter.notifyDataSetChanged();
        String url = String.format(NetUrl.GET_NETSTATE_CREATE_OR_LOGOUT);
        url += "&user_id=" + getGUser().userid + "&start_time=" + startDate + "&end_time=" + endDate + "&id=" + curId
                + "&type=" + mPageType + "&level=" + curLevel + "&status=" + 2 + "&falg=" + mFlag;

        // The keyword is URL-encoded as UTF-8 only when it is non-empty.
        if (!TextUtils.isEmpty(keyWord)) {
            try {
                keyWord = URLEncoder.encode(keyWord, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += "&keyword=" + keyWord;
        }
        // The dialog is dismissed in both the response and the error callback.
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                try {
                    keyWord = "";// 无论结果如何都清空关键字
                    NetworkCreateOrLogout mNetworkCreateOrLogout = new Gson().fromJson(response,
                            NetworkCreateOrLogout.class);
                    // 302的时候，有数据，
                    if (mNetworkCreateOrLogout != null && mNetworkCreateOrLogout.msgCode == 302) {
                        if (mNetworkCreateOrLogout.data != null) {
                            // Turns off per-call redraws so addAll and sort do not each refresh
                            // the list; a single notify follows at the end.
                            mAdapter.setNotifyOnChange(false);
                            mNetwokCreatOrLogoutList.addAll(mNetworkCreateOrLogout.data);
                            mAdapter.addAll(mNetwokCreatOrLogoutList);
                            // The total is computed before sorting; sorting only reorders the
                            // adapter, so the sum is the same either way.
                            setCountAll();
                            doSort();
                            mAdapter.notifyDataSetChanged();
                        }

                    } else {
                        showToast(mNetworkCreateOrLogout != null && mNetworkCreateOrLogout.message != null ? mNetworkCreateOrLogout.message : "获取数据失败");
                    }
                } catch (Exception e) {
                    keyWord = "";// 无论结果如何都清空关键字
                    e.printStackTrace();
                    showToast("获取数据失败");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissXProgressDialog();
                keyWord = "";// 无论结果如何都清空关键字
                // The Volley error message is shown as is.
                NetworkLogoutActivity.this.showToast(error.getMessage());
            }
        }, 120000);
    }

    /**
     * Sums the count of every cached row; for example, counts 3, 5 and 0 give 8.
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
        CreateOrLogout mCreateOrLogout = mAdapter.getItem(position);
        if (mPageType == 1 && mFlag == 1 && !isSearch) {// 地区网点一级显示
            if (curLevel == 3) {
                mFlag = 2;
                savedLevel = curLevel;
                addNameAndId(mCreateOrLogout);
                requestData();
            } else {
                addNameAndId(mCreateOrLogout);
                curLevel++;
                requestData();
            }
        } else if (mPageType == 2 && mFlag == 1) {// 行业网点一级显示
            if (mCreateOrLogout.mark == 1) {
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
     * Sends the row's id and name and the current date range.
     */
    private void startNetworkInfoActivity(CreateOrLogout mCreateOrLogout) {
        Intent mInfoIntent = new Intent(getBContext(), NetworkInfoActivity.class);
        mInfoIntent.putExtra("networkId", mCreateOrLogout.id);
        mInfoIntent.putExtra("networkName", mCreateOrLogout.name);
        mInfoIntent.putExtra("startDate", startDate);
        mInfoIntent.putExtra("endDate", endDate);
        startActivity(mInfoIntent);
    }

    // 加入名字和id到队列（用于返回）
    protected void addNameAndId(CreateOrLogout mCreateOrLogout) {
        mPidList.add(curId);
        mPnameList.add(curTitle);
        curId = String.valueOf(mCreateOrLogout.id);
        curTitle = mCreateOrLogout.name;
        setTopTitle(mCreateOrLogout.name);
    }

    @Override
    public void onBackPressed() {
        if (mPageType == 1 && mFlag == 1 && !isSearch) {// 地区一级页面
            if (mPnameList.size() < 1) {
                finish();
                return;
            }
            curLevel--;
            removeNameAndId();
            requestData();
        } else if (mPageType == 2 && mFlag == 1 && !isSearch) {// 行业一级页面
            if (mPnameList.size() < 1) {
                finish();
                return;
            }
            removeNameAndId();
            requestData();
        } else {// 二级页面或搜索结果
            if (isSearch && mFlag == 1) {
                isSearch = false;
                // 上一级是搜索之前的页面，只需重新拉取数据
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
     * Reads the top of both stacks and then removes it, so callers must only call it when an entry
     * exists; the first-level branches check this before calling.
     */
    private void removeNameAndId() {
        curId = mPidList.get(mPidList.size() - 1);
        curTitle = mPnameList.get(mPnameList.size() - 1);
        setTopTitle(mPnameList.get(mPnameList.size() - 1));
        mPnameList.remove(mPnameList.size() - 1);
        mPidList.remove(mPidList.size() - 1);
        Debug.log("removemPnameList" + mPnameList);
        Debug.log("removemPidList" + mPidList);
    }

    /**
     * Resource 0 is passed because getView inflates its own row layout.
     */
    class CompanyAdapter extends ArrayAdapter<NetworkCreateOrLogout.CreateOrLogout> {

        public CompanyAdapter(Context context, List<CreateOrLogout> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_network_create_or_logout, null);
            }
            CreateOrLogout mCreateOrLogout = getItem(position);
            View rootLayout = ViewHolder.get(convertView, R.id.ic_root_layout);
            ImageView Networkimg = ViewHolder.get(convertView, R.id.ic_point_iv);
            TextView nameTv = ViewHolder.get(convertView, R.id.name_tv);
            TextView trueNameTv = ViewHolder.get(convertView, R.id.true_name_tv);
            TextView businessScopeTv = ViewHolder.get(convertView, R.id.business_scope_tv);
            TextView countTv = ViewHolder.get(convertView, R.id.count_tv);

            TextView mSalesCountTv = ViewHolder.get(convertView, R.id.sales_count_tv);
            mSalesCountTv.setVisibility(View.GONE);
            TextView arealNameTv = ViewHolder.get(convertView, R.id.area_tv);
            LinearLayout mCompanyLayout = ViewHolder.get(convertView, R.id.company_layout);
            View rightBtn = ViewHolder.get(convertView, R.id.right_layout);

            // The tag is rewritten on every bind, because reused convertViews would otherwise
            // carry an older row's position into mItemRightlClickListener.
            rightBtn.setTag(position);
            rightBtn.setOnClickListener(mItemRightlClickListener);

            rootLayout.setEnabled(true);

            Networkimg.setSelected(true);

            // The three branches match the states in onItemClick. The region first level shows the
            // area name and count. The industry first level shows the company block. Search
            // results and second-level rows show the icon, with company_name and area_name in the
            // two text fields.
            if (mPageType == 1 && mFlag == 1 && !isSearch) {
                rightBtn.setEnabled(true);
                mCompanyLayout.setVisibility(View.GONE);
                Networkimg.setVisibility(View.GONE);
                countTv.setVisibility(View.VISIBLE);
                arealNameTv.setVisibility(View.VISIBLE);

                arealNameTv.setText(mCreateOrLogout.name);
                countTv.setText("注销网点:" + mCreateOrLogout.count);
            } else if (mPageType == 2 && mFlag == 1 && !isSearch) {
                rightBtn.setEnabled(true);
                mCompanyLayout.setVisibility(View.VISIBLE);
                countTv.setVisibility(View.VISIBLE);
                arealNameTv.setVisibility(View.GONE);
                Networkimg.setVisibility(View.GONE);

                nameTv.setText(mCreateOrLogout.name);
                trueNameTv.setText(mCreateOrLogout.true_name);
                businessScopeTv.setText(mCreateOrLogout.business_scope);
                if (mCreateOrLogout.mark != 1) {
                    countTv.setVisibility(View.GONE);
                    countTv.setText("注销网点:" + mCreateOrLogout.count);

                }
            } else {
                rightBtn.setEnabled(true);
                countTv.setVisibility(View.GONE);
                arealNameTv.setVisibility(View.GONE);
                mCompanyLayout.setVisibility(View.VISIBLE);
                Networkimg.setVisibility(View.VISIBLE);

                nameTv.setText(mCreateOrLogout.name);
                trueNameTv.setText(mCreateOrLogout.company_name);
                businessScopeTv.setText(mCreateOrLogout.area_name);
            }

            return convertView;
        }
    }

    /**
     * Skips sorting when the list has zero or one row. Example: counts 2, 7 and 5 become 7, 5, 2
     * with sortTag 0 and 2, 5, 7 with sortTag 1; equal counts compare as 0.
     */
    private void doSort() {
        if (mAdapter.getCount() <= 1) {
            return;
        }
        mAdapter.sort(new Comparator<CreateOrLogout>() {
            @Override
            public int compare(CreateOrLogout lhs, CreateOrLogout rhs) {
                if (lhs.count > rhs.count) {
                    return sortTag == 0 ? -1 : 1;
                } else if (lhs.count < rhs.count) {
                    return sortTag == 0 ? 1 : -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Returns early if the menu is already gone or an animation is running. Visibility becomes
     * GONE only when the slide-out ends, so the menu stays visible while it animates.
     */
    private synchronized void hideArcMenu() {
        if (arcMenu.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation) {
            return;
        }
        doingAnimation = true;
        Animation animation = AnimationUtils.loadAnimation(NetworkLogoutActivity.this, R.anim.push_bottom_out);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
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
        // Made visible before the animation starts so the slide-in can be seen; the guard flag is
        // cleared when it ends.
        arcMenu.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(NetworkLogoutActivity.this, R.anim.push_bottom_in);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;
            }
        });
    }
}
