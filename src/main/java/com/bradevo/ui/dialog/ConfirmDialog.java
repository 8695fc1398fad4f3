/*
 * Builds a message dialog that has a hint line and a no-remind check box under the message, on the
 * shared frame. Both constructors run initViews before setting the text, because messageView
 * exists only once the layout is inflated.
 */
package com.bradevo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradevo.R;

public final class ConfirmDialog extends BaseDialog
    implements DialogInterface.OnKeyListener, View.OnClickListener {

  /**
   * Public so callers can read whether the user ticked it once the dialog closes.
   */
  public CheckBox noRemindBox;

  private TextView messageView;

  private TextView hintView;

  public ConfirmDialog(Context context, CharSequence message) {
    super(context);
    initViews();

    messageView.setText(message);
  }

  public ConfirmDialog(Context context, int messageResId) {
    super(context);
    initViews();

    messageView.setText(messageResId);
  }

  private void initViews() {
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    final View contentView = inflateContent(R.layout.dialog_confirm);
    messageView = (TextView) contentView.findViewById(R.id.message);
    hintView = (TextView) contentView.findViewById(R.id.hint);
    noRemindBox = (CheckBox) contentView.findViewById(R.id.no_remind);

    setOnKeyListener(this);

    // Replaces the base listener, though the right button still only dismisses, through onClick
    // below. The left button's action is left to the caller.
    rightButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v != null)
      switch (v.getId()) {
        case R.id.btn_right:
          dismiss();
          break;

        default:
          break;
      }
  }

  @Override
  public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        dismiss();
        return true;
      }
      return false;
    }
    return true;
  }

}
