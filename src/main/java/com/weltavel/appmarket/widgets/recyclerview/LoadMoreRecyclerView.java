package com.weltavel.appmarket.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks its listener for the next page, one request at a time, while the last
 * loadMoreFinish said more pages remain: on dispatchLoadMore, or (with auto load) when the list
 * is scrolled to its end.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean autoLoadMore;
    private boolean loading;
    private boolean hasMore = true;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (autoLoadMore && (dx > 0 || dy > 0) && !canScrollVertically(1) && !canScrollHorizontally(1)) {
                    dispatchLoadMore();
                }
            }
        });
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Turns loading more on, with no footer view of its own. */
    public void useDefaultLoadMore() {
        loadMoreEnabled = true;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void dispatchLoadMore() {
        if (loadMoreEnabled && hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    /** Ends the running request; hasMore false stops further requests. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore && !dataEmpty;
    }
}
