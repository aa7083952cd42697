package com.elrinex.app.taiji.util;

import android.content.Context;

/**
 * Unit conversion for screen sizes.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
