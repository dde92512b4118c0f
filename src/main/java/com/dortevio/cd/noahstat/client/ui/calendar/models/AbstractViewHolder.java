/*
 * Base for one row (one week) animated during the month/week switch, holding the row's view, its
 * start and end heights, and a delay/duration window within an overall 0..1 timeline. animate maps
 * the overall time into this row's local progress, records whether the row is mid-animation, and
 * hands the progress to the subclass's onAnimate. Subclasses put the final state in onFinish.
 */
package com.dortevio.cd.noahstat.client.ui.calendar.models;

import android.view.View;

/**
 * 月/周切换动画中的一行(一周)视图. animate(time) 把总进度 0..1 按延迟和时长换算为本行的进度.
 */
public abstract class AbstractViewHolder {
    private View mView;
    private int mFromHeight;
    private int mToHeight;
    private float mDelay = 0f;
    private float mDuration = 1f;
    private boolean mAnimating;

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
    }

    public int getFromHeight() {
        return mFromHeight;
    }

    public void setFromHeight(int fromHeight) {
        mFromHeight = fromHeight;
    }

    public int getToHeight() {
        return mToHeight;
    }

    public void setToHeight(int toHeight) {
        mToHeight = toHeight;
    }

    public void setDelay(float delay) {
        mDelay = delay;
    }

    public void setDuration(float duration) {
        // A non-positive duration becomes 1, so animate never divides by zero or reverses
        // direction.
        mDuration = duration <= 0 ? 1f : duration;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    /**
     * @param time 整个动画的进度 0..1
     */
    public void animate(float time) {
        // Example: with delay 0.25 and duration 0.5, time 0.5 gives 0.5, time 0.1 gives a negative
        // value clamped to 0, and time 0.9 gives 1.3 clamped to 1.
        float progress = Math.max(0f, Math.min(1f, (time - mDelay) / mDuration));
        // False at both ends, so a row still waiting for its delay, or already past its window,
        // reports idle.
        mAnimating = progress > 0f && progress < 1f;
        onAnimate(progress);
    }

    protected abstract void onAnimate(float progress);

    /**
     * @param containerChanged 动画结束后容器(月/周)是否已切换
     */
    public abstract void onFinish(boolean containerChanged);
}
