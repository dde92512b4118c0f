/*
 * Checks the multi-choice dialog. A row built with third value 2 cannot be unchecked and shows a
 * toast instead. Free rows toggle on each click. OK hands the listener the ids of the checked
 * rows.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.app.Activity;
import android.widget.ListView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.entity.KeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxDialogTest {

    @Test
    public void lockedRowsStayCheckedAndOkHandsOnTheCheckedIds() {
        Activity main = AppDriver.login("admin", "123456");
        // As the stock detail screen builds it: the current series locked (2), the others free (0).
        List<KeyValue> rows = Arrays.asList(new KeyValue("1", "理论库存", 0), new KeyValue("2", "实销", 2), new KeyValue("3", "进货", 0));
        CheckBoxDialog dialog = new CheckBoxDialog(main, rows);
        List<String> got = new ArrayList<>();
        dialog.setOnClickedListener((d, ids) -> got.addAll(ids));
        dialog.show();
        ListView list = dialog.findViewById(R.id.list);
        // Each row view is built once before any click. Every click then goes to a view fetched
        // again by position, with no view passed in for reuse.
        for (int i = 0; i < 3; i++) list.getAdapter().getView(i, null, list);
        // Row 1, id "2", is the locked one. Its click leaves it checked and raises the toast.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ism_select_siv).performClick();
        assertEquals("实销不可取消", AppDriver.lastToast());
        // Row 2, id "3", is checked once. Row 0, id "1", is clicked twice, so it ends unchecked.
        list.getAdapter().getView(2, null, list).findViewById(R.id.ism_select_siv).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.ism_select_siv).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.ism_select_siv).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        // Id "2" stays checked because it is locked, "3" is checked, and "1" has toggled back off,
        // giving [2, 3].
        assertEquals("[2, 3]", got.toString());
    }
}
