/*
 * Enables or disables a view and, through recursion, every descendant, then dims a disabled view
 * to half opacity; a null view is ignored.
 */
package com.dortevio.cd.noahstat.client.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    private static final float DISABLED_ALPHA = 0.5f;

    /**
     * 设置 view 及其所有子 view 的可用状态；不可用时半透明显示，且不再响应点击。
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        setEnabledRecursive(view, enabled);
        // Alpha is set only on the top view, whose opacity also applies to its drawn children.
        view.setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
    }

    private static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }
}
