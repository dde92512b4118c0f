/*
 * Converts dp to pixels as dp times display density, unrounded: 10 dp at density 1.5 gives 15.0.
 */
package com.dortevio.cd.noahstat.client.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp 转像素：dp 乘以屏幕密度。
     */
    public static float dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return dpValue * density;
    }
}
