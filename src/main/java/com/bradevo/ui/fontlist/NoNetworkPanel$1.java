package com.bradevo.ui.fontlist;

import android.view.View;

final class NoNetworkPanel$1 implements View.OnClickListener {
    final OnlineFontFragment.NoNetworkPanel panel;

    NoNetworkPanel$1(OnlineFontFragment.NoNetworkPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        // emptyView may be null, so the reload still runs without it.
        if (panel.fragment.emptyView != null) {
            panel.fragment.emptyView.setVisibility(View.GONE);
        }
        panel.fragment.loader.reload();
    }
}
