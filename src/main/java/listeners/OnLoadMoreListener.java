package listeners;

/**
 * Asked by a paged list when its last row comes into view, to append the next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
