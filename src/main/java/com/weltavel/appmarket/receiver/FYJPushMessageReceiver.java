/*
 * Receives JPush results for tag, tag-check, alias and mobile-number operations and forwards each
 * one to the shared JPushCallbackDispatcher singleton. Each override calls the dispatcher first
 * and the superclass handler second, so the dispatcher sees the result before the SDK's default
 * handling runs. If the dispatcher throws, the super call is skipped.
 */
package com.weltavel.appmarket.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.weltavel.appmarket.utils.device.JPushCallbackDispatcher;

public class FYJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushCallbackDispatcher.getInstance().onTagOperatorResult(context,jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushCallbackDispatcher.getInstance().onCheckTagOperatorResult(context,jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushCallbackDispatcher.getInstance().onAliasOperatorResult(context,jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushCallbackDispatcher.getInstance().onMobileNumberOperatorResult(context,jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
