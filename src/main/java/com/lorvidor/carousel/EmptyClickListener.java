/*
 * Does nothing on click, but registering it makes the dimmed root clickable, so taps do not reach
 * the views below.
 */
package com.lorvidor.carousel;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener
{
    final AdCarousel carousel;

    EmptyClickListener(AdCarousel cs)
    {
        this.carousel = cs;
    }

    @Override
    public final void onClick(View view) {}
}
