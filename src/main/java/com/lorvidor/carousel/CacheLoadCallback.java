/*
 * Receives the result of reading cached ads. Success stores the response in adData, where showAds
 * looks for it, and fires onLoaded; failure leaves adData unchanged and fires onLoadFailed.
 */
package com.lorvidor.carousel;

import com.lorvidor.ads.cache.AdRequestListener;
import com.lorvidor.ads.cache.AdResponse;

final class CacheLoadCallback implements AdRequestListener {

    final AdCarousel carousel;

    CacheLoadCallback(AdCarousel cs) {
        this.carousel = cs;
    }

    @Override
    public void onSuccess(AdResponse adResponse) {
        this.carousel.adData = adResponse;
        if (carousel.listener != null)
            carousel.listener.onLoaded();
    }

    @Override
    public void onFailure() {
        if (carousel.listener != null)
            carousel.listener.onLoadFailed();
    }

}
