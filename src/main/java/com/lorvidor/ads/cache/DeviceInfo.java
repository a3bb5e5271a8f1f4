package com.lorvidor.ads.cache;

import android.content.Context;
import android.os.Build;

import com.lorvidor.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/** 一次广告请求携带的设备与广告位信息. */
public final class DeviceInfo {
    public int screenWidth;
    public int screenHeight;
    String publisherId;
    String spaceId;
    final File cacheDir;
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
        cacheDir = new File(context.getFilesDir(), "lorvidor");
        try {
            com.lorvidor.device.DeviceInfo.init(context);
        } catch (SecurityException e) {
            // 没有读取手机状态的权限(Android 10 起普通应用都没有): 设备号留空
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public void fillDeviceInfo(String publisherId, String spaceId) {
        this.publisherId = publisherId;
        this.spaceId = spaceId;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("publisherId", publisherId)
                .put("spaceId", spaceId)
                .put("packageName", context.getPackageName())
                .put("versionName", com.lorvidor.device.DeviceInfo.versionName)
                .put("deviceId", com.lorvidor.device.DeviceInfo.deviceId)
                .put("subscriberId", com.lorvidor.device.DeviceInfo.subscriberId)
                .put("macAddress", DeviceUtil.getMacAddress(context))
                .put("networkType", DeviceUtil.getNetworkType(context))
                .put("model", Build.MODEL)
                .put("osVersion", Build.VERSION.RELEASE)
                .put("language", Locale.getDefault().getLanguage())
                .put("screenWidth", screenWidth)
                .put("screenHeight", screenHeight);
    }
}
