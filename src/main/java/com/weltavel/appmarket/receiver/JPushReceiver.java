/*
 * Handles JPush broadcast intents by comparing the action string against fixed JPush action names.
 * Every action is logged along with a formatted dump of its extras. Only an opened notification
 * leads to further work: openNotificationUrl reads the JSON extra, builds a fystore URL and hands
 * it to IntentNavigator. The navigation target is either the tracked current activity or the plain
 * context.
 */
package com.weltavel.appmarket.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.blankj.utilcode.util.AppUtils;
import com.weltavel.aihuanji.commonres.utils.ActivityTracker;
import com.weltavel.appmarket.utils.IntentNavigator;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception raised during handling is caught below and dropped without logging. This
        // includes anything other than JSONException that escapes openNotificationUrl.
        try {
            Bundle bundle = intent.getExtras();
            // An intent with no extras is ignored completely, before any logging happens.
            if (bundle == null) {
                return;
            }
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + JPushReceiver.formatExtras(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                handleCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
                //打开自定义的Activity
                if (!TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    openNotificationUrl(context, bundle);
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Read from the intent rather than the bundle, and defaults to false when the
                // extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a log string with one newline-prefixed "key:..., value:..." line for each bundle key.
     * NOTIFICATION_ID and CONNECTION_CHANGE are read with their typed getters, the EXTRA JSON is
     * expanded into one line per JSON key, and all other keys use the generic get. An empty EXTRA
     * adds nothing. Malformed EXTRA JSON is logged as an error and skipped, and the remaining keys
     * are still appended.
     */
    private static String formatExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String curKey = it.next();
                        // For an EXTRA of {"appID":"7"}, this appends "key:cn.jpush.android.EXTRA,
                        // value: [appID - 7]".
                        sb.append("\nkey:" + key + ", value: [" + curKey + " - " + json.optString(curKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void handleCustomMessage(Context context, Bundle bundle) {
    }

    /**
     * 根据通知附加数据打开对应页面
     */
    private void openNotificationUrl(Context context, Bundle bundle) {
        try {
            bundle.getString("cn.jpush.android.ALERT");
            String extraInfo = bundle.getString("cn.jpush.android.EXTRA");
            JSONObject extra = new JSONObject(extraInfo);
            // optString returns an empty string instead of throwing when a key is absent, so a
            // missing field simply counts as empty in the checks below.
            String dataString = extra.optString("data");
            String appID = extra.optString("appID");
            String packageName = extra.optString("package");
            if (TextUtils.isEmpty(dataString)) {
                if (!TextUtils.isEmpty(appID)) {
                    dataString = "fystore://open/details?appID=" + appID;
                } else if (!TextUtils.isEmpty(packageName)) {
                    dataString = "fystore://open/details?package=" + packageName;
                } else {
                    return;
                }
            }

            // When the app is in the foreground, the URL is opened from the activity that
            // ActivityTracker reports as current.
            if (AppUtils.isAppForeground(context.getPackageName())) {  //当前应用处于前台
                IntentNavigator.INSTANCE.localUrlScheme(ActivityTracker.getInstance().currentActivity(), dataString);
            } else {
                Activity currentActivity = ActivityTracker.getInstance().currentActivity();
                // When the app is in the background with no tracked activity, gotoUrlScheme is
                // used with the receiver's context. Otherwise the tracked activity is used, the
                // same as in the foreground case.
                if (currentActivity == null) {
                    IntentNavigator.INSTANCE.gotoUrlScheme(context, dataString);
                } else {
                    IntentNavigator.INSTANCE.localUrlScheme(currentActivity, dataString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
}
