/*
 * Feeds an ExpandableListView from a list of FontCategory groups whose children are also
 * FontCategory objects, drawing both levels with one row layout and one holder type. Each lookup
 * by position first checks that groups is set and that the position is below the size, and returns
 * null or zero otherwise. Views and counts can therefore be queried before setGroups. setGroups
 * swaps the reference without notifying the list, so the caller must trigger the refresh.
 */
package com.bradevo.ui.fontlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.entry.FontCategory;

import java.util.ArrayList;

public final class CategoryAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private ArrayList<FontCategory> groups;

    public CategoryAdapter(final Context context) {
        this.context = context;
    }

    public final void setGroups(final ArrayList<FontCategory> groups) {
        this.groups = groups;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        FontCategory cat = null;
        // Both levels are bounds-checked. For example, with 3 groups, groupPosition 5 gives null,
        // and childPosition 4 in a group of 2 children also gives null.
        if (groups != null && groups.size() > groupPosition) {
            cat = groups.get(groupPosition);
        }
        Object result = null;
        if (cat != null && cat.children != null && cat.children.size() > childPosition) {
            result = cat.children.get(childPosition);
        }
        return result;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition,
                                   boolean isLastChild, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .view_category_item, null);
            holder = new CategoryHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // INVISIBLE rather than GONE keeps the icon's space, so child rows keep the same
            // layout as group rows but show no icon.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.number = (TextView) convertView.findViewById(R.id.number);

            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        FontCategory child = (FontCategory) getChild(groupPosition,
                childPosition);
        if (child != null) {
            holder.text.setText(child.name);
            // The count is converted to text first, because an int passed straight to setText
            // would be read as a resource id.
            holder.number.setText(String.valueOf(child.count));
        }

        return convertView;

    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        int result = 0;
        if (groups != null && groups.size() > groupPosition) {
            FontCategory group = groups.get(groupPosition);
            if (group != null && group.children != null) {
                // A group whose children list is null counts as having zero children.
                result = group.children.size();
            }
        }
        return result;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        Object result = null;
        if (groups != null && groups.size() > groupPosition) {
            result = groups.get(groupPosition);
        }
        return result;
    }

    @Override
    public final int getGroupCount() {
        // With no groups set, the list is empty.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded,
                                   View convertView, ViewGroup parent) {
        CategoryHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_category_item, null);
            holder = new CategoryHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        FontCategory group = (FontCategory) getGroup(groupPosition);
        if (group != null) {
            holder.number.setText(String.valueOf(group.count));
            // A group with no children gets the point icon. A group with children gets an open or
            // closed arrow that follows isExpanded, and the icon is set on every bind so recycled
            // rows show the current state.
            if (group.children.size() == 0) {
                holder.icon.setImageResource(R.drawable.list_item_point);
                holder.text.setText(group.name);
            } else {
                holder.text.setText(group.name);
                holder.icon.setImageResource(isExpanded ? R.drawable.list_open_arrow : R.drawable.list_close_arrow);
            }
        }

        return convertView;

    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on child rows reach the list's child click listener.
        return true;
    }

    /**
     * Stored in each row's tag so that recycled rows skip findViewById.
     */
    private final static class CategoryHolder {
        ImageView icon;
        TextView text;
        TextView number;
    }
}
