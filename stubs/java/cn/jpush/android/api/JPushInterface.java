// Stand-in for the JPush client (not served on Maven Central): keeps the alias and answers in the app's own broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static Context appContext;
    private static String alias;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        Context c = appContext != null ? appContext : context;
        // Always reports code 0 at once; real JPush answers later and may report failure.
        c.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(c.getPackageName())
                .addCategory(c.getPackageName())
                .putExtra("sequence", sequence).putExtra("alias", alias).putExtra("errorCode", 0));
    }
}
