/*
 * Binds a list of LocalFontEntry items to list rows, each showing the name drawn in that font and
 * optionally its size and modification time. Rows are reused through a ViewHolder kept in the
 * view's tag. Whether size and time appear comes from bits 2 and 4 of the stored
 * "local_font_extra_info" value, read on every getView call, so a change shows at the next redraw.
 * The list is empty until setItems supplies items.
 */
package com.bradevo.ui.fontlist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.util.AppUtils;
import com.bradevo.settings.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class LocalFontAdapter extends BaseAdapter {

    private ArrayList<LocalFontEntry> items = null;

    private Context context;

    public LocalFontAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Before setItems, or after it is given null, the list reports zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // build views
        ViewHolder holder = null;
        View view = convertView;

        // A new row is inflated and its holder stored in the tag only when no row is recycled; a
        // recycled row reuses the holder from its tag.
        if (view == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            view = factory.inflate(R.layout.list_item_local_font,
                    null);

            holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.entry_label);
            holder.sizeText = (TextView) view.findViewById(R.id.entry_size);
            holder.timeText = (TextView) view.findViewById(R.id.entry_time);
            holder.pathText = (TextView) view.findViewById(R.id.entry_path);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final LocalFontEntry item = items.get(position);
        holder.item = item;

        // Any failure while loading the entry's typeface is swallowed, so the name is still set.
        try {
            Typeface font = item.loadTypeface();
            holder.nameText.setTypeface(font);
        } catch (Exception t) {

        }
        holder.nameText.setText(item.name);

        // Default 2 shows size only; for example a stored 6 shows both size and time, and 4 shows
        // time only.
        final int extraInfo = SettingsStore.getInt(context,
                "local_font_extra_info", 2);

        if ((extraInfo & 2) != 0) {
            holder.sizeText.setText(AppUtils.formatSize(item.size));
            holder.sizeText.setVisibility(View.VISIBLE);
        } else {
            holder.sizeText.setVisibility(View.GONE);
        }

        if ((extraInfo & 4) != 0) {
            // A new formatter is built for each row, showing the time to the minute.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.timeText.setText(dateFormat
                    .format(item.lastModified));
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        return view;
    }

    final class ViewHolder {
        LocalFontEntry item;
        TextView nameText;
        TextView sizeText;
        TextView timeText;
        TextView pathText;
    }

    public final void setItems(ArrayList<LocalFontEntry> items) {
        this.items = items;
    }

    /**
     * Returns null when there are no items or the position is past the end, instead of throwing.
     */
    public final LocalFontEntry getItemAt(int position) {
        return (items != null && position < items.size()) ? items
                .get(position) : null;
    }
}
