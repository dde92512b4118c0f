/*
 * Loads a ranked list of per-area network entries for the level, area id and type given in the
 * fragment arguments, and shows it sorted by `percent`. The request dates and sort direction come
 * from the static fields of `NetworkStateParameter`, which other screens can change. When the
 * fragment becomes visible again, it re-sorts if the shared sort flag changed and re-requests if
 * either date changed; when hidden, it clears pending requests. Row clicks, "next" arrow clicks,
 * touch drags, the response's growth rate and the area name are all handed to the
 * `FragmentListener`. That listener must be set before `onCreateView` for the first name callback
 * to arrive.
 */
package com.dortevio.cd.noahstat.client.activity.network;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseFragment;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.NetworkStateParameter;
import com.dortevio.cd.noahstat.client.entity.gson.GNetworkStateResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GNetworkStateResponse.GNetworkState;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class NetworkStateFragment extends BaseFragment{
    private int mLevel;
    private int mAreaId;
    private int mType;
    private String mAreaName;

    /**
     * Holds the `growth_rate` from the last successful response.
     */
    private float globalRate;

    private TextView fnsEmptyV;
    private ListView fnsLv;
    private StateAdapter mAdapter;
    private FragmentListener mListener;
    /**
     * `startDate` and `endDate` record the dates used by the last request, so `onHiddenChanged`
     * can detect when the shared dates have moved.
     */
    private String startDate;
    private String endDate;

    /**
     * Raw screen Y of the last `ACTION_DOWN`, the origin for the drag distance reported on
     * `ACTION_MOVE`.
     */
    private float downY;
    /**
     * The sort direction last applied: 0 means descending by `percent`, and any other value means
     * ascending.
     */
    private int sortFlag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_network_state, null);
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        this.fnsEmptyV = (TextView) v.findViewById(R.id.fns_empty_v);
        this.fnsEmptyV.setOnTouchListener(this.mTouchListener);

        this.fnsLv = (ListView) v.findViewById(R.id.fns_state_lv);
        // When the adapter is empty the list is replaced by this text view. It gets the same touch
        // listener, so drags are still reported with no rows.
        this.fnsLv.setEmptyView(this.fnsEmptyV);
        this.mAdapter = new StateAdapter(getActivity(), new ArrayList<GNetworkState>());
        this.fnsLv.setAdapter(this.mAdapter);
        this.fnsLv.setOnItemClickListener(this.mItemClickListener);
        this.fnsLv.setOnTouchListener(this.mTouchListener);
    }

    private void initData() {
        Bundle bundle = this.getArguments();
        // Without arguments, level, area id and type stay 0 and the name stays null, yet the
        // request below is still sent.
        if (bundle != null) {
            this.mLevel = bundle.getInt("level");
            this.mAreaId = bundle.getInt("areaId");
            this.mType = bundle.getInt("type");
            this.mAreaName = bundle.getString("areaName");
            if (this.mListener != null) {
                mListener.onNameChange(this.mAreaName);
            }
        }
        // This first request also sets `startDate` and `endDate`, which `onHiddenChanged` later
        // dereferences.
        requestData(this.mLevel, this.mAreaId, this.mType);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // For example, if the list was sorted with flag 0 and another screen set `sSortFlag`
            // to 1 meanwhile, the rows are reordered ascending on return without a new request.
            if (sortFlag != NetworkStateParameter.sSortFlag) {
                sort();
            }
            if (!startDate.equals(NetworkStateParameter.sStartDate) ||
                    !endDate.equals(NetworkStateParameter.sEndDate)) {
                // A refresh re-sorts inside its response, so both branches may run and the sort is
                // simply repeated on the new data.
                refresh();
            }
            if (this.mListener != null) {
                this.mListener.onNameChange(this.mAreaName);
            }
        } else {
            Debug.log("onHiddenChanged:" + hidden + ",clear request.");
            clearRequest();
        }
    }

    public void sort() {
        int sortFlag = NetworkStateParameter.sSortFlag;
        doSort(sortFlag);
    }

    private void doSort(int sortFlag) {
        // The flag is stored even when fewer than two rows skip the sort, so `onHiddenChanged`
        // does not keep retrying.
        this.sortFlag = sortFlag;
        Debug.log("-----------flag:" + sortFlag);

        if (this.mAdapter.getCount() <= 1) {
            return;
        }
        // With percents 5.0, 12.5 and -3.0, flag 0 gives 12.5, 5.0, -3.0 and any other flag gives
        // -3.0, 5.0, 12.5. `ArrayAdapter.sort` uses a stable sort, so equal percents keep the
        // server order.
        if (sortFlag == 0) {
            this.mAdapter.sort(new Comparator<GNetworkState>() {
                @Override
                public int compare(GNetworkState lhs, GNetworkState rhs) {
                    if (lhs.percent > rhs.percent) {
                        return -1;
                    } else if (lhs.percent < rhs.percent) {
                        return 1;
                    }
                    return 0;
                }
            });
        } else {
            this.mAdapter.sort(new Comparator<GNetworkState>() {
                @Override
                public int compare(GNetworkState lhs, GNetworkState rhs) {
                    if (lhs.percent > rhs.percent) {
                        return 1;
                    } else if (lhs.percent < rhs.percent) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
    }

    public void refresh() {
        requestData(this.mLevel, this.mAreaId, this.mType);
    }

    private void requestData(int level, int areaId, int type) {
        this.startDate = NetworkStateParameter.sStartDate;
        this.endDate = NetworkStateParameter.sEndDate;

        String url = NetUrl.GET_SALE_RANK;
        // The URL template is filled in this order: user id, role id, level, start date, end date,
        // type.
        url = String.format(Locale.getDefault(), url, String.valueOf(getGUser().userid),
                String.valueOf(getGUser().roleid),
                String.valueOf(level), NetworkStateParameter.sStartDate,
                NetworkStateParameter.sEndDate, String.valueOf(type));
        // `area_id` is appended only when the fragment's own level is neither 0 nor 1.
        if (this.mLevel != 0 && this.mLevel != 1) {
            url += "&area_id=" + areaId;
        }
        // The empty text is blanked while loading so "no data" does not flash before the reply.
        // Both callbacks set it back.
        fnsEmptyV.setText("");
        showProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                fnsEmptyV.setText(R.string.no_data);
                dismissProgressDialog();
                GNetworkStateResponse response = null;
                // A malformed body leaves `response` null, which leads to the generic server-error
                // toast below.
                try {
                    response = new Gson().fromJson(s, GNetworkStateResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response == null) {
                    showToast(getString(R.string.server_data_error));
                    return;
                } else if (response.msgCode == 302) {
                    NetworkStateFragment.this.globalRate = response.data.growth_rate;
                    if (NetworkStateFragment.this.mListener != null) {
                        NetworkStateFragment.this.mListener.onGlobalDataChange(response.data.growth_rate);
                    }
                    // Auto-notify is turned off so `clear`, `addAll` and `sort` do not each
                    // redraw. The single `notifyDataSetChanged` at the end redraws once and turns
                    // auto-notify back on, so later sorts from `onHiddenChanged` redraw by
                    // themselves.
                    NetworkStateFragment.this.mAdapter.setNotifyOnChange(false);
                    mAdapter.clear();
                    ArrayList<GNetworkState> list = response.data.list;
                    // A null or empty list leaves the adapter empty, so the empty view with "no
                    // data" is shown.
                    if (list != null && list.size() > 0) {
                        mAdapter.addAll(list);
                    }
                    sort();
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(response.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                fnsEmptyV.setText(R.string.no_data);
                dismissProgressDialog();
                showToast(volleyError.getMessage());
            }
        }, 2 * 60 * 1000);
    }

    public void setListener(FragmentListener l) {
        this.mListener = l;
    }

    /**
     * For type 1 the next level is the current one plus one, for example level 2 gives 3. Type 2
     * always passes 5, and any other type ignores the click.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                if(mType == 1){
                    mListener.onItemClick(mAdapter.getItem(position), mLevel + 1);
                }else if(mType == 2){
                    mListener.onItemClick(mAdapter.getItem(position), 5);
                }
            }
        }
    };

    private View.OnClickListener mItemNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position stored by `getView`. Because recycled arrows get their
            // tag reset on every bind, it always matches the row currently shown.
            int position = (int) v.getTag();
            if (mListener != null) {
                mListener.onItemNextClick(mAdapter.getItem(position), mLevel + 1);
            }
        }
    };

    /**
     * `onTouch` is reported for every event. Returning false lets the list still scroll and handle
     * clicks. For example, a press at raw Y 400 followed by a move to 350 reports dy = -50.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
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
                    float dy = event.getRawY() - downY;
                    if (mListener != null) {
                        mListener.onTouchMove(dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    };

    class StateAdapter extends ArrayAdapter<GNetworkState> {

        public StateAdapter(Context context, List<GNetworkState> objects) {
            // Resource 0 is never inflated because `getView` inflates `item_network_state` itself.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_network_state, null);
            }
            GNetworkState state = getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.ins_name_tv);
            nameTv.setText(state.area_name);
            TextView rankTv = ViewHolder.get(convertView, R.id.ins_rank_tv);
            rankTv.setText(String.valueOf(state.now_ranking));
            TextView oldRankTv = ViewHolder.get(convertView, R.id.ins_old_rank_tv);
            oldRankTv.setText(String.valueOf(state.old_ranking));
            TextView deskTv = ViewHolder.get(convertView, R.id.ins_desk_tv);
            deskTv.setText(String.valueOf(state.now_desk) + "台");
            TextView oldDeskTv = ViewHolder.get(convertView, R.id.ins_old_desk_tv);
            oldDeskTv.setText(String.valueOf(state.old_desk) + "台");

            TextView netLeaderTv = ViewHolder.get(convertView, R.id.ins_net_leader_tv);
            TextView netAdressTv = ViewHolder.get(convertView, R.id.ins_net_address_tv);
            ImageView nextIv = ViewHolder.get(convertView, R.id.ins_next_iv);
            View canceledV = ViewHolder.get(convertView, R.id.ins_canceled_v);

            // The arrow and normal-count line appear only for type 1 below level 4. Other
            // combinations show contact and area names, plus a cancelled marker when `status` is
            // not 1. Each branch sets the visibility of every one of these views because recycled
            // rows keep whatever the previous row left.
            if (NetworkStateFragment.this.mType == 1 && NetworkStateFragment.this.mLevel < 4) {
                netLeaderTv.setVisibility(View.GONE);
                netAdressTv.setVisibility(View.VISIBLE);
                netAdressTv.setText("正常网点:" + state.normal_count);

                nextIv.setVisibility(View.VISIBLE);
                nextIv.setTag(position);
                nextIv.setOnClickListener(mItemNextClickListener);

                canceledV.setVisibility(View.GONE);
            } else {
                netLeaderTv.setVisibility(View.VISIBLE);
                netAdressTv.setVisibility(View.VISIBLE);
                nextIv.setVisibility(View.GONE);

                netLeaderTv.setText(state.net_concat_name);
                netAdressTv.setText(state.net_area_name);
                if (state.status == 1) {
                    canceledV.setVisibility(View.GONE);
                } else {
                    canceledV.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Implemented by the host, which learns of row and arrow clicks with the level to open next,
     * of touches and drag distances, and of the growth rate and area name.
     */
    public interface FragmentListener {
        public void onItemClick(GNetworkState state, int level);

        public void onItemNextClick(GNetworkState state, int level);

        public void onTouchMove(float dy);

        public void onTouch();

        public void onGlobalDataChange(float growRate);

        public void onNameChange(String name);
    }
}
