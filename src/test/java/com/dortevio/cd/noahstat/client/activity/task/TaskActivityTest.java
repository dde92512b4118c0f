/*
 * Tests the regional task completion module for June 2025: the company list with the parent pinned
 * first, drilling into subsidiaries and outlets, going back, decomposition and sort order. Each
 * level is a fragment on top of the activity's mTaskStack. Its rows load asynchronously, so the
 * steps wait on list text before checking.
 */
package com.dortevio.cd.noahstat.client.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.entity.gson.GTaskResponse;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    /**
     * The root rows as rows() prints them. Each percent is sales over task to one decimal, for
     * example 75962 / 120000 = 63.3.
     */
    private static final String ROOT = "总部 销售额：75962/120000 63.3,西南分公司 销售额：29985/40000 75.0,"
            + "华南分公司 销售额：39980/60000 66.6,网络商城 销售额：5997/10000 60.0,";
    private TaskActivity task;

    /** Logs in, opens the module's row and picks June 2025 in the calendar. */
    @Before
    public void openJune() {
        // The root list is waited for before the date is changed.
        task = (TaskActivity) AppDriver.openRow(AppDriver.login("admin", "123456"), "区域市场任务完成率");
        waitRows("总部");
        task.findViewById(R.id.current_date_layout).performClick();
        // The date row must launch the calendar for a result. The chosen June range is then fed
        // back by hand.
        Intent pick = shadowOf(task).getNextStartedActivityForResult().intent;
        assertEquals(CalendarActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(task).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("startDate", "2025-06-01").putExtra("endDate", "2025-06-30"));
        // Waits for the June sales total before any test runs.
        waitRows("75962");
    }

    private ListView list() {
        // The list of the fragment on top of the stack, which is the level now shown.
        return task.mTaskStack.peek().getView().findViewById(R.id.ft_task_lv);
    }

    /** Each row as "name label total/task percent". */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        // Returns "" while the top fragment has no view yet.
        ListView lv = task.mTaskStack.peek().getView() == null ? null : list();
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            sb.append(text(row, R.id.it_name_tv)).append(' ').append(text(row, R.id.it_x_tip_tv))
                    .append(text(row, R.id.it_x_tv)).append('/').append(text(row, R.id.it_task_tv)).append(' ')
                    .append(((GTaskResponse.GTask) lv.getAdapter().getItem(i)).percent).append(',');
        }
        return sb.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void waitRows(String part) {
        // The wait's result is ignored, and the assertion after it fails with the current rows as
        // its message.
        AppDriver.waitFor(() -> rows().contains(part));
        assertTrue(rows(), rows().contains(part));
    }

    private void menu(int item) {
        ViewGroup menu = task.findViewById(R.id.at_menu);
        menu.getChildAt(item).performClick();
    }

    @Test
    public void listsTheCompaniesWithTheirPercentForTheRangeParentPinned() {
        assertEquals(ROOT, rows());
        assertEquals("总部", ((TextView) task.findViewById(R.id.btb_top_title_tv)).getText().toString());
    }

    @Test
    public void drillsToCompaniesAndOutletsAndBackKeepsTheParentsFigures() {
        // Position 2 is 华南分公司. In its list the company itself stays pinned at the top.
        list().performItemClick(null, 2, 0);
        waitRows("深圳代理");
        // 35982 / 30000 = 119.9, so an over-fulfilled task shows a percent above 100.
        assertEquals("华南分公司 销售额：39980/60000 66.6,深圳代理 销售额：35982/30000 119.9,"
                + "天河专柜 销售额：3998/10000 40.0,青秀书城店 销售额：0/10000 0.0,", rows());
        // Position 3 is an outlet, which has no lower level, and position 0 is the company itself.
        list().performItemClick(null, 3, 0);
        assertEquals("网点没有下级", AppDriver.lastToast());
        list().performItemClick(null, 0, 0);
        assertEquals("此页面即为该公司下级页面", AppDriver.lastToast());

        // Back returns to the root level with its figures unchanged.
        task.onBackPressed();
        AppDriver.waitFor(() -> rows().equals(ROOT));
        assertEquals(ROOT, rows());

        // the arrow opens every outlet under the company
        list().getAdapter().getView(2, null, list()).findViewById(R.id.it_next_iv).performClick();
        waitRows("南山旗舰店");
        // The arrow lists the outlets under every subsidiary, so 南山旗舰店 and 福田体验店 appear, which the
        // drill-down did not show.
        assertEquals("华南分公司 销售额：39980/60000 66.6,南山旗舰店 销售额：27986/20000 139.9,"
                + "福田体验店 销售额：7996/8000 100.0,天河专柜 销售额：3998/10000 40.0,青秀书城店 销售额：0/10000 0.0,", rows());
    }

    @Test
    public void decompositionAndSortOrder() {
        // Menu item 2 switches to decomposition, for example 110000 / 120000 = 91.7, with the
        // children ordered by percent, highest first.
        menu(2);
        waitRows("分解");
        assertEquals("总部 分解：110000/120000 91.7,网络商城 分解：10000/10000 100.0,"
                + "华南分公司 分解：50000/60000 83.3,西南分公司 分解：30000/40000 75.0,", rows());
        // Item 1 returns to the sales figures.
        menu(1);
        waitRows("75962");
        menu(0);
        // The first tap of item 0 sorts the children by percent, lowest first, with the parent
        // still pinned.
        assertEquals("总部 销售额：75962/120000 63.3,网络商城 销售额：5997/10000 60.0,"
                + "华南分公司 销售额：39980/60000 66.6,西南分公司 销售额：29985/40000 75.0,", rows());
        menu(0);
        // A second tap restores the highest-first order.
        assertEquals(ROOT, rows());
    }
}
