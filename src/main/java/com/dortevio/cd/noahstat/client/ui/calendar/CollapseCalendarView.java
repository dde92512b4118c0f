/*
 * Builds its whole UI in code: a header with previous, title and next, a weekday row, one row of
 * seven cells per week and a toggle strip. All content comes from the CalendarManager given to
 * init; populateLayout reads its header, navigation limits, state and weeks and rebinds reused
 * cells, and taps, arrows and flings change the manager before rebuilding. A toggle animates row
 * heights while mAnimator is set, which blocks arrows and a second toggle. The manager's state
 * switches before an expanding animation and after a collapsing one.
 */
package com.dortevio.cd.noahstat.client.ui.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.entity.gson.HolidayResponse;
import com.dortevio.cd.noahstat.client.ui.calendar.manager.CalendarManager;
import com.dortevio.cd.noahstat.client.ui.calendar.manager.DefaultFormatter;
import com.dortevio.cd.noahstat.client.ui.calendar.manager.Formatter;
import com.dortevio.cd.noahstat.client.ui.calendar.models.AbstractViewHolder;
import com.dortevio.cd.noahstat.client.ui.calendar.models.SizeViewHolder;
import com.dortevio.cd.noahstat.client.ui.calendar.models.StubViewHolder;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可在整月和一周之间收起/展开的日历. 标题两侧箭头(或左右滑动)切换月/周, 点标题回调 OnTitleClickListener,
 * 点某天选中它并回调 OnDateSelect; 节假日在日期下方标出(名称或"休").
 */
public class CollapseCalendarView extends LinearLayout {

