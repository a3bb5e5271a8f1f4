/*
 * Turns each loaded ad into a carousel page and, on first show, builds the overlay around them.
 * run picks a factory by creativeType, keeps only the pages that come back non-null and reports an
 * impression for each. It then creates the dimmed or clear root, a pager sized from
 * AdCarousel.pageWidth and pageHeight, and a close button. The image and HTML factories also
 * rewrite those size fields, so the last such ad built decides the pager size. Card and image
 * pages pass clicks to the ad's own handler and then to the carousel listener.
 */
package com.lorvidor.carousel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.ads.cache.AdItem;
import com.lorvidor.ads.cache.AdResponse;
import com.lorvidor.util.DensityUtils;

final class AdViewBuilder implements Runnable
{
    private final Activity activity;
    final AdCarousel carousel;

    AdViewBuilder(AdCarousel cs, Activity activity)
    {
        this.carousel = cs;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Starts from an empty page list and no pending scroll, since run may rebuild the pages.
        this.carousel.adViews.clear();
        this.carousel.scrollHandler.removeMessages(0);
        // Default page size is the screen width less 30dp by half the screen height; for a
        // 1080x1920 screen where dpToPx(30) gives 90, that is 990x960.
        this.carousel.pageWidth = (this.carousel.request.screenWidth - DensityUtils.dpToPx(30.0F));
        this.carousel.pageHeight = (this.carousel.request.screenHeight / 2);
        for (int i = 0; i < this.carousel.adData.ads.size(); i++)
        {
            AdItem ad = this.carousel.adData.ads.get(i);
            View adView = null;
            // Creative types 2, 3 and 5 map to image, action card and raw HTML pages; any other
            // type gets no page.
            if (ad.creativeType == 2)
            {
                adView = AdViewBuilder.createImageAd(this.carousel, ad, this.activity);
            }
            else if (ad.creativeType == 3)
            {
                adView = AdViewBuilder.createActionDownloadCardAd(this.carousel, ad, this.activity);
            }
            else if (ad.creativeType == 5)
            {
                adView = AdViewBuilder.createUserDefinedRawHtmlCardAd(this.carousel, ad, this.activity);
            }
            // Impressions are reported only for ads that produced a page.
            if (adView != null)
            {
                this.carousel.adViews.add(adView);
                ad.reportImpression();
            }
        }
        // With no usable page the overlay is not built and isShowing stays false.
        if (this.carousel.adViews.isEmpty()) {
            return;
        }

        // 首次展示时创建弹窗容器、轮播页和关闭按钮
        if (this.carousel.viewPager == null)
        {
            this.carousel.rootLayout = new FrameLayout(this.activity);
            // The dimmed mode paints black at alpha 200 of 255 and adds a no-op click listener, so
            // the root consumes taps meant for the activity below; the transparent mode leaves the
            // root with no background and no click listener.
            if (!this.carousel.transparentBg)
            {
                this.carousel.rootLayout.setBackgroundColor(Color.BLACK);
                this.carousel.rootLayout.getBackground().setAlpha(200);
                this.carousel.rootLayout.setOnClickListener(new EmptyClickListener(this.carousel));
            }
            FrameLayout.LayoutParams rootLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLP.gravity = Gravity.CENTER;
            // addContentView layers the root over the activity's existing content.
            this.activity.addContentView(this.carousel.rootLayout, rootLP);
            // The root needs focus to receive the back key that KeyBackListener handles.
            this.carousel.rootLayout.setFocusableInTouchMode(true);
            this.carousel.rootLayout.requestFocus();
            this.carousel.rootLayout.setOnKeyListener(new KeyBackListener(this.carousel));

            this.carousel.pagerHolder = new FrameLayout(this.activity);
            // Uses pageWidth and pageHeight as the factories last left them; a 600x300 image on a
            // 990px page gives 990x495.
            FrameLayout.LayoutParams pagerLP = new FrameLayout.LayoutParams(this.carousel.pageWidth, this.carousel.pageHeight, Gravity.CENTER_HORIZONTAL);
            pagerLP.gravity = Gravity.CENTER;
            this.carousel.rootLayout.addView(this.carousel.pagerHolder, pagerLP);
            this.carousel.viewPager = new ViewPager(this.activity);
            this.carousel.pagerHolder.addView(this.carousel.viewPager, pagerLP);
            // getCount reads adViews, so the list is filled before the adapter is set.
            this.carousel.viewPager.setAdapter(new CarouselAdapter(this.carousel));

            Button closeBtn = new Button(this.activity);
            closeBtn.setPadding(0, 0, 0, 0);
            closeBtn.setText("X");
            closeBtn.setBackgroundColor(Color.parseColor("#64000000"));
            closeBtn.setTextColor(Color.WHITE);
            // The 30dp close button sits at the holder's top right and is added after the pager,
            // so it draws above the pages.
            FrameLayout.LayoutParams closeLP = new FrameLayout.LayoutParams(DensityUtils.dpToPx(30.0F),
                    DensityUtils.dpToPx(30.0F));
            closeLP.gravity = Gravity.RIGHT;
            this.carousel.pagerHolder.addView(closeBtn, closeLP);
            closeBtn.setOnClickListener(new CloseClickListener(this.carousel));
        }
        // Always opens on the first page.
        this.carousel.viewPager.setCurrentItem(this.carousel.initialPage);
        AdCarousel.isShowing = true;
        // Auto-scroll starts only when there are at least two pages; ScrollHandler then
        // reschedules itself every scrollDelayMs.
        if (this.carousel.adViews.size() > 1) {
            this.carousel.scrollHandler.sendEmptyMessageDelayed(0, this.carousel.scrollDelayMs);
        }
    }

