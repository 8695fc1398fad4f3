/*
 * A clickable row that inflates a layout with a text label and an icon, then fills them from XML
 * attributes. Index 0 is read as the label text and index 1 as the icon. With the one-argument
 * constructor, no attributes are read and the layout's defaults stay in place.
 */
package com.bradevo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevo.R;

public class MenuItemView extends LinearLayout {
    private TextView label;

    public MenuItemView(Context context) {
        super(context);
        init(context, null);
    }

    public MenuItemView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context, attributes);
    }

    private void init(Context context, AttributeSet attributes) {
        inflate(context, R.layout.view_menu_item, this);
        // This lets the row itself take clicks and show a pressed state.
        setClickable(true);
        if (attributes != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributes,
                    R.styleable.menuItemAttributes);
            String text = typedArray.getString(0);
            // The label is looked up only when attributes are given, so after the one-argument
            // constructor the field stays null.
            this.label = ((TextView) findViewById(R.id.text));
            this.label.setText(text);
            Drawable iconDrawable = typedArray.getDrawable(1);
            ImageView iconView = (ImageView) findViewById(R.id.icon);
            // When no icon attribute is set, the layout's own image is left unchanged.
            if (iconDrawable != null) {
                iconView.setImageDrawable(iconDrawable);
            }
            typedArray.recycle();
            return;
        }
    }
}
