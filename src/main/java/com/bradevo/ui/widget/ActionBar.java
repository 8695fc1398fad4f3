/*
 * A toolbar view: it inflates a layout holding a left image button, a title, an edit field and a
 * right-hand action container, then applies the title and icon from XML attributes. Callers then
 * append icon or text buttons to the right container with addRightButton or addTextButton, and
 * hook text listeners onto the edit field with addTextWatcher. leftButton and titleView are public
 * so callers can change them directly. The view lookups happen in init, so both constructors must
 * run it before any add method is called.
 */
package com.bradevo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevo.R;

public class ActionBar extends LinearLayout {
    public ImageButton leftButton;
    public TextView titleView;
    private LinearLayout actionContainer;
    private Context context;
    private EditText editText;
    /**
     * Starts at zero and goes up by one for each addRightButton or addTextButton call.
     */
    private int itemCount;

    public ActionBar(Context context) {
        super(context);
        init(context, null);
    }

    public ActionBar(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context, attributes);
        this.itemCount = 0;
    }

    /**
     * Both constructors call this. The layout is inflated into this view first, so the
     * findViewById lookups after it find the children. With no attributes, the title and icon keep
     * whatever the layout defines.
     */
    private void init(Context context, AttributeSet attributes) {
        this.context = context;
        inflate(context, R.layout.view_action_bar, this);
        this.leftButton = ((ImageButton) findViewById(R.id.left));
        this.titleView = ((TextView) findViewById(R.id.title));
        this.editText = ((EditText) findViewById(R.id.edit_text));
        this.actionContainer = (LinearLayout) findViewById(R.id.action_container);
        if (attributes != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributes,
                    R.styleable.actionBarAttributes);
            // Index 0 is read as the title string and index 1 as the left icon drawable.
            String title = typedArray.getString(0);
            if (title != null) {
                this.titleView.setText(title);
            }
            Drawable icon = typedArray.getDrawable(1);
            if (icon != null) {
                this.leftButton.setImageDrawable(icon);
            } else {
                // No icon: hide the button but keep its width as a left margin
                this.leftButton.setVisibility(View.INVISIBLE);
                // This cast needs the button's layout params to be LinearLayout.LayoutParams, so
                // its parent in the inflated layout must be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.leftButton
                        .getLayoutParams();
                layoutParams.width = ((int) getResources()
                        .getDimension(R.dimen.activity_left_margin));
                this.leftButton.setLayoutParams(layoutParams);
                requestLayout();
            }
            // The TypedArray goes back to a shared pool here, so it must come after the last get
            // call.
            typedArray.recycle();
        }
    }

    /**
     * Creates a button styled by actionbarRightItemStyle, with a fixed width from a dimension
     * resource and the full bar height, and its icon drawn unscaled and centred. Index -1 appends
     * it, so buttons appear left to right in call order. The button is returned so the caller can
     * change it later.
     */
    public final ImageButton addRightButton(int iconDrawable, View.OnClickListener listener) {
        ImageButton imageButton = new ImageButton(this.context, null,
                R.attr.actionbarRightItemStyle);
        imageButton.setLayoutParams(new ViewGroup.LayoutParams((int) this.context
                .getResources().getDimension(R.dimen.actionbar_right_button_width),
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageButton.setImageResource(iconDrawable);
        imageButton.setScaleType(ImageView.ScaleType.CENTER);
        // Every button added here gets the same content description string.
        imageButton.setContentDescription(this.context.getString(R.string.common_hint));
        imageButton.setOnClickListener(listener);
        this.actionContainer.addView(imageButton, -1);
        requestLayout();
        this.itemCount++;
        return imageButton;
    }

    /**
     * Adds a text item that wraps its text width and always shows the same string resource. It is
     * appended after any items already present.
     */
    public final TextView addTextButton(View.OnClickListener listener) {
        TextView textView = new TextView(this.context, null, R.attr.actionbarTextItemStyle);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setText(R.string.font_category_title);
        textView.setOnClickListener(listener);
        this.actionContainer.addView(textView);
        requestLayout();
        this.itemCount++;
        return textView;
    }

    /**
     * Each call adds another watcher to the edit field, and earlier watchers stay attached.
     */
    public final void addTextWatcher(TextWatcher textWatcher) {
        this.editText.addTextChangedListener(textWatcher);
    }
}
