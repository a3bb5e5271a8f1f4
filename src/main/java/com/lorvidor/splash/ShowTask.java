/*
 * Builds and shows the splash ad on the UI thread. Each AdItem becomes an image page or a WebView
 * page, and the pages go into a full-screen ViewPager over the activity. Rotation starts when
 * there is more than one page, and a countdown timer is started. All state lives in SplashAd
 * fields (views, pager, handler, timer, startTime, durationMs), which CountdownTask, SplashHandler
 * and dismiss read later.
 */
package com.lorvidor.splash;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Timer;

import com.lorvidor.ads.cache.AdItem;

/** 广告展示过程. */
final class ShowTask implements Runnable {
  ShowTask(SplashAd splash, Activity act) {
    this.splash = splash;
    this.act = act;
  }
  @Override
  public final void run() {
    // 1. 生成广告栏位的View
    splash.views.clear();
    // Drops any rotation message still pending from an earlier show, so the new page set does not
    // flip early.
    splash.handler.removeMessages(0);

    for (int i = 0; i < splash.adData.ads.size(); ++i) {
      AdItem ad = splash.adData.ads.get(i);
      View adView = null;
      // Types 2 and 3 become image views and type 5 becomes a WebView. Any other type, or an item
      // whose view could not be built, is skipped and gets no impression report.
      if (ad.creativeType == 2 || ad.creativeType == 3) {
        adView = splash.createAdView(act, ad);
      } else if (ad.creativeType == 5) {
        adView = createRichAdView(splash, act, ad);
      }

      if (adView != null) {
        splash.views.add(adView);
        ad.reportImpression();
      }
    }

    // If no item produced a view, the load is reported as failed and no container, rotation or
    // timer is created.
    if (splash.views.isEmpty()) {
      if (splash.listener != null) {
        splash.listener.onLoadFailed();
      }
      return;
    }

    // 2. 生成广告容器View
    createContainer(splash, act);
    splash.pager.setCurrentItem(0);
    if (splash.listener != null) {
      splash.listener.onShow();
    }
    // This flag is static and shared by every SplashAd. It makes loadAd, loadAds and showAds
    // return early until dismiss clears it.
    SplashAd.isShowing = true;

    // 3. 多个广告时开始自动轮播
    if (splash.views.size() > 1) {
      splash.handler.sendEmptyMessageDelayed(0, splash.intervalMs);
    }

    // 4. 开始倒计时
    splash.durationMs = splash.adData.showTime > 0 ? splash.adData.showTime : 5000L;
    // The durationMs set just above comes from showTime when it is positive and is 5000 ms
    // otherwise; for example, showTime 3000 gives a 3 s countdown. Any timer left from an earlier
    // show is cancelled so that two countdowns never run at once.
    if (splash.timer != null) {
      splash.timer.cancel();
    }
    splash.timer = new Timer();
    splash.startTime = System.currentTimeMillis();
    // The first run is immediate (delay 0), then it repeats every 500 ms on the Timer's own
    // thread.
    splash.timer.schedule(new CountdownTask(this, act), 0, 500);
  }

  /**
   * 生成富媒体广告的View.
   *
   * @param act  Activity
   * @param item 广告参数
   * @return 带有富媒体的View
   */
  private View createRichAdView(SplashAd splash, Activity act, AdItem item) {
    // An item with no HTML in description yields no view, so run skips it.
    if (item.description.length() == 0) {
      return null;
    }
    WebView adView = new WebView(splash.context);
    // 设置支持JS
    adView.getSettings().setJavaScriptEnabled(true);
    adView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

    adView.setWebViewClient(new SplashWebViewClient(splash, item, act));
    adView.setWebChromeClient(new WebChromeClient());
    adView.loadData(item.description, "text/html;charset=UTF-8", null);

    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
        Gravity.CENTER_HORIZONTAL
    );
    adView.setLayoutParams(params);
    return adView;
  }

  /**
   * 将广告统一放入容器中, 这样广告只要受容器管理即可.
   *
   * @param splash 开屏广告主类
   * @param act Activity
   */
  private void createContainer(SplashAd splash, final Activity act) {
    // A pager left from an earlier show is reused along with its adapter, which reads the same
    // views list.
    if (splash.pager != null) {
      return;
    }
    SplashAd.container = new FrameLayout(act);
    SplashAd.container.setBackgroundColor(Color.BLACK);
    SplashAd.container.getBackground().setAlpha(200);
    act.addContentView(
        SplashAd.container, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    );
    SplashAd.container.setFocusableInTouchMode(true);
    // Focus lets SplashKeyListener receive key events, which it uses to block back and home.
    SplashAd.container.requestFocus();
    SplashAd.container.setOnKeyListener(new SplashKeyListener(splash));

    splash.pager = new ViewPager(act);
    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
        Gravity.CENTER_HORIZONTAL
    );
    p.gravity = Gravity.CENTER;
    SplashAd.container.addView(splash.pager, p);

    splash.pager.setAdapter(new SplashPagerAdapter(splash));
  }

  final SplashAd splash;
  private final Activity act;
}
