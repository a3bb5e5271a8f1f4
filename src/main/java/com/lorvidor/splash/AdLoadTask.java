/*
 * Runnable that SplashAd.loadAds runs on a new thread; it requests ads from apiUrl and reports the
 * result through AdLoadCallback.
 */
package com.lorvidor.splash;

import com.lorvidor.ads.cache.AdResponse;

/** 广告加载请求. */
final class AdLoadTask implements Runnable {
  AdLoadTask(SplashAd splash) {
    this.splash = splash;
  }
  @Override
  public final void run() {
    AdResponse.requestAd(splash.context, splash.apiUrl, splash.request, new AdLoadCallback(this));
  }
  final SplashAd splash;
}
