package com.weltavel.appmarket.widgets.alphatabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar: its AlphaTabViewGroup children are the tabs of a ViewPager's pages, in
 * order. A tap selects the page; a swipe cross-fades the two tabs involved.
 */
public class AlphaTabsIndicator extends LinearLayout {
    private final List<AlphaTabViewGroup> tabs = new ArrayList<>();

    public AlphaTabsIndicator(Context context) {
        super(context);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager viewPager) {
        tabs.clear();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AlphaTabViewGroup) {
                final int position = tabs.size();
                AlphaTabViewGroup tab = (AlphaTabViewGroup) getChildAt(i);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position, false);
                    }
                });
                tabs.add(tab);
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (offset > 0 && position + 1 < tabs.size()) {
                    tabs.get(position).setIconAlpha(1 - offset);
                    tabs.get(position + 1).setIconAlpha(offset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setIconAlpha(i == position ? 1f : 0f);
        }
    }
}
