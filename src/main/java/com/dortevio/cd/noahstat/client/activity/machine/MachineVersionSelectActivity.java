/*
 * Lets the user pick one or more program versions for the product held in
 * Statics.selectedMachineVersionProduct and hands the picks back to the caller. onCreate builds
 * the list with an empty adapter, then initData takes any ids passed in "selectIds" and requests
 * the version list for productid. The response fills the adapter and, when nothing is selected
 * yet, preselects the first version. The row selectors and the top-right button share
 * mSelectedModelIds: taps add or remove full_version strings, and the button returns them as both
 * "selectIds" and "selectNames" with RESULT_OK.
 */
package com.dortevio.cd.noahstat.client.activity.machine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.gson.machine.MachineVersionResult;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择程序版本
 */

public class MachineVersionSelectActivity extends BaseActivity implements View.OnClickListener {
    private ListView acbList;
    private BranchAdapter mAdapter;
    private ArrayList<String> mSelectedModelIds = new ArrayList<>();
    private ArrayList<String> mSelecteNames = new ArrayList<>();
    private MachineVersionResult mMachineInfoRessult;
    /**
     * Read once when the activity instance is built, so a product chosen in Statics afterwards
     * does not change what this screen requests.
     */
    private int productid = Statics.selectedMachineVersionProduct.product_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.act_listview_base);
        setTopBarView(true, null, "选择程序版本", "确定", this);

        acbList = (ListView) findViewById(R.id.list_base);
        // Starts empty; rows appear only after requestData's response arrives.
        mAdapter = new MachineVersionSelectActivity.BranchAdapter(getBaseContext(), new ArrayList<MachineVersionResult.VersionInfo>());
        acbList.setAdapter(mAdapter);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getIntegerArrayListExtra("selectIds") != null) {
            mSelectedModelIds = intent.getStringArrayListExtra("selectIds");
        }
        // Must run after initView, because both request callbacks use mAdapter.
        requestData(productid);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bar_top_left_btn:
                break;
            case R.id.btb_top_right_btn:
                // An empty selection is refused; the preselect in requestData normally leaves at
                // least one id here.
                if (mSelectedModelIds == null || mSelectedModelIds.size() == 0) {
                    showToast("请选择程序版本");
                    return;
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectIds", mSelectedModelIds);
                // Each row shows full_version as its name, which is also the id kept here.
                mSelecteNames.clear();
                mSelecteNames.addAll(mSelectedModelIds);
                intent.putStringArrayListExtra("selectNames", mSelecteNames);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void requestData(int productid) {
        String url = String.format(NetUrl.GET_MACHINE_VERSION_LIST, productid);

        showXProgressDialog(R.string.tip_loading_data);
        this.requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                try {
                    mMachineInfoRessult = new Gson().fromJson(s, MachineVersionResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    mMachineInfoRessult = null;
                }
                if (mMachineInfoRessult == null) {
                    showToast(getString(R.string.server_data_error));
                } else {
                    // Only msgCode 302 is handled as success; any other code shows the server's
                    // message and leaves the list as it was.
                    if (mMachineInfoRessult.msgCode == 302) {
                        // With auto-notify off, clear and addAll cause no refresh of their own,
                        // and the list redraws once at notifyDataSetChanged below.
                        mAdapter.setNotifyOnChange(false);
                        mAdapter.clear();
                        if (mMachineInfoRessult.data != null && mMachineInfoRessult.data.size() > 0) {
                            // The first entry is preselected only when the caller passed no ids,
                            // so an earlier selection survives a reload. Example: data [A, B] with
                            // no ids gives a selection of [A]; with ids [B] the selection stays
                            // [B].
                            if(mSelectedModelIds.size() == 0){
                                mSelectedModelIds.add(mMachineInfoRessult.data.get(0).full_version);
                            }

                            mAdapter.addAll(mMachineInfoRessult.data);
                        }
                        // Called even when data is empty, so the cleared list is shown.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast(mMachineInfoRessult.message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
                // Only the rows are cleared; mSelectedModelIds keeps its ids.
                mAdapter.clear();
            }
        });
    }

    class BranchAdapter extends ArrayAdapter<MachineVersionResult.VersionInfo> {
        /**
         * One listener is shared by every row. It toggles the tapped selector and mirrors the new
         * state in mSelectedModelIds, keyed by full_version, with contains checks so an id is
         * never added twice.
         */
        private View.OnClickListener mSelectIvClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MachineVersionResult.VersionInfo branch = (MachineVersionResult.VersionInfo) v.getTag();
                // The view state is flipped first, and the new state then decides whether the id
                // is added or removed.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    if (!mSelectedModelIds.contains(branch.full_version)) {
                        mSelectedModelIds.add(branch.full_version);
                    }
                } else {
                    if (mSelectedModelIds.contains(branch.full_version)) {
                        mSelectedModelIds.remove(branch.full_version);
                    }
                }
            }
        };

        public BranchAdapter(Context context, List<MachineVersionResult.VersionInfo> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_model_noindex, null);
            }

            MachineVersionResult.VersionInfo branch = getItem(position);
            TextView netNameTv = ViewHolder.get(convertView, R.id.ism_type_tv);
            netNameTv.setText(branch.full_version);

            ImageView showNewImg =  ViewHolder.get(convertView, R.id.new_img);

            // Only the first row, the first item in the server's list, shows the new image.
            if (position == 0){
                showNewImg.setVisibility(View.VISIBLE);
            }else {
                showNewImg.setVisibility(View.GONE);
            }

            LinearLayout selectIv = ViewHolder.get(convertView, R.id.ly_select_siv);

            // Selection is rebuilt from mSelectedModelIds on every bind, because a recycled view
            // still carries the previous row's selected state.
            if(mSelectedModelIds.contains(branch.full_version)){
                selectIv.setSelected(true);
            } else {
                selectIv.setSelected(false);
            }
            // The tag carries the row's item, so the shared listener knows which version was
            // tapped.
            selectIv.setTag(branch);
            selectIv.setOnClickListener(mSelectIvClickListener);

            return convertView;
        }
    }
}
