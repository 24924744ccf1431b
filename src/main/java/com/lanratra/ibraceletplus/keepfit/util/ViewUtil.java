/*
 * Converts dp to pixels using the screen density and rounds by adding 0.5: 10 dp at density 2.75
 * gives 28.
 */
package com.lanratra.ibraceletplus.keepfit.util;

import android.content.Context;

public class ViewUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