    /** 选中日期回调 */
    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }

    /** 标题点击回调 */
    public interface OnTitleClickListener {
        void onTitleClick();
    }

    /**
     * Length of the collapse and expand animation in milliseconds.
     */
    private static final int ANIM_DURATION = 250;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_OTHER_MONTH = 0xFFBBBBBB;
    private static final int COLOR_DISABLED = 0xFFDDDDDD;
    private static final int COLOR_HOLIDAY = 0xFFE53935;
    private static final int COLOR_ACCENT = 0xFF3F8CFF;

    private CalendarManager mManager;
    private OnDateSelect mListener;
    private OnTitleClickListener mTitleClickListener;
    /**
     * Keyed by yyyy-MM-dd text, so bindCell can look up a cell by date.toString(); a later entry
     * for the same date replaces an earlier one.
     */
    private final Map<String, HolidayResponse.Holiday> mHolidays = new HashMap<String, HolidayResponse.Holiday>();

    private final TextView mTitleView;
    private final TextView mPrevView;
    private final TextView mNextView;
    private final TextView mToggleView;
    private final LinearLayout mWeekDaysLayout;
    private final LinearLayout mWeeksLayout;
    /**
     * Full height of a week row, and the height that animated rows grow to or shrink from.
     */
    private final int mRowHeight;
    /**
     * Non-null only while a toggle animation runs.
     */
    private ValueAnimator mAnimator;
    private final GestureDetector mSwipeDetector;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        mRowHeight = dp(48);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mPrevView = createText(context, "\u2039", 26, COLOR_TEXT);
        mTitleView = createText(context, "", 17, COLOR_TEXT);
        mNextView = createText(context, "\u203A", 26, COLOR_TEXT);
        header.addView(mPrevView, new LayoutParams(dp(56), dp(44)));
        header.addView(mTitleView, new LayoutParams(0, dp(44), 1f));
        header.addView(mNextView, new LayoutParams(dp(56), dp(44)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPrevView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrev();
            }
        });
        mNextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        mTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleClickListener != null) {
                    mTitleClickListener.onTitleClick();
                }
            }
        });

        mWeekDaysLayout = new LinearLayout(context);
        mWeekDaysLayout.setOrientation(HORIZONTAL);
        mWeekDaysLayout.setBackgroundColor(0xFFF5F5F5);
        Formatter formatter = new DefaultFormatter();
        // Joda's day 1 is Monday; these names are placeholders until populateLayout renames the
        // columns from the first shown week using the manager's formatter.
        LocalDate monday = LocalDate.now().withDayOfWeek(1);
        for (int i = 0; i < 7; i++) {
            TextView dayName = createText(context, formatter.getDayName(monday.plusDays(i)), 13, 0xFF888888);
            mWeekDaysLayout.addView(dayName, new LayoutParams(0, dp(30), 1f));
        }
        addView(mWeekDaysLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mWeeksLayout = new LinearLayout(context);
        mWeeksLayout.setOrientation(VERTICAL);
        addView(mWeeksLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mToggleView = createText(context, "", 12, 0xFF999999);
        mToggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mToggleView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(26)));

        mSwipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector missed the down event of the gesture.
                if (e1 == null || mManager == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A horizontal fling must beat the vertical distance and 50dp; a leftward fling
                // (dx < 0) moves forward and a rightward one moves back.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > dp(50)) {
                    if (dx < 0) {
                        showNext();
                    } else {
                        showPrev();
                    }
                    return true;
                }
                if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > dp(50)) {
                    boolean month = mManager.getState() == CalendarManager.State.MONTH;
                    // The comparison reads (dy < 0) == month: an upward fling collapses the month
                    // view and a downward one expands the week view, while the other direction is
                    // consumed with no action.
                    if (dy < 0 == month) {
                        toggle();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private int dp(float value) {
        // The cast truncates the pixel value toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static TextView createText(Context context, String text, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        return tv;
    }

    /* ---------------- public API ---------------- */

    public void setDateSelectListener(OnDateSelect listener) {
        mListener = listener;
    }

    public void setTitleClickListener(OnTitleClickListener listener) {
        mTitleClickListener = listener;
    }

    public CalendarManager getManager() {
        return mManager;
    }

    /**
     * 绑定数据并显示; 随即以当前选中日期回调 OnDateSelect.
     */
    public void init(CalendarManager manager) {
        // Any running animation is ended before the manager is replaced, so its end handler acts
        // on the old manager.
        cancelAnimation();
        mManager = manager;
        populateLayout();
        if (mManager != null && mListener != null) {
            // The listener hears the initial selection at once, so it can load data before any
            // tap.
            mListener.onDateSelected(mManager.getSelectedDay());
        }
    }

    /**
     * 节假日数据(按 date 标记); 之后调用 populateLayout() 刷新.
     */
    public void setHolidayData(ArrayList<HolidayResponse.Holiday> holidays) {
        // The old map is cleared first, so a null list removes every mark; the view is not redrawn
        // here.
        mHolidays.clear();
        if (holidays == null) {
            return;
        }
        for (HolidayResponse.Holiday holiday : holidays) {
            if (holiday != null && !TextUtils.isEmpty(holiday.date)) {
                mHolidays.put(normalize(holiday.date), holiday);
            }
        }
    }

    private static String normalize(String date) {
        try {
            // Parsing and reprinting gives the same text LocalDate.toString uses in bindCell; text
            // that does not parse is kept as is and so matches no cell.
            return LocalDate.parse(date.trim()).toString();
        } catch (RuntimeException e) {
            return date;
        }
    }

    /** 当前显示的年份 */
    public int getYear() {
        return mManager == null ? LocalDate.now().getYear() : mManager.getActiveMonth().getYear();
    }

    /** 标题显示给定日期(yyyy-MM-dd) */
    public void setTitleDate(String date) {
        Formatter formatter = mManager == null ? new DefaultFormatter() : mManager.getFormatter();
        // The formatter gets the state's ordinal as its mode, or 0 before init.
        int mode = mManager == null ? 0 : mManager.getState().ordinal();
        try {
            LocalDate d = LocalDate.parse(date);
            mTitleView.setText(formatter.getHeaderText(mode, d, d, d));
        } catch (RuntimeException e) {
            // Text that does not parse as a date is shown as it is.
            mTitleView.setText(date);
        }
    }

    /**
     * 选中给定日期(yyyy-MM-dd)并显示它所在的月/周, 回调 OnDateSelect; 无法解析或超出范围时不做任何事.
     */
    public void changeDate(String date) {
        if (mManager == null || TextUtils.isEmpty(date)) {
            return;
        }
        LocalDate d;
        try {
            d = LocalDate.parse(date.trim());
        } catch (RuntimeException e) {
            return;
        }
        // Whether the date is accepted rests on selectDay's answer in selectDate.
        selectDate(d);
    }

    /** 按 manager 的状态重建标题和日期格子; 未 init 时不做任何事 */
    public void populateLayout() {
        if (mManager == null) {
            return;
        }
        // Ending a running animation runs its end handler first, which applies a pending collapse,
        // so the rebuild below sees the final state.
        cancelAnimation();
        mTitleView.setText(mManager.getHeaderText());
        mPrevView.setEnabled(mManager.hasPrev());
        mPrevView.setTextColor(mManager.hasPrev() ? COLOR_TEXT : COLOR_DISABLED);
        mNextView.setEnabled(mManager.hasNext());
        mNextView.setTextColor(mManager.hasNext() ? COLOR_TEXT : COLOR_DISABLED);
        boolean monthState = mManager.getState() == CalendarManager.State.MONTH;
        mToggleView.setText(monthState ? "\u25B2 收起" : "\u25BC 展开");

        List<List<LocalDate>> weeks = mManager.getWeeks();
        if (!weeks.isEmpty()) {
            for (int i = 0; i < 7; i++) {
                ((TextView) mWeekDaysLayout.getChildAt(i)).setText(mManager.getFormatter().getDayName(weeks.get(0).get(i)));
            }
        }
        // Rows are added or removed only to match the week count; existing rows and their cell
        // listeners are reused.
        while (mWeeksLayout.getChildCount() < weeks.size()) {
            mWeeksLayout.addView(createWeekRow(), new LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
        }
        while (mWeeksLayout.getChildCount() > weeks.size()) {
            mWeeksLayout.removeViewAt(mWeeksLayout.getChildCount() - 1);
        }
        for (int w = 0; w < weeks.size(); w++) {
            LinearLayout row = (LinearLayout) mWeeksLayout.getChildAt(w);
            LayoutParams lp = (LayoutParams) row.getLayoutParams();
            // Rows left at another height by the toggle animation are set back to the full row
            // height.
            if (lp.height != mRowHeight) {
                lp.height = mRowHeight;
                row.setLayoutParams(lp);
            }
            for (int d = 0; d < 7; d++) {
                // monthState is passed so that in week view every shown day counts as in the
                // current month.
                bindCell((LinearLayout) row.getChildAt(d), weeks.get(w).get(d), monthState);
            }
        }
    }

    /* ---------------- cells ---------------- */

    private LinearLayout createWeekRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // One listener serves the row's seven cells; the date comes from the tag set in bindCell.
        OnClickListener cellClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof LocalDate) {
                    selectDate((LocalDate) v.getTag());
                }
            }
        };
        for (int i = 0; i < 7; i++) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.addView(createText(getContext(), "", 15, COLOR_TEXT));
            // The second text in each cell shows the holiday mark.
            cell.addView(createText(getContext(), "", 9, COLOR_HOLIDAY));
            cell.setOnClickListener(cellClick);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            lp.setMargins(dp(2), dp(2), dp(2), dp(2));
            row.addView(cell, lp);
        }
        return row;
    }

    private void bindCell(LinearLayout cell, LocalDate date, boolean monthState) {
        TextView dayTv = (TextView) cell.getChildAt(0);
        TextView markTv = (TextView) cell.getChildAt(1);
        cell.setTag(date);
        boolean enabled = mManager.isEnabled(date);
        boolean inMonth = !monthState || mManager.isInActiveMonth(date);
        boolean selected = mManager.isSelected(date);
        HolidayResponse.Holiday holiday = mHolidays.get(date.toString());

        dayTv.setText(String.valueOf(date.getDayOfMonth()));
        // The holiday's own mark is shown, or "休" when that mark is empty; cells without a holiday
        // hide the line.
        markTv.setText(holiday == null ? "" : (TextUtils.isEmpty(holiday.mark) ? "休" : holiday.mark));
        markTv.setVisibility(holiday == null ? GONE : VISIBLE);

        // Colour priority runs disabled, then outside the month, then holiday, then normal; a
        // selected cell overrides this with white text on an accent fill, and today, when not
        // selected, gets only an outline.
        int dayColor = !enabled ? COLOR_DISABLED : !inMonth ? COLOR_OTHER_MONTH : holiday != null ? COLOR_HOLIDAY : COLOR_TEXT;
        // The mark uses a paler red on disabled days and days outside the month.
        int markColor = enabled && inMonth ? COLOR_HOLIDAY : 0xFFF0A8A8;
        GradientDrawable bg = null;
        if (selected) {
            dayColor = 0xFFFFFFFF;
            markColor = 0xFFFFFFFF;
            bg = new GradientDrawable();
            bg.setColor(COLOR_ACCENT);
            bg.setCornerRadius(dp(6));
        } else if (mManager.isToday(date)) {
            bg = new GradientDrawable();
            bg.setColor(0x00000000);
            bg.setStroke(dp(1), COLOR_ACCENT);
            bg.setCornerRadius(dp(6));
        }
        dayTv.setTextColor(dayColor);
        markTv.setTextColor(markColor);
        // A null background clears the highlight a reused cell may still carry.
        cell.setBackground(bg);
        // Disabled cells ignore taps, so the click listener never sees those dates.
        cell.setEnabled(enabled);
    }

    private void selectDate(LocalDate date) {
        if (mManager == null) {
            return;
        }
        cancelAnimation();
        // The layout is rebuilt and the listener told only when the manager accepts the date.
        if (mManager.selectDay(date)) {
            populateLayout();
            if (mListener != null) {
                mListener.onDateSelected(date);
            }
        }
    }

    /* ---------------- navigation / collapse ---------------- */

    private void showNext() {
        // Arrows and flings are ignored during a toggle animation and when the manager cannot
        // move.
        if (mManager != null && mAnimator == null && mManager.next()) {
            populateLayout();
        }
    }

    private void showPrev() {
        if (mManager != null && mAnimator == null && mManager.prev()) {
            populateLayout();
        }
    }

    /** 月 <-> 周, 其它各行高度渐变 */
    private void toggle() {
        if (mManager == null || mAnimator != null) {
            return;
        }
        List<AbstractViewHolder> holders = new ArrayList<AbstractViewHolder>();
        // Collapsing keeps the month rows present and flips the state after the shrink; expanding
        // flips the state and rebuilds now, so every month row exists before it grows from zero.
        boolean collapse = mManager.getState() == CalendarManager.State.MONTH;
        // The manager's week of month is used as the index of the row that stays at full height.
        int keep = mManager.getWeekOfMonth();
        if (!collapse) {
            mManager.toggleView();
            populateLayout();
        }
        for (int i = 0; i < mWeeksLayout.getChildCount(); i++) {
            View row = mWeeksLayout.getChildAt(i);
            AbstractViewHolder holder;
            if (i == keep) {
                holder = new StubViewHolder();
                holder.setView(row);
                holder.setFromHeight(mRowHeight);
                holder.setToHeight(mRowHeight);
            } else {
                holder = collapse ? new SizeViewHolder(row, mRowHeight, 0) : new SizeViewHolder(row, 0, mRowHeight);
                // Calling with 0 sets each row's starting height before the first frame, so
                // expanding rows do not flash at full height.
                holder.animate(0f);
            }
            holders.add(holder);
        }
        runAnimation(holders, collapse);
    }

    private void runAnimation(final List<AbstractViewHolder> holders, final boolean collapse) {
        // The value runs from 0 to 1 over ANIM_DURATION, and each frame hands that fraction to
        // every holder.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float time = (Float) animation.getAnimatedValue();
                for (AbstractViewHolder holder : holders) {
                    holder.animate(time);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Makes the end work run at most once for this animator.
            private boolean mDone;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mDone) {
                    return;
                }
                mDone = true;
                // Cleared before populateLayout, so its cancelAnimation does not end this animator
                // again, and navigation is unblocked.
                mAnimator = null;
                for (AbstractViewHolder holder : holders) {
                    holder.onFinish(collapse);
                }
                if (collapse) {
                    mManager.toggleView();
                }
                populateLayout();
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // end() jumps to the final value and fires onAnimationEnd, so the state finishes as if
            // the animation had completed.
            mAnimator.end();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending the animation here stops frame updates once the view is gone.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    /* ---------------- touch ---------------- */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, even those a cell consumes, so a fling that starts on a
        // cell still navigates or toggles.
        mSwipeDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true keeps this view as the touch target when no child takes the down event,
        // so later events still reach dispatchTouchEvent and the detector.
        return true;
    }
}
