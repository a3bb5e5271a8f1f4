/*
 * Key listener on the ad container. It consumes back and home presses so they cannot leave the ad,
 * and lets every other key pass through.
 */
package com.lorvidor.splash;

import android.view.KeyEvent;
import android.view.View;

/** 广告容器键盘事件. */
final class SplashKeyListener implements View.OnKeyListener {
  SplashKeyListener(SplashAd splash) {
    this.splash = splash;
  }
  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      return true;
    }
    return false;
  }
  final SplashAd splash;
}
