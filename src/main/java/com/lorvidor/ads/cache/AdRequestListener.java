package com.lorvidor.ads.cache;

/** 广告请求结果回调, 在发起请求的线程上调用. */
public interface AdRequestListener {
    void onSuccess(AdResponse response);

    void onFailure();
}
