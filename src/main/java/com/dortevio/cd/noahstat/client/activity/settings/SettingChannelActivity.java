/*
 * Lets the user pick one default sales channel and one default activation channel. initView
 * inflates a checkbox row for each label in salesArry and actsArry, then selects the rows whose
 * indexes Config has stored. The shared click listener finds which list the tapped row belongs to
 * and clears selection in that list. It then saves the row's index to Config and selects the row,
 * so each list ends with one selected row.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Config;

public class SettingChannelActivity extends BaseActivity {


    private LinearLayout mSalesLayout;
    private LinearLayout mActLayout;

    /**
     * Array order defines the stored flag. The saved value is a row index, so reordering or
     * removing labels changes what a saved flag means.
     */
    private String[] salesArry = {"全部实销","渠道实销","电商实销","智慧实销","门店零售","服务零售"};

    private String[] actsArry = {"全部激活","渠道激活","电商激活","智慧激活"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){

        setContentView(R.layout.act_set_channel);
        setTopBarView(true,null, "默认展示渠道数据设置", null, null);

        mSalesLayout = (LinearLayout) findViewById(R.id.sales_model_layout);
        mActLayout = (LinearLayout) findViewById(R.id.act_model_layout);

        for (String sales : salesArry){

            View view = getLayoutInflater().inflate(R.layout.item_checkbox,null);
            TextView name = (TextView)view.findViewById(R.id.name_tv);
            name.setText(sales);
            mSalesLayout.addView(view);
            view.setOnClickListener(mClickListener);
        }

        for (String acts : actsArry){

            View view = getLayoutInflater().inflate(R.layout.item_checkbox,null);
            TextView name = (TextView)view.findViewById(R.id.name_tv);
            name.setText(acts);
            mActLayout.addView(view);
            view.setOnClickListener(mClickListener);
        }
        // The stored flag is used directly as a child index and must lie within the list's row
        // count; for example, flag 2 selects the third sales row.
        int saleFlag = Config.getSalesChaneelFlag(getBContext());
        mSalesLayout.getChildAt(saleFlag).setSelected(true);
        int actFlag = Config.getActsChaneelFlag(getBContext());
        mActLayout.getChildAt(actFlag).setSelected(true);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A row not found in the sales layout is taken to be an activation row, since only
            // these two lists register this listener.
            if(mSalesLayout.indexOfChild(view)!=-1){
                for (int i = 0 ;i <mSalesLayout.getChildCount() ; i++){
                    View childview = mSalesLayout.getChildAt(i);
                    childview.setSelected(false);
                    Config.saveSalesChannelFlag(getBContext(),mSalesLayout.indexOfChild(view));
                }

            }else{
                for (int i = 0 ;i <mActLayout.getChildCount() ; i++){
                    View childview = mActLayout.getChildAt(i);
                    childview.setSelected(false);
                    Config.saveActsChannelFlag(getBContext(),mActLayout.indexOfChild(view));
                }
            }
            view.setSelected(true);
        }
    };
  

}
