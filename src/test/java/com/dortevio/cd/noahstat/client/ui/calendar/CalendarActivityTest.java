/*
 * Drives the date-range picker screen. Each test opens it with intent extras, taps day cells found
 * by their LocalDate tag, and switches the target between start and end by clicking the two date
 * labels. It then checks the labels, the toasts and the result intent. The @Before step logs in
 * and empties the static holiday list, and open waits until the screen has filled it again, so
 * holiday marks exist before any cell is read. The date-wheel dialog is moved by synthetic touch
 * drags.
 */
package com.dortevio.cd.noahstat.client.ui.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.Statics;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /**
     * The activity returned by login, used as the context for each calendar intent.
     */
    private Activity main;

    @Before
    public void logIn() {
        main = AppDriver.login("admin", "123456");
        // The list is emptied so that the wait in open shows the calendar screen loaded holidays
        // itself.
        Statics.sHoliday.clear();
    }

    /** Opens the calendar with the extras its callers give (key, value; "type"/"timeSlot" as numbers). */
    private CalendarActivity open(String... extras) {
        Intent intent = new Intent(main, CalendarActivity.class);
        // Extras come in key/value pairs. "type" and "timeSlot" go in as ints, and every other key
        // as a string.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i].equals("type") || extras[i].equals("timeSlot")) intent.putExtra(extras[i], Integer.parseInt(extras[i + 1]));
            else intent.putExtra(extras[i], extras[i + 1]);
        }
        CalendarActivity c = (CalendarActivity) AppDriver.open(intent);
        assertTrue(AppDriver.waitFor(() -> !Statics.sHoliday.isEmpty()));
        return c;
    }

    /** Taps the day cell of the date shown by the calendar. */
    private static void tapDay(Activity c, String date) {
        // Day cells are tagged with a joda LocalDate, so the cell is found by a tag equal to the
        // parsed date.
        View cell = find(c.findViewById(R.id.calendar), LocalDate.parse(date));
        assertTrue("no cell " + date, cell != null);
        cell.performClick();
    }

    /**
     * Searches the view tree depth-first and returns the first view whose tag equals the given
     * one, or null when none does. Calling equals on the given tag means views with a null tag do
     * not throw.
     */
    private static View find(View v, Object tag) {
        if (tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), tag);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String text(Activity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    @Test
    public void picksStartAndEndDayAndMarksHolidays() {
        CalendarActivity c = open("startDate", "2024-10-08", "endDate", "2024-10-14", "minDate", "2023-01-01");
        String month = AppDriver.screenText(c.findViewById(R.id.calendar));
        // The month text starts with the arrows around a title showing the start date, then the
        // weekdays from Monday. Next come the leading day 30 of September and the October days,
        // each holiday day number followed by its label.
        assertTrue(month, month.startsWith("‹\n2024年10月08日\n›\n一\n二\n三\n四\n五\n六\n日\n30\n1\n国庆节\n2\n休\n"));
        // With no label clicked, a tap sets the start date. Clicking the end label below makes the
        // next tap set the end.
        tapDay(c, "2024-10-02");
        c.findViewById(R.id.end_date_tv).performClick();
        tapDay(c, "2024-10-05");
        assertEquals("开始:2024-10-02", text(c, R.id.start_date_tv));
        assertEquals("截止:2024-10-05", text(c, R.id.end_date_tv));
        c.findViewById(R.id.ok_btn).performClick();
        Intent r = shadowOf(c).getResultIntent();
        assertEquals("2024-10-02", r.getStringExtra("startDate"));
        assertEquals("2024-10-05", r.getStringExtra("endDate"));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    @Test
    public void refusesAnEndBeforeTheStartAndDatesOutsideTheLimits() {
        // Here the limits are 2024-10-03 to 2024-10-20, and each refusal below is read as the last
        // toast after OK.
        CalendarActivity c = open("startDate", "2024-10-08", "endDate", "2024-10-14", "minDate", "2024-10-03", "maxDate", "2024-10-20");
        c.findViewById(R.id.end_date_tv).performClick();
        // The end date 10-07 comes before the start date 10-08, so OK gives the order message.
        tapDay(c, "2024-10-07");
        c.findViewById(R.id.ok_btn).performClick();
        assertEquals("开始日期不能晚于结束日期", AppDriver.lastToast());
        // The end label is still selected, so this tap moves the end to 10-21, past the maximum.
        tapDay(c, "2024-10-21");
        c.findViewById(R.id.ok_btn).performClick();
        assertEquals("所选日期不能晚于2024-10-20", AppDriver.lastToast());
        // The start goes to 10-02 and then 10-20, the end to 10-20, and the start back to 10-02.
        // The range is now in order and within the maximum, so OK can only fail on the minimum.
        c.findViewById(R.id.start_date_tv).performClick();
        tapDay(c, "2024-10-02");
        tapDay(c, "2024-10-20");
        c.findViewById(R.id.end_date_tv).performClick();
        tapDay(c, "2024-10-20");
        c.findViewById(R.id.start_date_tv).performClick();
        tapDay(c, "2024-10-02");
        c.findViewById(R.id.ok_btn).performClick();
        assertEquals("所选日期不能早于2024-10-03", AppDriver.lastToast());
        // The screen stays open after every refusal.
        assertFalse(c.isFinishing());
    }

    @Test
    public void holidayPickSetsTheRangeAndLastYearsHolidayAsCompareRange() {
        // With these extras, the top-right button opens a popup list whose seventh row sets the
        // range to 2024-10-01..2024-10-07.
        CalendarActivity c = open("startDate", "2024-09-02", "endDate", "2024-09-08", "type", "1", "timeSlot", "5", "minDate", "2023-01-01");
        c.findViewById(R.id.btb_top_right_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The clickable rows are children of the first child of the popup's content view.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        rows.getChildAt(6).performClick();
        assertEquals("开始:2024-10-01", text(c, R.id.start_date_tv));
        assertEquals("截止:2024-10-07", text(c, R.id.end_date_tv));
        c.findViewById(R.id.ok_btn).performClick();
        // The compare range set by the pick, 2023-09-29..2023-10-06, has 8 days against the
        // range's 7, so OK raises the dialog about unequal lengths.
        Dialog unequal = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.screenText(unequal.getWindow().getDecorView()).contains("时长不一致提示"));
        // The dialog's right button goes ahead, and the result carries both ranges.
        unequal.findViewById(R.id.dtb_right_btn).performClick();
        Intent r = shadowOf(c).getResultIntent();
        assertEquals("2024-10-01,2024-10-07,2023-09-29,2023-10-06", r.getStringExtra("startDate") + "," + r.getStringExtra("endDate")
                + "," + r.getStringExtra("comStartDate") + "," + r.getStringExtra("comEndDate"));
    }

    /** Drags a wheel of the date dialog by whole items (positive: up, to later values) and lets it settle. */
    private static void drag(View wheel, int items) {
        // One wheel item is taken as 44 dp, converted to pixels with the display density.
        int h = (int) (44 * wheel.getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten even moves, 300 ms apart, make a slow drag that ends exactly items × h above the
        // start point.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, x, y - items * h * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3300, MotionEvent.ACTION_UP, x, y - items * h, 0));
        // Runs the main looper for a second so the wheel finishes settling before its value is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void titleOpensTheDateWheelWhoseDayIsKeptWithinTheMonth() {
        // Starting on October 31 means a move to a 30-day month must clamp the day.
        CalendarActivity c = open("startDate", "2024-10-31", "endDate", "2024-11-04", "minDate", "2023-01-01");
        ViewGroup header = (ViewGroup) ((ViewGroup) c.findViewById(R.id.calendar)).getChildAt(0);
        header.getChildAt(1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Waits for the wheel to be laid out, since drag uses its width and height.
        assertTrue(AppDriver.waitFor(() -> d.findViewById(R.id.dst_year_wheel).getHeight() > 0));
        assertEquals("2024年10月31日", text(d, R.id.dst_title_date_tv));
        // The year goes up by one to 2025, and then the month goes back one to September.
        // September has no 31st, so the day is kept within the month as 30.
        drag(d.findViewById(R.id.dst_year_wheel), 1);
        drag(d.findViewById(R.id.dst_month_wheel), -1);
        assertEquals("2025年9月30日", text(d, R.id.dst_title_date_tv));
        assertEquals("乙巳蛇年八月初九", text(d, R.id.dst_lunar_tv));
        // The right button makes the picked date the new start, and the month view moves to it.
        d.findViewById(R.id.dtb_right_btn).performClick();
        assertEquals("开始:2025-09-30", text(c, R.id.start_date_tv));
        assertTrue(AppDriver.screenText(c.findViewById(R.id.calendar)).startsWith("‹\n2025年09月30日\n"));
    }

    /**
     * This overload reads a text view from a dialog, where the other one reads from an activity.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
