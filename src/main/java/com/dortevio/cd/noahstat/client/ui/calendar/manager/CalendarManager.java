/*
 * Keeps a selected date, clamped to an optional min..max range, together with a displayed month
 * (stored as its 1st) and a displayed week (stored as its Monday), in either MONTH or WEEK state.
 * The constructor and init clamp the selection and align both the month and the week to it.
 * selectDay, next, prev and toggleView then move the month and week together, so each stays
 * consistent with the other and with the selection. getUnitFrom and getUnitTo define the visible
 * unit for the current state, and getWeeks, hasNext, hasPrev and the header text are all derived
 * from that unit. Header wording comes from a Formatter, which falls back to DefaultFormatter when
 * none is given.
 */
package com.dortevio.cd.noahstat.client.ui.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历数据: 选中日期、可选范围(min..max)、当前显示的月或周, 以及月/周两种显示状态.
 * 一周从周一开始.
 */
public class CalendarManager {

    /** 显示状态: 整月 或 一周 */
    public enum State {
        MONTH, WEEK
    }

    /**
     * Never null, because the constructor falls back to MONTH.
     */
    private State mState;
    private LocalDate mSelected;
    /**
     * Read once at construction, so isToday and the default for a null selection keep the creation
     * day even if the object outlives midnight.
     */
    private final LocalDate mToday;
    private LocalDate mMinDate;
    private LocalDate mMaxDate;
    /** 当前显示的月份(该月1号) */
    private LocalDate mActiveMonth;
    /** 周状态下显示的那一周的周一 */
    private LocalDate mWeekStart;
    private Formatter mFormatter;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this(selected, state, minDate, maxDate, null);
    }

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate, Formatter formatter) {
        mToday = LocalDate.now();
        mState = state == null ? State.MONTH : state;
        mFormatter = formatter == null ? new DefaultFormatter() : formatter;
        init(selected, minDate, maxDate);
    }

    /**
     * (重新)设置选中日期和可选范围; 选中日期会被限制在范围内.
     */
    public void init(LocalDate selected, LocalDate minDate, LocalDate maxDate) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        LocalDate date = selected == null ? mToday : selected;
        // Clamping order matters: if min is after max, the max check runs last and wins.
        if (mMinDate != null && date.isBefore(mMinDate)) {
            date = mMinDate;
        }
        if (mMaxDate != null && date.isAfter(mMaxDate)) {
            date = mMaxDate;
        }
        mSelected = date;
        // Aligns both the month and the week to the clamped date, so the first view always
        // contains the selection.
        moveTo(date);
    }

    private static LocalDate weekStart(LocalDate date) {
        // Joda keeps the same ISO week, so this always moves back to Monday and never forward; for
        // example, a Sunday goes back six days.
        return date.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    private void moveTo(LocalDate date) {
        mActiveMonth = date.withDayOfMonth(1);
        mWeekStart = weekStart(date);
    }

    public State getState() {
        return mState;
    }

    public LocalDate getToday() {
        return mToday;
    }

    public LocalDate getSelectedDay() {
        return mSelected;
    }

    public LocalDate getMinDate() {
        return mMinDate;
    }

    public LocalDate getMaxDate() {
        return mMaxDate;
    }

    public Formatter getFormatter() {
        return mFormatter;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter == null ? new DefaultFormatter() : formatter;
    }

    /** 当前显示的月份(1号); 周状态下为选中日期所在月(若在本周)或本周周四所在月 */
    public LocalDate getActiveMonth() {
        // In WEEK state the month is derived instead of read from mActiveMonth, because the week
        // can straddle two months.
        if (mState == State.WEEK) {
            if (isInWeek(mSelected)) {
                return mSelected.withDayOfMonth(1);
            }
            // The Thursday decides the month: a week from Monday the 29th to Sunday the 4th has
            // its Thursday on the 1st, so it belongs to the later month.
            return mWeekStart.plusDays(3).withDayOfMonth(1);
        }
        return mActiveMonth;
    }

    private boolean isInWeek(LocalDate date) {
        // Inclusive on both ends, Monday through Sunday.
        return !date.isBefore(mWeekStart) && !date.isAfter(mWeekStart.plusDays(6));
    }

    /** 当前单元(月或周)的第一天 */
    public LocalDate getUnitFrom() {
        return mState == State.MONTH ? mActiveMonth : mWeekStart;
    }

    /** 当前单元(月或周)的最后一天 */
    public LocalDate getUnitTo() {
        // withMaximumValue gives the month's real last day, for example 28 or 29 for February.
        return mState == State.MONTH ? mActiveMonth.dayOfMonth().withMaximumValue() : mWeekStart.plusDays(6);
    }

    /** 要显示的各周(每周7天, 周一开始); 月状态下包括首尾周里相邻月的日期 */
    public List<List<LocalDate>> getWeeks() {
        List<List<LocalDate>> weeks = new ArrayList<List<LocalDate>>();
        // The month grid starts on the Monday on or before the 1st. For a 31-day month whose 1st
        // is a Sunday, the loop runs for the Mondays on days -5, 2, 9, 16, 23 and 30, giving six
        // rows. In WEEK state end is monday+6, so exactly one row results.
        LocalDate start = mState == State.MONTH ? weekStart(mActiveMonth) : mWeekStart;
        LocalDate end = getUnitTo();
        for (LocalDate monday = start; !monday.isAfter(end); monday = monday.plusWeeks(1)) {
            List<LocalDate> week = new ArrayList<LocalDate>(7);
            for (int i = 0; i < 7; i++) {
                week.add(monday.plusDays(i));
            }
            weeks.add(week);
        }
        return weeks;
    }

    /**
     * 月状态下, 切换到周状态时保留的那一行(0开始): 选中日期所在周, 选中日期不在本月时为第一周.
     */
    public int getWeekOfMonth() {
        LocalDate first = weekStart(getActiveMonth());
        // In MONTH state, a selection outside the displayed month falls back to row 0.
        LocalDate target = mState == State.WEEK ? mWeekStart
                : (isInActiveMonth(mSelected) ? weekStart(mSelected) : first);
        // Both dates are Mondays, so weeksBetween is an exact row index. Example: the 1st is a
        // Wednesday, so first is the Monday two days earlier; a selection on the 15th has its
        // Monday on the 13th, 14 days later, which gives row 2.
        return Math.max(0, Weeks.weeksBetween(first, target).getWeeks());
    }

    public boolean isInActiveMonth(LocalDate date) {
        LocalDate month = getActiveMonth();
        // Compares year and month only, so neighbour-month days shown in the first or last grid
        // rows return false.
        return date.getYear() == month.getYear() && date.getMonthOfYear() == month.getMonthOfYear();
    }

    /** 是否在可选范围内 */
    public boolean isEnabled(LocalDate date) {
        // Both bounds are inclusive, and a null bound means unbounded.
        return (mMinDate == null || !date.isBefore(mMinDate)) && (mMaxDate == null || !date.isAfter(mMaxDate));
    }

    public boolean isSelected(LocalDate date) {
        return date.equals(mSelected);
    }

    public boolean isToday(LocalDate date) {
        return date.equals(mToday);
    }

    /**
     * 选中一天并显示它所在的月/周.
     *
     * @return false 超出可选范围(未改变)
     */
    public boolean selectDay(LocalDate date) {
        // A rejected date leaves both the selection and the view unchanged.
        if (date == null || !isEnabled(date)) {
            return false;
        }
        mSelected = date;
        moveTo(date);
        return true;
    }

    public boolean hasNext() {
        // Next is allowed only while max is strictly after the unit's last day; a unit that ends
        // exactly on max has no next.
        return mMaxDate == null || getUnitTo().isBefore(mMaxDate);
    }

    public boolean hasPrev() {
        return mMinDate == null || getUnitFrom().isAfter(mMinDate);
    }

    /** 显示下一月/周 */
    public boolean next() {
        if (!hasNext()) {
            return false;
        }
        if (mState == State.MONTH) {
            mActiveMonth = mActiveMonth.plusMonths(1);
            // The week follows the selection if it lies in the new month, otherwise it becomes the
            // week containing the 1st, so a later toggle to WEEK shows a row of this month.
            mWeekStart = weekStart(isInActiveMonth(mSelected) ? mSelected : mActiveMonth);
        } else {
            mWeekStart = mWeekStart.plusWeeks(1);
            // Resyncs the stored month with the derived one, so toggling back to MONTH shows the
            // month of the week just reached.
            mActiveMonth = getActiveMonth();
        }
        return true;
    }

    /** 显示上一月/周 */
    public boolean prev() {
        if (!hasPrev()) {
            return false;
        }
        if (mState == State.MONTH) {
            mActiveMonth = mActiveMonth.minusMonths(1);
            mWeekStart = weekStart(isInActiveMonth(mSelected) ? mSelected : mActiveMonth);
        } else {
            mWeekStart = mWeekStart.minusWeeks(1);
            mActiveMonth = getActiveMonth();
        }
        return true;
    }

    /** 月 <-> 周 切换 */
    public void toggleView() {
        if (mState == State.MONTH) {
            // Applies the same rule as next and prev to choose which row survives the switch.
            mWeekStart = weekStart(isInActiveMonth(mSelected) ? mSelected : mActiveMonth);
            mState = State.WEEK;
        } else {
            // Must read getActiveMonth before changing the state, because the month is derived
            // from the week only while the state is WEEK.
            mActiveMonth = getActiveMonth();
            mState = State.MONTH;
        }
    }

    /** 标题文字, 由 Formatter 生成 */
    public String getHeaderText() {
        // Passes the state ordinal as the mode; DefaultFormatter compares it with MONTH.ordinal().
        return mFormatter.getHeaderText(mState.ordinal(), getUnitFrom(), getUnitTo(), mSelected);
    }
}
