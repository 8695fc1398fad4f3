package com.bradevo.ui.fontlist;

import android.view.View;

import com.bradevo.settings.SettingsStore;

final class OnlineFontFragment$3 implements View.OnClickListener {
    final OnlineFontFragment fragment;

    OnlineFontFragment$3(OnlineFontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Toggle bit 0x20 of the extra info flags, then refresh the list
        int flags = SettingsStore.getInt(this.fragment.context, "online_font_extra_info", 2);
        if ((flags & 0x20) == 0) {
            int enabled = flags | 0x20;
            SettingsStore.putInt(this.fragment.context, "online_font_extra_info", enabled);
        } else {
            // 0xFFFFFFDF is ~0x20, so only that bit clears; e.g. 0x22 becomes 0x02. The default 2
            // has the bit off, so the first click sets it.
            int disabled = flags & 0xFFFFFFDF;
            SettingsStore.putInt(this.fragment.context, "online_font_extra_info", disabled);
        }
        // Refresh only after the new flags are stored.
        this.fragment.refresh();
    }
}
