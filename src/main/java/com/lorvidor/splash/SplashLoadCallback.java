/*
 * Receives the result of loading cached ad data in SplashAd.loadAd. Success stores the response on
 * the SplashAd before calling onLoaded; failure only notifies the listener.
 */
package com.lorvidor.splash;

import com.lorvidor.ads.cache.AdRequestListener;
import com.lorvidor.ads.cache.AdResponse;

/** 广告加载请求的返回分析. */
final class SplashLoadCallback implements AdRequestListener {
  SplashLoadCallback(SplashAd splash) {
    this.splash = splash;
  }
  @Override
  public final void onSuccess(AdResponse ad) {
    splash.adData = ad;
    if (splash.listener != null) {
      splash.listener.onLoaded();
    }
  }
  @Override
  public final void onFailure() {
    if (splash.listener != null) {
      splash.listener.onLoadFailed();
    }
  }
  final SplashAd splash;
}
