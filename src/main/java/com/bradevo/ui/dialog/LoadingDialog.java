/*
 * Shows an animated spinner and a message, with no title and no buttons, so releasing the back key
 * is the only way the user can close it. The animation runs only while the dialog is attached to a
 * window: it starts in onAttachedToWindow and stops in onDetachedFromWindow.
 */
package com.bradevo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevo.R;

public final class LoadingDialog extends BaseDialog
    implements DialogInterface.OnKeyListener, View.OnClickListener {

  private ImageView loadingIcon;

  private TextView loadingMessage;

  public LoadingDialog(Context context, int stringId) {
    super(context);
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    final View contentView = inflateContent(R.layout.dialog_loading);
    // This view is looked up on the whole dialog rather than on the inflated content. Its drawable
    // must be an AnimationDrawable, because the attach and detach methods cast it.
    loadingIcon = (ImageView) findViewById(R.id.loading_icon);
    loadingMessage = (TextView) contentView.findViewById(R.id.loading_message);

    setOnKeyListener(this);

    titleView.setVisibility(View.GONE);
    buttonContainer.setVisibility(View.GONE);

    loadingMessage.setText(stringId);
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
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        dismiss();
        return true;
      }
      return false;
    }
    return true;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    AnimationDrawable anim = (AnimationDrawable) loadingIcon.getDrawable();
    anim.start();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    AnimationDrawable anim = (AnimationDrawable) loadingIcon.getDrawable();
    anim.stop();
  }
}
