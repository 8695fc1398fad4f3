/*
 * Provides the common frame that every dialog here extends: a title row with icon and text, a
 * content area and a two-button bar, all taken from one layout in the constructor. Subclasses
 * reach these views through the public fields, add their own content with addContent or
 * inflateContent, and replace onKey or the button listeners as they need. Show and dismiss never
 * throw to callers.
 */
package com.bradevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevo.R;

public class BaseDialog extends Dialog implements DialogInterface.OnKeyListener {
  private static final String TAG = BaseDialog.class.getSimpleName();
  public final Context context;
  public View titleView;
  public ImageView titleIcon;
  public TextView titleText;
  public LinearLayout contentView;
  public LinearLayout buttonContainer;
  public Button leftButton;
  public Button rightButton;

  public BaseDialog(Context context) {
    super(context, R.style.BaseDialog);
    this.context = context;
    setContentView(R.layout.dialog_base);

    // Touching outside and the default cancel path can't close the dialog. Only onKey's back
    // handling and the buttons close it.
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    setOnKeyListener(this);

    titleView = findViewById(R.id.title);
    titleIcon = (ImageView) findViewById(R.id.title_icon);
    titleText = (TextView) findViewById(R.id.title_text);
    contentView = (LinearLayout) findViewById(R.id.content);
    buttonContainer = (LinearLayout) findViewById(R.id.btn_container);
    leftButton = (Button) findViewById(R.id.btn_left);
    rightButton = (Button) findViewById(R.id.btn_right);

    // The right button dismisses by default. The left button gets no listener here, so subclasses
    // or callers must set one.
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  @Override
  public void setTitle(int resId) {
    titleText.setText(resId);
  }

  public final Button getLeftButton() {
    return leftButton;
  }

  public final Button getRightButton() {
    return rightButton;
  }

  @Override
  public void show() {
    // Any exception from showing is swallowed, so a failed show just leaves the dialog hidden.
    try {
      super.show();
    } catch (Exception ignored) {

    }
  }

  @Override
  public void dismiss() {
    try {
      // Failures on dismiss are swallowed the same way, so dismissing twice or after the window is
      // gone is silent.
      super.dismiss();
    } catch (Exception ignored) {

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

  public final View addContent(final View view) {
    contentView.addView(view);
    return view;
  }

  public final View inflateContent(final int resId) {
    // Inflating with no parent drops the layout root's own layout params. addView then gives the
    // root the content container's default params.
    return addContent(getLayoutInflater().inflate(resId, null));
  }
}
