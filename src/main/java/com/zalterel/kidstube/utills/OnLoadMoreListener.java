package com.zalterel.kidstube.utills;

/**
 * Called by a list adapter when the user has scrolled near the end and the next page is wanted.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
