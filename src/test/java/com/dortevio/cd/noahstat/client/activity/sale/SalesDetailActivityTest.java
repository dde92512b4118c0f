/*
 * Drives the sales detail screen under Robolectric by opening it from the sales list, switching
 * its display mode through popup menus and reading back whichever result list is visible. Helpers
 * borrowed from SalesActivityTest do the polling (expect), the total figure, the arc-menu taps and
 * the date pick. Every test starts from its own openDetail call, so mode changes made in one test
 * are not relied on by another.
 */
package com.dortevio.cd.noahstat.client.activity.sale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dortevio.cd.noahstat.client.activity.sale.SalesActivityTest.arcItem;
import static com.dortevio.cd.noahstat.client.activity.sale.SalesActivityTest.expect;
import static com.dortevio.cd.noahstat.client.activity.sale.SalesActivityTest.pick;
import static com.dortevio.cd.noahstat.client.activity.sale.SalesActivityTest.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesDetailActivityTest {

    /**
     * The result lists the detail can show. shown reads the first visible one in this order, so
     * the checks rely on one list being visible at a time.
     */
    static final int[] LISTS = {R.id.asd_category_distribution_lv, R.id.asd_model_distribution_lv, R.id.asd_increase_lv,
            R.id.asd_qoq_lv, R.id.asd_yoy_lv, R.id.asd_branch_rank_lv, R.id.asd_guide_rank_lv, R.id.grade_sales_lv,
            R.id.asd_area_yoy_lv, R.id.retail_percent_lv};

    /** The sales detail of 广东省 (March 2024, 渠道实销, 优学派 models), opened from its row's count on the sales list. */
    static Activity openDetail() {
        SalesActivity sales = SalesActivityTest.openSales();
        ListView list = SalesActivityTest.list(sales);
        // Position 1 is the province row named above. Tapping its count cell starts the detail
        // activity, which AppDriver.follow hands back.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ias_sale_count_ly).performClick();
        return AppDriver.follow();
    }

    /** The rows of the list now shown. */
    static String shown(Activity a) {
        // Returns "" when no list is visible, which the chart test uses to prove every list was
        // hidden.
        for (int id : LISTS) {
            ListView l = a.findViewById(id);
            if (l.getVisibility() == View.VISIBLE) return SalesActivityTest.rows(l);
        }
        return "";
    }

    /** Picks item i of the mode (or time slot) popup. */
    static void choose(Activity a, int layout, int i) {
        a.findViewById(layout).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // When the tap did not leave the latest popup showing, the layout is tapped a second time
        // so the item click below lands on a displayed popup. Index i counts the children of the
        // popup content's first child, so it follows the popup's item order.
        if (!pop.isShowing()) {
            a.findViewById(layout).performClick();
        }
        ((ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(0)).getChildAt(i).performClick();
    }

    /**
     * i is the item position in the mode popup, so the numbers in the tests follow that popup's
     * order.
     */
    static void mode(Activity a, int i) {
        choose(a, R.id.asd_select_mode_layout, i);
    }

    @Test
    public void everyModeShowsTheFiguresOfTheArea() {
        Activity detail = openDetail();
        // The two model rows add up to the total: 6000 + 3500 = 9500, shown with a thousands
        // separator as ¥9,500.
        expect("U36 ¥6000 ;U39 ¥3500 ;", () -> shown(detail));
        expect("¥9,500", () -> total(detail));
        mode(detail, 0);
        expect("优学派 ¥9500 ;", () -> shown(detail));
        mode(detail, 2);
        // Item 2 of the time slot popup gives one row per month, here the single March row.
        choose(detail, R.id.asd_select_time_slot_layout, 2);
        expect("2024-03 ¥9500 ;", () -> shown(detail));
        mode(detail, 3);
        // The percentage matches growth over a previous figure of 6500: (9500 - 6500) / 6500 =
        // 46.15%, the same figure the year-on-year test gets for February.
        expect("2024-03-01~2024-03-31 ¥9500 46.15% ;", () -> shown(detail));
        mode(detail, 6);
        expect("1 周洁 天河路1号 ¥6000 ;2 吴迪 北京路8号 ¥3500 ;", () -> shown(detail));
        mode(detail, 7);
        expect("小学 ¥9500 ;", () -> shown(detail));
        mode(detail, 8);
        expect("三年级 ¥6000 ;五年级 ¥3500 ;", () -> shown(detail));
        mode(detail, 9);
        // Each area row pairs the current figure with the comparison figure of 2800.
        expect("广东省 当前：¥9500 对比：¥2800 ;广州市 当前：¥9500 对比：¥2800 ;", () -> shown(detail));
        arcItem(detail, 5); // 门店零售: the retail share mode joins the list
        mode(detail, 10);
        String retail = "门店零售所占传统渠道销售占比 门店零售销售额：";
        // 深圳市 is listed with ¥0 for both figures, so areas without sales still get a row.
        expect("广东省 " + retail + "¥3500 传统渠道销售额：¥9500 ;广州市 " + retail + "¥3500 传统渠道销售额：¥9500 ;深圳市 "
                + retail + "¥0 传统渠道销售额：¥0 ;", () -> shown(detail));
    }

    @Test
    public void yearOnYearComparesWithThePickedRangeAndDrawsItsChart() {
        Activity detail = openDetail();
        mode(detail, 4);
        String range2 = "2022-03-01~2022-03-31 2024-03-01~2024-03-31 ¥9500 2022-03-01~2022-03-31 ¥0 ;";
        // The first row compares with the year before: (9500 - 2800) / 2800 = 239.29%. The second
        // row, two years back, has ¥0 and shows no percentage.
        expect("2023-03-01~2023-03-31 2024-03-01~2024-03-31 ¥9500 2023-03-01~2023-03-31 ¥2800 239.29% ;" + range2, () -> shown(detail));
        detail.findViewById(R.id.compare_date_layout).performClick();
        // The comparison range becomes February with 6500. Only the first row changes, to (9500 -
        // 6500) / 6500 = 46.15%, while the second row stays as it was.
        pick(detail, new Intent().putExtra("startDate", "2024-02-01").putExtra("endDate", "2024-02-29"));
        expect("2024-02-01~2024-02-29 2024-03-01~2024-03-31 ¥9500 2024-02-01~2024-02-29 ¥6500 46.15% ;" + range2, () -> shown(detail));
        arcItem(detail, 0); // chart
        View chart = detail.findViewById(R.id.asd_yoy_histogram);
        // The total is read only while the chart is visible, so expect keeps waiting until the
        // chart is shown.
        expect("¥9,500", () -> chart.getVisibility() == View.VISIBLE ? total(detail) : "");
        // In chart mode every list is hidden, so shown finds none.
        assertEquals("", shown(detail));
    }

    @Test
    public void aHolidayRangeWithoutTheHolidayTwoYearsBeforeComparesWithTheSameDays() {
        Activity detail = openDetail();
        mode(detail, 4);
        detail.findViewById(R.id.current_date_layout).performClick();
        AppDriver.follow(); // the calendar, which loads the holidays of 2023 to 2025
        // The range is picked only after the shared holiday map has been filled by the calendar.
        assertTrue(AppDriver.waitFor(() -> !Statics.sHolidayInfoMap.isEmpty()));
        pick(detail, new Intent().putExtra("startDate", "2024-10-01").putExtra("endDate", "2024-10-07")
                .putExtra("comStartDate", "2023-10-01").putExtra("comEndDate", "2023-10-07"));
        // The row for two years back is expected to keep the same calendar days, 2022-10-01 to
        // 2022-10-07.
        assertTrue(AppDriver.waitFor(() -> shown(detail).contains("2022-10-01~2022-10-07 2024-10-01~2024-10-07")));
    }

    @Test
    public void anOutletRankRowOpensTheOutletInfo() {
        Activity detail = openDetail();
        arcItem(detail, 1); // 全部实销
        mode(detail, 5);
        expect("1 越秀体验店 业务经理:李明 北京路8号 ¥7500 ;2 南山专卖店 已注销 业务经理:孙丽 科技园南路3号 ¥7500 ;"
                + "3 天河旗舰店 业务经理:李明 天河路1号 ¥6000 ;", () -> shown(detail));
        ListView list = detail.findViewById(R.id.asd_branch_rank_lv);
        // Position 1 is the outlet marked 已注销, and the item click opens its info screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity info = AppDriver.follow();
        // The info screen carries the deregistered status shown on the rank row.
        expect("已注销", () -> ((TextView) info.findViewById(R.id.ani_task_tv)).getText().toString());
        String text = AppDriver.screenText(info.getWindow().getDecorView());
        assertTrue(text, text.contains("南山专卖店\n所在地区\n广东省-深圳市-南山区\n"));
    }
}
