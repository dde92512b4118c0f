/*
 * Walks a per-year bit table to turn a Gregorian date into a lunar year, month, day and leap flag,
 * kept in instance fields. compute counts days from 1900-01-31, then subtracts whole lunar years
 * and then months until the remainder fits. The month and day getters only format those fields. A
 * date out of range leaves mValid false, and every getter then returns an empty string.
 */
package com.dortevio.cd.noahstat.client.utils;

/**
 * 农历换算（公历 1900-01-31 至 2100-12-31）。
 * getChineseYear 计算并保存农历日期，之后 getChineseMonth / getChineseDay 读取同一日期。
 */
public class LunarCalender {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    /**
     * 1900-2100 年农历信息。低 4 位：闰月月份（0 为无闰月）；第 5-16 位：1-12 月大小（1 为 30 天，0 为 29 天），
     * 最高位在前；第 17 位：闰月大小（1 为 30 天）。
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
            0x0d520                                                                                  // 2100
    };

    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private int mLunarYear;
    private int mLunarMonth;
    private int mLunarDay;
    private boolean mLeapMonth;
    /**
     * False until a compute succeeds, so the month and day getters on a new instance return empty
     * strings.
     */
    private boolean mValid;

    public LunarCalender() {
    }

    /**
     * 计算并保存公历 year-month-day（month 为 1-12）对应的农历日期，返回农历年的干支和生肖，如 "甲辰龙"。
     * 超出 1900-01-31 至 2100-12-31 时返回空串。
     */
    public String getChineseYear(int year, int month, int day) {
        compute(year, month, day);
        if (!mValid) {
            return "";
        }
        // Uses the lunar year, which trails the Gregorian year for dates before lunar new year.
        // For 1984, index 1980 is divisible by 10 and 12, giving the first stem, branch and
        // animal.
        int index = mLunarYear - 4;
        return GAN[index % 10] + ZHI[index % 12] + ANIMALS[index % 12];
    }

    /** 上次 getChineseYear 计算出的农历月，如 "正月"、"闰六月"、"腊月"。 */
    public String getChineseMonth() {
        if (!mValid) {
            return "";
        }
        return (mLeapMonth ? "闰" : "") + MONTH_NAMES[mLunarMonth - 1] + "月";
    }

    /** 上次 getChineseYear 计算出的农历日，如 "初一"、"十五"、"廿三"、"三十"。 */
    public String getChineseDay() {
        if (!mValid) {
            return "";
        }
        return dayName(mLunarDay);
    }

    /** 农历月日，如 "正月初一"、"闰四月十五"。 */
    public String getChineseMonthAndDate(int year, int month, int day) {
        compute(year, month, day);
        return getChineseMonth() + getChineseDay();
    }

    private static String dayName(int day) {
        // Tens days are spelled out here since day % 10 - 1 would be -1; otherwise day 23 gives
        // DAY_TENS[2] + DIGITS[2] and day 1 gives DAY_TENS[0] + DIGITS[0].
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
    }

    private void compute(int year, int month, int day) {
        mValid = false;
        // Offset 0 is the first day of lunar year MIN_YEAR, month 1, so 1900-01-31 maps to day 1
        // of it. Later Gregorian years are rejected here; the year loop's bound catches dates past
        // the table's last lunar year.
        long offset = daysFromCivil(year, month, day) - daysFromCivil(MIN_YEAR, 1, 31);
        if (offset < 0 || year > MAX_YEAR) {
            return;
        }

        int lunarYear = MIN_YEAR;
        int yearDays;
        // When the loop stops, offset is the zero-based day within lunarYear, which the later step
        // turns into a day number by adding 1.
        while (lunarYear <= MAX_YEAR && offset >= (yearDays = yearDays(lunarYear))) {
            offset -= yearDays;
            lunarYear++;
        }
        if (lunarYear > MAX_YEAR) {
            return;
        }

        int leap = leapMonth(lunarYear);
        int lunarMonth = 1;
        boolean isLeap = false;
        // A leap month follows the regular month with its number: with leap 6, month 6's days are
        // subtracted, then the leap month's; an offset inside the latter sets isLeap and keeps
        // month 6, else month 7 comes next. Since offset is below the year's length, the loop ends
        // within the year.
        while (true) {
            int days = monthDays(lunarYear, lunarMonth);
            if (offset < days) {
                break;
            }
            offset -= days;
            if (leap == lunarMonth && !isLeap) {
                days = leapDays(lunarYear);
                if (offset < days) {
                    isLeap = true;
                    break;
                }
                offset -= days;
            }
            lunarMonth++;
        }

        mLunarYear = lunarYear;
        mLunarMonth = lunarMonth;
        mLunarDay = (int) offset + 1;
        mLeapMonth = isLeap;
        mValid = true;
    }

    private static int yearDays(int year) {
        // Starts from 348, twelve 29-day months, and adds one for each set bit from 0x8000 down to
        // 0x10 (the loop stops at 0x8), then adds the leap month's days.
        int sum = 348;
        int info = LUNAR_INFO[year - MIN_YEAR];
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((info & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(year);
    }

    private static int leapMonth(int year) {
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    private static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        // Bit 0x10000 sets the leap month's length; years without a leap month add nothing.
        return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int year, int month) {
        // 0x10000 >> month maps month 1 to 0x8000 and month 12 to 0x10, the same bits yearDays
        // counts; month must be 1 to 12.
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    /** 公历日期到 1970-01-01 的天数。 */
    private static long daysFromCivil(int y, int m, int d) {
        // Counts years as starting in March, so January and February belong to the year before and
        // February 29 falls last; eras are 400-year blocks of 146097 days, with y - 399 flooring
        // negative years. Trace for 1970-01-01: y 1969, era 4, yoe 369, doy 306, doe 135080, and 4
        // × 146097 + 135080 - 719468 = 0.
        y -= m <= 2 ? 1 : 0;
        long era = (y >= 0 ? y : y - 399) / 400;
        long yoe = y - era * 400;
        long doy = (153L * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }
}
