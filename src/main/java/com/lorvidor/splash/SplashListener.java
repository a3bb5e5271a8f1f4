package com.lorvidor.splash;

/**
 * 开屏广告事件回调.
 */
public interface SplashListener {
  /** 广告展示. */
  void onShow();
  /** 倒计时. */
  void onTick(long millisUntilFinished);
  /** 广告消失. */
  void onClose();
  /** 用户点击. */
  void onClick();
  /** 广告加载成功. */
  void onLoaded();
  /** 广告加载失败. */
  void onLoadFailed();
}
