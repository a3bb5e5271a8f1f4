package com.weltavel.appmarket.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager，不可左右滑动
 * Class ViewPagerSlide
 */
public class ViewPagerSlide extends ViewPager {

	// 默认为不可滑动
    private boolean slide = false;  
    
    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // call this to enable/disable slide
    public void setSlide(boolean slip) {
        slide = slip;
    }
    
    /**
     * Returning false keeps the pager from taking touch streams away from its children, so a drag
     * over a page never turns into a swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// 如果状态为true，可滑动，否则不可滑动
        return slide && super.onInterceptTouchEvent(event);
    }

    /**
     * A drag that no page view takes reaches the pager itself, which turns pages only when sliding.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return slide && super.onTouchEvent(event);
    }
}
