/*
 * Shows a drill-down list of "no sales" records fetched from the server, browsed either by region
 * or by customer and filtered by how long there have been no sales. Every change of state (page
 * type, time slot, drill step, search, back step) updates curId, curTitle, curLevel, mFlag and
 * isSearch, then calls requestData, which rebuilds the query URL and refills the adapter. The pair
 * stacks mPidList and mPnameList record the id and title of each level left, so onBackPressed can
 * pop back to it. getView and doSort also read mPageType, mFlag and isSearch, so each row's layout
 * and the sort key follow the current browsing state. A floating arc menu offers sorting, search
 * and help, and vertical swipes on the list show or hide it.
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

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.HelpDocsUrls;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.network.NetworkNosales;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkNosaleActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    protected static final int NETWORK_INFO_EDIT = 110;
    private List<NetworkNosales.Nosales> mNetwokNosalesList = new ArrayList<>();
    private CompanyAdapter mAdapter;
    private ListView mListView;
    private View mEmptyView;
    private EditText fcSearchEt;
    private View mPageTypeLayout;
    private View mTimeSortLayout;
    private TextView mPageTypeText;
    private TextView mTimeSlotText;
    private ArcMenu arcMenu;
    private LinearLayout mSearchLayout;
    private TextPopupWindow mPagePopupWindow;
    private TextPopupWindow mTimePopupWindow;
    /**
     * A tapped position plus one becomes mPageType, so index 0 maps to type 1 (by region) and
     * index 1 to type 2 (by customer).
     */
    private final ArrayList<String> PAGE_TYPE = new ArrayList<>(Arrays.asList("按地区", "按客户"));
    /**
     * A tapped position plus one becomes mTimeSlot, sent as time_tag, so the four entries map to 1
     * through 4.
     */
    private final ArrayList<String> TIME_SLOT = new ArrayList<>(Arrays.asList("一个月以上", "两个月以上", "三个月以上", "半年以上"));
    private int mPageType = 1;
    private int mTimeSlot = 1;
    private String curTitle, curId;
    /**
     * 1 while browsing the region or customer hierarchy, 2 while listing individual records below
     * a chosen node; it picks the row layout, the sort key and what a tap does.
     */
    private int mFlag = 1;
    /**
     * curLevel is the region depth sent as level (0 at the top, 4 after a right-button jump);
     * savedLevel keeps the depth to restore when leaving mFlag 2.
     */
    private int curLevel, savedLevel;
    /**
     * Parallel stacks: index i of mPidList and mPnameList hold the id and title of the same
     * earlier level, and both are always pushed and popped together.
     */
    private List<String> mPidList = new ArrayList<>();
    private List<String> mPnameList = new ArrayList<>();
    /**
     * 0 sorts descending, 1 ascending.
     */
    private int sortTag = 0;
    private boolean isSearch = false;
    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_netwok_nosales);
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        // The top-bar back arrow goes through onBackPressed, so it climbs one level instead of
        // always finishing.
        setTopBarView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arcMenu.close();
                onBackPressed();
            }
        }, "全部地区", null, null);
        mPageTypeLayout = findViewById(R.id.page_type_layout);
        mPageTypeLayout.setOnClickListener(mSelectClickListener);

        mTimeSortLayout = findViewById(R.id.times_slot_layout);
        mTimeSortLayout.setOnClickListener(mSelectClickListener);

        mPageTypeText = (TextView) findViewById(R.id.page_type_tv);

        mTimeSlotText = (TextView) findViewById(R.id.times_slot_tv);
        // Matches the initial mTimeSlot of 1.
        mTimeSlotText.setText(TIME_SLOT.get(0));
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchLayout.setVisibility(View.GONE);
        fcSearchEt = (EditText) findViewById(R.id.fc_search_et);
        arcMenu = (ArcMenu) findViewById(R.id.ac_menu);
        ((ViewGroup) arcMenu.getChildAt(0)).getChildAt(1).setSelected(true);
        mListView = (ListView) findViewById(R.id.fc_list);
        mEmptyView = findViewById(R.id.fc_empty_v);
        mAdapter = new CompanyAdapter(getBContext(), new ArrayList<NetworkNosales.Nosales>());
        mListView.setAdapter(mAdapter);
    }

    private View.OnClickListener mSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            arcMenu.close();
            // The layout's selected state records whether its popup was opened; tapping an already
            // selected layout only clears that state and shows nothing.
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
                showSelect(v.getId());
            }
        }
    };

    private void showSelect(int viewId) {
        switch (viewId) {
            case R.id.page_type_layout:
                showPagelPopupWindow();
                break;
            case R.id.times_slot_layout:
                showSortPopupWindow();
                break;
        }
    }


    private void initModelPopupWindow() {
        mPagePopupWindow = new TextPopupWindow(this, PAGE_TYPE);
        mPagePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String text) {
                Debug.log("position:" + position);
                // Switching page type restarts browsing from the top: the stacks are cleared, the
                // level goes back to 0, any search is dropped, and the root id is "0" for regions
                // or the user's company id for customers.
                mPageType = position + 1;
                mPageTypeText.setText(text);
                if (mPageType == 1) {
                    curId = "0";
                    curTitle = "全部地区";
                } else {
                    curTitle = "全部客户";
                    curId = String.valueOf(getGUser().company_id);
                }
                mFlag = 1;
                curLevel = 0;
                isSearch = false;
                mPidList.clear();
                mPnameList.clear();
                setTopTitle(curTitle);
                requestData();
            }
        });
    }

    private void showPagelPopupWindow() {
        if (mPagePopupWindow == null) {
            initModelPopupWindow();
        }
        // Popups are built lazily on first use and reused; the selection index is mPageType - 1 to
        // undo the +1 mapping.
        mPagePopupWindow.setSelection(mPageType - 1);
        mPagePopupWindow.show(mPageTypeLayout, 0, 2);
    }

    private void showSortPopupWindow() {
        if (mTimePopupWindow == null) {
            initSortPopupWindow();
        }
        mTimePopupWindow.setSelection(mTimeSlot - 1);
        mTimePopupWindow.show(mTimeSortLayout, 0, 2);
    }

    private void initSortPopupWindow() {
        mTimePopupWindow = new TextPopupWindow(this, TIME_SLOT);

        mTimePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String text) {
                Debug.log("position:" + position);
                // Only the filter changes, so the current drill position, stacks and search state
                // are kept for the new request.
                mTimeSlot = position + 1;
                mTimeSlotText.setText(text);
                requestData();
            }
        });
    }

    private void initListener() {
        fcSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWord = fcSearchEt.getText().toString().trim();
                    // An empty or blank keyword sends no request but still hides the search bar
                    // and keyboard.
                    if (!TextUtils.isEmpty(keyWord)) {
                        requestData();

                        // The current id and title are pushed only when a search begins, not on
                        // each repeated search, so a single back press leaves search mode and the
                        // pop restores the same node.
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
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });
        arcMenu.setMenuListener(mArcMenuListener);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(mTouchListener);
        mEmptyView.setOnTouchListener(mTouchListener);
    }


    protected void search() {
        mSearchLayout.setVisibility(View.VISIBLE);
        fcSearchEt.requestFocus();
        showInputMethod(fcSearchEt);
    }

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
                case 0:
                    // The sort item's second child's selected state chooses the order: selected
                    // gives sortTag 0 (descending), otherwise 1; the rows already loaded are
                    // re-sorted in place without a new request.
                    boolean isOpt = ((ViewGroup) view).getChildAt(1).isSelected();
                    sortTag = isOpt ? 0 : 1;
                    doSort();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    search();
                    break;
                case 2:
                    Intent helpintent = new Intent(getBContext(), HelpActivity.class);
                    helpintent.putExtra("helpDocsUrl", HelpDocsUrls.NET_NOSALES);
                    startActivity(helpintent);
                    break;
            }

        }
    };

    private void initData() {
        curTitle = "全部地区";
        curId = "0";
        requestData();
    }

    private void requestData() {
        // Both the adapter and the backing list are emptied first so the old rows vanish while the
        // new request is pending.
        mAdapter.clear();
        mNetwokNosalesList.clear();
        mAdapter.notifyDataSetChanged();
        String url = String.format(NetUrl.GET_NETSTATE_NOSALES);
        // The parameters are appended with "&", so the base URL is expected to carry a query
        // string already; "falg" is the name the request actually sends.
        url = url + "&user_id=" + getGUser().userid + "&id=" + curId + "&time_tag=" + mTimeSlot + "&type="
                + mPageType + "&level=" + curLevel + "&falg=" + mFlag;
        // The encoded form is stored back into keyWord. Both callbacks reset it to "", so a
        // keyword goes out with only one request and later drill or back requests are sent without
        // it.
        if (!TextUtils.isEmpty(keyWord)) {
            try {
                keyWord = URLEncoder.encode(keyWord, "utf-8");
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
            url = url + "&keyword=" + keyWord;
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                dismissXProgressDialog();
                try {
                    keyWord = "";
                    NetworkNosales mNetworkNosales = new Gson().fromJson(body, NetworkNosales.class);
                    // Only a parsed body whose msgCode equals 302 is treated as data; any other
                    // parsed body shows its message, or a generic failure text if there is none.
                    if (mNetworkNosales != null && mNetworkNosales.msgCode == 302) {
                        if (mNetworkNosales.data != null) {
                            // Auto-notify is switched off so addAll and sort do not each trigger a
                            // redraw; the single notifyDataSetChanged afterwards redraws once and,
                            // in ArrayAdapter, turns auto-notify back on.
                            mAdapter.setNotifyOnChange(false);
                            mNetwokNosalesList.addAll(mNetworkNosales.data);
                            mAdapter.addAll(mNetwokNosalesList);
                            doSort();
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast(mNetworkNosales != null && mNetworkNosales.message != null ? mNetworkNosales.message : "获取数据失败");
                    }
                } catch (Exception e) {
                    keyWord = "";
                    e.printStackTrace();
                    showToast("获取数据失败");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissXProgressDialog();
                keyWord = "";
                showToast(error.getMessage());
            }
        }, 2 * 60 * 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        arcMenu.close();
        NetworkNosales.Nosales mNosales = mAdapter.getItem(position);
        // In region browsing, levels 0 to 2 drill one level deeper. A tap at level 3 switches to
        // record listing (mFlag 2) at the same level, saving 3 in savedLevel so back can return
        // there.
        if (mPageType == 1 && mFlag == 1 && !isSearch) {
            if (curLevel == 3) {
                mFlag = 2;
                savedLevel = curLevel;
                addNameAndId(mNosales);
                requestData();
                return;
            }
            addNameAndId(mNosales);
            curLevel += 1;
            requestData();
        } else if (mPageType == 2 && mFlag == 1) {
            if (mNosales.mark == 1) {
                startNetworkInfoActivity(mNosales);
            } else {
                addNameAndId(mNosales);
                requestData();
            }
        } else {
            // Reached for record lists (mFlag 2) and for region search results, where rows are
            // individual records.
            startNetworkInfoActivity(mNosales);
        }
    }

    private void startNetworkInfoActivity(NetworkNosales.Nosales mNosales) {
        Intent mInfoIntent = new Intent(getBContext(), NetworkInfoActivity.class);
        mInfoIntent.putExtra("networkId", mNosales.id);
        mInfoIntent.putExtra("networkName", mNosales.name);
        startActivity(mInfoIntent);
    }

    @Override
    public void onBackPressed() {
        // Example: after three region taps the stack holds three pairs at level 3; each back press
        // lowers the level and pops one pair, and at level 0 with an empty stack the activity
        // finishes.
        if (mPageType == 1 && mFlag == 1 && !isSearch) {
            if (mPnameList.size() < 1) {
                finish();
                return;
            }
            curLevel -= 1;
            removeNameAndId();
            requestData();
        } else if (mPageType == 2 && mFlag == 1 && !isSearch) {
            if (mPnameList.size() < 1) {
                finish();
                return;
            }
            removeNameAndId();
            requestData();
        } else {
            // Leaving a search only clears isSearch; the pop then restores the pair pushed when
            // the search began.
            if (isSearch && mFlag == 1) {
                isSearch = false;
            } else if (isSearch && mFlag == 2) {
                isSearch = false;
            } else {
                // Leaving a record list restores the depth saved on entry and returns to hierarchy
                // browsing before popping the pair pushed on entry.
                curLevel = savedLevel;
                mFlag = 1;
            }
            removeNameAndId();
            requestData();
        }
    }

    /**
     * Pushes the current node before making the tapped row the current one, so removeNameAndId can
     * restore it; the title bar always shows the current node.
     */
    protected void addNameAndId(NetworkNosales.Nosales mNosales) {
        mPidList.add(curId);
        mPnameList.add(curTitle);
        curId = String.valueOf(mNosales.id);
        curTitle = mNosales.name;
        setTopTitle(mNosales.name);
    }

    private void removeNameAndId() {
        // Requires a non-empty stack: the top pair becomes the current node again and is then
        // removed.
        curId = mPidList.get(mPidList.size() - 1);
        curTitle = mPnameList.get(mPnameList.size() - 1);
        setTopTitle(mPnameList.get(mPnameList.size() - 1));
        mPnameList.remove(mPnameList.size() - 1);
        mPidList.remove(mPidList.size() - 1);
        Debug.log("removemPnameList" + mPnameList);
        Debug.log("removemPidList" + mPidList);
    }

    class CompanyAdapter extends ArrayAdapter<NetworkNosales.Nosales> {

        public CompanyAdapter(Context context, List<NetworkNosales.Nosales> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_network_nosales, null);
            }
            NetworkNosales.Nosales mNosales = getItem(position);
            View rootLayout = ViewHolder.get(convertView, R.id.ic_root_layout);
            ImageView Networkimg = ViewHolder.get(convertView, R.id.ic_point_iv);
            TextView nameTv = ViewHolder.get(convertView, R.id.name_tv);
            TextView trueNameTv = ViewHolder.get(convertView, R.id.true_name_tv);
            TextView businessScopeTv = ViewHolder.get(convertView, R.id.business_scope_tv);
            TextView countTv = ViewHolder.get(convertView, R.id.count_tv);
            TextView arealNameTv = ViewHolder.get(convertView, R.id.area_tv);
            LinearLayout mCompanyLayout = ViewHolder.get(convertView, R.id.company_layout);
            View rightBtn = ViewHolder.get(convertView, R.id.right_layout);
            // The position tag lets the shared right-button listener find which row was tapped.
            rightBtn.setTag(position);
            rightBtn.setOnClickListener(mItemRightlClickListener);
            rootLayout.setEnabled(true);
            Networkimg.setSelected(true);
            // Region hierarchy rows show only the area name and a labelled count, with smaller
            // count text.
            if (mPageType == 1 && mFlag == 1 && !isSearch) {
                rightBtn.setEnabled(true);
                mCompanyLayout.setVisibility(View.GONE);
                Networkimg.setVisibility(View.GONE);
                arealNameTv.setVisibility(View.VISIBLE);
                arealNameTv.setText(mNosales.name);
                countTv.setTextSize(14);
                countTv.setText("无销量网点:" + String.valueOf(mNosales.count));
            } else if (mPageType == 2 && mFlag == 1 && !isSearch) {
                rightBtn.setEnabled(true);
                mCompanyLayout.setVisibility(View.VISIBLE);
                arealNameTv.setVisibility(View.GONE);
                Networkimg.setVisibility(View.GONE);
                nameTv.setText(mNosales.name);
                trueNameTv.setText(mNosales.true_name);
                businessScopeTv.setText(mNosales.business_scope);
                countTv.setText(String.valueOf(mNosales.count));
            } else {
                rightBtn.setEnabled(true);
                arealNameTv.setVisibility(View.GONE);
                mCompanyLayout.setVisibility(View.VISIBLE);
                Networkimg.setVisibility(View.VISIBLE);
                nameTv.setText(mNosales.name);
                trueNameTv.setText(mNosales.true_name);
                businessScopeTv.setText(mNosales.area_name);
                countTv.setText(String.valueOf(mNosales.sale_count) + "天");
            }
            return convertView;
        }
    }

    private View.OnClickListener mItemRightlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            arcMenu.close();
            int position = (int) view.getTag();
            Debug.log("position:" + position);
            NetworkNosales.Nosales mNosales = mAdapter.getItem(position);
            // Inside a record list the right button opens the detail screen just as a row tap
            // does.
            if (mFlag == 2) {
                startNetworkInfoActivity(mNosales);
                return;
            }
            // Keeps savedLevel from being overwritten with 4, so back still returns to the depth
            // before the first jump.
            if (curLevel != 4) {
                savedLevel = curLevel;
            }
            addNameAndId(mNosales);
            // Jumps straight to listing the records under this row at level 4, skipping any
            // remaining region levels.
            curLevel = 4;
            mFlag = 2;
            requestData();
        }
    };

    private void doSort() {
        int count = mAdapter.getCount();
        // Lists of zero or one row need no sort.
        if (count <= 1) return;
        mAdapter.sort(new java.util.Comparator<NetworkNosales.Nosales>() {

            @Override
            public int compare(NetworkNosales.Nosales lhs, NetworkNosales.Nosales rhs) {
                // Hierarchy rows sort by count and record rows by sale_count. Example with sortTag
                // 0: comparing counts 3 and 7 returns 1, so the 7 row comes first; equal values
                // return 0, and the sort is stable, so ties keep the server's order.
                if (mFlag == 1) {
                    if (lhs.count > rhs.count) {
                        return sortTag == 0 ? -1 : 1;
                    } else if (lhs.count < rhs.count) {
                        return sortTag == 0 ? 1 : -1;
                    }
                } else {
                    if (lhs.sale_count > rhs.sale_count) {
                        return sortTag == 0 ? -1 : 1;
                    } else if (lhs.sale_count < rhs.sale_count) {
                        return sortTag == 0 ? 1 : -1;
                    }
                }
                return 0;
            }
        });
    }
    private float downY;
    // Swiping down on the list shows the arc menu, swiping up hides it
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the list or the empty view closes an open arc menu.
            arcMenu.close();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates keep the distance correct while the list scrolls
                    // under the finger.
                    downY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float vY = event.getRawY() - downY;
                    // Example: a press at y 400 that moves to y 460 gives 60, which is over the 50
                    // pixel threshold, so the menu is shown; moving to y 340 gives -60 and hides
                    // it.
                    if (vY > 50) {
                        showArcMenu();
                    } else if (vY < -50) {
                        hideArcMenu();
                    }
                    break;
            }
            // Returning false leaves the event to the list, so scrolling and item taps still work.
            return false;
        }
    };

    /**
     * Set while a show or hide animation runs, so repeated move events during a swipe do not
     * restart it.
     */
    private boolean doingAnimation = false;

    private synchronized void hideArcMenu() {
        if (arcMenu.getVisibility() == View.GONE) return;
        if (doingAnimation) return;
        doingAnimation = true;

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The menu is hidden only when the slide-out ends, so it stays visible while it
                // animates away.
                arcMenu.setVisibility(View.GONE);
                doingAnimation = false;
            }
        });
    }

    private synchronized void showArcMenu() {
        if (arcMenu.getVisibility() == View.VISIBLE) return;
        if (doingAnimation) return;
        doingAnimation = true;

        // The menu must be visible before the slide-in starts, otherwise the animation would not
        // be drawn.
        arcMenu.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                doingAnimation = false;
            }
        });
    }
}
