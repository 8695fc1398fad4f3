/*
 * Lists choices as full-width styled buttons under a fixed title. The button bar is hidden, so
 * only the added buttons can be clicked.
 */
package com.bradevo.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bradevo.R;

public class DirectoryChooserDialog extends BaseDialog {
  private static final String TAG = DirectoryChooserDialog.class.getSimpleName();

  public DirectoryChooserDialog(Context context) {
    super(context);
    // init title
    titleText.setText(R.string.directory_chooser_select_sdcard);
    buttonContainer.setVisibility(View.GONE);
  }

  /**
   * Buttons appear in call order. The given listener alone decides what a click does, including
   * whether the dialog closes.
   */
  public final Button addButton(final String label, final View.OnClickListener listener) {
    Button item = new Button(context, null, R.attr.recommendButtonItemStyle);
    item.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    item.setText(label);
    item.setOnClickListener(listener);
    addContent(item);
    return item;
  }
}
