/*
 * Receives a paged list's outcomes: whether a refresh succeeded, and a type code for how loading
 * more ended.
 */
package cc.dranevan.contract.childlist;

/**
 * The view of a paged list: told whether a refresh worked, and how a load-more ended (the
 * presenter's TYPE_* constants).
 */
public interface PagedView {
    void onRefreshResult(boolean success, String message);

    void onLoadMoreResult(int type, String message);
}
