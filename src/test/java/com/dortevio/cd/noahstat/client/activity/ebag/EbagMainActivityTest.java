/*
 * Drives the e-bag module reached from a row of MainActivity. overview logs in, opens the row,
 * answers its calendar with the first half of 2025, and waits for the activation count to load.
 * The tests cover sales totals as counts or amounts, the activation list and one company's
 * year-on-year row, and the sales drill-down to a city's monthly trend. A last test uses a second
 * account, for which the order section appears. rows and choose are public so other test classes
 * can reuse them.
 */
package com.dortevio.cd.noahstat.client.activity.ebag;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.dortevio.cd.noahstat.client.AppDriver.screenText;
import static com.dortevio.cd.noahstat.client.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-bag module from MainActivity's row, on the stand-in's e-bag records of 2025-01-01..2025-06-30. */
@RunWith(RobolectricTestRunner.class)
public class EbagMainActivityTest {

    private static EbagMainActivity overview() {
        // Uses the admin account.
        return overview("admin", "123456");
    }

    /** Logs in, opens 智慧教育概览 and answers its calendar with the first half of 2025. */
    private static EbagMainActivity overview(String user, String password) {
        // openRow finds MainActivity's row by its label and returns the activity it opens.
        EbagMainActivity ebag = (EbagMainActivity) AppDriver.openRow(AppDriver.login(user, password), "智慧教育概览");
        ebag.findViewById(R.id.current_date_layout).performClick();
        // getNextStartedActivity takes the calendar intent the click started, so receiveResult can
        // answer it as if the range had been picked.
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent range = new Intent().putExtra("startDate", "2025-01-01").putExtra("endDate", "2025-06-30");
        shadowOf(ebag).receiveResult(calendar, Activity.RESULT_OK, range);
        // e-bag activations (channel 3) alone, as the list it opens counts them
        assertTrue(waitFor(() -> text(ebag, R.id.active_count_tv).equals("50")));
        // Returned only after the count is 50, so every test starts from loaded figures.
        return ebag;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of each row of a list, once it has the given number of rows. */
    public static String rows(Activity a, int listId, int count) {
        ListView list = a.findViewById(listId);
        // The text is read only once the list has exactly this many rows; the assertion fails the
        // test if it never does.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == count));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Rows are not trimmed, so each row's last newline becomes a space before "|", as in
            // "全部 50 100 |".
            sb.append(screenText(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('|');
        }
        return sb.toString();
    }

    /** Opens a selector (mode / display / time slot) and taps the entry so labelled in its popup. */
    public static void choose(Activity a, int selectorId, String label) {
        a.findViewById(selectorId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Labels are compared trimmed and whole.
            if (screenText(items.getChildAt(i)).trim().equals(label)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    @Test
    public void overviewShowsTotalsByProjectTypeAsCountsOrAmounts() {
        EbagMainActivity ebag = overview();
        assertEquals("2025年度任务", text(ebag, R.id.year_per_tv));
        assertEquals("100", text(ebag, R.id.sales_count_tv));
        // Counts: 30, 60 and 10 of 100 give 30.0%, 60.0% and 10.0%.
        assertEquals("BYOD\n30\n30.0%\n投标\n60\n60.0%\n投建\n10\n10.0%\n", screenText(ebag.findViewById(R.id.sales_layout)));
        ebag.findViewById(R.id.btn_sales_switch).performClick();
        // The switch shows amounts: 90000, 240000 and 30000 of 360000 give 25.0%, 66.67% and
        // 8.33%.
        assertEquals("¥360000", text(ebag, R.id.sales_count_tv));
        assertEquals("BYOD\n¥90000\n25.0%\n投标\n¥240000\n66.67%\n投建\n¥30000\n8.33%\n", screenText(ebag.findViewById(R.id.sales_layout)));
        // the admin has no module 10: no order part, and the sales task is shown
        assertEquals(View.GONE, ebag.findViewById(R.id.order_layout).getVisibility());
        // The progress text is read from the view's mText field through ReflectionHelpers.
        assertEquals("50.00%", ReflectionHelpers.getField(ebag.findViewById(R.id.current_progress), "mText"));
    }

    @Test
    public void activationsPerCompanyThenOneCompanysYearOnYear() {
        EbagMainActivity ebag = overview();
        ebag.findViewById(R.id.active_layout_bar).performClick();
        Activity active = AppDriver.follow();
        // the user's id and the chosen range reach the stand-in: else it refuses or counts other dates
        assertEquals("全部 50 100 |华南智教 40 90 |华东智教 10 10 |西部智教 0 暂无 |", rows(active, R.id.fc_list, 4));

        ListView list = active.findViewById(R.id.fc_list);
        // Position 1 is 华南智教, with 40 activations.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity detail = AppDriver.follow();
        assertTrue(detail instanceof EbagActiveDetailActivity);
        choose(detail, R.id.adc_select_display_layout, "表");
        choose(detail, R.id.adc_select_mode_layout, "同比增长");
        // 40 against 12 a year before gives (40 − 12) / 12 = 233.33%.
        assertEquals("2025-01-01~2025-06-30 2024-01-01~2024-06-30 40 12 233.33% |", rows(detail, R.id.adc_yoy_lv, 1));
        // back hands the detail's range on to the list
        detail.findViewById(R.id.btb_top_left_btn).performClick();
        // The detail's top-left button sets a result that carries its end date.
        assertEquals("2025-06-30", shadowOf(detail).getResultIntent().getStringExtra("endDate"));
    }

    @Test
    public void salesDrillDownByRegionThenACitysMonthlyTrend() {
        EbagMainActivity ebag = overview();
        ebag.findViewById(R.id.sales_layout_bar).performClick();
        EbagSaleActivity sales = (EbagSaleActivity) AppDriver.follow();
        assertEquals("全部 实销:100 |华南大区 实销:90 |华东大区 实销:10 |", rows(sales, R.id.fc_list, 3));
        ListView list = sales.findViewById(R.id.fc_list);
        // Drills into the row at position 1, 华南大区, by position alone, so no row view is needed;
        // the same list then reloads with the next level.
        list.performItemClick(null, 1, 1);
        assertEquals("广东省 实销:90 |", rows(sales, R.id.fc_list, 1));
        // Position 0 is now 广东省, the only province.
        list.performItemClick(null, 0, 0);
        assertEquals("广州市 实销:70 |深圳市 实销:20 |", rows(sales, R.id.fc_list, 2));

        // Tapping a row's right part opens that city's detail instead of drilling further.
        list.getAdapter().getView(0, null, list).findViewById(R.id.right_layout).performClick();
        Activity detail = AppDriver.follow();
        assertEquals("广州市", text(detail, R.id.asc_title_tv));
        choose(detail, R.id.adc_select_display_layout, "表");
        choose(detail, R.id.adc_select_time_slot_layout, "月");
        // The months add up to 30 + 40 = 70, the sales shown for 广州市.
        assertEquals("2025-01 台数：0 |2025-02 台数：30 |2025-03 台数：0 |2025-04 台数：0 |2025-05 台数：0 |2025-06 台数：40 |",
                rows(detail, R.id.increase_lv, 6));

        // another grouping starts at its top, where Back leaves
        sales.findViewById(R.id.bar_top_right_first_btn).performClick();
        // psa_lower in the grouping popup switches the grouping, and the list starts again at its
        // top with four rows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.psa_lower).performClick();
        // Used only to wait until the new grouping's four rows are loaded.
        rows(sales, R.id.fc_list, 4);
        // At the top level, Back finishes the sales screen instead of going up a level.
        sales.onBackPressed();
        assertTrue(sales.isFinishing());
    }

    @Test
    public void orderPartForModule10ThenOrderAmountsPerCompany() {
        // This account's login shows the order section that admin's lacks.
        EbagMainActivity ebag = overview("manager", "654321");
        assertEquals(View.VISIBLE, ebag.findViewById(R.id.order_layout).getVisibility());
        assertEquals("90", text(ebag, R.id.order_count_tv));
        // Counts 50, 25 and 15 of 90 give 55.56%, 27.78% and 16.67%.
        assertEquals("BYOD\n50\n55.56%\n投标\n25\n27.78%\n投建\n15\n16.67%\n", screenText(ebag.findViewById(R.id.order_layout)));
        // the order task is shown first: 90 ordered of the year's 100
        assertEquals("90.00%", ReflectionHelpers.getField(ebag.findViewById(R.id.current_progress), "mText"));
        ebag.findViewById(R.id.btn_order_switch).performClick();
        // Amounts 150000, 100000 and 60000 of 310000 give 48.39%, 32.26% and 19.35%.
        assertEquals("BYOD\n¥150000\n48.39%\n投标\n¥100000\n32.26%\n投建\n¥60000\n19.35%\n", screenText(ebag.findViewById(R.id.order_layout)));

        ebag.findViewById(R.id.order_layout_bar).performClick();
        Activity orders = AppDriver.follow();
        assertEquals("智慧订单", text(orders, R.id.bar_top_title_tv));
        orders.findViewById(R.id.bar_top_right_first_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.psa_lower).performClick();
        // 250000 + 60000 + 0 gives the 310000 shown for 全部.
        assertEquals("全部 订单:¥310000 |华南智教 订单:¥250000 |华东智教 订单:¥60000 |西部智教 订单:¥0 |", rows(orders, R.id.fc_list, 4));
    }
}
