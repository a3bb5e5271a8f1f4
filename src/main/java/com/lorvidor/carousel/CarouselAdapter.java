/*
 * Backs the ViewPager with the prebuilt views in AdCarousel.adViews. A page is created by adding
 * its existing view to the container and destroyed by removing it. The view itself is the page
 * key, matched by identity in isViewFromObject.
 */
package com.lorvidor.carousel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class CarouselAdapter extends PagerAdapter
{
    final AdCarousel carousel;

    CarouselAdapter(AdCarousel carousel)
    {
        this.carousel = carousel;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        View v = this.carousel.adViews.get(position);
        container.removeView(v);
    }

    @Override
    public int getCount()
    {
        return this.carousel.adViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View v = this.carousel.adViews.get(position);
        container.addView(v);
        return this.carousel.adViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
