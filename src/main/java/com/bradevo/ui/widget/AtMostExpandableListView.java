/*
 * An ExpandableListView that replaces the parent's height constraint with a very large AT_MOST
 * limit when it measures. As a result it takes the height of all its rows instead of scrolling
 * inside a limited height.
 */
package com.bradevo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class AtMostExpandableListView extends ExpandableListView {
    public AtMostExpandableListView(Context context) {
        super(context);
    }

    public AtMostExpandableListView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public AtMostExpandableListView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an AT_MOST height so the list grows to show all of its items
        int expandedHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 keeps the top two bits free for the MeasureSpec mode, so the size
        // is not cut off. The incoming heightMeasureSpec is ignored.
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
