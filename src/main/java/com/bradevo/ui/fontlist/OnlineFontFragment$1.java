package com.bradevo.ui.fontlist;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bradevo.ui.dialog.AboutDialog;

final class OnlineFontFragment$1 implements View.OnClickListener {
    final OnlineFontFragment fragment;

    OnlineFontFragment$1(OnlineFontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = this.fragment.getActivity();
        // getActivity() returns null once the fragment is detached, so a late click does nothing
        // instead of crashing.
        if (activity != null) {
            AboutDialog.showAbout(activity);
        }
    }
}
