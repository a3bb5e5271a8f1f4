/*
 * Receives the network request's result through the FetchAdsRunnable that started it. Success
 * stores the response in the carousel's adData and fires onLoaded; failure keeps the old adData
 * and fires onLoadFailed.
 */
package com.lorvidor.carousel;

import com.lorvidor.ads.cache.AdRequestListener;
import com.lorvidor.ads.cache.AdResponse;

final class FetchAdsCallback implements AdRequestListener {

    final FetchAdsRunnable fetchTask;

    FetchAdsCallback(FetchAdsRunnable fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onSuccess(AdResponse adResponse) {
        this.fetchTask.carousel.adData = adResponse;
        if (fetchTask.carousel.listener != null)
            fetchTask.carousel.listener.onLoaded();
    }

    @Override
    public void onFailure() {
        if (fetchTask.carousel.listener != null)
            fetchTask.carousel.listener.onLoadFailed();
    }

}
