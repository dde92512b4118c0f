/*
 * A row whose height moves linearly from fromHeight to toHeight, written through the view's layout
 * params on each frame and snapped to toHeight on finish.
 */
package com.dortevio.cd.noahstat.client.ui.calendar.models;

import android.view.View;
import android.view.ViewGroup;

/**
 * 高度在 fromHeight 与 toHeight 之间变化的行.
 */
public class SizeViewHolder extends AbstractViewHolder {

    public SizeViewHolder(View view, int fromHeight, int toHeight) {
        setView(view);
        setFromHeight(fromHeight);
        setToHeight(toHeight);
    }

    @Override
    protected void onAnimate(float progress) {
        // Linear interpolation; for example, from 0 to 120 at progress 0.25 gives 30.
        setHeight(Math.round(getFromHeight() + (getToHeight() - getFromHeight()) * progress));
    }

    @Override
    public void onFinish(boolean containerChanged) {
        // Snaps to the end height whether or not the container changed.
        setHeight(getToHeight());
    }

    private void setHeight(int height) {
        View view = getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Skips setLayoutParams when the height is already right, avoiding a redundant layout
        // pass; does nothing while the view has no layout params.
        if (lp != null && lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }
}
