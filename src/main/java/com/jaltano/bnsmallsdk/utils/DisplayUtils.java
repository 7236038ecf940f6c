/*
 * Converts dp to pixels with the context's density; 10dp at density 2.75 gives 28 px.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
