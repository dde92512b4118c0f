/*
 * Builds the home screen as a list of feature modules that the logged-in user may open, chosen
 * from the comma-separated module id string on the user. onCreate runs view setup, data loading
 * and listener setup in that order: iniData needs mListView from initViews, and clicks read rows
 * from mAdapter, which iniData creates. Tapping a row starts the activity stored in that row's
 * FeatureModule. Pressing back shows a confirm dialog that sends a logout broadcast instead of
 * closing the screen.
 */
package com.dortevio.cd.noahstat.client.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.active.UActiveActivity;
import com.dortevio.cd.noahstat.client.activity.ebag.EbagMainActivity;
import com.dortevio.cd.noahstat.client.activity.machine.TerminalMainActivity;
import com.dortevio.cd.noahstat.client.activity.network.NetworkStateActivity;
import com.dortevio.cd.noahstat.client.activity.sale.SalesActivity;
import com.dortevio.cd.noahstat.client.activity.settings.SettingsActivity;
import com.dortevio.cd.noahstat.client.activity.stock.InvoicingActivity;
import com.dortevio.cd.noahstat.client.activity.stock.StockAgentMainActivity;
import com.dortevio.cd.noahstat.client.activity.task.TaskActivity;
import com.dortevio.cd.noahstat.client.activity.webpage.SalesMapWebActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.entity.FeatureModule;
import com.dortevio.cd.noahstat.client.ui.InLayoutAnim;
import com.dortevio.cd.noahstat.client.ui.XDialog;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;
import com.dortevio.cd.noahstat.client.engine.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页<br>
 */
public class MainActivity extends BaseActivity {

    private ListView mListView;

    /**
     * Assigned only when the user has a non-empty module id string, so it stays null when the list
     * is left empty.
     */
    private FeatureModelAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the views must exist before data is bound to them.
        initViews();
        iniData();
        initListener();
    }

    private void initViews() {
        setContentView(R.layout.act_main);

        setTopBarView(false, null, "优学统计", R.drawable.btn_setting_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsActivity.class);
            }
        });

        mListView = (ListView) findViewById(R.id.am_main_lv);
        mListView.setLayoutAnimation(InLayoutAnim.getAnimationController());
    }

    private void iniData() {

        String moduleids = getGUser().moduleids;
        // On a null or empty string no adapter is set, so the list shows no rows and no item can
        // be clicked.
        if (TextUtils.isEmpty(moduleids)) {
            return;
        }

        // Each id must match a token exactly, with no spaces. For "1,11" the tokens are "1" and
        // "11", so the "1" check and the "11" check each match only their own token.
        String[] saModules = moduleids.split(",");
        ArrayList<FeatureModule> feaMods = new ArrayList<>();
        List<String> modulesList = Arrays.asList(saModules);
        // The order of these checks fixes the row order on screen, whatever order the ids come in.
        if (modulesList.contains("1")) {
            feaMods.add(new FeatureModule(R.drawable.ic_sale, "实销数据", "销售上报数据", true, SalesActivity.class));
        }
        if (modulesList.contains("2")) {
            feaMods.add(new FeatureModule(R.drawable.ic_active, "小机激活数据", "小机联网激活趋势", true, UActiveActivity.class));
        }
        if (modulesList.contains("3")) {
            feaMods.add(new FeatureModule(R.drawable.ic_completion, "区域市场任务完成率", "各客户所辖区域销量任务完成率", true, TaskActivity.class));
        }
        // Id "1" adds a second row, so "1,3" gives sales, then task completion, then the sales
        // map.
        if (modulesList.contains("1")) {
            feaMods.add(new FeatureModule(R.drawable.ic_sales_map, "销售作战室", "通过地图方式展现各类销售实销数据", true, SalesMapWebActivity.class));
        }
        if (modulesList.contains("4")) {
            feaMods.add(new FeatureModule(R.drawable.ic_diagnosis, "网点状态", "监控所辖区域网点健康状态", true, NetworkStateActivity.class));
        }
        if (modulesList.contains("7")) {
            feaMods.add(new FeatureModule(R.drawable.ic_agent_stock, "代理商理论库存", "一级代理商各机型理论库存", true, StockAgentMainActivity.class));
        }
        if (modulesList.contains("8")) {
            feaMods.add(new FeatureModule(R.drawable.ic_invoicing, "产销存", "公司备料与库存评估", true, InvoicingActivity.class));
        }
        if (modulesList.contains("9")) {
            feaMods.add(new FeatureModule(R.drawable.icon_ebag_home, "智慧教育概览", "智慧教育发货激活数据概览", true, EbagMainActivity.class));
        }
        if (modulesList.contains("11")) {
            feaMods.add(new FeatureModule(R.drawable.ic_gyjtj, "柜员机统计", "柜员机绑定数据、程序版本", true, TerminalMainActivity.class));
        }

        // The -1 layout resource is not used for rows, because getView inflates item_main itself.
        mAdapter = new FeatureModelAdapter(this, -1, feaMods);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the feaMods order built in iniData.
                FeatureModule featureModule = mAdapter.getItem(position);
                startActivity(featureModule.cls);
            }
        });
    }


    /**
     * Replaces the default back behaviour, so back never finishes this screen directly.
     */
    @Override
    public void onBackPressed() {
        logout();
    }

    private void logout() {
        final XDialog dialog = new XDialog(MainActivity.this, "确定要退出优学统计吗？", false);
        dialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is closed before the logout broadcast is sent. Cancelling leaves the
                // user on the home screen.
                sendBroadcast(Config.BROADCAST_LOGOUT);
            }
        });
        dialog.show();
    }


    /**
     * Binds each FeatureModule's icon, title and description into an item_main row.
     */
    class FeatureModelAdapter extends ArrayAdapter<FeatureModule> {
        public FeatureModelAdapter(Context context, int resource, ArrayList arrayList) {
            super(context, resource, arrayList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is, and only a new row is inflated. Every field is
            // set again below, so no old content stays behind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main, null);
            }

            FeatureModule item = getItem(position);
            // The three child views are looked up in the row, whether it was just inflated or
            // reused.
            ImageView ivItem = ViewHolder.get(convertView, R.id.im_item_iv);
            ivItem.setImageResource(item.icon);
            TextView tvTitle = ViewHolder.get(convertView, R.id.im_title_tv);
            tvTitle.setText(item.title);
            TextView tvSubTitle = ViewHolder.get(convertView, R.id.im_sub_title_tv);
            tvSubTitle.setText(item.description);

            return convertView;
        }
    }
}
