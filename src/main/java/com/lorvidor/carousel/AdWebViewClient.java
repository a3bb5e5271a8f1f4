/*
 * Turns every navigation in an HTML ad page into an ad click. The target URL is stored on the
 * AdItem as its clickUrl with interactionType 1, then the item's click handler runs and the
 * listener hears onClicked.
 */
package com.lorvidor.carousel;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvidor.ads.cache.AdItem;

final class AdWebViewClient extends WebViewClient
{
    private final AdItem ad;
    private final Activity activity;
    final AdCarousel carousel;

    AdWebViewClient(AdCarousel cs, AdItem ad, Activity activity)
    {
        this.carousel = cs;
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        this.ad.clickUrl = url;
        this.ad.interactionType = 1;
        this.ad.handleClick(this.activity);
        if (this.carousel.listener != null) {
            this.carousel.listener.onClicked();
        }
        // Returning true keeps the WebView from loading the URL itself.
        return true;
    }
}
