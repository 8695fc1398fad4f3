/*
 * Presents single-choice rows under a fixed title, with only a cancel button, which dismisses.
 */
package com.bradevo.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.bradevo.R;

public class FontInstallDialog extends BaseDialog {

  private static final String TAG = FontInstallDialog.class.getSimpleName();

  public FontInstallDialog(Context context) {
    super(context);

    titleText.setText(R.string.font_install_mode_title);

    rightButton.setVisibility(View.GONE);

    leftButton.setText(R.string.common_cancel);
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  /**
   * The listener goes on the whole row, not on the CheckedTextView, and the checked state is set
   * only once here. Nothing here keeps the choices exclusive, so the caller uses the returned view
   * to check or uncheck rows later.
   */
  public final CheckedTextView addSingleChoiceItem(
      final int textId, final View.OnClickListener listener, boolean checked) {
    final String textStr = context.getString(textId);
    final View item = getLayoutInflater().
        inflate(R.layout.list_item_single_choice, null);
    item.setOnClickListener(listener);
    final CheckedTextView itemText = (CheckedTextView) item.findViewById(R.id.checked_text_view);
    itemText.setText(textStr);
    itemText.setChecked(checked);
    addContent(item);
    return itemText;
  }
}
