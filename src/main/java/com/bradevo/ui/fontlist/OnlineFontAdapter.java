/*
 * Adapts a list of DownloadRecord entries for the online font list, recycling rows through a
 * ViewHolder. Each row shows the preview image from DrawableLoader when it is available, or else
 * the trimmed font name. It then shows or hides the size, score and uploader lines by the bits
 * saved under online_font_extra_info. The loader notifies UpdateHandler, whose
 * notifyDataSetChanged rebuilds rows so newly loaded previews appear. loadThumbnails passes the
 * visible range on to the loader.
 */
package com.bradevo.ui.fontlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.collector.DrawableLoader;
import com.bradevo.entry.DownloadRecord;
import com.bradevo.settings.SettingsStore;
import com.bradevo.util.AppUtils;

import java.util.ArrayList;

public final class OnlineFontAdapter extends BaseAdapter {
	/**
	 * Cached in the row's tag; font is reassigned on every bind, so it always matches the row's
	 * current position.
	 */
	final class ViewHolder {
		DownloadRecord font;
		ImageView	  previewView;
		TextView	  nameView;
		TextView	  sizeView;
		TextView	  scoreView;
		TextView	  uploaderView;
	}

	final class UpdateHandler extends Handler{
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				// a preview drawable is ready
				case 1:
					notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}

	private ArrayList<DownloadRecord> items = null;
	private Context	   			  context;
	private DrawableLoader imageLoader = null;
	/**
	 * Registered with the loader in the constructor, so finished previews trigger a redraw.
	 */
	final UpdateHandler refreshHandler = new UpdateHandler();

	public OnlineFontAdapter(Context context) {
		this.context = context;
		this.imageLoader = new DrawableLoader(this.context);
		imageLoader.addListener(refreshHandler);
	}

	public final void loadThumbnails(int first, int count) {
		this.imageLoader.setRange(first, count);
	}

	@Override
	public final int getCount() {
		// Zero until setItems supplies a list.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;

		// New rows are inflated without a parent and get a holder in their tag; recycled rows
		// reuse theirs.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_online_font, null);
			viewHolder = new ViewHolder();

			viewHolder.previewView = (ImageView) convertView.findViewById(R.id.entry_preview);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.entry_name);
			viewHolder.sizeView = (TextView) convertView.findViewById(R.id.entry_size);
			viewHolder.scoreView = (TextView) convertView.findViewById(R.id.entry_score);
			viewHolder.uploaderView = (TextView) convertView.findViewById(R.id.entry_uploader);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DownloadRecord font = this.items.get(position);
		viewHolder.font = font;
		// The position goes to the loader with the signature. A null result means no preview yet,
		// so the name is shown; a later UpdateHandler redraw swaps in the image.
		Drawable previewDrawable = this.imageLoader.loadDrawable(font.signature, position);
		if (previewDrawable != null) {
			viewHolder.previewView.setImageDrawable(previewDrawable);
			viewHolder.previewView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setVisibility(View.GONE);
		} else {
			viewHolder.nameView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(font.name.trim());
			viewHolder.previewView.setVisibility(View.GONE);
		}

		// bit 2: size, bit 8: score, bit 0x10: uploader
		int extraInfo = SettingsStore.getInt(this.context, "online_font_extra_info", 2);
		// Example: the default 2 shows only the size; 2 | 8 | 0x10 = 26 shows all three lines.
		if (((extraInfo & 2) != 0)) {
			viewHolder.sizeView.setText(AppUtils.formatSize(font.size));
			viewHolder.sizeView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sizeView.setVisibility(View.GONE);
		}

		if (((extraInfo & 8) != 0)) {
			// The score line is formatted from font.kind and the uploader line from font.remark.
			viewHolder.scoreView.setText(this.context.getString(R.string.extra_info_score, font.kind));
			viewHolder.scoreView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.scoreView.setVisibility(View.GONE);
		}

		if (((extraInfo & 0x10) != 0)) {
			viewHolder.uploaderView.setText(this.context.getString(R.string.extra_info_uploader, font.remark));
			viewHolder.uploaderView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.uploaderView.setVisibility(View.GONE);
		}

		return convertView;
	}

	public final void setItems(ArrayList<DownloadRecord> items) {
		// Stores the reference only; the caller must call notifyDataSetChanged to redraw.
		this.items = items;
	}

	public final DownloadRecord getFontAt(int position) {
		if (this.items != null) {
			// Returns null when no list is set or the position is at or past the end.
			if (position < items.size()) {
				return this.items.get(position);
			}
		}
		return null;
	}
}
