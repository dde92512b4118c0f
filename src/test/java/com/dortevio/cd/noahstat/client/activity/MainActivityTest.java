/*
 * Logs in through AppDriver against the backend stub and checks MainActivity's module list per
 * user and the exit dialog on back. rows reads each list row the way a user would see it.
 */
package com.dortevio.cd.noahstat.client.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String rows(Activity main) {
        ListView list = main.findViewById(R.id.am_main_lv);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's first shown line is its title; titles join with a trailing comma, which
            // the expected strings include.
            sb.append(AppDriver.screenText(list.getAdapter().getView(i, null, list)).split("\n")[0]).append(',');
        }
        return sb.toString();
    }

    @Test
    public void loginListsTheUsersModulesInOrder() {
        Activity main = AppDriver.login("admin", "123456");
        assertTrue(main instanceof MainActivity);
        assertEquals("实销数据,小机激活数据,区域市场任务完成率,销售作战室,网点状态,代理商理论库存,产销存,智慧教育概览,柜员机统计,",
                rows(main));
        // another user, on its own device, sees only its modules, still in MainActivity's order
        assertEquals("小机激活数据,网点状态,智慧教育概览,柜员机统计,", rows(AppDriver.login("manager", "654321")));
    }

    @Test
    public void backAsksToExitAndConfirmingClosesTheScreens() {
        Activity main = AppDriver.login("admin", "123456");
        // Back does not finish the screen at once; it shows the confirmation dialog, which is then
        // the latest dialog shown.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.screenText(ask.getWindow().getDecorView()).contains("确定要退出优学统计吗？"));
        ask.findViewById(R.id.dtb_right_btn).performClick();
        // Idles the main looper until the confirm click's work has run and the activity reports
        // finishing.
        AppDriver.waitFor(main::isFinishing);
        assertTrue(main.isFinishing());
    }
}
