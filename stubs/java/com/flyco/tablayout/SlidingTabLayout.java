// Stand-in for FlycoTabLayout (not served on Maven Central): a scrolling row of a ViewPager's page titles that follows and turns its pages.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import com.flyco.tablayout.listener.OnTabSelectListener;
import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends HorizontalScrollView {
    private final CommonTabLayout tabs;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new CommonTabLayout(context, null);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager viewPager) {
        // A pager with no adapter fails here with a NullPointerException, where the library throws
        // IllegalStateException.
        PagerAdapter adapter = viewPager.getAdapter();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getPageTitle(i));
        tabs.setTitles(titles, 0);
        tabs.setCurrentTab(viewPager.getCurrentItem());
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Each call adds another listener; the library removes its earlier one first.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }
        });
    }

    public void setCurrentTab(int position) {
        tabs.setCurrentTab(position);
        smoothScrollTo(tabs.getChildAt(position).getLeft(), 0);
    }
}
