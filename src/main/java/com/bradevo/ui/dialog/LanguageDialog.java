/*
 * Shows a list of check-box rows for picking languages under a fixed title, each row followed by a
 * divider. The buttons keep the base frame's behaviour.
 */
package com.bradevo.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bradevo.R;

public class LanguageDialog extends BaseDialog {

  private static final String TAG = LanguageDialog.class.getSimpleName();

  /**
   * Shared by every row. It finds the check box inside the clicked row and toggles it, which fires
   * that box's own checked-change listener, so a tap anywhere on the row acts like a tap on the
   * box.
   */
  private View.OnClickListener toggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
      checkBox.toggle();
    }
  };

  public LanguageDialog(Context context) {
    super(context);
    // init title
    titleText.setText(R.string.font_dialog_select_language_title);
  }

  public final View addCheckBoxItem(final int textId, final boolean checked,
                                    final CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
    final String textStr = context.getString(textId);
    final View item = inflateContent(R.layout.list_item_checkbox_text);
    final TextView itemText = (TextView) item.findViewById(R.id.text);
    itemText.setText(textStr);
    final CheckBox itemCheckBox = (CheckBox) item.findViewById(R.id.checkbox);
    itemCheckBox.setChecked(checked);
    itemCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    item.setOnClickListener(toggleListener);
    // add divider
    inflateContent(R.layout.view_list_divider_horizontal);
    return item;
  }
}
