/*
 * Lets the user pick a current date range and keeps a comparison range alongside it, then returns
 * all four dates to the caller as intent extras. Initial values come from the launching intent.
 * Each calendar tap writes to whichever of the start or end labels is selected. Holiday data is
 * taken from Statics or fetched once over the network. creatHolidayInfo then turns it into
 * per-year holiday spans in Statics.sHolidayInfoMap, which the holiday popup reads to fill both
 * ranges at once. The OK button runs checkDate, which validates ordering, bounds and range lengths
 * before finishing with RESULT_OK.
 */
package com.dortevio.cd.noahstat.client.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.gson.HolidayResponse;
import com.dortevio.cd.noahstat.client.entity.holidayInfo;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.ui.TimeSelectDialog;
import com.dortevio.cd.noahstat.client.ui.XDialog;
import com.dortevio.cd.noahstat.client.ui.calendar.manager.CalendarManager;
import com.dortevio.cd.noahstat.client.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.joda.time.LocalDate;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {
    private CollapseCalendarView calendarView;
    private TextView mStartTv, mEndTv;
    private Button mOkBtn;
    private SimpleDateFormat sdf;
    /**
     * All of these are strings in yyyy-MM-dd form. selectDate is only the date the calendar and
     * the date dialog centre on.
     */
    private String selectDate, startDate, endDate, minDate, maxDate, comStartDate, comEndDate;
    private CalendarManager mManager;
    /**
     * When 0, checkDate skips the length comparison. When 1 with timeSlot 5, a holiday pick sets
     * the comparison range from the previous year's holiday.
     */
    private int type;
    private int timeSlot;
    private static final String DATE_FORMAT = "%d-%02d-%02d";
    private final ArrayList<String> HOLODAY_DATE = new ArrayList<String>(Arrays.asList("2017-01-01", "2017-01-27", "2017-01-28", "2017-04-04", "2017-05-01", "2017-05-30", "2017-10-04", "2017-10-01"));
    private final ArrayList<String> HOLODAY_NAME = new ArrayList<String>(Arrays.asList("元旦节", "春节", "清明节", "劳动节", "端午节", "中秋节", "国庆节"));
    private JSONObject json;
    private boolean show = false;
    private TextPopupWindow mModePopupWindow;
    /**
     * True when the caller passed no comStartDate; setComStartAndEndDate then recomputes the
     * comparison range after every change.
     */
    private boolean isAlign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_main);

        initView();
        initdata();
    }

    private void initView() {
        setTopBarView(true, null, "日期选择", "节假日", this);

        mStartTv = (TextView) findViewById(R.id.start_date_tv);
        mEndTv = (TextView) findViewById(R.id.end_date_tv);
        mStartTv.setOnClickListener(this);
        mEndTv.setOnClickListener(this);
        mOkBtn = (Button) findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);

        calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        calendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // Joda's LocalDate.toString() yields ISO yyyy-MM-dd, the same form as the other
                // date strings here.
                updateStartOrEnd(date.toString());
            }
        });
        calendarView.setTitleClickListener(new CollapseCalendarView.OnTitleClickListener() {
            @Override
            public void onTitleClick() {
                showDateDialog();
            }
        });
    }

    protected void updateStartOrEnd(String date) {
        // The selected state of the two labels, switched in onClick, decides which end of the
        // range a tap changes.
        if (mStartTv.isSelected()) {
            startDate = date;
            mStartTv.setText("开始:" + date);
        } else {
            endDate = date;
            mEndTv.setText("截止:" + date);
        }
        selectDate = date;
        calendarView.setTitleDate(date);
        // Keeps the comparison range following the current range; it has an effect only in aligned
        // mode.
        setComStartAndEndDate();
    }

    private void initdata() {
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        comStartDate = getIntent().getStringExtra("comStartDate");
        comEndDate = getIntent().getStringExtra("comEndDate");
        timeSlot = getIntent().getIntExtra("timeSlot", 0);
        if (!TextUtils.isEmpty(comStartDate)) {
            isAlign = false;
        } else {
            isAlign = true;
        }
        minDate = getIntent().getStringExtra("minDate");
        maxDate = getIntent().getStringExtra("maxDate");
        type = getIntent().getIntExtra("type", 0);
        mStartTv.setText("开始:" + startDate);
        mEndTv.setText("截止:" + endDate);
        mStartTv.setSelected(true);
        selectDate = startDate;

        LocalDate mLocalDate = LocalDate.parse(startDate);
        // The manager accepts dates from the same month and day in year 100 up to one hundred
        // years after the start date.
        mManager = new CalendarManager(mLocalDate, CalendarManager.State.MONTH, mLocalDate.withYear(100), mLocalDate.plusYears(100));

        // Fetches from the network only when the cache is missing or empty; otherwise it rebuilds
        // the spans from the cached list.
        if (Statics.sHoliday == null || Statics.sHoliday.size() == 0 || Statics.sHolidayInfoMap == null) {
            getHoliday();
        } else {
            updateHoliday();
        }
        calendarView.init(mManager);
    }

    private void updateHoliday() {
        creatHolidayInfo();
        calendarView.setHolidayData(Statics.sHoliday);
        calendarView.populateLayout();
    }

    /**
     * For each entry with a non-empty mark, walks backward and forward through neighbouring
     * entries to find the run it belongs to. A run stops at an entry with flag 2 or at a gap of
     * more than one day as reported by Utils.getDaysBetween; the stopping entry itself is left
     * out. Example: three one-day-apart entries, none with flag 2, where the middle one is marked.
     * Backward at m=0, the gap is 1 and m==0, so the start is the first entry. Forward at n=2, the
     * gap is 1 and n is the last index, so the end is the third entry.
     */
    private void creatHolidayInfo() {
        Statics.sHolidayInfoMap.clear();
        //init Holiday Info
        for (int i = 0; i < Statics.sHoliday.size(); i++) {
            HolidayResponse.Holiday mHoliday = Statics.sHoliday.get(i);
            if (!TextUtils.isEmpty(mHoliday.mark)) {
                int year = Utils.getDateArray(mHoliday.date)[0];
                holidayInfo mHolidayInfo = new holidayInfo();
                mHolidayInfo.holidayDate = mHoliday.date;
                mHolidayInfo.holidayName = mHoliday.mark;

                //find the holidays begin date
                if (i == 0) {
                    mHolidayInfo.holidayStartDate = Statics.sHoliday.get(i).date;
                }
                for (int m = i - 1; m >= 0; m--) {
                    int between = Utils.getDaysBetween(Statics.sHoliday.get(m).date, Statics.sHoliday.get(m + 1).date);
                    if (Statics.sHoliday.get(m).flag == 2 || between > 1) {//set the start date when the previous date is not contiguous
                        mHolidayInfo.holidayStartDate = Statics.sHoliday.get(m + 1).date;
                        break;
                    } else if (m == 0) {
                        mHolidayInfo.holidayStartDate = Statics.sHoliday.get(m).date;
                    }
                }

                //find the holidays end date
                if (i == Statics.sHoliday.size() - 1) {
                    mHolidayInfo.holidayEndDate = Statics.sHoliday.get(i).date;
                }
                for (int n = i + 1; n < Statics.sHoliday.size(); n++) {
                    int between = Utils.getDaysBetween(Statics.sHoliday.get(n - 1).date, Statics.sHoliday.get(n).date);
                    if (Statics.sHoliday.get(n).flag == 2 || between > 1) {
                        mHolidayInfo.holidayEndDate = Statics.sHoliday.get(n - 1).date;
                        break;
                    } else if (n == Statics.sHoliday.size() - 1) {
                        mHolidayInfo.holidayEndDate = Statics.sHoliday.get(n).date;
                    }
                }
                // The key is the year and the mark joined with no separator. A later marked entry
                // with the same year and mark overwrites an earlier one.
                Statics.sHolidayInfoMap.put(year + mHoliday.mark, mHolidayInfo);
            }
        }
    }

    private void initHolidayPopupWindow() {
        mModePopupWindow = new TextPopupWindow(this, HOLODAY_NAME);
        mModePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String text) {
                // Built the same way as the keys in creatHolidayInfo. In the next key the
                // subtraction happens before the string concatenation, so year N gives the key for
                // N-1.
                String currentHolidayString = calendarView.getYear() + text;
                setCurHolidayStartAndEndDate(currentHolidayString);
                String compareHolidayString = calendarView.getYear() - 1 + text;
                if (type == 1 && timeSlot == 5) {
                    setComHolidayStartAndEndDate(compareHolidayString);
                } else {
                    setComStartAndEndDate();
                }
            }
        });
    }

    protected void setComStartAndEndDate() {
        if (isAlign) {
            // Derives the comparison range from the current start and end using type, and takes
            // elements 0 and 1 of the result.
            String[] comDateArray = Utils.getCompareDateByCurrentDate(startDate, endDate, type, 0);
            comStartDate = comDateArray[0];
            comEndDate = comDateArray[1];
        }
    }

    protected void setComHolidayStartAndEndDate(String holidayString) {
        holidayInfo mHolidayInfo = Statics.sHolidayInfoMap.get(holidayString);
        if (mHolidayInfo == null) {
            return;
        }
        comStartDate = mHolidayInfo.holidayStartDate;
        comEndDate = mHolidayInfo.holidayEndDate;
    }

    /**
     * Sets both ends of the current range from the stored span and moves the calendar to the
     * holiday's own date. It then selects the end label, so the next tap changes the end date.
     */
    protected void setCurHolidayStartAndEndDate(String holidayString) {
        holidayInfo mHolidayInfo = Statics.sHolidayInfoMap.get(holidayString);
        if (mHolidayInfo == null) {
            // Shown when no span exists for that year and mark; the current range is left
            // unchanged.
            showToast("暂未统计当前年份节假日数据");
            return;
        }
        selectDate = mHolidayInfo.holidayDate;
        calendarView.changeDate(selectDate);
        mEndTv.setSelected(true);
        mStartTv.setSelected(false);
        startDate = mHolidayInfo.holidayStartDate;
        endDate = mHolidayInfo.holidayEndDate;
        mStartTv.setText("开始:" + mHolidayInfo.holidayStartDate);
        mEndTv.setText("截止:" + mHolidayInfo.holidayEndDate);

    }

    private void showHolidayPopupWindow() {
        if (mModePopupWindow == null) {
            initHolidayPopupWindow();
        }
        // Created lazily on first use and anchored under the top bar's right text view.
        mModePopupWindow.show(rightTextView, 0, 2);
    }

    private void getHoliday() {
        showXProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.GET_HOLIDAY, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                dismissXProgressDialog();
                HolidayResponse mHolidayResponse;
                try {
                    // A parse failure shows its message. A null response, or any msgCode other
                    // than 302, is ignored without feedback.
                    mHolidayResponse = new Gson().fromJson(jsonObject, HolidayResponse.class);
                } catch (JsonParseException e) {
                    showToast(e.getMessage());
                    return;
                }
                if (mHolidayResponse != null && mHolidayResponse.msgCode == 302) {
                    Statics.sHoliday = mHolidayResponse.data;
                    updateHoliday();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    /**
     * Splits on '-' into up to three ints, for example yyyy-MM-dd into year, month and day. A
     * string with more than three parts throws an index error.
     */
    private int[] getDateArray(String mDate) {
        String[] mDateString = mDate.split("-");
        int[] mDateArray = new int[3];
        for (int i = 0; i < mDateString.length; i++) {
            mDateArray[i] = Integer.valueOf(mDateString[i]);
        }
        return mDateArray;
    }

    protected void showDateDialog() {
        int[] date = getDateArray(selectDate);
        Calendar.getInstance().get(Calendar.YEAR);
        // The dialog's year range is fixed to 2013 through 2050.
        TimeSelectDialog dialog = new TimeSelectDialog(this, date, 2013, 2050);
        dialog.show();
        dialog.setOnOKClicked(new TimeSelectDialog.OnOKClickedListener() {
            @Override
            public void onOKClicked(int year, int month, int day) {
                // DATE_FORMAT zero-pads month and day to match yyyy-MM-dd. This only moves the
                // calendar; start and end change only after a date in it is tapped.
                selectDate = String.format(DATE_FORMAT, year, month, day);
                calendarView.changeDate(selectDate);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_date_tv:
                mEndTv.setSelected(false);
                mStartTv.setSelected(true);
                calendarView.changeDate(startDate);
                break;
            case R.id.end_date_tv:
                mEndTv.setSelected(true);
                mStartTv.setSelected(false);
                calendarView.changeDate(endDate);
                break;
            case R.id.ok_btn:
                checkDate();
                break;
            case R.id.btb_top_right_btn:
                // The top-right button toggles its selected state, and the popup opens only on the
                // change to selected; the next tap just clears it.
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                    showHolidayPopupWindow();
                }
                break;
        }
    }

    /**
     * The checks run in this order: start not after end, end not after maxDate (or today when
     * maxDate is empty), and start not before minDate. By the toast texts, compareDate returns 1
     * when the first date is later and -1 when it is earlier.
     */
    private void checkDate() {
        //判断选择的开始时间和结束时间是否正确
        if (Utils.compareDate(startDate, endDate) == 1) {
            showToast("开始日期不能晚于结束日期");
            return;
        }
        if (!TextUtils.isEmpty(maxDate)) {
            if (Utils.compareDate(endDate, maxDate) == 1) {
                showToast("所选日期不能晚于" + maxDate);
                return;
            }
        } else {
            if (Utils.compareDate(endDate, Utils.getTodayDate()) == 1) {
                showToast("所选日期不能晚于" + Utils.getTodayDate());
                return;
            }
        }
        if (Utils.compareDate(startDate, minDate) == -1) {
            showToast("所选日期不能早于" + minDate);
            return;
        }

        // For non-zero types the two ranges must have equal day counts, or the user is asked to
        // confirm before returning.
        if (type != 0) {
            int daysBet1 = Utils.getDaysBetween(startDate, endDate);
            int daysBet2 = Utils.getDaysBetween(comStartDate, comEndDate);
            if (daysBet1 != daysBet2) {
                showNoEqualDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("comStartDate", comStartDate);
                intent.putExtra("comEndDate", comEndDate);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("comStartDate", comStartDate);
            intent.putExtra("comEndDate", comEndDate);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Continuing returns the same four extras as checkDate's success path, even though the lengths
     * differ.
     */
    private void showNoEqualDialog() {
        final XDialog dialog = new XDialog(this, "时长不一致提示", "您选择的“当前时段”日期长度，“对比时段”日期长度不一致！是否要继续做比较？", false);
        dialog.setRightBtn("继续", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("comStartDate", comStartDate);
                intent.putExtra("comEndDate", comEndDate);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        dialog.show();
    }


}
