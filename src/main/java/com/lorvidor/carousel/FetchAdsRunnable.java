/*
 * Runs on the thread that fetchAds starts, sending the carousel's prepared device request to its
 * ad URL and routing the result to FetchAdsCallback.
 */
package com.lorvidor.carousel;

import com.lorvidor.ads.cache.AdResponse;

final class FetchAdsRunnable implements Runnable
{
    final AdCarousel carousel;

    FetchAdsRunnable(AdCarousel cs)
    {
        this.carousel = cs;
    }

    @Override
    public final void run()
    {
        AdResponse.requestAd(this.carousel.context, this.carousel.adUrl, this.carousel.request, new FetchAdsCallback(this));
    }
}
