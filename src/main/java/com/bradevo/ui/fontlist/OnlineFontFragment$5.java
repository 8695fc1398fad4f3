package com.bradevo.ui.fontlist;

import android.widget.AbsListView;

final class OnlineFontFragment$5 implements AbsListView.OnScrollListener {
    final OnlineFontFragment fragment;

    OnlineFontFragment$5(OnlineFontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Only the first visible index and the visible count are passed on; totalItemCount and
        // scroll-state changes are dropped.
        this.fragment.scrollListener.onScroll(firstVisibleItem, visibleItemCount);
    }
}
