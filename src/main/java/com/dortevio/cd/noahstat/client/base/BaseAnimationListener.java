/*
 * Being abstract, it leaves onAnimationEnd as the one callback that a subclass has to write.
 */
package com.dortevio.cd.noahstat.client.base;

import android.view.animation.Animation;

/**
 * 动画监听：开始和重复时不做处理，子类只需实现 onAnimationEnd。
 */
public abstract class BaseAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
