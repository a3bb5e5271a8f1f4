/*
 * Click handler for image ad pages: the AdItem handles the click with the activity, then the
 * SplashAd listener is told.
 */
package com.lorvidor.splash;

import android.app.Activity;
import android.view.View;

import com.lorvidor.ads.cache.AdItem;

/** 广告响应事件. */
final class SplashClickListener implements View.OnClickListener {
  SplashClickListener(SplashAd splash, AdItem item, Activity act) {
    this.splash = splash;
    this.item = item;
    this.act = act;
  }
  @Override
  public final void onClick(View v) {
    item.handleClick(act);
    if (splash.listener != null) {
      splash.listener.onClick();
    }
  }
  final private AdItem item;
  final private Activity act;
  final SplashAd splash;
}
