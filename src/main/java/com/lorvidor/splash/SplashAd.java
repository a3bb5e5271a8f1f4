/*
 * Entry point for a splash ad: it loads ad data from a cache file or over the network, shows the
 * ad through ShowTask and removes it with dismiss. Loaded data is kept in adData and reported
 * through the listener. showAds only works after a successful load. Because isShowing and
 * container are static, only one ad can be on screen at a time.
 */
package com.lorvidor.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import com.lorvidor.ads.cache.AdItem;
import com.lorvidor.ads.cache.AdResponse;
import com.lorvidor.ads.cache.DeviceInfo;

/**
 * 开屏广告. 使用方法:
 * <ul>
 * <li>1. App启动时立即调用loadAd方法.</li>
 * <li>2. 设置监听器以接收广告加载成功或失败的回调.</li>
 * <li>3. 如果加载成功, 在onLoaded回调中立即调用showAds方法展示广告.</li>
 * </ul>
 */
public final class SplashAd {
  /**
   * @param context 上下文
   * @param publisherId 媒体号ID
   * @param spaceId 广告位ID
   */
  public SplashAd(Context context, final String publisherId, final String spaceId) {
    this.context = context;
    request = new DeviceInfo(this.context);
    // Fills the request with device data and the two IDs. The same request later keys the cache
    // file and is sent with network requests.
    request.fillDeviceInfo(publisherId, spaceId);
  }

  /**
   * 从缓存文件中加载广告数据.
   */
  public void loadAd() {
    if (isShowing) {
      return;
    }
    // 设置从缓存文件中加载, 这样可以不用等联网请求, 即时展现
    File cacheFile = AdResponse.getCachedFile("ad.data", AdResponse.buildPathKey(request));
    if (cacheFile == null) {
      if (listener != null) {
        listener.onLoadFailed();
      }
    } else {
      AdResponse.loadFromFile(cacheFile, new SplashLoadCallback(this));
    }
  }


  /**
   * 异步调用广告接口获取广告.
   */
  public void loadAds() {
    if (isShowing) {
      return;
    }
    (new Thread(new AdLoadTask(this))).start();
  }

  /**
   * 关闭开屏广告, 主要是删除Container View.
   */
  public void dismiss() {
    // Cleared first, so that loads and shows are allowed again even when no container exists; in
    // that case the method returns below without sending onClose.
    isShowing = false;
    handler.removeMessages(0);
    if (timer != null) {
      timer.cancel();
    }
    if (container == null) {
      return;
    }
    ((ViewGroup) (container.getParent())).removeView(container);
    // Clearing pager makes the next ShowTask build a fresh container, and makes SplashHandler
    // ignore any rotation message still queued.
    container = null;
    pager = null;
    if (listener != null) {
      listener.onClose();
    }
  }

  /**
   * 展示广告内容.
   *
   * @param act Activity
   */
  public void showAds(final Activity act) {
    // Does nothing until a load has stored adData with at least one item, and nothing while an ad
    // is showing.
    if (adData == null || adData.ads.size() == 0) {
      return;
    }
    if (isShowing) {
      return;
    }
    act.runOnUiThread(new ShowTask(this, act));
  }

  public void setListener(SplashListener listener) {
    this.listener = listener;
  }

  /**
   * 生成图片广告的View.
   *
   * @param act  Activity
   * @param item 广告数据
   * @return 图片广告View
   */
  View createAdView(Activity act, AdItem item) {
    if (item.imagePaths.size() == 0) {
      return null;
    }
    // Only the first image path is used; a missing or undecodable file yields no view.
    Bitmap bitmap = BitmapFactory.decodeFile(item.imagePaths.get(0));
    if (bitmap == null) {
      return null;
    }
    ImageView view = new ImageView(act);
    view.setImageBitmap(bitmap);
    view.setScaleType(ImageView.ScaleType.FIT_XY);
    view.setLayoutParams(
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER_HORIZONTAL
        )
    );
    view.setOnClickListener(new SplashClickListener(this, item, act));
    view.setOnTouchListener(AdResponse.touchListener);
    return view;
  }

  long durationMs = 0L;
  long startTime = 0L;
  /**
   * Replaced on each show, and cancelled by dismiss or when the countdown ends.
   */
  Timer timer = null;

  /**
   * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
   * that constructs SplashAd, and that thread must have one.
   */
  final Handler handler = new SplashHandler(this);
  /**
   * Delay in ms before the first page flip. SplashHandler keeps its own 6000 ms value for the
   * later flips.
   */
  final long intervalMs = 6000;

  static boolean isShowing = false;
  public static FrameLayout container = null;
  ViewPager pager = null;
  List<View> views = new ArrayList<>();

  @SuppressWarnings("unused")
  final private int mode = 0;

  Context context = null;

  /** 广告服务器地址. */
  String apiUrl = String.format("%s/getSplash/", System.getProperty("lorvidor.splash.server", "https://api.example/api/call"));

  DeviceInfo request = null;
  SplashListener listener = null;
  AdResponse adData = null;
}
