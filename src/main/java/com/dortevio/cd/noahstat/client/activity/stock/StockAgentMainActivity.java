/*
 * Shows a per-company stock table for a date range, a sales-channel mode and a set of model ids,
 * and lets the user search, re-sort and expand its rows. onCreate builds the views, then sets
 * default dates and fetches the model list; that response builds the default comma-separated model
 * ids and starts requestData. A successful data response puts the summary record at index 0,
 * followed by the company records, into mAgentStockList, and copies them into mAgentStockListAll.
 * mAgentStockList is the adapter's own list, so search, sort and expansion all change that list in
 * place and then notify the adapter. A mode change or a new date or model selection fetches again,
 * while a sort change, a direction toggle or a search only reorders or filters locally.
 */
package com.dortevio.cd.noahstat.client.activity.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.Model;
import com.dortevio.cd.noahstat.client.entity.ModelCategory;
import com.dortevio.cd.noahstat.client.entity.gson.stock.AgentStockResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.TextImagePopupWindow;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class StockAgentMainActivity extends BaseActivity implements View.OnClickListener {
    static final String DATE_FORMAT = "%d-%02d-%02d";

    /**
     * Request code for the calendar screen, matched in onActivityResult to read back startDate and
     * endDate.
     */
    private static final int REQUEST_SELECT_DATE = 0x6F;

    private TextView ftEmptyV;
    private ListView mListView;
    private EditText mContentEdit;
    private StockAgentAdapter mAdapter;
    private ArcMenu arcMenu;
    /**
     * Raw screen Y of the last ACTION_DOWN on the list, used as the origin for measuring the drag
     * distance.
     */
    private float downY;
    private View mSelectModeLayout;
    private View mSelectSortLayout;
    private TextView mSelectModeTV;
    private TextPopupWindow mModePopupWindow;
    private TextImagePopupWindow mSortPopupWindow;
    private TextView mSelectSortTV;
    private LinearLayout mSearchLayout;
    private AgentStockResponse mAgentStockResponse;

    /**
     * The position of an entry is what goes into the request URL as the mode, so the order here is
     * part of the server contract; the default index 1 matches the label initView writes.
     */
    private final ArrayList<String> MODE_TYPE = new ArrayList<>(Arrays
            .asList("全部出货", "代理商", "智慧教育", "客服站", "淘宝", "大润发", "苏宁",
                    "赠机", " 借机", "零售"));
    /**
     * Positions map one-to-one onto the comparator branches in doSort: 0 sale_day, 1 invadd_count,
     * 2 invact_count, 3 invsal_count, 4 ship_count, 5 dev_count, 6 activa_count, 7 sale_count;
     * reordering this list without changing doSort sorts by the wrong field.
     */
    private final ArrayList<String> SORT_TYPE = new ArrayList<>(Arrays
            .asList("可售天数", "库存增量", "库存(激活)", "库存(实销)", "出货", "偏差", "激活", "实销"));

    private int mSelectModeType = 1;
    private int mSelectSortType = 0;
    /**
     * minDate and maxDate are only passed to the calendar as its bounds; startDate keeps this
     * value until the calendar returns a new range.
     */
    private String minDate = "2015-01-01";
    private String startDate = "2015-01-01";
    /**
     * endDate stays null until setDisfaultDate runs; maxDate is overwritten there too.
     */
    private String endDate, maxDate = "";

    /**
     * Comma-separated model ids, built by addDefaultModels, replaced by the model selection
     * screen's result, and sent with every data request and detail screen.
     */
    private String selectedModels = "";

    /**
     * Rows currently shown, backing the adapter directly; mAgentStockListAll below keeps the whole
     * last result, summary row included, as the source for search.
     */
    private List<AgentStockResponse.AgentStock> mAgentStockList = new ArrayList<>();
    private List<AgentStockResponse.AgentStock> mAgentStockListAll = new ArrayList<>();
    private ArrayList<ModelCategory> mModels = new ArrayList<>();


    /**
     * Sent both as the request code and as the modeltype extra of the model selection screen.
     */
    public static final int REQUEST_STOCK_MODEL_SELECTE = 0x6E;

    public static final String STOCK_THEORY = "StockAgentActivity_stock_theory";
    private TextWatcher mTextWatchListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Typing before any data has loaded changes nothing.
            if (null == mAgentStockListAll || mAgentStockListAll.size() <= 0) {
                return;
            }
            List<AgentStockResponse.AgentStock> tempList = new ArrayList<>();
            tempList.clear();

            // An empty query restores every row, summary included; otherwise the match is a
            // case-sensitive substring test on company_name, so the summary row stays only if its
            // own name matches.
            if (null == editable.toString() || editable.toString().equals("")) {
                tempList.addAll(mAgentStockListAll);
            } else {
                for (int i = 0; i < mAgentStockListAll.size(); i++) {
                    if (mAgentStockListAll.get(i).company_name.contains(editable.toString())) {
                        tempList.add(mAgentStockListAll.get(i));
                    }
                }
                // With no match the list ends up empty and the list's empty view shows instead.
                if (tempList.size() == 0) {
                    showToast("没有找到");
                }
            }
            // The list's contents are replaced rather than the field reassigned, because the
            // adapter holds this same list object; updateListView then re-sorts and resets
            // expansion.
            if (null != mAgentStockList) {
                mAgentStockList.clear();
            }
            mAgentStockList.addAll(tempList);
            updateListView(mAgentStockList);

        }
    };
    /**
     * Taps on the mode or sort bar toggle its selected state and open the matching pop-up only
     * when it turns selected; a tap on an already selected bar just clears the state.
     */
    private View.OnClickListener mSelectClickListener = new View.OnClickListener() {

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
        public void onMenuOpen() {
        }

        @Override
        public void onMenuClose() {
        }

        @Override
        public void onItemClick(View view, int pos) {
            switch (pos) {
                case 0:
                    // 排序
                    sortTag = 1 == (((ViewGroup) view).getChildAt(1).isSelected() ? 0 : 1) ? 1 : 0;
                    doSort();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // 搜索
                    mSearchLayout.setVisibility(View.VISIBLE);
                    mContentEdit.requestFocus();
                    showInputMethod(mContentEdit);
                    break;
                case 2:
                    // 帮助 
                    Intent helpIntent = new Intent(getBContext(), HelpActivity.class);
                    helpIntent.putExtra("pageType", STOCK_THEORY);
                    startActivity(helpIntent);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Any touch on the list closes the arc menu; vertical drags show or hide it, and returning
     * false lets the list scroll as usual.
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
                    // Offsets are raw pixels: a finger moving more than 50 px down shows the menu
                    // and more than 50 px up hides it, checked on every MOVE event; the show and
                    // hide methods ignore repeats.
                    if (50 < offset) {
                        showArcMenu();
                    } else if (-50 > offset) {
                        hideArcMenu();
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Sort direction shared by the comparator: 0 orders larger values first, 1 smaller values
     * first.
     */
    private int sortTag = 0;
    /**
     * Set while a show or hide animation runs, so a second one cannot start on top of it.
     */
    private boolean doingAnimation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first: the data steps write to ftEmptyV, mAdapter and the date view
        // it creates.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_stock_agent_main);
        // This activity is passed as the click handler; onClick below handles the top left and
        // right button ids and the date layout id.
        setTopBarView(true, null, getGUser().true_name, R.drawable.ic_models_01, this);
        setTopDateView(false, this, this);

        mSelectModeLayout = findViewById(R.id.adc_select_mode_layout);
        mSelectModeLayout.setOnClickListener(mSelectClickListener);
        mSelectSortLayout = findViewById(R.id.adc_select_sort_type_layout);
        mSelectSortLayout.setOnClickListener(mSelectClickListener);
        mSelectModeTV = (TextView) findViewById(R.id.adc_select_mode_tv);
        mSelectSortTV = (TextView) findViewById(R.id.adc_select_sort_type_tv);
        // Initial labels must agree with the defaults mSelectSortType 0 and mSelectModeType 1.
        mSelectSortTV.setText("可售天数");
        mSelectModeTV.setText("代理商");

        arcMenu = (ArcMenu) findViewById(R.id.at_menu);
        arcMenu.setMenuListener(mArcMenListener);
        arcMenu.getChildAt(0).setSelected(true);
        mListView = (ListView) findViewById(R.id.am_main_lv);
        mListView.setOnTouchListener(mListTouchListener);
        // The adapter gets mAgentStockList itself, so later code must change that list in place,
        // never replace it.
        mAdapter = new StockAgentAdapter(this, mAgentStockList);
        mListView.setAdapter(mAdapter);
        ftEmptyV = (TextView) findViewById(R.id.aua_empty_view);
        mListView.setEmptyView(ftEmptyV);

        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mContentEdit = (EditText) findViewById(R.id.fc_search_et);
        mContentEdit.addTextChangedListener(mTextWatchListener);
        WatermarkView mWatermarkView = (WatermarkView) findViewById(R.id.aua_watermark_v);
        String userName = getGUser().userName;
        if (!TextUtils.isEmpty(userName)) {
            mWatermarkView.setText(userName);
        }
    }

    private void initData() {

        // Dates are set before the model request because its success handler goes on to
        // requestData, which puts startDate and endDate into the URL.
        setDisfaultDate();
        requestModels();
    }

    /**
     * Fetches the model list first, and only its success starts the data request; on failure a
     * toast is shown and no data request follows.
     */
    private void requestModels() {
        showXProgressDialog(R.string.tip_loading_data);
        // 获取机型版本信息
        requestString(NetUrl.GET_STOCK_MODELS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();

                // The parser fills the shared static Statics.sModels, and mModels points at that
                // same list.
                Statics.parseModelsResponse(response);
                mModels = Statics.sModels;
                addDefaultModels();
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
     * 设置默认选择的机型
     */
    protected void addDefaultModels() {
        // Appends the id of each Model entry whose name is not excluded below, comma-joined; other
        // ModelCategory entries are skipped. Example: Models A (id 3), U5 (id 4) and B (id 7) give
        // "3,7".
        boolean first = true;
        for (ModelCategory category:mModels){
            if (category instanceof Model) {
                Model model = (Model) category;
                if (!model.name.equals("U5")&&!model.name.equals("U6")&&!model.name.equals("U6S")&&!model.name.equals("U7")&&!model.name.equals("U8")&&!model.name.equals("U9")&&!model.name.equals("U10")&&!model.name.equals("U12")&&!model.name.equals("U18")&&!model.name.equals("U18S")&&!model.name.equals("U20")&&!model.name.equals("其它")&&!model.name.equals("U28")&&!model.name.equals("U20EHH")) {
                    if (first) {
                        selectedModels = selectedModels + model.id;
                        first = false;
                    } else {
                        selectedModels = selectedModels + "," + model.id;
                    }
                }
            }
        }
    }

    /**
     * Opens the pop-up that belongs to the tapped bar, keyed by view id.
     */
    private void showSelect(int id) {
        switch (id) {
            case R.id.adc_select_mode_layout:
                showModelPopupWindow();
                break;
            case R.id.adc_select_sort_type_layout:
                showSortPopupWindow();
                break;

            default:
                break;
        }
    }

    /**
     * Built once on first use; picking a mode stores its index and fetches again, because the mode
     * is a server parameter rather than a local filter.
     */
    private void initModelPopupWindow() {
        mModePopupWindow = new TextPopupWindow(this, MODE_TYPE);
        mModePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String text) {
                Debug.log("position:" + position);
                mSelectModeType = position;
                mSelectModeTV.setText(text);
                requestData();

            }
        });
    }

    /**
     * Highlights the current mode before showing the pop-up against the mode bar.
     */
    private void showModelPopupWindow() {
        if (null == mModePopupWindow) {
            initModelPopupWindow();
        }
        mModePopupWindow.setSelection(mSelectModeType);
        mModePopupWindow.show(mSelectModeLayout, 0, 2);
    }

    /**
     * Built once on first use; a sort choice is applied locally with no new request: re-sort,
     * reset the expansion flags, refresh.
     */
    private void initSortPopupWindow() {
        mSortPopupWindow = new TextImagePopupWindow(this, SORT_TYPE);
        mSortPopupWindow.setItemListener(new TextImagePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String text) {
                Debug.log("position:" + position);
                mSelectSortType = position;
                mSelectSortTV.setText(text);
                doSort();
                checkItemDispaly();
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Indices 1, 4, 6 and 7 are the fields written to the third and fourth left and right text
     * views, so for those sorts every row is expanded; any other sort collapses every row, undoing
     * manual expansion.
     */
    protected void checkItemDispaly() {
        if (mSelectSortType == 1 || mSelectSortType == 4 || mSelectSortType == 6 || mSelectSortType == 7) {
            for (int i = 0; i < mAgentStockList.size(); i++) {
                mAgentStockList.get(i).selected = 1;
            }
        } else {
            for (int i = 0; i < mAgentStockList.size(); i++) {
                mAgentStockList.get(i).selected = 0;
            }
        }

    }

    /**
     * Highlights the current sort field before showing the pop-up against the sort bar.
     */
    private void showSortPopupWindow() {
        if (null == mSortPopupWindow) {
            initSortPopupWindow();
        }
        mSortPopupWindow.setSelection(mSelectSortType);
        mSortPopupWindow.show(mSelectSortLayout, 0, 2);
    }

    /**
     * Re-sorts the shown list with the current field and direction, resets the expansion flags and
     * refreshes; before the adapter exists it does nothing.
     */
    protected void updateListView(List<AgentStockResponse.AgentStock> stockList) {
        if (null != mAdapter) {
            doSort();
            checkItemDispaly();
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * endDate and maxDate become the day before the current day in yyyy-MM-dd form, and maxDate is
     * later passed to the calendar as its upper bound.
     */
    private void setDisfaultDate() {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        endDate = sdf.format(calendar.getTime());
        setCurrentDate(startDate, endDate);
        maxDate = endDate;
    }

    @Override
    public void onClick(View v) {
        // Every handled click first hides the search bar and closes the menu.
        mSearchLayout.setVisibility(View.GONE);
        arcMenu.close();
        switch (v.getId()) {
            case R.id.btb_top_left_btn:
                finish();
                break;
            case R.id.btb_top_right_btn:
                // The current selection is sent so the selection screen can start from it; the new
                // ids come back in onActivityResult under the same key.
                Intent intent = new Intent(getBContext(), StockModelSelectTabActivity.class);
                intent.putExtra("modeltype", REQUEST_STOCK_MODEL_SELECTE);
                intent.putExtra("selectedModels", selectedModels);
                startActivityForResult(intent, REQUEST_STOCK_MODEL_SELECTE);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.current_date_layout:
                // The calendar receives the current range and its bounds and returns startDate and
                // endDate.
                Intent startIntent = new Intent(getBContext(), CalendarActivity.class);
                startIntent.putExtra("startDate", startDate);
                startIntent.putExtra("endDate", endDate);
                startIntent.putExtra("minDate", minDate);
                startIntent.putExtra("maxDate", maxDate);
                startActivityForResult(startIntent, REQUEST_SELECT_DATE);
                break;
            default:
                break;
        }
    }

    /**
     * Both results are checked on their own; a cancelled result or null data leaves the state
     * unchanged, and an accepted one triggers a fresh fetch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STOCK_MODEL_SELECTE && resultCode == RESULT_OK) {
            if (data != null) {
                selectedModels = data.getStringExtra("selectedModels");
                Debug.log("selectedModels:" + selectedModels);

                requestData();
            }
        }
        if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK) {
            if (data != null) {
                startDate = data.getStringExtra("startDate");
                endDate = data.getStringExtra("endDate");
                setCurrentDate(startDate, endDate);
                requestData();
            }
        }
    }

    private void requestData() {
        // Blanked so "no data" is not shown while the request is in flight.
        ftEmptyV.setText("");
        // This clears mAgentStockList itself, so old rows vanish while loading.
        mAdapter.clear();

        if (null != mAgentStockList) {
            mAgentStockList.clear();
        }
        // Emptied too, so a search typed during loading finds nothing old.
        if (null != mAgentStockListAll) {
            mAgentStockListAll.clear();
        }

        // Template arguments in order: user id, start date, end date, mode index into MODE_TYPE,
        // comma-separated model ids.
        String url = String.format(NetUrl.GET_STOCK_THEORY, getGUser().userid, startDate, endDate, mSelectModeType,
                selectedModels);
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only seen if the list stays empty after this response.
                ftEmptyV.setText("无数据");
                dismissXProgressDialog();

                // A parse failure is treated like a null body and reported as a server data error.
                try {
                    mAgentStockResponse = new Gson().fromJson(response, AgentStockResponse.class);

                } catch (Exception e) {
                    mAgentStockResponse = null;
                    e.printStackTrace();
                }
                if (null == mAgentStockResponse) {
                    showToast(getString(R.string.server_data_error));
                    return;
                }
                // Here 302 is the success code; any other code shows the server's message and
                // leaves the list empty.
                if (mAgentStockResponse.msgCode == 302) {
                    setDataListSort();
                } else {
                    showToast(mAgentStockResponse.message);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissXProgressDialog();
                showToast(error.getMessage());
                ftEmptyV.setText("获取数据失败");
            }
        }, 2 * 60 * 1000);
    }

    /**
     * Adds the company records, then puts data itself at index 0 as the summary row. Example:
     * three companies give four rows, summary first. The full list gets the same objects, so
     * expansion flags are shared between the two lists.
     */
    protected void setDataListSort() {
        mAgentStockList.addAll(mAgentStockResponse.data.list);
        mAgentStockList.add(0, mAgentStockResponse.data);
        mAgentStockListAll.addAll(mAgentStockList);
        doSort();
        checkItemDispaly();
        mAdapter.notifyDataSetChanged();
    }

    private void doSort() {
        if (mAdapter.getCount() <= 1) {
            return;
        }
        // When the first item is the summary row, it is taken out before sorting and put back at
        // index 0 afterwards, so it never moves. With two items, one of them the summary row,
        // there is nothing to reorder.
        final AgentStockResponse.AgentStock mFirStock = mAgentStockList.get(0);
        // An identity check: after a search that drops the summary row, index 0 is an ordinary row
        // and is sorted with the rest.
        final boolean pinFirst = mFirStock == mAgentStockResponse.data;
        if (pinFirst && mAdapter.getCount() <= 2) {
            return;
        }
        if (pinFirst) {
            // Removed by object reference so the comparator never sees it.
            mAgentStockList.remove(mFirStock);
        }

        // ArrayAdapter sorts the list it was given, which is mAgentStockList. Each branch compares
        // one field; with sortTag 0, compare(sale_day 5, sale_day 9) returns 1, so 9 comes first.
        // Equal values return 0, and the stable list sort keeps their previous order.
        mAdapter.sort(new Comparator<AgentStockResponse.AgentStock>() {

            @Override
            public int compare(AgentStockResponse.AgentStock lhs, AgentStockResponse.AgentStock rhs) {
                if (mSelectSortType == 0) {
                    if (lhs.sale_day > rhs.sale_day) {
                        return 0 != sortTag ? 1 : -1;
                    } else if (lhs.sale_day < rhs.sale_day) {
                        return 0 == sortTag ? 1 : -1;
                    } else {
                        return 0;
                    }
                } else if (mSelectSortType == 1) {
                    if (lhs.invadd_count > rhs.invadd_count) {
                        return 0 != sortTag ? 1 : -1;
                    } else if (lhs.invadd_count < rhs.invadd_count) {
                        return 0 == sortTag ? 1 : -1;
                    } else {
                        return 0;
                    }
                } else if (mSelectSortType == 2) {
                    if (lhs.invact_count > rhs.invact_count) {
                        return 0 != sortTag ? 1 : -1;
                    } else if (lhs.invact_count < rhs.invact_count) {
                        return 0 == sortTag ? 1 : -1;
                    } else {
                        return 0;
                    }
                } else if (mSelectSortType == 3) {
                    if (lhs.invsal_count > rhs.invsal_count) {
                        return 0 != sortTag ? 1 : -1;
                    } else if (lhs.invsal_count < rhs.invsal_count) {
                        return 0 == sortTag ? 1 : -1;
                    } else {
                        return 0;
                    }
                } else if (mSelectSortType == 4) {
                    if (lhs.ship_count > rhs.ship_count) {
                        return 0 != sortTag ? 1 : -1;
                    } else if (lhs.ship_count < rhs.ship_count) {
                        return 0 == sortTag ? 1 : -1;
                    } else {
                        return 0;
                    }
                } else if (mSelectSortType ==5) {
                    if (lhs.dev_count > rhs.dev_count) {
                        return 0 != sortTag ? 1 : -1;
                    } else if (lhs.dev_count < rhs.dev_count) {
                        return 0 == sortTag ? 1 : -1;
                    } else {
                        return 0;
                    }
                } else if (mSelectSortType == 6) {
                    if (lhs.activa_count > rhs.activa_count) {
                        return 0 != sortTag ? 1 : -1;
                    } else if (lhs.activa_count < rhs.activa_count) {
                        return 0 == sortTag ? 1 : -1;
                    } else {
                        return 0;
                    }
                } else if (mSelectSortType == 7) {
                    if (lhs.sale_count > rhs.sale_count) {
                        return 0 != sortTag ? 1 : -1;
                    } else if (lhs.sale_count < rhs.sale_count) {
                        return 0 == sortTag ? 1 : -1;
                    } else {
                        return 0;
                    }
                }
                // An index outside 0..7 treats all rows as equal and leaves the order alone.
                return 0;
            }
        });
        // Put back after the adapter's own refresh from sort, which is why every caller calls
        // notifyDataSetChanged after doSort.
        if (pinFirst) {
            mAgentStockList.add(0, mFirStock);
        }
    }

    /**
     * Returns early when the menu is already hidden or an animation runs; visibility turns GONE
     * only once the slide-out ends, so the menu stays visible while it animates.
     */
    private synchronized void hideArcMenu() {
        if (View.GONE == arcMenu.getVisibility()) {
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
     * Made visible before the slide-in starts so the animation can be seen; the flag clears when
     * it ends.
     */
    private synchronized void showArcMenu() {
        if (View.VISIBLE == arcMenu.getVisibility()) {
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
     * Passes -1 as the resource because getView inflates its own row layout and never uses
     * ArrayAdapter's default view creation.
     */
    private class StockAgentAdapter extends ArrayAdapter<AgentStockResponse.AgentStock> {
        /**
         * Overwritten by every getView call, so it only ever refers to the last row bound.
         */
        private LinearLayout mMoreLayout;

        public StockAgentAdapter(Context context, List<AgentStockResponse.AgentStock> stockList) {
            super(context, -1, stockList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every visibility, selection and colour below is set on each
            // path to clear state left by the previous row.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_stock_agent_main, null);
            }
            final AgentStockResponse.AgentStock mAgentStock = getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.name_tv);
            TextView leftFirstTv = ViewHolder.get(convertView, R.id.left_first_text);
            TextView leftSecondTv = ViewHolder.get(convertView, R.id.left_second_text);
            TextView leftThirdTv = ViewHolder.get(convertView, R.id.left_third_text);
            TextView leftFouthTv = ViewHolder.get(convertView, R.id.left_fourth_text);
            TextView rightFirstTv = ViewHolder.get(convertView, R.id.right_first_text);
            TextView rightSecondTv = ViewHolder.get(convertView, R.id.right_second_text);
            TextView rightThirdTv = ViewHolder.get(convertView, R.id.right_third_text);
            TextView rightFourthTv = ViewHolder.get(convertView, R.id.right_fourth_text);
            final LinearLayout mThirdLayout = ViewHolder.get(convertView, R.id.third_layout);
            final LinearLayout mFourthLayout = ViewHolder.get(convertView, R.id.fourth_layout);
            final ImageView mMoreBtn = ViewHolder.get(convertView, R.id.item_more);
            // For sort types 1, 4, 6 and 7 every row is kept expanded, so the toggle button is
            // hidden.
            if (mSelectSortType == 1 || mSelectSortType == 4 || mSelectSortType == 6 || mSelectSortType == 7) {
                mMoreBtn.setVisibility(View.GONE);
            } else {
                mMoreBtn.setVisibility(View.VISIBLE);
            }
            if (mAgentStock.selected == 0) {
                mMoreBtn.setSelected(false);
                mThirdLayout.setVisibility(View.GONE);
                mFourthLayout.setVisibility(View.GONE);
            } else {
                mMoreBtn.setSelected(true);
                mThirdLayout.setVisibility(View.VISIBLE);
                mFourthLayout.setVisibility(View.VISIBLE);
            }

            LinearLayout mNameLayout = ViewHolder.get(convertView, R.id.name_layout);
            // Opens the detail screen for this row's company with the current dates, models and
            // the row's type_id as a string.
            mNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBContext(), StockAgentDetailActivity.class);
                    intent.putExtra("companyId", mAgentStock.company_id);
                    intent.putExtra("companyName", mAgentStock.company_name);
                    intent.putExtra("startDate", startDate);
                    intent.putExtra("endDate", endDate);
                    intent.putExtra("maxDate", maxDate);
                    intent.putExtra("selectedModels", selectedModels);
                    intent.putExtra("type_id", String.valueOf(mAgentStock.type_id));
                    startActivity(intent);
                }
            });

            mMoreLayout = ViewHolder.get(convertView, R.id.more_layout);
            // Toggles this row's expansion; expanding one row collapses all others through
            // setOtherGone.
            mMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expansion is fixed for these sort types, so a tap only hides the button
                    // again.
                    if (mSelectSortType == 1 || mSelectSortType == 4 || mSelectSortType == 6 || mSelectSortType == 7) {
                        mMoreBtn.setVisibility(View.GONE);
                        return;
                    }

                    if (mAgentStock.selected == 1) {
                        mAgentStock.selected = 0;
                        mMoreBtn.setSelected(false);
                        mThirdLayout.setVisibility(View.GONE);
                        mFourthLayout.setVisibility(View.GONE);
                    } else {
                        mAgentStock.selected = 1;
                        mMoreBtn.setSelected(true);
                        mThirdLayout.setVisibility(View.VISIBLE);
                        mFourthLayout.setVisibility(View.VISIBLE);
                        setOtherGone(position);
                    }
                }

            });

            if (!TextUtils.isEmpty(mAgentStock.company_name)) {
                nameTv.setText(mAgentStock.company_name);
            }

            leftFirstTv.setText("库存(激活)：" + String.valueOf(mAgentStock.invact_count));
            leftSecondTv.setText("库存(实销)：" + String.valueOf(mAgentStock.invsal_count));
            leftThirdTv.setText("入库出货：" + String.valueOf(mAgentStock.ship_count));
            leftFouthTv.setText("库存增量：" + String.valueOf(mAgentStock.invadd_count));
            // Grouping is off so dev_count shows as 12345 rather than 12,345.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);

            rightFirstTv.setText("偏差：" + nf.format(mAgentStock.dev_count));

            rightThirdTv.setText("激活：" + String.valueOf(mAgentStock.activa_count));
            rightFourthTv.setText("实销：" + String.valueOf(mAgentStock.sale_count));

            // Rows with type_id other than 1 and no positive sale_day show a placeholder; type_id
            // 1 rows always show the number.
            if (mAgentStock.sale_day <= 0 && mAgentStock.type_id != 1) {
                rightSecondTv.setText("可售：--");
            } else {
                rightSecondTv.setText("可售：" + String.valueOf(mAgentStock.sale_day) + "天");
            }
            // 默认色；偏差占库存(激活)的比例达到±15%时标红
            rightFirstTv.setTextColor(getBContext().getResources().getColor(R.color.gray3));
            // invact_count > 0 avoids dividing by zero, and a zero deviation can never reach the
            // limit. Example: 30 / 200 = 0.15 is marked red, while -20 / 200 = -0.1 keeps the
            // default colour.
            if (mAgentStock.invact_count > 0 && mAgentStock.dev_count != 0){
                if (mAgentStock.dev_count / (double) mAgentStock.invact_count >= 0.15
                        || mAgentStock.dev_count / (double) mAgentStock.invact_count <= -0.15) {
                    SetTextMarkColor(rightFirstTv);
                } else {
                    rightFirstTv.setTextColor(getBContext().getResources().getColor(R.color.gray3));
                }
            }
            // Example: type_id 1 with sale_day 10 is marked red; the else branch restores the
            // default colour on recycled rows.
            if (mAgentStock.sale_day < 15 && mAgentStock.type_id == 1) {//类型为1且可售天数小于15天标红
                SetTextMarkColor(rightSecondTv);
            } else {
                rightSecondTv.setTextColor(getBContext().getResources().getColor(R.color.gray3));
            }

            return convertView;
        }

        /**
         * position indexes mAgentStockList, which is the adapter's list, so it matches the tapped
         * row; every other row's flag is cleared and the list redrawn.
         */
        protected void setOtherGone(int position) {
            for (int i = 0; i < mAgentStockList.size(); i++) {
                if (position != i) {
                    mAgentStockList.get(i).selected = 0;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Colours red from character 3 to the end, leaving a three-character label such as "偏差："
         * or "可售：" in the normal colour and marking only the value.
         */
        private void SetTextMarkColor(TextView textMark) {
            String content = textMark.getText().toString().trim();
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textMark.setText(builder);
        }

    }

}
