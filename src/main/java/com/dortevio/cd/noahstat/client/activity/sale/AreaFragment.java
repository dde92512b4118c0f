/*
 * Shows a drill-down list of sales totals per area for one area level, and reports taps, scroll
 * gestures and loaded totals to a listener. Arguments supply the area id, level and name; each
 * time the fragment is created, shown again or refreshed, it builds a query from the shared
 * SalesParameter filters and reloads the list. A sequence counter drops responses from superseded
 * requests. The adapter wraps the same list that the request and sort code edit, so every change
 * ends with notifyDataSetChanged. At level 0 a synthetic summary row stays pinned at index 0
 * through sorting.
 */
package com.dortevio.cd.noahstat.client.activity.sale;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.SalesParameter;
import com.dortevio.cd.noahstat.client.entity.gson.GAreaSalesResponse;
import com.dortevio.cd.noahstat.client.ui.FitTextView;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AreaFragment extends SalesFragment {
    private String mAreaId = "0";
    private int mLevel = 0;
    private String mAreaName;
    // Incremented on every request so that only the latest response is applied.
    private int mRequestSeq = 0;
    private ListView mListView;
    private AreaDataAdapter mAdapter;
    private ArrayList<GAreaSalesResponse.GAreaSales> mAreaSales = new ArrayList<GAreaSalesResponse.GAreaSales>();
    private WatermarkView mWatermarkView;
    private View mEmptyView;
    private AreaFragmentListener mListener;
    private float downY;
    /**
     * Sort order to apply: 0 sorts by total descending, any other value sorts ascending.
     */
    private int mSortFlag = 0;

    /**
     * Reloads whenever the fragment becomes visible again, so filters changed while it was hidden
     * take effect.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestAreaSales();
        }
    }

    public interface AreaFragmentListener {
        void onItemDetailClick(GAreaSalesResponse.GAreaSales areaSales);

        void onItemClick(GAreaSalesResponse.GAreaSales sales);

        void onDataUpdated(String areaName, long total);

        void onTouchMove(float distance);

        void onTouch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area, container, false);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.fa_area_data_lv);
        mListView.setOnTouchListener(mListTouchListener);
        mAdapter = new AreaDataAdapter(getActivity(), mAreaSales);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Callers at this level only see rows whose level is neither 0 nor 4; the adapter
                // also disables those rows.
                GAreaSalesResponse.GAreaSales sales = mAdapter.getItem(position);
                Debug.log("sales.level：" + sales.level);
                //level为0的选项没有下一级
                if (sales.level == 0) {
                    showToast("该选项没有下一级");
                    return;
                }
                //已经是销售网点，没有更下一级
                if (sales.level == 4) {
                    showToast("已经是销售网点,没有下一级");
                    return;
                }

                if (mListener != null) {
                    mListener.onItemClick(sales);
                }
            }
        });

        mEmptyView = view.findViewById(R.id.fa_empty_v);
        mEmptyView.setVisibility(View.GONE);

        mWatermarkView = (WatermarkView) view.findViewById(R.id.fa_watermark_v);
        // Assumes the hosting activity is a BaseActivity with a logged-in user; any other host
        // fails this cast.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        String userName = baseActivity.getGUser().userName;
        if (!TextUtils.isEmpty(userName)) {
            mWatermarkView.setText(userName);
        }
    }

    private void initData() {
        // With no arguments the defaults stay: area "0", level 0, no name.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int level = bundle.getInt("level");
            Debug.log("level:" + level);
            mLevel = level;

            String areaId = bundle.getString("areaId");
            if (TextUtils.isEmpty(areaId)) {
                mAreaId = "0";
            } else {
                Debug.log("areaId:" + areaId);
                mAreaId = areaId;
            }

            String areaName = bundle.getString("areaName");
            if (!TextUtils.isEmpty(areaName)) {
                Debug.log("areaName:" + areaName);
                mAreaName = areaName;
            }

            // Only reaches a listener already set through setListener before onCreateView;
            // otherwise this first update is skipped.
            if (mListener != null) {
                mListener.onDataUpdated(mAreaName, 0);
            }
        }

        requestAreaSales();
    }

    /**
     * Appends the shared filters, the area and level, and the user id to the endpoint as query
     * parameters, then clears the current rows and loads new ones.
     */
    private void requestAreaSales() {
        String url = NetUrl.GET_SALES_FOR_AREA;
        url += "p_category_ids=";
        url += SalesParameter.sCategoryIds + "&productids=";
        url += SalesParameter.sProductIds + "&start=";
        url += SalesParameter.sStartDate + "&end=";
        url += SalesParameter.sEndDate + "&countType=";
        url += SalesParameter.sCountType + "&areaid=";
        url += mAreaId + "&level=";
        url += mLevel + "&chatFlag=1";

        BaseActivity baseActivity = (BaseActivity) getActivity();
        url += "&primary_accountid=" + baseActivity.getGUser().userid;

        // Maps the channel filter to the server's values: 1 sends "1,6,7", 4 sends 6, 5 sends 7,
        // and any other value is sent unchanged.
        if (SalesParameter.sChannelFlag == 1) {
            url += "&channelFlag=" + 1 + "," + 6 + "," + 7;
        } else if (SalesParameter.sChannelFlag == 4 || SalesParameter.sChannelFlag == 5) {
            int tempChannel = SalesParameter.sChannelFlag + 2;
            url += "&channelFlag=" + tempChannel;
        } else {
            url += "&channelFlag=" + SalesParameter.sChannelFlag;
        }

        showProgressDialog(R.string.tip_loading_data);
        // The old rows are cleared before the request so the list and the listener's total read
        // empty, total 0, while loading.
        mAreaSales.clear();
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onDataUpdated(mAreaName, 0);
        }

        // Captured per request; both callbacks compare it with the field and ignore their result
        // if a newer request has started.
        final int requestSeq = ++mRequestSeq;
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                dismissProgressDialog();
                mEmptyView.setVisibility(View.VISIBLE);

                GAreaSalesResponse response = null;
                try {
                    // Any parse failure leaves response null, which is reported as a server data
                    // error.
                    response = new Gson().fromJson(result, GAreaSalesResponse.class);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (response == null) {
                    showToast(getString(R.string.server_data_error));
                } else if (response.msgCode == 302) {
                    for (GAreaSalesResponse.GAreaSales sales : response.data.areaCountList) {
                        mAreaSales.add(sales);
                        // Each row takes the level of the whole response, which the click checks
                        // and isEnabled then rely on.
                        sales.level = response.data.level;
                    }

                    // The summary row and sorting need at least two rows; for example three
                    // provinces at level 0 give four rows, the summary first with the overall
                    // total and 100 percent.
                    if (mAreaSales.size() > 1) {
                        if (mLevel == 0) {
                            GAreaSalesResponse.GAreaSales sale = new GAreaSalesResponse.GAreaSales();
                            sale.areaid = "0";
                            sale.areaname = "全部地区";
                            sale.level = 0;
                            sale.total = response.data.total;
                            sale.percent = 100.00f;
                            mAreaSales.add(0, sale);
                        }
                        // A pending flag of 0 is not applied here, so the server's order is kept.
                        if (mSortFlag != 0) {
                            doSort(mSortFlag);
                        }
                    }

                    mAdapter.notifyDataSetChanged();

                    if (mListener != null) {
                        mListener.onDataUpdated(mAreaName, response.data.total);
                    }
                } else {
                    showToast(response.message);
                }

                updateViews();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                dismissProgressDialog();
                showToast(error.getMessage());
                updateViews();
            }
        }, 1000 * 60 * 2);
    }

    /**
     * Shows the list and watermark when there are rows, otherwise only the empty view; called
     * after both success and error.
     */
    private void updateViews() {
        if (mAreaSales.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mWatermarkView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mWatermarkView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshData() {
        requestAreaSales();
    }

    @Override
    public void sort(int flag) {
        Debug.log("sort-----------flag:" + 1);
        if (mSortFlag == flag) {//避免重复排序
            return;
        }
        mSortFlag = flag;

        if (!isHidden()) {
            doSort(flag);
        }
    }

    /**
     * Sorts in place and keeps the level-0 summary row at the top by removing it first and putting
     * it back afterwards.
     */
    private void doSort(int flag) {
        Debug.log("-----------flag:" + flag);
        // Zero or one row needs no sorting, and at level 0 one row would be the summary row alone.
        if (mAreaSales.size() <= 1) {
            return;
        }

        GAreaSalesResponse.GAreaSales sale = null;
        // At level 0 a list of two or more rows always starts with the summary row added on load,
        // so index 0 is taken as that row.
        if (mLevel == 0) {
            sale = mAreaSales.get(0);
            mAreaSales.remove(0);
        }
        if (flag == 0) {
            // Descending by total; ties return 0, and Collections.sort is stable, so tied rows
            // keep their current order.
            Collections.sort(mAreaSales, new Comparator<GAreaSalesResponse.GAreaSales>() {
                @Override
                public int compare(GAreaSalesResponse.GAreaSales lhs, GAreaSalesResponse.GAreaSales rhs) {
                    if (lhs.total > rhs.total) {
                        return -1;
                    } else if (lhs.total < rhs.total) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        } else {
            // Ascending by total, the mirror of the comparator above.
            Collections.sort(mAreaSales, new Comparator<GAreaSalesResponse.GAreaSales>() {
                @Override
                public int compare(GAreaSalesResponse.GAreaSales lhs, GAreaSalesResponse.GAreaSales rhs) {
                    if (lhs.total > rhs.total) {
                        return 1;
                    } else if (lhs.total < rhs.total) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        if (mLevel == 0 && sale != null) {
            mAreaSales.add(0, sale);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before the view is created for the first onDataUpdated call in initData to
     * arrive.
     */
    public void setListener(AreaFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Reads the row index that getView stored as the tag; because the adapter wraps mAreaSales,
     * that index matches this list.
     */
    private View.OnClickListener mItemDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (mListener != null) {
                mListener.onItemDetailClick(mAreaSales.get(position));
            }
        }
    };
    /**
     * Forwards every touch to the listener and reports vertical drag distance; returning false
     * lets the list keep handling scrolling and clicks.
     */
    private View.OnTouchListener mListTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mListener != null) {
                mListener.onTouch();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float mY = event.getRawY();
                    // Raw screen Y since the last ACTION_DOWN: positive when the finger moves
                    // down, negative when it moves up, for example 400 to 350 gives -50.
                    float moveY = mY - downY;
                    if (mListener != null) {
                        mListener.onTouchMove(moveY);
                    }
                    break;
            }

            return false;
        }
    };

    /**
     * Binds rows straight onto the fragment's list; resource id -1 is unused because getView
     * inflates its own layout.
     */
    public class AreaDataAdapter extends ArrayAdapter<GAreaSalesResponse.GAreaSales> {
        public AreaDataAdapter(Context context, ArrayList<GAreaSalesResponse.GAreaSales> objects) {
            super(context, -1, objects);
        }

        /**
         * Rows at level 0, including the summary row, and level 4 cannot be clicked, matching the
         * checks in the item click listener.
         */
        @Override
        public boolean isEnabled(int position) {
            GAreaSalesResponse.GAreaSales sales = getItem(position);
            return sales.level != 0 && sales.level != 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_area_sales, null);
            }

            GAreaSalesResponse.GAreaSales sales = getItem(position);
            // An empty name or the literal text "null" is shown as blank rather than printed.
            if (!TextUtils.isEmpty(sales.areaname) && !sales.areaname.equals("null")) {
                ((TextView) ViewHolder.get(convertView, R.id.ias_name_tv)).setText(sales.areaname);
            } else {
                ((TextView) ViewHolder.get(convertView, R.id.ias_name_tv)).setText("");
            }

            ProgressView areaPv = (ProgressView) ViewHolder.get(convertView, R.id.ias_progress_pv);
            areaPv.setProgress(sales.percent);

            FitTextView denNumTv = (FitTextView) ViewHolder.get(convertView, R.id.ias_sale_count_tv);
            // Count type 1 shows totals as money with a currency sign; other types show the bare
            // number.
            if (SalesParameter.sCountType == 1) {
                denNumTv.setText("¥" + sales.total);
            } else {
                denNumTv.setText(String.valueOf(sales.total));
            }

            // The tag is reset on each bind because recycled views move between positions.
            View dentSaleLy = ViewHolder.get(convertView, R.id.ias_sale_count_ly);
            dentSaleLy.setTag(position);
            dentSaleLy.setOnClickListener(mItemDetailClickListener);

            return convertView;
        }
    }
}
