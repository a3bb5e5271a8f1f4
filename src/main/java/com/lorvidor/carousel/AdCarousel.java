/*
 * Shows loaded ads as a full-screen carousel overlay on an activity. Callers set an
 * AdEventListener, call fetchAds or loadCached to fill adData, then call showDimmed or
 * showTransparent, which hand view building to AdViewBuilder on the UI thread; close removes the
 * overlay. Helper classes in the package read and write these package-private fields directly. The
 * static isShowing flag is shared by all instances and blocks loads and shows while any carousel
 * is on screen.
 */
package com.lorvidor.carousel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvidor.ads.cache.AdResponse;
import com.lorvidor.ads.cache.DeviceInfo;
import com.lorvidor.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AdCarousel
{
    static final String AD_HOST = "https://api.adserver.example/api/call";
    Context context;

    String adUrl;
    DeviceInfo request;
    AdResponse adData;

    AdEventListener listener;
    boolean transparentBg;

    FrameLayout rootLayout;
    FrameLayout pagerHolder;
    int pageWidth;
    int pageHeight;
    ViewPager viewPager;
    List<View> adViews;

    /**
     * 轮播图停留时长
     */
    final long scrollDelayMs = 6 * 1000;
    final int initialPage = 0;

    static boolean isShowing;
    Handler scrollHandler;

    /**
     * 广告弹窗初始化
     *
     * @param context 应用的 Context 对象
     */
    public AdCarousel(Context context, String appId, String adPlacementID)
    {
        this.context = null;
        this.adUrl = null;
        this.request = null;
        this.listener = null;
        this.adData = null;

        this.transparentBg = false;
        this.rootLayout = null;
        this.pagerHolder = null;
        this.pageWidth = -1;
        this.pageHeight = -1;

        this.viewPager = null;
        this.adViews = new ArrayList<>();

        // Created here, so its messages run on the looper of the thread that constructs the
        // carousel.
        this.scrollHandler = new ScrollHandler(this);
        this.context = context;
        DensityUtils.init(context);
        // When the lorvidor.carousel.server system property is set to S, it replaces AD_HOST,
        // giving S/getInterstitial/.
        this.adUrl = String.format("%s/getInterstitial/", System.getProperty("lorvidor.carousel.server", AD_HOST));

        this.request = new DeviceInfo(this.context);
        // Supplies the screen size that AdViewBuilder uses for page dimensions.
        this.request.fillDeviceInfo(appId, adPlacementID);
    }

    /**
     * 广告预加载
     */
    public final void fetchAds()
    {
        if(isShowing)
            return;

        // The request runs on a new thread, and FetchAdsCallback stores the result.
        Thread thread = new Thread(new FetchAdsRunnable(this));
        thread.start();
    }

    /**
     * 设置广告交互接口
     */
    public final void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * 加载缓存广告
     */
    public final void loadCached() {
        if(isShowing)
            return;

        // A null file means nothing is cached for this request.
        File file = AdResponse.getCachedFile("ad.data", AdResponse.buildPathKey(this.request));
        if (file == null) {
            if (this.listener != null) {
                this.listener.onLoadFailed();
            }
            return;
        }
        AdResponse.loadFromFile(file, new CacheLoadCallback(this));
    }

    /**
     * 显示弹窗（背景半透明）
     */
    public final void showDimmed(Activity activity)
    {
        // A built pager means the overlay is already up, so repeat calls are ignored.
        if(this.viewPager != null) {
            return;
        }

        this.transparentBg = false;
        this.showAds(activity);
    }

    /**
     * 显示弹窗（背景透明）
     */
    public final void showTransparent(Activity activity) {
        if (this.viewPager != null)
                return;

        this.transparentBg = true;
        this.showAds(activity);
    }

    /**
     * 移除弹窗
     */
    public final void close() {
        isShowing = false;
        // Cancels the pending auto-scroll before the views go away; with no pager, onClosed is not
        // sent.
        this.scrollHandler.removeMessages(0);
        if(this.viewPager == null) {
            return;
        }
        ViewGroup parent = (ViewGroup)this.rootLayout.getParent();
        parent.removeView(this.rootLayout);
        this.rootLayout = null;
        this.viewPager = null;
        if(this.listener != null) {
            this.listener.onClosed();
        }
    }

    /**
     * 展示广告界面
     */
    private void showAds(Activity activity) {
        // Requires a load to have set adData with at least one ad.
        if (this.adData == null || this.adData.ads.size() == 0)
            return;

        if (isShowing)
            return;

        // runOnUiThread lets this be called from any thread.
        activity.runOnUiThread(new AdViewBuilder(this, activity));
    }
}
