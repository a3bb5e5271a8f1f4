// Stand-in for the vendor install counter com.lorvidor.mmalib.util: counts calls and logs them.
package com.lorvidor.mmalib;

import android.content.Context;
import android.util.Log;

public class util {
    private static int count;

    public static synchronized void startCounter(Context context) {
        count++;
        Log.i("mmalib", "startCounter #" + count + " for " + (context != null ? context.getPackageName() : null));
    }
}
