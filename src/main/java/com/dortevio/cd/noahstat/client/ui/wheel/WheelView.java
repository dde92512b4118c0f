/*
 * A vertical picker that shows adapter items around currentItem, with scrollingOffset shifting the
 * drawn content by pixels. Drags, flings and Scroller animations all feed pixel deltas into
 * doScroll, which turns whole item heights into changes of currentItem, keeps the remainder as
 * offset and clamps at the list ends. When movement stops, justify animates the leftover offset to
 * zero, and finishScrolling then notifies the listeners. Each measure and draw rebuilds the rows
 * in an off-screen vertical LinearLayout, reusing the previous views. That layout is drawn
 * translated so currentItem sits in the centre band, under gradient shades and two divider lines.
 */
package com.dortevio.cd.noahstat.client.ui.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dortevio.cd.noahstat.client.ui.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件: 显示 adapter 的各项, 居中的一项为当前项. 支持拖动/惯性滚动, 停止时对齐到最近一项.
 */
public class WheelView extends View {
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    private static final int JUSTIFY_DURATION = 200;
    private static final int DEF_ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Cached height of the first laid-out row; 0 means unknown, and clearCache resets it.
     */
    private int itemHeight = 0;
    /** 相对当前项的像素偏移, 正值表示内容下移(显示前面的项) */
    private int scrollingOffset = 0;
    private boolean isScrollingPerformed;
    /**
     * True while the Scroller runs a snap or an animated setCurrentItem. It tells animator to
     * finish instead of justifying again, and tells doScroll not to stop the scroller at the ends.
     */
    private boolean justifying;
    /**
     * Each animation starts the Scroller at y 0 and resets this to 0, so y minus this value is the
     * per-frame delta.
     */
    private int lastScrollY;
    /**
     * Carries the fractional part of the drag between onScroll calls, so sub-pixel motion
     * accumulates instead of being dropped.
     */
    private float pendingDelta;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final LinearLayout itemsLayout;
    /**
     * Adapter index of the first child in itemsLayout, which may be negative. It maps children
     * back to indices and sets the draw translation.
     */
    private int firstItem;
    private final List<View> recycledItems = new ArrayList<View>();
    private final List<View> recycledEmpty = new ArrayList<View>();

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF});
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF});

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
            // When data shrinks, the selection moves to the last item; with zero items,
            // currentItem is left as is.
            if (count > 0 && currentItem >= count) {
                currentItem = count - 1;
                scrollingOffset = 0;
            }
            clearCache();
        }

        @Override
        public void onInvalidated() {
            clearCache();
        }
    };

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // Three endings: still running schedules another frame, an ended fling runs justify to
            // snap, and an ended snap resets the offset and reports the end.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (!justifying) {
                justify();
            } else {
                justifying = false;
                // Forces exact alignment after the final frame, discarding any rounding leftover.
                scrollingOffset = 0;
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new DecelerateInterpolator());
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(0xFFD0D0D0);
        // The divider is at least 1 px and scales with screen density.
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopAnimation();
                pendingDelta = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old position minus the new one, so subtracting makes a downward
                // drag positive, matching scrollingOffset. Example: pending 0.6 plus a 0.7 drag
                // gives 1.3, so it scrolls 1 and keeps 0.3.
                pendingDelta -= distanceY;
                int delta = (int) pendingDelta;
                pendingDelta -= delta;
                if (delta != 0) {
                    doScroll(delta);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                justifying = false;
                lastScrollY = 0;
                // The fling starts at 0 with huge symmetric bounds, so the list ends are enforced
                // by doScroll rather than by the Scroller.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(animator);
                return true;
            }
        });
    }

    /* ---------------- adapter / items ---------------- */

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * 设置数据; 当前项保持不变(超出新数据范围时取最后一项).
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Recycled views from the previous adapter are dropped so the new adapter is not handed
        // them.
        recycledItems.clear();
        recycledEmpty.clear();
        itemsLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
            scrollingOffset = 0;
        }
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 设置当前项. 无数据、越界或与当前项相同时不做任何事.
     *
     * @param animated 是否滚动到该项(滚动开始/结束时通知 OnWheelScrollListener)
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count || index == currentItem) {
            return;
        }
        int h = getItemHeight();
        // Animates only when the row height is known; otherwise it jumps directly.
        if (animated && h > 0 && currentItem >= 0 && currentItem < count) {
            stopAnimation();
            startScrolling();
            justifying = true;
            lastScrollY = 0;
            // Example: current 2, target 5, h 40, offset 10 gives -(3*40) - 10 = -130. doScroll
            // then reaches offset -120, rounds to three rows, and lands on item 5 with offset 0.
            int distance = -(index - currentItem) * h - scrollingOffset;
            scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
            postOnAnimation(animator);
        } else {
            currentItem = index;
            scrollingOffset = 0;
            invalidate();
        }
    }

    /* ---------------- listeners ---------------- */

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    protected void notifyScrollingListenersAboutStart() {
        // Iterates over a copy, so a listener that adds listeners during notification does not
        // break the loop.
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /* ---------------- scrolling ---------------- */

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            // 先复位, 监听器里再次 setCurrentItem(.., true) 时能重新通知开始/结束
            isScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
        invalidate();
    }

    private void stopAnimation() {
        removeCallbacks(animator);
        scroller.forceFinished(true);
        justifying = false;
    }

    /** 滚动停止后对齐到最近的一项 */
    private void justify() {
        stopAnimation();
        lastScrollY = 0;
        // With nothing to snap, it finishes immediately instead of starting an empty animation.
        if (viewAdapter != null && getItemHeight() > 0 && scrollingOffset != 0) {
            justifying = true;
            // The Scroller runs y from 0 to -scrollingOffset, and animator feeds those deltas to
            // doScroll until the offset reaches zero.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            postOnAnimation(animator);
        } else {
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    private void doScroll(int delta) {
        scrollingOffset += delta;
        int h = getItemHeight();
        // Without a row height or any items there is nothing to scroll, so the offset is
        // discarded.
        if (h <= 0 || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            scrollingOffset = 0;
            invalidate();
            return;
        }
        int itemsCount = viewAdapter.getItemsCount();
        // Rounding makes the row nearest the centre current. Example: h 40, current 3, offset 50
        // gives count 1, so pos 2 and offset 10; offset 70 gives count 2, so pos 1 and offset -10.
        int count = Math.round(scrollingOffset / (float) h);
        int pos = currentItem - count;
        boolean edge = false;
        // At the ends, count is recomputed so pos stays in range. Example: current 0, offset 50, h
        // 40 gives pos -1, so count becomes 0, pos 0, and the offset of 50 is clamped to 20.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
            edge = true;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
            edge = true;
        }
        int offset = scrollingOffset - count * h;
        if (edge) {
            // 到头了: 最多越过半项, 并停止惯性滚动
            offset = Math.max(-h / 2, Math.min(h / 2, offset));
            if (!justifying) {
                // A fling is cut short at the edge, and animator then sees it finished and
                // justifies; snap and setCurrentItem animations keep running.
                scroller.forceFinished(true);
            }
        }
        if (pos != currentItem) {
            // The non-animated setCurrentItem zeroes scrollingOffset, so the remainder is assigned
            // only after this call.
            setCurrentItem(pos, false);
        }
        scrollingOffset = offset;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when disabled or empty, so they do not fall through to views
        // behind.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps scrolling parents from intercepting the rest of this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // On release with no fling running, it snaps right away; a running fling is justified by
        // animator when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending animation frames so no callback runs after detachment.
        removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    /* ---------------- measuring / drawing ---------------- */

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // Lookup order: cached value, then the first row's measured height, then view height
        // divided by visibleItems, then 0.
        if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            return itemHeight;
        }
        if (getHeight() > 0) {
            // Not cached, since it is only an estimate until rows are measured.
            return getHeight() / visibleItems;
        }
        return 0;
    }

    private void clearCache() {
        recycledItems.clear();
        recycledEmpty.clear();
        itemsLayout.removeAllViews();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    private static View pop(List<View> list) {
        return list.isEmpty() ? null : list.remove(list.size() - 1);
    }

    private View getItemView(int index) {
        View view = null;
        if (viewAdapter != null) {
            // Indices outside the adapter range get empty items, which pad the space above the
            // first item and below the last.
            if (index >= 0 && index < viewAdapter.getItemsCount()) {
                view = viewAdapter.getItem(index, pop(recycledItems), itemsLayout);
            } else {
                view = viewAdapter.getEmptyItem(pop(recycledEmpty), itemsLayout);
            }
        }
        // A null result from the adapter is replaced by a blank view at least one row tall (40 dp
        // before the height is known).
        if (view == null) {
            view = new View(getContext());
            view.setMinimumHeight(itemHeight > 0 ? itemHeight
                    : (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density));
        }
        // A reused view may still have a parent; it is detached first, because addView rejects a
        // child that already has one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /** 重建当前项附近(含滚动偏移)要显示的项 */
    private void buildItems() {
        // Old rows go to the pool matching their kind, real item or empty filler, so each kind is
        // reused only for the same kind.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            int index = firstItem + i;
            boolean inRange = viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount();
            (inRange ? recycledItems : recycledEmpty).add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int h = getItemHeight();
        // Adds enough rows to cover the offset plus one spare. Example: 5 visible, h 40, offset 90
        // gives extra 3 and half 5, so 11 rows from current-5 to current+5.
        int extra = (h > 0 ? Math.abs(scrollingOffset) / h : 0) + 1;
        int half = visibleItems / 2 + extra;
        firstItem = currentItem - half;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            itemsLayout.addView(getItemView(i));
        }
    }

    private void layoutItems(int width) {
        // Rows are measured at the exact width with unbounded height, so each reports its natural
        // height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int hPadding = getPaddingLeft() + getPaddingRight();

        buildItems();
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(itemsLayout.getMeasuredWidth() + hPadding, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        layoutItems(width - hPadding);

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Fits visibleItems rows plus padding, assuming 40 dp per row until a row has been
            // measured.
            int h = itemHeight > 0 ? itemHeight : (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
            height = Math.max(h * visibleItems + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Rebuilt on every draw because scrolling changes currentItem and the offset without a new
        // layout pass.
        buildItems();
        layoutItems(getWidth() - getPaddingLeft() - getPaddingRight());
        int h = getItemHeight();
        if (h <= 0) {
            return;
        }
        // Top of the centre band; for example, height 200 and h 40 give 80.
        int centerTop = (getHeight() - h) / 2;
        canvas.save();
        canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        // Places the current item's row at centreTop, then shifts by the offset. Example: 3 rows
        // before it, h 40, centreTop 80, offset 10 gives a y of 80 - 120 + 10 = -30.
        canvas.translate(getPaddingLeft(), centerTop - (currentItem - firstItem) * h + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();

        // Drawn after restore, so the shades and lines ignore the clip and translation and stay
        // fixed around the centre band.
        topShadow.setBounds(0, 0, getWidth(), centerTop);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, centerTop + h, getWidth(), getHeight());
        bottomShadow.draw(canvas);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }
}
