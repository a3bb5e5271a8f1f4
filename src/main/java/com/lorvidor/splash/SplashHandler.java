/*
 * Rotates the ad pager by one page every 6000 ms by posting message 0 to itself again, and stops
 * once dismiss has cleared the pager.
 */
package com.lorvidor.splash;

import android.os.Handler;
import android.os.Message;

/**
 * 多个广告时自动轮播的Handler.
 */
final class SplashHandler extends Handler {
  SplashHandler(SplashAd splash) {
    this.splash = splash;
  }
  @Override
  public final void dispatchMessage(Message msg) {
    switch (msg.what) {
      case 0:
        if (splash.pager == null) {
          return;
        }
        // Example: with three views, current page 2 gives 3, which wraps to 0; the jump happens
        // without animation.
        int current = splash.pager.getCurrentItem() + 1;
        if (current >= splash.views.size()) {
          current = 0;
        }
        splash.pager.setCurrentItem(current, false);
        splash.handler.sendEmptyMessageDelayed(0, intervalMs);
        break;
      default:
        break;
    }
  }
  private final SplashAd splash;
  private final long intervalMs = 6000;
}
