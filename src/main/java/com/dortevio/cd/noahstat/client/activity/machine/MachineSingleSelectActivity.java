/*
 * Lets the user pick exactly one machine model from the server list and stores the choice in
 * Statics.selectedMachineVersionProduct. The pending choice is held in productid and
 * selectedMachine. Each row click redraws the whole list, so only rows matching productid stay
 * ticked. When no product was stored at start (id 0), the back button is hidden and confirming
 * opens MachineVersionActivity. Otherwise confirming returns RESULT_OK to the caller.
 */
package com.dortevio.cd.noahstat.client.activity.machine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.dortevio.cd.noahstat.client.entity.gson.machine.TerminalMachineResult;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MachineSingleSelectActivity extends BaseActivity implements View.OnClickListener {
    private BranchAdapter mAdapter;
    private ListView acbList;

    private TerminalMachineResult mMachineInfoRessult;

    private ArrayList<String> mSelectedModelIds = new ArrayList<String>();// 机型选择
    private ArrayList<String> mSelecteNames = new ArrayList<String>();// 机型选择

    /**
     * Chooses whether confirming opens the next screen or returns to the caller; initData sets it
     * from productid.
     */
    private boolean isFirstStart = true;
    /**
     * Read from Statics when the field is initialised, before onCreate runs. A value of 0 means
     * nothing is chosen, and it is the only thing getView compares rows against.
     */
    private int productid = Statics.selectedMachineVersionProduct.product_id;

    private TerminalMachineResult.MachineInfo selectedMachine = new TerminalMachineResult.MachineInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.act_listview_base);
        setTopBarView(true, null, "选择机型", "确定", this);

        acbList = (ListView) findViewById(R.id.list_base);
        mAdapter = new BranchAdapter(getBaseContext(), new ArrayList<TerminalMachineResult.MachineInfo>());
        acbList.setAdapter(mAdapter);
    }

    private void initData() {
        // Starts from the stored product, so confirming without a click writes the same object
        // back.
        selectedMachine = Statics.selectedMachineVersionProduct;
        // With no stored product this is the first run, so the back button is hidden and the user
        // has to pick a model to go on.
        if (productid == 0) {
            isFirstStart = true;
            backBtn.setVisibility(View.GONE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
            isFirstStart = false;
        }
        requestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_top_left_btn:
                break;
            case R.id.btb_top_right_btn:
                // Blocks confirming while nothing is ticked, including after the user unticks the
                // last choice.
                if (productid == 0) {
                    showToast("请选择机型");
                    return;
                }
                // The stored selection is committed only here; row clicks change just the local
                // fields.
                Statics.selectedMachineVersionProduct = selectedMachine;
                if (isFirstStart) {
                    Intent intent = new Intent(getBContext(), MachineVersionActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void requestData() {
        String loadUrl = String.format(NetUrl.GET_MACHINE_TYPE_INFO);
        showXProgressDialog(com.dortevio.cd.noahstat.client.R.string.tip_loading_data);

        requestString(loadUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                try {
                    Gson gson = new Gson();
                    mMachineInfoRessult = gson.fromJson(response, TerminalMachineResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    mMachineInfoRessult = null;
                }
                if (mMachineInfoRessult == null) {
                    showToast(getString(R.string.server_data_error));
                } else if (mMachineInfoRessult.msgCode == 302) {
                    mAdapter.setNotifyOnChange(false);
                    mAdapter.clear();
                    // Guards data and data.all, so a response with an empty payload shows an empty
                    // list.
                    if (mMachineInfoRessult.data != null && mMachineInfoRessult.data.all != null) {
                        mAdapter.addAll(mMachineInfoRessult.data.all);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(mMachineInfoRessult.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissXProgressDialog();
                showToast(error.getMessage());
                mAdapter.clear();
            }
        });
    }

    class BranchAdapter extends ArrayAdapter<TerminalMachineResult.MachineInfo> {

        public BranchAdapter(Context context, List<TerminalMachineResult.MachineInfo> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_model_noindex, null);
            }

            TerminalMachineResult.MachineInfo machine = getItem(position);

            TextView netNameTv = ViewHolder.get(convertView, R.id.ism_type_tv);
            netNameTv.setText(machine.product_name);

            LinearLayout v = ViewHolder.get(convertView, R.id.ly_select_siv);
            // A row is ticked only when its product_id equals productid, which keeps the ticks in
            // step with the single pending choice.
            if (productid == machine.product_id) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }

            v.setTag(machine);
            v.setOnClickListener(mSelectIvClickListener);
            return convertView;
        }

        /**
         * 选择机型单击事件
         */
        private View.OnClickListener mSelectIvClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TerminalMachineResult.MachineInfo machine = (TerminalMachineResult.MachineInfo) v.getTag();
                // Ticking sets productid and selectedMachine. Unticking resets only productid to
                // 0, which is enough to block confirming. The redraw then clears the tick of any
                // row that was ticked before, e.g. clicking B while A is ticked leaves only B
                // ticked.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    productid = machine.product_id;
                    selectedMachine = machine;
                } else {
                    productid = 0;
                }
                mAdapter.notifyDataSetChanged();
            }
        };
    }

}
