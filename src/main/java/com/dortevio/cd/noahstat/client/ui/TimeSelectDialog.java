/*
 * Date-picker dialog with year, month and day wheels. The year shown is wheelMinYear plus the year
 * wheel's index, and the month and day are wheel index + 1. When any wheel stops, updateDays sets
 * the day range to the chosen month's length, then the title date and the lunar date text are
 * redrawn. The right button checks the choice against setMax, or else against today when
 * setMaxIsToday is on, and against setMin; it then calls the OnOKClickedListener and dismisses.
 * These limits are read only when confirming, so they can be set any time before then, and the
 * listener must be set before the user confirms.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.ui.wheel.OnWheelScrollListener;
import com.dortevio.cd.noahstat.client.ui.wheel.WheelView;
import com.dortevio.cd.noahstat.client.ui.wheel.adapters.NumericWheelAdapter;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;
import com.dortevio.cd.noahstat.client.utils.LunarCalender;

import java.util.Calendar;
import java.util.Locale;

/**
 * 请选择时间Dialog (支持设置日期返回和日期有效范围)
 */
public class TimeSelectDialog extends Dialog {
	
    private TextView lunarTv;
	
	OnOKClickedListener mOnOKClickedListener;
	private WheelView mYearWheel;
	private WheelView mMonthWheel;
	private WheelView mDayWheel;
	/**
	 * Limit fields hold months as 1–12, as passed to setMax and setMin.
	 */
	private int maxYear;
	private int maxMonth;
	private int maxDay;
	private int minYear;
	private int minMonth;
	private int minDay;
	/**
	 * Only checked when no explicit maximum has been set.
	 */
	private boolean maxIsToday = false;
	private boolean hasMax= false;
	private boolean hasMin = false;
	Context mContext;
	/**
	 * 年份滚轮的范围
	 */
	private int wheelMinYear,wheelMaxYear;

	/**
	 * 
	 * 构造器
	 * 
	 * @param context
	 * @param minYear 允许选择的最小年份
	 * @param maxYear 允许选择的最大年份
	 */
	public TimeSelectDialog(Context context, int minYear, int maxYear) {
		// The whole view is built in the constructor, and the initial date is today.
		super(context, R.style.XPopupDialog);
		mContext = context;
		initView(null, minYear, maxYear);
	}
	
