// Stand-in for SmartRefreshLayout 1.1.x (not served on Maven Central): called when more rows are pulled.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnLoadMoreListener {
    /**
     * The parameter is SmartRefreshLayout in this stub, while the library passes its RefreshLayout
     * interface.
     */
    void onLoadMore(SmartRefreshLayout refreshLayout);
}
