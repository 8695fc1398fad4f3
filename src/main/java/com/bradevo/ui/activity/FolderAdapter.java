/*
 * Adapts a list of UniqueItem folders to rows that show each label, with one shared click listener
 * on every row's select button. The button carries its row position as a tag, and a click hands
 * that position to the registered OnItemSelectedListener, which can read the folder back with
 * getFolder.
 */
package com.bradevo.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.entry.UniqueItem;

import java.util.ArrayList;

/**
 * Rows of the folder chooser: a folder's name and a button that picks that folder at once.
 */
public class FolderAdapter extends BaseAdapter {

    /**
     * Told the position of the row whose select button was pressed.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final LayoutInflater inflater;

    /**
     * Starts empty, so the adapter shows no rows until setFolders is called.
     */
    private ArrayList<UniqueItem> folders = new ArrayList<UniqueItem>();

    private OnItemSelectedListener onItemSelectedListener;

    private final View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemSelectedListener != null) {
                // With no listener registered, the click is ignored.
                onItemSelectedListener.onItemSelected((Integer) v.getTag());
            }
        }
    };

    public FolderAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setFolders(ArrayList<UniqueItem> folders) {
        // Keeps the caller's list itself, not a copy; the rows change only after
        // notifyDataSetChanged.
        this.folders = folders;
    }

    public UniqueItem getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the folders' own id values rather than their positions.
        return getFolder(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.list_item_directory_chooser, parent, false);
            // The listener is attached only when a row is inflated; recycled rows keep it.
            row.findViewById(R.id.btn_select).setOnClickListener(selectClickListener);
        }
        ((TextView) row.findViewById(R.id.text)).setText(getFolder(position).label);
        // The button's tag follows the row, so a recycled row picks its new folder.
        row.findViewById(R.id.btn_select).setTag(position);
        return row;
    }
}
