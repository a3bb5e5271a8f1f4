/*
 * Closes the carousel when its close button is tapped, by calling AdCarousel.close.
 */
package com.lorvidor.carousel;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
    final AdCarousel carousel;

    CloseClickListener(AdCarousel cs)
    {
        this.carousel = cs;
    }

    @Override
    public final void onClick(View view)
    {
        this.carousel.close();
    }
}
