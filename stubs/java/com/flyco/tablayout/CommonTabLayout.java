// Stand-in for FlycoTabLayout (not served on Maven Central): a row of text tabs; a tap selects one and calls back.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends LinearLayout {
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabData) {
        List<CharSequence> titles = new ArrayList<>();
        for (CustomTabEntity tab : tabData) titles.add(tab.getTabTitle());
        // Shows titles only and takes an empty list; the library also draws each tab's icons and
        // throws IllegalStateException on a null or empty list.
        setTitles(titles, 1);
    }

    /** Tabs share the width when weight is 1, or take their text's width when it is 0. */
    void setTitles(List<CharSequence> titles, float weight) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(30, 0, 30, 0);
            tab.setOnClickListener(v -> {
                boolean reselect = index == currentTab;
                setCurrentTab(index);
                if (listener == null) return;
                if (reselect) listener.onTabReselect(index);
                else listener.onTabSelect(index);
            });
            addView(tab, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
        }
        setCurrentTab(currentTab);
    }

    public void setCurrentTab(int index) {
        currentTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            // Fixed colours here; the library takes selected and unselected text colours from its
            // attributes.
            tab.setTextColor(i == index ? 0xFFE8385C : 0xFF666666);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
