/*
 * Entry screen for teller-machine statistics, listing two feature entries and routing taps on
 * them. iniData builds the FeatureModule list, and FeatureModelAdapter renders each entry's icon,
 * title and description. The item click listener, set in initView, chooses the target: the first
 * row opens its module's class, and the second opens MachineSingleSelectActivity when
 * Statics.selectedMachineVersionProduct.product_id is 0, otherwise MachineVersionActivity.
 * initListener runs before the adapter exists, which works because the listener reads mAdapter
 * only when a row is clicked.
 */
package com.dortevio.cd.noahstat.client.activity.machine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.FeatureModule;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;

//终端机统计主界面
public class TerminalMainActivity extends BaseActivity {
    public static final String NETWORK_STATE_HELP = "NetworkStateActivity_network_state_hele";
    private ListView mListView;
    private TerminalMainActivity.FeatureModelAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        iniData();
    }

    private void initView() {
        setContentView(R.layout.act_main);
        // The top bar's left button closes this screen; no right button or listener is given.
        setTopBarView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "柜员机统计", null, null);

        mListView = (ListView)findViewById(R.id.am_main_lv);
        initListener();
    }

    private void iniData() {
        ArrayList<FeatureModule> datas = new ArrayList<>();
        datas.add(new FeatureModule(R.drawable.ic_gyjbd, "柜员机绑定数据", "全国各省份、各机型绑定数据，以及上柜率", true, MachineBindActivity.class));
        // This entry has no class; its target is chosen at click time in initListener.
        datas.add(new FeatureModule(R.drawable.ic_app_version, "程序版本数据", "全国各省份、各柜员机程序版本以及升级率", true, null));

        // The resource -1 is never inflated, because getView inflates item_main itself.
        mAdapter = new TerminalMainActivity.FeatureModelAdapter(this, -1, datas);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing is by position, so reordering the entries in iniData changes which row
                // opens which screen.
                if(position == 0) {
                    FeatureModule item = mAdapter.getItem(position);
                    startActivity(item.cls);
                } else if(Statics.selectedMachineVersionProduct.product_id == 0) {
                    startActivity(MachineSingleSelectActivity.class);
                } else {
                    startActivity(MachineVersionActivity.class);
                }
            }
        });
    }

    class FeatureModelAdapter extends ArrayAdapter<FeatureModule> {


        public FeatureModelAdapter(Context context, int resource, ArrayList objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main, null);
            }

            FeatureModule model = getItem(position);

            ImageView iconIv = ViewHolder.get(convertView, R.id.im_item_iv);
            iconIv.setImageResource(model.icon);

            TextView titleTv = ViewHolder.get(convertView, R.id.im_title_tv);
            titleTv.setText(model.title);

            TextView subTitleTv = ViewHolder.get(convertView, R.id.im_sub_title_tv);
            subTitleTv.setText(model.description);

            return convertView;
        }
    }
}
