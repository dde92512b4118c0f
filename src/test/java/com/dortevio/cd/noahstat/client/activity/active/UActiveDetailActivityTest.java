/*
 * Checks the per-model activation detail reached from the U36 row of March 2024. openU36Table
 * opens the list, taps the row, follows to the detail, waits for its daily trend and switches to
 * table display. pick opens a selector's popup and taps an item by its exact label. The tests
 * cover the monthly trend, the range handed back on Back, month-on-month and year-on-year rows,
 * and a compare range shifted through a dialog.
 */
package com.dortevio.cd.noahstat.client.activity.active;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.dortevio.cd.noahstat.client.activity.active.UActiveActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UActiveDetailActivityTest {

    /** The U36 row of March 2024 (channel 渠道) opened, its daily trend loaded, shown as a table. */
    private static Activity openU36Table() {
        // Logs in and sets the range to March 2024, as the activation list test does.
        UActiveActivity a = UActiveActivityTest.openMarch2024();
        assertTrue(AppDriver.waitFor(() -> rows(a, R.id.aua_active_counter_lv).startsWith("全部 22 13|U36 11 9|")));
        ListView list = a.findViewById(R.id.aua_active_counter_lv);
        // Position 1 is U36 because row 0 is the 全部 total.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity d = AppDriver.follow();
        // Only three days show, and their activations 5 + 2 + 4 = 11 and sales 9 match the U36 row
        // of the list.
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_increase_lv)
                .equals("2024-03-01 激活：5 实销：9|2024-03-02 激活：2 实销：0|2024-03-25 激活：4 实销：0|")));
        pick(d, R.id.adc_select_display_layout, "表");
        return d;
    }

    /** Opens a selector's popup and taps its item. */
    static void pick(Activity a, int selectorId, String item) {
        a.findViewById(selectorId).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's first child holds the selectable items.
        ViewGroup items = (ViewGroup) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Trimmed exact matching keeps a label such as "月" from matching a longer one.
            if (AppDriver.screenText(items.getChildAt(i)).trim().equals(item)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no item has the label.
        throw new AssertionError("no item " + item);
    }

    @Test
    public void trendByMonthBesideSalesAndBackReturnsTheDates() {
        Activity d = openU36Table();
        pick(d, R.id.adc_select_time_slot_layout, "月");
        // Grouped by month, the three days add up to one row: 11 activations and 9 sold.
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_increase_lv).equals("2024-03月 激活：11 实销：9|")));
        assertEquals(View.VISIBLE, d.findViewById(R.id.adc_increase_lv).getVisibility());

        // Back sets RESULT_OK and returns the range the detail was using.
        d.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("2024-03-01~2024-03-31", shadowOf(d).getResultIntent().getStringExtra("startDate") + "~"
                + shadowOf(d).getResultIntent().getStringExtra("endDate"));
    }

    @Test
    public void qoqTotalAgainstTheRangeBefore() {
        Activity d = openU36Table();
        // The current row's 83.33% is (11 − 6) / 6; the compare row is its own base, so it shows
        // 0.00%.
        pick(d, R.id.adc_select_mode_layout, "环比增长");
        // compare range 2024-01-30..02-29 holds 6
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_qoq_lv).equals("对比值 6 0.00%|当前值 11 83.33%|")));
    }

    @Test
    public void yoyTotalThenWeeksPairedByWeekNumberThenAShiftedRange() {
        Activity d = openU36Table();
        pick(d, R.id.adc_select_mode_layout, "同比增长");
        // Comparing 11 with 9 gives (11 − 9) / 9 = 22.22%.
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_yoy_lv).equals("当前值 对比值 11 9 22.22%|")));

        // week 13 of 2024 and weeks 10 and 12 of 2023 have no partner
        pick(d, R.id.adc_select_time_slot_layout, "周");
        // Only week 09 has a partner in both years; 7 against 3 gives 133.33%.
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_yoy_lv).equals("2024-02-26 09周 2023-02-20 09周 7 3 133.33%|")));

        // a compare range one day later than a year back: counted by the count host's contrast
        pick(d, R.id.adc_select_time_slot_layout, "日");
        // 5 against 4 gives (5 − 4) / 4 = 25.00%.
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_yoy_lv).equals("2024-03-01 2023-03-01 5 4 25.00%|")));
        // Opens the compare-range dialog; pressing its add button once before OK moves the compare
        // range a day later.
        d.findViewById(R.id.add_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.add_btn).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        // A day with no current activations against 5 gives (0 − 5) / 5 = −100.00%.
        assertTrue(AppDriver.waitFor(() -> rows(d, R.id.adc_yoy_lv).contains("|2024-03-12 2023-03-13 0 5 -100.00%|")));
    }
}
