/*
 * Walks the terminal statistics module reached from MainActivity, on figures served by the local
 * backend. Covered are the binding figures by region (sorting, drill-down and store lists), the
 * switch to figures by person with a model pick, and the program-version figures that first ask
 * for one model. Lists are read through EbagMainActivityTest.rows, with the number of rows the
 * page should show. The helpers here also call it just to wait for a page. Pickers are followed as
 * new activities, and their results are handed back by hand through receiveResult.
 */
package com.dortevio.cd.noahstat.client.activity.machine;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dortevio.cd.noahstat.client.activity.ebag.EbagMainActivityTest.choose;
import static com.dortevio.cd.noahstat.client.activity.ebag.EbagMainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terminals module from MainActivity's 柜员机统计 row, on the stand-in's six terminals. */
@RunWith(RobolectricTestRunner.class)
public class TerminalMainActivityTest {

    /**
     * Logs in afresh as admin each time, opens the terminal statistics row, then the named row
     * inside it.
     */
    private static Activity row(String title) {
        return AppDriver.openRow(AppDriver.openRow(AppDriver.login("admin", "123456"), "柜员机统计"), title);
    }

    /** In the picker the caller started: ticks the second row, confirms and hands the result back. */
    private static void tickSecondAndReturn(Activity caller) {
        // The picker was started by the caller's last tap; rows is called only to wait until its
        // two rows show.
        Activity picker = AppDriver.follow();
        ListView list = picker.findViewById(R.id.list_base);
        rows(picker, R.id.list_base, 2);
        // Ticks row 1 through its select view in a view the adapter builds anew, then confirms
        // with the top right button.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ly_select_siv).performClick();
        picker.findViewById(R.id.btb_top_right_btn).performClick();
        returnResult(caller, picker);
    }

    /** Hands a finished picker's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity picker) {
        // Passes the picker's start intent, result code and result data to the caller, as the
        // system does when a started-for-result screen finishes.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void tapRight(Activity a, int position) {
        ListView list = a.findViewById(R.id.list);
        // Taps a row's right-hand count area, which opens that row's stores or version
        // distribution, whereas a row click drills one level down.
        list.getAdapter().getView(position, null, list).findViewById(R.id.ils_sale_count_ly).performClick();
    }

    /** Back, then waits for the page it returns to. */
    private static void back(Activity a, int rowsThere) {
        a.onBackPressed();
        rows(a, R.id.list, rowsThere);
    }

    /** On a region's page: opens its total row, goes back to the top, then opens another region's right side. */
    private static void totalRowThenRegion(Activity a, int totalRows, int regionRows, int other) {
        // Opens the total row's detail, goes back to the region's page and then to the three top
        // rows, and taps the right side of row other there.
        tapRight(a, 0);
        rows(a, R.id.list, totalRows);
        back(a, regionRows);
        back(a, 3);
        tapRight(a, other);
    }

    @Test
    public void bindingByRegionDrillsDownSortsAndOpensDevices() {
        Activity bind = row("柜员机绑定数据");
        // Each row reads name and then two figures; the top row totals the regions: 4 = 4 + 0 and
        // 6 = 5 + 1.
        assertEquals("全国 4 6 |华南大区 4 5 |华东大区 0 1 |", rows(bind, R.id.list, 3));
        bind.findViewById(R.id.sort_second_tv).performClick(); // devices, ascending
        // Sorting on the second figure ascending puts the region with 1 before the one with 5, and
        // the total row stays first.
        assertTrue(AppDriver.waitFor(() -> rows(bind, R.id.list, 3).equals("全国 4 6 |华东大区 0 1 |华南大区 4 5 |")));
        ListView list = bind.findViewById(R.id.list);
        // Row clicks pass a null view, so the position alone selects the row; a region's page
        // lists its own total row first.
        list.performItemClick(null, 2, 2);
        assertEquals("华南大区 4 5 |广东省 4 5 |", rows(bind, R.id.list, 2));
        list.performItemClick(null, 1, 1);
        assertEquals("广东省 4 5 |深圳市 2 2 |广州市 2 3 |", rows(bind, R.id.list, 3));
        // The right side of a city row lists its stores, each with its model and two figures.
        tapRight(bind, 2);
        assertEquals("广州市 2 3 |天河二店 K3幼教机 0 1 |天河一店 T8柜员机 2 2 |", rows(bind, R.id.list, 3));

        // a total row's devices, then another region's from the top: the latter at its own level
        back(bind, 3);
        back(bind, 2);
        // After the sort above, row 1 of the top page is the region with 0 and 1. Its store list
        // must come from that region's own level, not from the total row opened just before.
        totalRowThenRegion(bind, 5, 2, 1);
        assertEquals("华东大区 0 1 |西湖店 T8柜员机 0 1 |", rows(bind, R.id.list, 2));
    }

