/*
 * Advances the pager one page per scrollDelayMs without animation and reschedules itself each
 * time. With three pages, index 2 becomes 3, which is not below the size of 3, so it wraps to 0.
 * The loop stops when close removes message 0 or when the pager has been cleared.
 */
package com.lorvidor.carousel;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler extends Handler
{
    final AdCarousel carousel;

    ScrollHandler(AdCarousel cs)
    {
        this.carousel = cs;
    }

    @Override
    public final void dispatchMessage(Message msg)
    {
        if ((msg.what == 0) && (this.carousel.viewPager != null))
        {
            int idx = this.carousel.viewPager.getCurrentItem();
            idx++;
            if (idx >= this.carousel.adViews.size()) {
                idx = 0;
            }
            this.carousel.viewPager.setCurrentItem(idx, false);
            this.carousel.scrollHandler.sendEmptyMessageDelayed(0, this.carousel.scrollDelayMs);
        }
    }
}
