package com.weltavel.device.http;

import android.content.Context;

import com.weltavel.device.ApiConstants;
import com.weltavel.device.DeviceInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads the phone's identifiers to the device backend (ApiConstants). The setting "device.server"
 * (a JVM system property) points it at another host; without it the backend's own URL is used.
 */
public class HttpHelper {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Maps the phone's IMEIs (the given ones, or those the phone reports) to the user id of the APK.
     */
    public static void uploadImei(Context context, String[] imeis) {
        FormBody.Builder form = new FormBody.Builder()
                .add("userid", String.valueOf(DeviceInfo.getIntUserId(zipComment(context))))
                .add("imei", imeis.length > 0 ? imeis[0] : DeviceInfo.getIMEI1(context))
                .add("imei2", imeis.length > 1 ? imeis[1] : DeviceInfo.getIMEI2(context))
                .add("meid", DeviceInfo.getMeid(context));
        String url = System.getProperty("device.server", ApiConstants.BASE_URL) + ApiConstants.USER_MAPPING_PATH
                + ApiConstants.CLIENT_ID_PARAM + ApiConstants.AUTH_KEY_PARAM;
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    private static String zipComment(Context context) {
        try {
            return DeviceInfo.getZipComment(context);
        } catch (IOException e) {
            return null;
        }
    }
}
