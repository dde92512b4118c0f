package com.dortevio.cd.noahstat.client.activity.stock;

import android.os.Bundle;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;

/**
 * 产销存（公司备料与库存评估）。
 */
public class InvoicingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invoicing);
        setTopBarView(true, null, "产销存", null, null);
    }
}