    /**
     * Fills the parent and centres the child; the gravity given to the constructor is replaced by
     * CENTER.
     */
    private static FrameLayout.LayoutParams createMiddleCenterLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    /**
     * html
     * **/
    private static View createUserDefinedRawHtmlCardAd(AdCarousel cs, AdItem ad, Activity activity)
    {
        // The description holds the page's HTML, and an empty one yields no page.
        if (ad.description.length() == 0) {
            return null;
        }
        FrameLayout pgLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams pgLP = AdViewBuilder.createMiddleCenterLayoutParams();
        pgLayout.setLayoutParams(pgLP);
        WebView htmlView = new WebView(cs.context);
        htmlView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Scripts may run and open windows; every navigation they start is routed to
        // AdWebViewClient as a click.
        htmlView.getSettings().setJavaScriptEnabled(true);
        htmlView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        AdWebViewClient wClient = new AdWebViewClient(cs, ad, activity);
        htmlView.setWebViewClient(wClient);
        htmlView.setWebChromeClient(new WebChromeClient());
        htmlView.loadData(ad.description, "text/html;charset=UTF-8", null);
        pgLayout.addView(htmlView);
        // Resets the page size to the run defaults, overriding any size an earlier image ad set.
        cs.pageWidth = (cs.request.screenWidth - DensityUtils.dpToPx(30.0F));
        cs.pageHeight = (cs.request.screenHeight / 2);
        return pgLayout;
    }

    /**
     *图片广告
     * **/
    private static View createImageAd(AdCarousel cs, AdItem ad, Activity activity)
    {
        View bigImageView = null;
        // Only the first image path is used; an empty list, an empty path or an undecodable file
        // yields no page.
        if (ad.imagePaths.size() != 0)
        {
            String bigImgAbsPath = ad.imagePaths.get(0);
            if (bigImgAbsPath.length() != 0)
            {
                Bitmap bigImage = BitmapFactory.decodeFile(bigImgAbsPath);
                if (bigImage != null)
                {
                    ViewGroup.LayoutParams vLP;
                    FrameLayout pgLayout = new FrameLayout(activity);
                    FrameLayout.LayoutParams pgLP = AdViewBuilder.createMiddleCenterLayoutParams();
                    pgLayout.setLayoutParams(pgLP);
                    bigImageView = pgLayout;

                    ImageView mView = new ImageView(activity);
                    mView.setImageBitmap(bigImage);
                    vLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mView.setLayoutParams(vLP);
                    pgLayout.addView(mView);
                    ImageAdClickListener ocListener = new ImageAdClickListener(cs, ad, activity);
                    pgLayout.setOnClickListener(ocListener);
                    // The touch listener shared from AdResponse is attached alongside the click
                    // listener.
                    pgLayout.setOnTouchListener(AdResponse.touchListener);

                    cs.pageWidth = (cs.request.screenWidth - DensityUtils.dpToPx(30.0F));
                    // Keeps the image's aspect ratio at the page width; multiplying before
                    // dividing keeps integer precision, e.g. 990*300/600 = 495.
                    cs.pageHeight = (cs.pageWidth * bigImage.getHeight() / bigImage.getWidth());
                }
            }
            else
            {
                if (bigImageView == null) {
                    return null;
                }
                return bigImageView;
            }
        }
        if (bigImageView == null) {
            return null;
        }
        return bigImageView;
    }

