/*
 * Receives the result of the network ad request started by AdLoadTask, stores a successful
 * response on the owning SplashAd and passes success or failure to its listener.
 */
package com.lorvidor.splash;

import com.lorvidor.ads.cache.AdRequestListener;
import com.lorvidor.ads.cache.AdResponse;

/** 广告加载请求的返回分析. */
final class AdLoadCallback implements AdRequestListener {
  AdLoadCallback(AdLoadTask loader) {
    this.loader = loader;
  }
  @Override
  public final void onSuccess(AdResponse ad) {
    // Stored before onLoaded so that a showAds call made from inside that callback already finds
    // adData.
    loader.splash.adData = ad;
    if (loader.splash.listener != null) {
      loader.splash.listener.onLoaded();
    }
  }
  @Override
  public final void onFailure() {
    if (loader.splash.listener != null) {
      loader.splash.listener.onLoadFailed();
    }
  }
  final AdLoadTask loader;
}
