package com.bradevo.ui.fontlist;

import android.app.Activity;
import android.view.View;

final class OnlineFontFragment$4 implements View.OnClickListener {
    final OnlineFontFragment fragment;

    OnlineFontFragment$4(OnlineFontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            OnlineFontFragment.OptionsDialog dialog = this.fragment.new OptionsDialog(activity);
            // Same guards as the info dialog: no activity or a finishing activity means no dialog.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
}
