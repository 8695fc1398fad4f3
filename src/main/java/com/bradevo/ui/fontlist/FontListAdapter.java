/*
 * Shows backup font entries as a flat list, one row per entry with its formatted size and its name
 * drawn in the entry's own typeface. setItems keeps the caller's list by reference. getItemAt
 * returns null instead of failing when no list is set or the index is past the end.
 */
package com.bradevo.ui.fontlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.entry.BackupFontEntry;
import com.bradevo.util.AppUtils;

import java.util.ArrayList;

public final class FontListAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<BackupFontEntry> items = null;

	public FontListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public final int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// A row's id is the entry's own id, not its position.
		return items.get(position).id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.list_item_backup_font, null);
			holder = new ViewHolder();
			holder.sizeView = (TextView) convertView
					.findViewById(R.id.entry_size);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.entry_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final BackupFontEntry entry = items.get(position);
		// holder.font records which entry the row currently shows, and the typeface is loaded
		// again each time a row is bound.
		holder.font = entry;
		holder.sizeView.setText(AppUtils.formatSize(entry.size));
		holder.nameView.setText(entry.name);
		holder.nameView.setTypeface(entry.loadTypeface());
		return convertView;
	}

	public final void setItems(ArrayList<BackupFontEntry> items) {
		this.items = items;
	}

	public final BackupFontEntry getItemAt(final int index) {
		return items!= null && index < items.size() ? items.get(index) : null;
	}

	final class ViewHolder {
		BackupFontEntry font;
		TextView sizeView;
		TextView nameView;
	}
}
