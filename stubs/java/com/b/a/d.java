// Stand-in for the obfuscated analytics agent com.b.a.d: records the resumed activity and counts resumes.
package com.b.a;

import android.content.Context;

public class d {
    private static String current;
    private static int resumes;

    public static synchronized void onResume(Context context) {
        current = context.getClass().getName();
        resumes++;
    }

    public static synchronized void onPause(Context context) {
        if (context.getClass().getName().equals(current)) current = null;
    }
}
