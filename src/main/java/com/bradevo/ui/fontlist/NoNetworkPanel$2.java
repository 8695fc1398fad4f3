package com.bradevo.ui.fontlist;

import android.content.Intent;
import android.view.View;

final class NoNetworkPanel$2 implements View.OnClickListener {
    final OnlineFontFragment.NoNetworkPanel panel;

    NoNetworkPanel$2(OnlineFontFragment.NoNetworkPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        // With no activity for this settings action, the exception is swallowed and the click does
        // nothing.
        try {
            panel.fragment.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
            return;
        } catch (Exception ignored) {
        }
    }
}
