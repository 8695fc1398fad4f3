package com.bradevo.ui.fontlist;

import android.app.Activity;
import android.view.View;

final class OnlineFontFragment$2 implements View.OnClickListener {
    final OnlineFontFragment fragment;

    OnlineFontFragment$2(OnlineFontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            OnlineFontFragment.InfoDialog dialog = this.fragment.new InfoDialog(activity);
            // Showing a dialog while the activity is finishing can fail on a stale window, so the
            // dialog is skipped then.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
}