    @Test
    public void bindingByPersonAndAPreschoolModelPick() {
        Activity bind = row("柜员机绑定数据");
        rows(bind, R.id.list, 3);
        ((ListView) bind.findViewById(R.id.list)).performItemClick(null, 1, 1);
        assertEquals("华南大区 4 5 |广东省 4 5 |", rows(bind, R.id.list, 2));
        bind.findViewById(R.id.bar_top_right_first_btn).performClick();
        // Picks the lower entry of the popup that the first right button opens; the list then
        // restarts at the top level with one row per person.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.psa_lower).performClick();
        // the switch starts again from the top of the user's reach
        assertTrue(AppDriver.waitFor(() -> rows(bind, R.id.list, 2).equals("张南 华南经理 4 5 |赵东 0 1 |")));

        bind.findViewById(R.id.bar_top_right_second_btn).performClick();
        Activity models = AppDriver.follow();
        assertEquals("T8柜员机 |K3幼教机 |", rows(models, R.id.ams_model_list, 2));
        // The quick select for preschool products leaves one model counted, so the first row drops
        // from 4 5 to 1 2.
        choose(models, R.id.quick_select_btn, "幼教产品");
        models.findViewById(R.id.ok_btn).performClick();
        returnResult(bind, models);
        assertTrue(AppDriver.waitFor(() -> rows(bind, R.id.list, 2).equals("张南 华南经理 1 2 |赵东 0 0 |")));
    }

    @Test
    public void versionsAskForAModelThenShowCoverageDistributionAndPicks() {
        Activity pick = row("程序版本数据");
        // Program-version data opens a single-choice model picker first; the first model is ticked
        // and confirmed, and the version screen follows.
        assertTrue(pick instanceof MachineSingleSelectActivity);
        ListView models = pick.findViewById(R.id.list_base);
        rows(pick, R.id.list_base, 2);
        models.getAdapter().getView(0, null, models).findViewById(R.id.ly_select_siv).performClick();
        pick.findViewById(R.id.btb_top_right_btn).performClick();
        Activity version = AppDriver.follow();
        assertEquals("T8柜员机", ((TextView) version.findViewById(R.id.ma_model_tv)).getText().toString());
        assertEquals("全国 2 |华南大区 1 |华东大区 1 |", rows(version, R.id.list, 3));

        // The total row's right side lists versions with counts, and machine_count shows their
        // sum, 2 + 2 = 4.
        tapRight(version, 0);
        assertEquals("T8_V1.2.0 2 |T8_V1.0.0 2 |", rows(version, R.id.list, 2));
        assertEquals("4", ((TextView) version.findViewById(R.id.machine_count)).getText().toString());
        version.onBackPressed();

        // a region's total row, then another region's distribution from the top
        rows(version, R.id.list, 3);
        ((ListView) version.findViewById(R.id.list)).performItemClick(null, 1, 1);
        rows(version, R.id.list, 2);
        // From a region's page of 2 rows, opens its total's 2 version rows, goes back to the top
        // and taps row 2. The distribution that follows has only 1 machine.
        totalRowThenRegion(version, 2, 2, 2);
        assertEquals("T8_V1.2.0 1 |T8_V1.0.0 0 |", rows(version, R.id.list, 2));
        assertEquals("1", ((TextView) version.findViewById(R.id.machine_count)).getText().toString());
        back(version, 3);

        version.findViewById(R.id.bar_top_right_second_btn).performClick();
        // The second right button opens a picker; taking its second entry raises the national
        // total from 2 to 4.
        tickSecondAndReturn(version);
        assertTrue(AppDriver.waitFor(() -> rows(version, R.id.list, 3).equals("全国 4 |华南大区 3 |华东大区 1 |")));

        // The model change link opens a picker too; its second entry replaces the model, and the
        // national total becomes 1.
        version.findViewById(R.id.ma_change_tv).performClick();
        tickSecondAndReturn(version);
        assertTrue(AppDriver.waitFor(() -> rows(version, R.id.list, 3).equals("全国 1 |华南大区 1 |华东大区 0 |")));
    }
}
