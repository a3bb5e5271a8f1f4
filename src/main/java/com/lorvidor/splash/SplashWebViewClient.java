/*
 * Turns any navigation started inside a rich-media ad into an ad click: the URL becomes the item's
 * clickUrl, the item handles the click and the listener is told.
 */
package com.lorvidor.splash;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvidor.ads.cache.AdItem;

/** 富媒体广告被点击时回调开屏广告事件. */
final class SplashWebViewClient extends WebViewClient {
  SplashWebViewClient(SplashAd splash, AdItem item, Activity act) {
    this.splash = splash;
    this.item = item;
    this.act = act;
  }
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    item.clickUrl = url;
    item.interactionType = 1;
    item.handleClick(act);
    if (splash.listener != null) {
      splash.listener.onClick();
    }
    // Returning true stops the WebView from loading the URL itself.
    return true;
  }
  private final SplashAd splash;
  private final AdItem item;
  private final Activity act;
}
