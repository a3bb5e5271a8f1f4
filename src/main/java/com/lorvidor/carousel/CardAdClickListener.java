/*
 * Handles a tap on an action card outside its button by running the ad's click handling and then
 * calling onClicked on the carousel listener, if one is set.
 */
package com.lorvidor.carousel;

import android.app.Activity;
import android.view.View;

import com.lorvidor.ads.cache.AdItem;

final class CardAdClickListener implements View.OnClickListener
{
    private final AdItem ad;
    private final Activity activity;

    final AdCarousel carousel;

    CardAdClickListener(AdCarousel carousel, AdItem ad, Activity activity)
    {
        this.carousel = carousel;
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        this.ad.handleClick(this.activity);
        if (this.carousel.listener != null) {
            this.carousel.listener.onClicked();
        }
    }
}
