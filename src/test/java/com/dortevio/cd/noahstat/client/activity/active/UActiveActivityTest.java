package com.dortevio.cd.noahstat.client.activity.active;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UActiveActivityTest {

    /** Logs in, opens the 小机激活数据 row, lets today's (empty) figures load, then takes March 2024 from the calendar. */
    static UActiveActivity openMarch2024() {
        UActiveActivity a = (UActiveActivity) AppDriver.openRow(AppDriver.login("admin", "123456"), "小机激活数据");
        assertTrue(AppDriver.waitFor(() -> rows(a, R.id.aua_active_counter_lv).startsWith("全部 0 暂无|")));
        answer(a, R.id.current_date_layout, new Intent().putExtra("startDate", "2024-03-01").putExtra("endDate", "2024-03-31"));
        return a;
    }

    /** Clicks the view, and gives the screen it starts for a result the answer a user's choice there would give. */
    static void answer(Activity a, int viewId, Intent result) {
        a.findViewById(viewId).performClick();
        shadowOf(a).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /** The rows of a list as its adapter gives them, "|" after each, the texts of a row joined by spaces. */
    static String rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(AppDriver.screenText(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' ')).append('|');
        }
        return sb.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void activationsPerModelBesideUnitsSoldForTheRangeChannelAndChip() {
        UActiveActivity a = openMarch2024();
        // channel 渠道 (1 with 6 and 7) and the 优学派 chip by default
        assertTrue(AppDriver.waitFor(() -> rows(a, R.id.aua_active_counter_lv).startsWith("全部 22 13|U36 11 9|X10 6 暂无|")));
        assertEquals("全部激活:36 渠道激活:22 电商激活:10 智慧教育:4", text(a, R.id.all) + " " + text(a, R.id.qudao) + " "
                + text(a, R.id.diansh) + " " + text(a, R.id.shubao));

        a.findViewById(R.id.all).performClick();
        assertTrue(AppDriver.waitFor(() -> rows(a, R.id.aua_active_counter_lv).startsWith("全部 36 24|U36 18 15|")));
        assertEquals("全部激活", text(a, R.id.bar_top_title_tv));

        ((ViewGroup) a.findViewById(R.id.dictionary_ly)).getChildAt(1).performClick();
        assertTrue(AppDriver.waitFor(() -> rows(a, R.id.aua_active_counter_lv).startsWith("全部 8 10|P3 8 10|")));
    }

    @Test
    public void pickedModelsReplaceTheChipFilter() {
        UActiveActivity a = openMarch2024();
        assertTrue(AppDriver.waitFor(() -> rows(a, R.id.aua_active_counter_lv).startsWith("全部 22 13|")));
        answer(a, R.id.bar_top_right_second_btn, new Intent().putExtra("selectedModelNames", "U39,X20").putExtra("selectedModels", "102,112"));
        assertTrue(AppDriver.waitFor(() -> rows(a, R.id.aua_active_counter_lv).equals("全部 5 4|U39 3 4|X20 2 暂无|")));
        assertTrue(a.findViewById(R.id.all_tv).isSelected());
    }
}
