package com.lorvidor.carousel;

import com.lorvidor.ads.cache.AdRequestListener;
import com.lorvidor.ads.cache.AdResponse;

final class FetchAdsCallback implements AdRequestListener {

    final FetchAdsRunnable outer;

    FetchAdsCallback(FetchAdsRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(AdResponse adResponse) {
        this.outer.carousel.adData = adResponse;
        if (outer.carousel.listener != null)
            outer.carousel.listener.onLoaded();
    }

    @Override
    public void onFailure() {
        if (outer.carousel.listener != null)
            outer.carousel.listener.onLoadFailed();
    }

}