	/**
	 * 构造器
	 * @param context
	 * @param date 初始默认值 年 月 日
	 * @param minYear 允许选择的最小年份
	 * @param maxYear 允许选择的最大年份
	 */
	public TimeSelectDialog(Context context, int[] date, int minYear, int maxYear) {
		super(context, R.style.XPopupDialog);
		mContext = context;
		initView(date, minYear, maxYear);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the dialog window full screen width with the height wrapping its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 按照传入的初始化范围 初始化View
	 */
	private void initView(int[] date, int minYear, int maxYear) {
		// wheelMinYear is the year at year-wheel index 0, and all year conversions add or subtract
		// it.
		this.wheelMinYear = minYear;
		this.wheelMaxYear = maxYear;
		setContentView(R.layout.dlg_select_time);
		lunarTv = (TextView)findViewById(R.id.dst_lunar_tv);
		mYearWheel = (WheelView) findViewById(R.id.dst_year_wheel);
		mMonthWheel = (WheelView) findViewById(R.id.dst_month_wheel);
		mDayWheel = (WheelView) findViewById(R.id.dst_day_wheel);
		findViewById(R.id.dtb_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            }
        });
		// Confirm: reads the wheels, rejects a date outside the limits with a toast and keeps the
		// dialog open, otherwise reports the date and dismisses.
		findViewById(R.id.dtb_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断传入日期是否超出范围
            	//是否有超出允许设置时间范围
            	int y = wheelMinYear + mYearWheel.getCurrentItem();
            	// Wheel indices are 0-based, so index 0 gives month 1 and day 1; Calendar months
            	// are 0-based again, hence m − 1 below.
            	int m = mMonthWheel.getCurrentItem() + 1;
            	int d = mDayWheel.getCurrentItem() + 1;
            	// getInstance keeps the current time of day, and only the date fields are
            	// replaced.
            	Calendar chooseCal = Calendar.getInstance();
            	chooseCal.set(y, (m - 1), d);
            	// An explicit maximum takes priority, and maxIsToday is ignored once setMax has
            	// been called.
            	if(hasMax){
            		Calendar calendar = Calendar.getInstance();
            		calendar.set(maxYear, maxMonth - 1, maxDay);
            		if(chooseCal.compareTo(calendar) == 1){
            			showToast(String.format(Locale.getDefault(), "不能晚于%4d-%2d-%2d", maxYear,maxMonth,maxDay));
            			return;
            		}
            	}else{
            		//没有设置最大时间
            		Calendar calendar = Calendar.getInstance();
                	//判断传入的时间是否大于当前时间，如果大于则提示不允许，否则关闭窗体执行回调。
                	if(maxIsToday && chooseCal.compareTo(calendar) == 1){
                		showToast("不能晚于当前日期");
                		return;
                	}
            	}
            	if(hasMin){
            		Calendar calendar = Calendar.getInstance();
            		// The limit calendar copies chooseCal's exact time before its date is changed,
            		// so choosing the minimum date itself compares as 0 and is accepted.
            		calendar.setTimeInMillis(chooseCal.getTimeInMillis());
            		calendar.set(minYear, minMonth - 1, minDay);
            		if(chooseCal.compareTo(calendar) < 0){
            			showToast("不能早于" + minYear + "-" + minMonth + "-" + minDay);
            			return;
            		}
            	}
            	// The month is passed 1-based.
            	mOnOKClickedListener.onOKClicked(y, m, d);
            	dismiss();
            }
        });
		
		// The same listener is added to all three wheels.
		OnWheelScrollListener listener =  new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				Log.e("-----111----", "start");
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The day range is fixed first so that d below is already clamped to the new
				// month's length.
				updateDays(mYearWheel, mMonthWheel, mDayWheel);
				Log.e("-----111----", "end");
				//更新上方时间数字
				int y = wheelMinYear + mYearWheel.getCurrentItem();
        		int m = mMonthWheel.getCurrentItem() + 1;
        		int d = mDayWheel.getCurrentItem() + 1;
        		TextView todayTv = (TextView)findViewById(R.id.dst_title_date_tv);
        		todayTv.setText(y + "年" +m+"月"+d+"日");
        		//更新农历信息
        		LunarCalender lunarCalender = new LunarCalender();
        		// getChineseMonth and getChineseDay take no date, so they are called after
        		// getChineseYear on the same fresh instance.
        		String lunarString = lunarCalender.getChineseYear(y, m, d) + "年" + 
        				lunarCalender.getChineseMonth() + lunarCalender.getChineseDay();
        		lunarTv.setText(lunarString);
				
			}
		};
		// A caller-supplied date is read as {year, month 1–12, day}; without one, today is used.
		int currentYear;
		int currentMonth;
		int currentDay;
		if (date != null) {
			currentYear = date[0];
			currentMonth = date[1];
			currentDay = date[2];
		} else {
			//初始化calendar
			Calendar calendar = Calendar.getInstance();
			currentMonth = calendar.get(Calendar.MONTH) + 1;
			currentYear = calendar.get(Calendar.YEAR);
			currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		
		// day
		mDayWheel.addScrollingListener(listener);

		// month
		mMonthWheel.setViewAdapter(new DataNumericAdapter(getContext(), 1, 12));
		mMonthWheel.setCurrentItem(currentMonth - 1);
		mMonthWheel.addScrollingListener(listener);
		
		// year
		mYearWheel.setViewAdapter(new DataNumericAdapter(getContext(), wheelMinYear, wheelMaxYear));
		// Example: with wheelMinYear 1950, year 1970 sits at index 20.
		mYearWheel.setCurrentItem(currentYear - wheelMinYear);
		mYearWheel.addScrollingListener(listener);

		//更新天
		updateDays(mYearWheel, mMonthWheel, mDayWheel);
		//设置初始年月日
		mDayWheel.setCurrentItem(currentDay - 1);
		
		//设置title 中时间
		TextView todayTv = (TextView)findViewById(R.id.dst_title_date_tv);
		todayTv.setText(currentYear + "年" + currentMonth+"月"+currentDay+"日");
		
		//更新农历信息
		LunarCalender lunarCalender = new LunarCalender();
		String lunarString = lunarCalender.getChineseYear(currentYear, currentMonth, currentDay) + "年" + 
				lunarCalender.getChineseMonth() + lunarCalender.getChineseDay();
		lunarTv.setText(lunarString);
	}

	/**
	 * Rebuilds the day wheel for the chosen year and month. The calendar's day is set to 1 before
	 * getActualMaximum, so today's day number (say 31) cannot roll the month forward. Example:
	 * with the 31st chosen and the month moved to April, maxDays = 30, so curDay = min(30, 31) =
	 * 30 and the index becomes 29, with animation.
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, wheelMinYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DataNumericAdapter(getContext(), 1, maxDays));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
	
	
	
	
	/**
	 * 点击确认按钮后回调 年 月 日
	 */
	public interface OnOKClickedListener {
		/**
		 * Receives the confirmed date with the month as 1–12.
		 */
		void onOKClicked(int year, int month, int day);
	}
	
	public void setOnOKClicked(OnOKClickedListener onOKClicked) {
		mOnOKClickedListener = onOKClicked;
	}

	/**
	 * Wheel rows are 44 dp tall, with 18 sp centred text and 6 px bottom padding.
	 */
	private class DataNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		

		/**
		 * Constructor
		 * 
		 * @param context
		 *            the current context
		 * @param minValue
		 *            the wheel min value
		 * @param maxValue
		 *            the wheel max value
		 */
		public DataNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
			
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			
			view.setHeight((int)DisplayUtils.dip2px(getContext(), 44));
			view.setTextSize(18);
			view.setPadding(0, 0, 0, 6);
			view.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * One Toast is reused, and its text is replaced on each call so repeated rejections don't
	 * queue up several toasts.
	 */
	private Toast mToast;
	public void showToast(String string){
		// Empty or null messages are ignored.
		if(TextUtils.isEmpty(string))return;
		if(mToast == null){
			mToast = Toast.makeText(getContext(), string, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(string);
		}
		mToast.show();
	}

	/**
	 * 设置最大能选择的日期
	 * @param year
	 * @param month
	 * @param day
	 */
	public void setMax(int year,int month,int day) {
		// Turns on the explicit upper limit, which from then on overrides maxIsToday.
		hasMax = true;
		this.maxYear = year;
		this.maxMonth = month;
		this.maxDay = day;
	}
	/**
	 * Turns on the lower limit; the month is 1–12.
	 */
	public void setMin(int year,int month,int day) {
		hasMin= true;
		this.minYear = year;
		this.minMonth = month;
		this.minDay = day;
	}

	public void setMaxIsToday(boolean maxIsToday){
		this.maxIsToday = maxIsToday;
	}
}
