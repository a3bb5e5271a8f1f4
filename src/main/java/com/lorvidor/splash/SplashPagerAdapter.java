/*
 * Supplies the ViewPager with the pages in SplashAd.views, using each View itself as its page key.
 */
package com.lorvidor.splash;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** 广告视图适配器. */
final class SplashPagerAdapter extends PagerAdapter {
  SplashPagerAdapter(SplashAd splash) {
    this.splash = splash;
  }
  @Override
  public final int getCount() {
    // The count follows the live list that ShowTask fills.
    return splash.views.size();
  }
  @Override
  public final boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    // Returning the View itself as the key is what lets isViewFromObject match a page by identity.
    container.addView(splash.views.get(position));
    return splash.views.get(position);
  }
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(splash.views.get(position));
  }
  final SplashAd splash;
}
