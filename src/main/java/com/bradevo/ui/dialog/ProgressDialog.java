/*
 * Shows a message, a percentage progress bar and a done/total count, with a single cancel button.
 * Cancel and back don't close the dialog. They switch the message to the canceling text and hide
 * the buttons, and the caller closes it with dismiss. Progress comes in through updateProgress.
 */
package com.bradevo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradevo.R;

public class ProgressDialog extends BaseDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

  private final static String TAG = ProgressDialog.class.getName();
  private TextView messageView;
  private ProgressBar progressBar;
  private TextView percentView;
  public TextView sizeView;
  private CancelListener cancelListener;

  public final void setMessage(final String message) {
    messageView.setText(message);
  }

  public ProgressDialog(Context context) {
    super(context);

    setCancelable(false);
    setCanceledOnTouchOutside(false);

    final View contentView = inflateContent(R.layout.dialog_progress_bar);
    messageView = (TextView) contentView.findViewById(R.id.message);
    progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
    percentView = (TextView) contentView.findViewById(R.id.progressbar_progress_percent);
    sizeView = (TextView) contentView.findViewById(R.id.progressbar_progress_size);

    setOnKeyListener(this);

    leftButton.setVisibility(View.GONE);
    rightButton.setText(R.string.common_cancel);
    rightButton.setBackgroundResource(R.drawable.selector_btn_recommend);
    rightButton.setOnClickListener(this);
  }

  /**
   * Integer math truncates: progress 50 of max 120 gives 5000 / 120 = 41, shown as 41% and 50/120.
   * A max of 0 or less skips the division and shows 100%.
   */
  public final void updateProgress(int progress, int max) {
    int percent = 100;
    if (max > 0) {
      percent = progress * 100 / max;
    }
    progressBar.setProgress(percent);
    percentView.setText("" + percent + "%");
    sizeView.setText("" + progress + "/" + max);
  }

  @Override
  public void onClick(View v) {
    if (v != null)
      switch (v.getId()) {
        case R.id.btn_right:
          showCanceling();
          break;

        default:
          break;
      }
  }

  private void showCanceling() {
    messageView.setText(R.string.dialog_progress_bar_canceling);
    buttonContainer.setVisibility(View.GONE);
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean handled = false;
    // Back is handled on both key-down and key-up, with no action check. Other keys are passed on.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showCanceling();
      handled = true;
    }
    return handled;
  }

  public interface CancelListener {
  }
}
