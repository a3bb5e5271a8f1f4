// Stand-in for the JPush client's result receiver (not served on Maven Central): turns its broadcast into callbacks.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only alias results are dispatched; JPush also calls the tag, check-tag and mobile-number
        // callbacks below, which this stub never calls.
        if (JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) && intent.hasExtra("alias")) {
            onAliasOperatorResult(context, new JPushMessage(intent.getIntExtra("sequence", 0),
                    intent.getStringExtra("alias"), intent.getIntExtra("errorCode", 0)));
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "tag result " + message);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "check tag result " + message);
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "alias result " + message);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "mobile number result " + message);
    }
}