    /**
     *行为卡片广告
     * **/
    private static View createActionDownloadCardAd(final AdCarousel cs, final AdItem ad, Activity activity)
    {
        // A decodable first image is required, although the card shows it only as a fallback
        // thumbnail.
        if (ad.imagePaths.size() == 0) {
            return null;
        }
        String bigImgAbsPath = ad.imagePaths.get(0);
        if (bigImgAbsPath.length() == 0) {
            return null;
        }
        Bitmap bigImage = BitmapFactory.decodeFile(bigImgAbsPath);
        if (bigImage == null) {
            return null;
        }
        Bitmap thumbImage = null;
        // The icon is optional; when it is absent or fails to decode, the main image becomes the
        // thumbnail.
        if (ad.iconPaths.size() > 0) {
            thumbImage = BitmapFactory.decodeFile(ad.iconPaths.get(0));
        }

        LinearLayout cardLayout = new LinearLayout(activity);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setBackgroundColor(Color.WHITE);
        LinearLayout headLayout = new LinearLayout(activity);
        headLayout.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F));
        String titleColor = "#347ed4";
        // Response colors override the default blue; Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse.
        if (cs.adData.titleColor != null) {
            titleColor = cs.adData.titleColor;
        }
        headLayout.setBackgroundColor(Color.parseColor(titleColor));
        headLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams hLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(70.0F));
        cardLayout.addView(headLayout, hLP);

        ImageView thumbImageView = null;
        if (thumbImage != null)
        {
            thumbImageView = new ImageView(activity);
            thumbImageView.setImageBitmap(thumbImage);
        }
        else if (ad.imagePaths.size() > 0)
        {
            thumbImageView = new ImageView(activity);
            thumbImageView.setImageBitmap(bigImage);
        }
        if (thumbImageView != null)
        {
            LinearLayout.LayoutParams thumbLP = new LinearLayout.LayoutParams(DensityUtils.dpToPx(50.0F),
                    DensityUtils.dpToPx(50.0F));
            headLayout.addView(thumbImageView, thumbLP);
        }
        TextView titleTV = new TextView(activity);
        // Left padding is 20 raw pixels, not dp.
        titleTV.setPadding(20, 0, 0, 0);
        titleTV.setText(ad.title);
        titleTV.setTextColor(Color.WHITE);
        titleTV.setTextSize(20.0F);
        titleTV.setGravity(Gravity.CENTER_VERTICAL);
        // Weight 1 lets the title take the header width left after the 50dp thumbnail.
        LinearLayout.LayoutParams tLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        headLayout.addView(titleTV, tLP);

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F));

        // Weight 1 gives the description the card height not used by the 70dp header and 60dp
        // button row.
        LinearLayout.LayoutParams cLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        cardLayout.addView(contentLayout, cLP);
        TextView contentTV = new TextView(cs.context);
        contentTV.setText(ad.description);
        contentTV.setTextColor(Color.parseColor("#8c8c8c"));
        contentTV.setTextSize(16.0F);
        contentLayout.addView(contentTV);

        LinearLayout btnLayout = new LinearLayout(activity);
        btnLayout.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F));
        btnLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams bLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(60.0F));
        cardLayout.addView(btnLayout, bLP);

        Button btnView = new Button(activity);
        // interactionType 2 selects the download label, and any other value selects the details
        // label.
        btnView.setText(ad.interactionType == 2 ? "点击下载" : "查看详情");
        String btnColor = "#347ed4";
        if (cs.adData.buttonColor != null) {
            btnColor = cs.adData.buttonColor;
        }
        btnView.setBackgroundColor(Color.parseColor(btnColor));
        btnView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams btLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btnLayout.addView(btnView, btLP);
        CardAdClickListener ocListener = new CardAdClickListener(cs, ad, activity);
        cardLayout.setOnClickListener(ocListener);
        cardLayout.setOnTouchListener(AdResponse.touchListener);
        // The button has its own listener, so a tap on it is handled there and not by the card's
        // listener.
        btnView.setOnClickListener(new ButtonAdClickListener(cs, ad, activity));

        return cardLayout;
    }
}
