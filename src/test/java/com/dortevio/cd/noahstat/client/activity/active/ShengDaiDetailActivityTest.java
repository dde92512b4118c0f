/*
 * Opens the province-agent detail screen directly, with extras for a company, a model list, March
 * 2024 and channel flag 0. It switches the screen to table display and checks the daily trend of
 * activations beside units sold. It then checks the year-on-year and month-on-month rows. rows and
 * pick come from the other tests in this package.
 */
package com.dortevio.cd.noahstat.client.activity.active;

import android.app.Activity;
import android.content.Intent;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dortevio.cd.noahstat.client.activity.active.UActiveActivityTest.rows;
import static com.dortevio.cd.noahstat.client.activity.active.UActiveDetailActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShengDaiDetailActivityTest {

    @Test
    public void agentTrendYoYAndQoQFromTheExtrasOfTheProvinceBranch() {
        AppDriver.login("admin", "123456");
        // status and channelFlag go in as ints and the rest as strings; the model list is given as
        // comma-separated ids.
        Activity d = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), ShengDaiDetailActivity.class)
                .putExtra("companyId", "21").putExtra("status", 2).putExtra("companyName", "华东省代")
                .putExtra("selectedModels", "101,102,103,111,112,301").putExtra("startDate", "2024-03-01")
                .putExtra("endDate", "2024-03-31").putExtra("channelFlag", 0));
        assertEquals("华东省代", AppDriver.screenText(d.findViewById(R.id.btb_top_title_tv)).trim());
        // Table display is chosen first, so the list views read below are the ones shown.
        pick(d, R.id.adc_select_display_layout, "表");
        // every day of the range, the agent's sub-companies counted in; units sold beside from the sale records
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_increase_lv).startsWith("2024-03-01 激活：5 实销：0|2024-03-02 激活：2 实销：0|")));
        // The 10th has sales and no activations and the 11th the reverse, so each column is
        // counted on its own.
        assertTrue(rows(d, R.id.adc_increase_lv).contains("|2024-03-10 激活：0 实销：25|2024-03-11 激活：7 实销：0|"));

        pick(d, R.id.adc_select_mode_layout, "同比增长");
        // Comparing 25 with 10 gives (25 − 10) / 10 = 150.00%.
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_yoy_lv).equals("2024-03-01~2024-03-31 2023-03-01~2023-03-31 25 10 150.00%|")));

        pick(d, R.id.adc_select_mode_layout, "环比增长");
        pick(d, R.id.adc_select_time_slot_layout, "月");
        // 38.89% is the rise of 25 over a prior month of 18: (25 − 18) / 18 ≈ 0.3889.
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_qoq_lv).equals("2024-03 25 38.89%|")));
    }
}
