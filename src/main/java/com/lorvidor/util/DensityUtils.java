package com.lorvidor.util;

import android.content.Context;

/** dp 与像素换算. */
public final class DensityUtils {
    private static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
