/*
 * Callback that receives the position of the bottom tab that was selected.
 */
package com.weltavel.appmarket.widgets.alphatabs;

/**
 * 底部标签点击事件监听器
 * Interface OnTabSelectedListener
 */
public interface OnTabSelectedListener {
    void onTabSelected(int position);
}
