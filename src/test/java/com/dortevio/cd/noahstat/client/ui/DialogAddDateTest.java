/*
 * Checks the day-shift dialog. The + and − buttons change a day count, and OK runs the listener
 * set in shiftDialog, which adds that count to both dates of the compare range. The second shift
 * starts from the dates that the first one left.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.app.Activity;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DialogAddDateTest {

    /**
     * Both dialogs in the test share this array, so the second shift applies to the result of the
     * first.
     */
    private final String[] compare = {"2023-09-29", "2023-10-06"};

    /** Opens the dialog as the detail screens do: OK shifts both compare dates by the chosen days. */
    private DialogAddDate shiftDialog(Activity screen) {
        final DialogAddDate dialog = new DialogAddDate(screen);
        dialog.setOkBtn("确 定", v -> {
            // Dismissing happens inside the listener, which is why the test can assert the dialog
            // is no longer showing after OK.
            dialog.dismiss();
            int day = dialog.getDayCount();
            compare[0] = Utils.getDateAdd(compare[0], day);
            compare[1] = Utils.getDateAdd(compare[1], day);
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void shiftsTheCompareRangeByTheChosenDaysEitherWay() {
        Activity main = AppDriver.login("admin", "123456");
        DialogAddDate d = shiftDialog(main);
        // Three adds and one subtract give a count of 2. That moves 2023-09-29 to 2023-10-01 and
        // 2023-10-06 to 2023-10-08, crossing the month end.
        for (int id : new int[]{R.id.add_btn, R.id.add_btn, R.id.add_btn, R.id.sub_btn}) d.findViewById(id).performClick();
        d.findViewById(R.id.ok_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals("2023-10-01 2023-10-08", compare[0] + " " + compare[1]);

        d = shiftDialog(main);
        // Two subtracts give −2, which moves the range back to its starting dates, so negative
        // counts shift backwards.
        d.findViewById(R.id.sub_btn).performClick();
        d.findViewById(R.id.sub_btn).performClick();
        d.findViewById(R.id.ok_btn).performClick();
        assertEquals("2023-09-29 2023-10-06", compare[0] + " " + compare[1]);
    }
}
