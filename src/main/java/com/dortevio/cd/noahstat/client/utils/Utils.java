/*
 * Static helpers for yyyy-MM-dd date strings, comma-joined lists, version comparison and number
 * formatting. getCompareDateByCurrentDate and getCompareDate2ByCurrentDate turn a selected start
 * and end date into an earlier range to compare against. They prefer a matching holiday range from
 * Statics.sHolidayInfoMap; otherwise they shift the dates back by years or by the length of the
 * period. Each date helper builds its own SimpleDateFormat and Calendar, which use the default
 * locale and time zone.
 */
package com.dortevio.cd.noahstat.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.holidayInfo;
import com.dortevio.cd.noahstat.client.engine.Config;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Utils {

  /**
   * Compares element by element and decides at the first difference, so {2020, 3, 1} against
   * {2020, 2, 28} gives 1 at the month. value2 must be at least as long as value1.
   */
  public static int compareDate(int[] value1, int[] value2) {
    for (int i = 0; i < value1.length; i++) {
      if (value1[i] > value2[i]) {
        return 1;
      } else if (value1[i] < value2[i]) {
        return -1;
      }
    }
    return 0;
  }

  /**
   * Orders by year (value1 against value2) first, then month, then day, returning 1, -1 or 0.
   */
  public static int compareDate(int value1, int month1, int day1, int value2,
      int month2, int day2) {
    if (value1 > value2) {
      return 1;
    } else if (value1 < value2) {
      return -1;
    } else if (month1 > month2) {
      return 1;
    } else if (month1 < month2) {
      return -1;
    } else if (day1 > day2) {
      return 1;
    } else if (day1 < day2) {
      return -1;
    } else {
      return 0;
    }

  }

  /**
   * 将int类型的集合 转换成String
   * */
  public static String integerlistToString(List<Integer> integerList) {
    // A null list gives null and an empty list gives an empty string; [1, 2, 3] gives "1,2,3".
    if (integerList == null) {
      return null;
    }

    StringBuilder result = new StringBuilder();

    boolean flag = false;
    for (int value : integerList) {
      // flag is false only before the first element, so commas go between values and never in
      // front.
      if (flag) {

        result.append(",");
      } else {

        flag = true;
      }
      result.append(value);
    }
    return result.toString();

  }

  /**
   * 将逗号分隔的String 转化成String类型的集合
   * */
  public static List<String> stringsToStringList(String listStrings) {
    // Null or empty input gives null. split drops trailing empty parts, so "a,b," gives [a, b],
    // while "a,,b" keeps the empty string in the middle.
    if (TextUtils.isEmpty(listStrings)) {
      return null;
    }
    String[] stringArray = listStrings.split(",");
    // Copied into an ArrayList because Arrays.asList is fixed-size; the copy lets callers add or
    // remove items.
    List<String> stringList = new ArrayList<String>(Arrays.asList(stringArray));
    return stringList;
  }


  /**
   * 将Sting类型的集合 转换成String
   * */
  public static String stringlistToStr(List<String> stringList) {
    // Joins the same way as integerlistToString; a null element is appended as "null".
    if (stringList == null) {
      return null;
    }

    StringBuilder result = new StringBuilder();

    boolean flag = false;
    for (String value : stringList) {
      if (flag) {

        result.append(",");
      } else {

        flag = true;
      }
      result.append(value);
    }
    return result.toString();

  }

  // 获取当前版本名称
  public static String getVerName(Context context) {
    PackageManager pm = context.getPackageManager();
    String curPackageName = context.getPackageName();
    PackageInfo pi;
    try {
      pi = pm.getPackageInfo(curPackageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return null;
    }

    return pi.versionName;

  }

  /**
   * Compares the dot-separated parts as integers, so "1.10" is newer than "1.9" and gives 1. Every
   * part must parse as an int, otherwise NumberFormatException is thrown.
   */
  public static int compareVersion(String sVer1, String sVer2) {
    if (sVer1.equals(sVer2)) {
      return 0;
    }
    String[] saVer1 = sVer1.split("\\.");
    String[] saVer2 = sVer2.split("\\.");
    int index = 0;
    int minLen = Math.min(saVer1.length, saVer2.length);
    int diff = 0;

    // Stops at the first part that differs, leaving diff as that difference, or at the end of the
    // shorter version.
    while (index < minLen
        && (diff = Integer.parseInt(saVer1[index])
            - Integer.parseInt(saVer2[index])) == 0) {
      index++;
    }
    // When the common parts are equal, trailing zeros do not count: "1.2" and "1.2.0" compare as
    // 0, while "1.2.1" against "1.2" gives 1.
    if (diff == 0) {
      for (int i = index; i < saVer1.length; i++) {
        if (Integer.parseInt(saVer1[i]) > 0) {
          return 1;
        }
      }

      for (int i = index; i < saVer2.length; i++) {
        if (Integer.parseInt(saVer2[i]) > 0) {
          return -1;
        }
      }
      return 0;
    } else {
      return diff > 0 ? 1 : -1;
    }

  }

  // 将float类型的百分比转化成string类型的百分比
  public static String getPercent(float per) {

    // The pattern multiplies by 100 and keeps two decimals, so 0.1234f gives "12.34%".
    DecimalFormat df = new DecimalFormat("0.00%");
    return df.format(per);
  }

  // 得到现在所在年的第一天
  public static String getYearFirstDay() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();
    // getActualMinimum of DAY_OF_YEAR is 1, so this is January 1 of the current year.
    calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
    return formatter.format(calendar.getTime());
  }

  // 得到现在所在年的最后一天
  public static String getYearLastDay() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();
    // getActualMaximum gives 365 or 366 depending on the year, so the result is always December
    // 31.
    calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
    return formatter.format(calendar.getTime());
  }

  // 得到今天的日期
  public static String getTodayDate() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    String todayDate = formatter.format(new Date());
    return todayDate;
  }

  // 求两个日期之间的天数
  public static int getDaysBetween(String date1, String date2) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    long time1 = 0, time2 = 0;
    try {
      cal.setTime(sdf.parse(date1));
      time1 = cal.getTimeInMillis();
      cal.setTime(sdf.parse(date2));
      time2 = cal.getTimeInMillis();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Divides the millisecond difference by one day and rounds, so a one-hour daylight-saving
    // shift still counts as a whole day. "2020-03-01" to "2020-03-08" gives 7, and a date2 earlier
    // than date1 gives a negative count.
    long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));
    return Integer.parseInt(String.valueOf(between_days));

  }

  /**
   * 比较两个日期的大小
   */
  public static int compareDate(String date1, String date2) {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date dt1 = df.parse(date1);
      Date dt2 = df.parse(date2);
      if (dt1.getTime() > dt2.getTime()) {

        return 1;
      } else if (dt1.getTime() < dt2.getTime()) {

        return -1;
      } else {

        return 0;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    // A parse failure is printed and reported as 0, the same result as equal dates.
    return 0;
  }

  public static String getDateAdd(String date, int days) {
    SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cd = Calendar.getInstance();
    Date date2;
    try {
      date2 = dformat.parse(date);
      cd.setTime(date2);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // Calendar carries over into the next month and year, so adding 1 day to "2020-02-29" gives
    // "2020-03-01"; a negative count moves back.
    cd.add(cd.DATE, days);
    return dformat.format(cd.getTime());
  }

  public static String getGroupingDecimalString(long value) {
    DecimalFormat df = new DecimalFormat();
    df.setGroupingUsed(true);
    df.setGroupingSize(3);
    // Groups digits in threes using the default locale's separator; 1234567 becomes "1,234,567"
    // where that separator is a comma.
    return df.format(value);
  }

  public static int[] getDateArray(String dateStr) {
    // Expects "yyyy-MM-dd" and gives {year, month, day}; any part that is not present stays 0.
    String[] dateStrings = dateStr.split("-");
    int[] date = new int[3];
    for (int i = 0; i < dateStrings.length; i++) {
      date[i] = Integer.valueOf(dateStrings[i]);
    }
    return date;
  }

  static final String DATE_FORMAT = "%d-%02d-%02d";

  public static String getChiMonthAndDay(String date) {
    int[] dateArray = getDateArray(date);
    LunarCalender mLunarCalender = new LunarCalender();
    String chiDate =
        mLunarCalender.getChineseMonthAndDate(dateArray[0], dateArray[1],
            dateArray[2]);
    return chiDate;
  }

  public static String getLastYearByDate(String date) {
    SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cd = Calendar.getInstance();
    try {
      cd.setTime(dformat.parse(date));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Calendar clamps a day that the target year lacks, so "2020-02-29" becomes "2019-02-28".
    cd.add(cd.YEAR, -1);
    String lastYeart = dformat.format(cd.getTime());
    return lastYeart;
  }

  public static String getLastYearBeforeByDate(String date) {
    SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cd = Calendar.getInstance();
    try {
      cd.setTime(dformat.parse(date));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Goes two years back with the same clamping, so "2020-02-29" gives "2018-02-28".
    cd.add(cd.YEAR, -2);
    String lastBeforeYeart = dformat.format(cd.getTime());
    return lastBeforeYeart;
  }

  /***
   * 根据当前的日期得链接得到日期去比较
   * 
   * @param type 1:前1年 2:环比
   * @param timeSlot 5:按节假日对比
   * @return String[]
   */
  public static String[] getCompareDateByCurrentDate(String startDate, String endDate, int type,
      int timeSlot) {
    String[] dateArray = new String[2];

    // Any type other than 1 or 2 returns an array of two nulls.
    if (type == 1) {
      if (timeSlot == 5) {
        // For holiday comparison, the previous year's range for the same holiday is used when it
        // is found; otherwise the same calendar dates one year earlier are used.
        if (checkIsHoliday(startDate, endDate) != null) {
          return checkIsHoliday(startDate, endDate);
        } else {
          dateArray[0] = getLastYearByDate(startDate);
          dateArray[1] = getLastYearByDate(endDate);
        }
      } else {
        dateArray[0] = getLastYearByDate(startDate);
        dateArray[1] = getLastYearByDate(endDate);
      }
    } else if (type == 2) {
      // Type 2 picks a period of the same length that ends the day before startDate. Start
      // "2020-03-08" and end "2020-03-14" give an end of "2020-03-07", add of 6, and a start of
      // "2020-03-01".
      dateArray[1] = getDateAdd(startDate, -1);
      int add = getDaysBetween(startDate, endDate);
      dateArray[0] = getDateAdd(dateArray[1], -add);
    }

    return dateArray;
  }

  /***
   * 根据当前的日期得到前2年的日期去比较
   * 
   * @return String[]
   */
  public static String[] getCompareDate2ByCurrentDate(String startDate, String endDate) {
    String[] dateArray = new String[2];

    // The dates come from checkIsHoliday2, two years back; without a match there, the range is
    // shifted back two years.
    String[] holidayArray = checkIsHoliday2(startDate, endDate);
    if (holidayArray != null) {
      return holidayArray;
    } else {
      dateArray[0] = getLastYearBeforeByDate(startDate);
      dateArray[1] = getLastYearBeforeByDate(endDate);
    }

    return dateArray;
  }

  /***
   * 查询是否是节假日
   * 
   * @param startDate, endDate
   * @return String[]
   */
  public static String[] checkIsHoliday(String startDate, String endDate) {
    // Needs an exact start and end match. The earlier entry's key is the holiday's year minus one
    // followed by holidayName, so year 2020 looks up "2019" plus the name. Returns null when no
    // stored range matches or the earlier entry is absent.
    String[] dateArray = new String[2];
    for (Map.Entry<String, holidayInfo> mHolidayInfoMap : Statics.sHolidayInfoMap.entrySet()) {
      holidayInfo mHolidayInfo = mHolidayInfoMap.getValue();
      if (mHolidayInfo.holidayStartDate.equals(startDate)
          && mHolidayInfo.holidayEndDate.equals(endDate)) {
        // The year for the lookup key comes from holidayDate, not from the matched start date.
        int[] startArray = getDateArray(mHolidayInfo.holidayDate);
        String holidayString = (startArray[0] - 1) + mHolidayInfoMap.getValue().holidayName;
        holidayInfo nHolidayInfo = Statics.sHolidayInfoMap.get(holidayString);
        if (nHolidayInfo == null) {
          return null;
        }
        dateArray[0] = nHolidayInfo.holidayStartDate;
        dateArray[1] = nHolidayInfo.holidayEndDate;
        return dateArray;
      }
    }

    return null;
  }

  /***
   * 查询是否是节假日
   * 
   * @param startDate, endDate
   * @return String[]
   */
  public static String[] checkIsHoliday2(String startDate, String endDate) {
    String[] dateArray = new String[2];
    for (Map.Entry<String, holidayInfo> mHolidayInfoMap : Statics.sHolidayInfoMap.entrySet()) {
      holidayInfo mHolidayInfo = mHolidayInfoMap.getValue();
      if (mHolidayInfo.holidayStartDate.equals(startDate)
          && mHolidayInfo.holidayEndDate.equals(endDate)) {
        int[] startArray = getDateArray(mHolidayInfo.holidayDate);
        // Does the same lookup as checkIsHoliday, but keyed by the holiday's year minus two; a
        // 2020 holiday looks up "2018" followed by its name.
        String holidayString = (startArray[0] - 2) + mHolidayInfoMap.getValue().holidayName;
        holidayInfo nHolidayInfo = Statics.sHolidayInfoMap.get(holidayString);
        if (nHolidayInfo == null) {
          return null;
        }
        dateArray[0] = nHolidayInfo.holidayStartDate;
        dateArray[1] = nHolidayInfo.holidayEndDate;
        return dateArray;
      }
    }

    return null;
  }

  public static void clearSharedprefercencesKey(Context context, String key) {

    // Uses the "config" preferences file in private mode; commit writes synchronously.
    SharedPreferences.Editor editor = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE).edit();
    editor.remove(key);
    editor.commit();

  }
}
