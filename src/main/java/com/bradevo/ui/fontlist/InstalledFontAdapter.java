/*
 * Shows installed font apps as rows with a label, an optional size, an optional install time, and
 * a checkbox. The settings value that picks the optional fields is read on every bind, so a change
 * takes effect at the next redraw. The selection helpers walk the whole list in order and treat a
 * null list as empty. None of them notify the list, so after setAllSelected the checkboxes only
 * change when the adapter redraws.
 */
package com.bradevo.ui.fontlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.settings.SettingsStore;
import com.bradevo.entry.AppEntry;
import com.bradevo.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Adapter over apps. entry.selected is what each row's checkbox shows and what every selection
 * helper reads and writes.
 */
public final class InstalledFontAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<AppEntry> items = null;

	public InstalledFontAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InstalledFontHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_installed_font, null);
			holder = new InstalledFontHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.entry_label);
			holder.size = (TextView) convertView.findViewById(R.id.entry_size);
			holder.time = (TextView) convertView.findViewById(R.id.entry_time);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.entry_selected);
			convertView.setTag(holder);
		} else {
			holder = (InstalledFontHolder) convertView.getTag();
		}

		final AppEntry entry = items.get(position);
		holder.font = entry;
		holder.label.setText(entry.name);

		// bit 2 shows the size, bit 4 the install time
		final int extraInfo = SettingsStore.getInt(context,
				"installed_font_extra_info",
				2);
		// The default 2 shows only the size. For example, 6 shows both size and time, 4 shows only
		// the time, and 0 shows neither.
		if ((extraInfo & 2) != 0) {
			holder.size.setText(AppUtils.formatSize(entry.size));
			holder.size.setVisibility(View.VISIBLE);
		} else {
			holder.size.setVisibility(View.GONE);
		}

		if ((extraInfo & 4) != 0) {
			// A new formatter is built on each bind and prints the install time as year-month-day
			// hour:minute in the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.time.setText(sdf.format(entry.installTime));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}

		// Set on every bind, so a recycled row never keeps another entry's check state.
		holder.checkBox.setChecked(entry.selected);
		return convertView;
	}

	public final void setItems(ArrayList<AppEntry> items) {
		this.items = items;
	}

	public final AppEntry getItemAt(final int index) {
		return items != null && index < items.size() ? items.get(index) : null;
	}

	/**
	 * Returns the earliest selected entry in list order, or null when none is selected.
	 */
	public final AppEntry getFirstSelected() {
		if (items != null) {
			for (AppEntry entry : items) {
				if (entry.selected) {
					return entry;
				}
			}
		}
		return null;
	}

	public final void setAllSelected(boolean selected) {
		if (items != null) {
			for (AppEntry entry : items) {
				entry.selected = selected;
			}
		}
	}

	/**
	 * Builds a new list on each call. It is empty, not null, when nothing is selected or no items
	 * are set.
	 */
	public final ArrayList<AppEntry> getSelectedItems() {
		ArrayList<AppEntry> selectedItems = new ArrayList<AppEntry>();
		if (items != null) {
			for (AppEntry entry : items) {
				if (entry.selected) {
					selectedItems.add(entry);
				}
			}
		}
		return selectedItems;
	}

	public final int getSelectedCount() {
		int count = 0;
		if (items != null) {
			for (AppEntry entry : items) {
				if (entry.selected) {
					++count;
				}
			}
		}
		return count;
	}

	public final boolean isAllSelected() {
		// A null list counts as not all selected. An empty list counts as all selected, because
		// the loop never runs and result stays true.
		boolean result = false;
		if (items != null) {
			result = true;
			for (AppEntry entry : items) {
				if (!entry.selected) {
					result = false;
					break;
				}
			}
		}
		return result;

	}

	final class InstalledFontHolder {
		AppEntry font;
		TextView label;
		TextView size;
		TextView time;
		CheckBox checkBox;
	}

}
