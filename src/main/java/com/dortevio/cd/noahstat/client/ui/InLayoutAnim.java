/*
 * Builds a layout animation in which each child of a ViewGroup fades in while sliding into place
 * from one width to its right, with the children started one after another in child order.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class InLayoutAnim {
    public static LayoutAnimationController getAnimationController(){
        int duration=300;
        // The set is created with true, so both animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        animation = new TranslateAnimation(
               Animation.RELATIVE_TO_SELF,1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(duration);
        set.addAnimation(animation);
        // A delay of 0.25 starts each child 0.25 × 300 = 75 ms after the one before it.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
}
