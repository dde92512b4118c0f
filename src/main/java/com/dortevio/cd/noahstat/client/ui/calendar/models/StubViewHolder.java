/*
 * A no-op AbstractViewHolder: both its animation-progress and finish callbacks ignore their
 * arguments and do nothing.
 */
package com.dortevio.cd.noahstat.client.ui.calendar.models;

/**
 * 空实现的 ViewHolder
 */
public class StubViewHolder extends AbstractViewHolder {
    @Override
    protected void onAnimate(float progress) {
        // NOP.
    }

    @Override
    public void onFinish(boolean containerChanged) {
        // NOP
    }
}
