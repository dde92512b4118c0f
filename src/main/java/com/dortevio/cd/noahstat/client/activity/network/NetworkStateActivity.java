/*
 * Shows a fixed menu of four network-state features in a list and opens the matching screen when a
 * row is tapped. `onCreate` first builds the view and attaches the click listener, then fills the
 * adapter with `FeatureModule` entries. Each entry carries an icon, title, description and the
 * activity class to start. The inner adapter draws those three display fields into each row.
 */
package com.dortevio.cd.noahstat.client.activity.network;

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
import com.dortevio.cd.noahstat.client.entity.FeatureModule;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;

public class NetworkStateActivity extends BaseActivity {

    private ListView mListView;

    public static final String NETWORK_STATE_HELP = "NetworkStateActivity_network_state_hele";

    private FeatureModelAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `initView` must run first because it sets the content view and assigns `mListView`,
        // which `iniData` uses when it installs the adapter.
        initView();
        iniData();
    }

    private void initView() {
        setContentView(R.layout.act_main);
        // The listener passed to the top bar closes this screen, returning to the previous one.
        setTopBarView(true, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        }, "网点状态", null, null);
        mListView = (ListView) findViewById(R.id.am_main_lv);

        // The click listener is attached before `mAdapter` exists, which is fine because it reads
        // `mAdapter` only when a row is tapped, after `iniData` has set it.
        initListener();
    }

    private void iniData() {
        // 加入每个模块的icon,用户查看哪些网点的数据
        ArrayList<FeatureModule> featureModules = new ArrayList<FeatureModule>();
        featureModules.add(new FeatureModule(R.drawable.icon_increase_compare, "增长比较", "下滑严重危险网点提醒", true, NetworkIncreaseNewActivity.class));
        featureModules.add(new FeatureModule(R.drawable.icon_nosales, "长期无销量网点提醒", "设定时间长度内无销量网点提醒", true, NetworkNosaleActivity.class));
        featureModules.add(new FeatureModule(R.drawable.icon_sales_trend, "新建网点销量趋势", "所选时间内新建立的网点销量趋势", true, NetworkCreateActivity.class));
        featureModules.add(new FeatureModule(R.drawable.icon_network_cancel, "注销网点提醒", "已注销网点信息查看", true, NetworkLogoutActivity.class));

        // `getView` below always inflates its own row layout, so the resource id -1 given here is
        // not used to build rows.
        mAdapter = new FeatureModelAdapter(this, -1, featureModules);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeatureModule model = mAdapter.getItem(position);
                // Each module carries its target activity class, so adding a menu entry needs only
                // one more `add` in `iniData`.
                startActivity(model.cls);
            }
        });
    }

    class FeatureModelAdapter extends ArrayAdapter<FeatureModule> {

        public FeatureModelAdapter(Context context, int resource, ArrayList arrayList) {
            super(context, resource, arrayList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and all three displayed fields are overwritten
            // below, so no stale icon or text survives.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main, null);
            }
            FeatureModule model = getItem(position);
            ImageView iconIv = ViewHolder.get(convertView, R.id.im_item_iv);
            iconIv.setImageResource(model.icon);
            TextView nameTv = ViewHolder.get(convertView, R.id.im_title_tv);
            nameTv.setText(model.title);
            TextView describeTv = ViewHolder.get(convertView, R.id.im_sub_title_tv);
            describeTv.setText(model.description);
            return convertView;
        }
    }
}
