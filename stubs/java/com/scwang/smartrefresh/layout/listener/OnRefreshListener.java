// Stand-in for SmartRefreshLayout 1.1.x (not served on Maven Central): called when a refresh is pulled.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnRefreshListener {
    /**
     * The parameter is SmartRefreshLayout in this stub, while the library passes its RefreshLayout
     * interface.
     */
    void onRefresh(SmartRefreshLayout refreshLayout);
}
