/*
 * Builds Chinese header text and weekday labels for CalendarManager. When the selected date lies
 * within start..end inclusive, the header is that full date. Otherwise MONTH mode shows the year
 * and month of start, and WEEK mode shows the full start date, a dash, and the end month and day.
 */
package com.dortevio.cd.noahstat.client.ui.calendar.manager;

import org.joda.time.LocalDate;

import java.util.Locale;

/**
 * 默认标题格式: 选中日期在当前单元内时显示 "yyyy年MM月dd日", 否则月状态 "yyyy年MM月", 周状态显示起止日期.
 */
public class DefaultFormatter implements Formatter {
    private static final String[] DAY_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    @Override
    public String getDayName(LocalDate date) {
        // getDayOfWeek is ISO numbering, 1 for Monday through 7 for Sunday, so subtracting 1
        // indexes this Monday-first table.
        return DAY_NAMES[date.getDayOfWeek() - 1];
    }

    @Override
    public String getHeaderText(int mode, LocalDate start, LocalDate end, LocalDate selected) {
        if (selected != null && !selected.isBefore(start) && !selected.isAfter(end)) {
            return format(selected);
        }
        if (mode == CalendarManager.State.MONTH.ordinal()) {
            // Locale.US keeps digits ASCII whatever the device locale; %02d pads, so month 3
            // prints as "03".
            return String.format(Locale.US, "%d年%02d月", start.getYear(), start.getMonthOfYear());
        }
        return format(start) + " - " + String.format(Locale.US, "%02d月%02d日",
                end.getMonthOfYear(), end.getDayOfMonth());
    }

    static String format(LocalDate date) {
        return String.format(Locale.US, "%d年%02d月%02d日",
                date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }
}
