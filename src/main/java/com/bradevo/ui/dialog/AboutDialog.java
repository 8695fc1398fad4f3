/*
 * Shows a one-button about box with the app name, launcher icon and installed version name, built
 * on the shared dialog frame. Callers use the static showAbout, and because the constructor is
 * private, each call builds and shows a fresh instance.
 */
package com.bradevo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradevo.R;

public final class AboutDialog extends BaseDialog implements DialogInterface.OnKeyListener {

  public static void showAbout(final Activity activity) {
    final AboutDialog dialog = new AboutDialog(activity);
    dialog.show();
  }

  private AboutDialog(final Context context) {
    super(context);
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    final View contentView = inflateContent(R.layout.dialog_about);
    final TextView versionView = (TextView) contentView.findViewById(R.id.version);
    try {
      // Flags 0 asks only for basic package info. If the lookup throws, the version line shows the
      // about title string instead of staying empty.
      final String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      versionView.setText(versionName);
    } catch (Exception e) {
      versionView.setText(R.string.about_title);
    }

    setOnKeyListener(this);

    titleText.setText(R.string.app_name);
    titleIcon.setImageResource(R.drawable.ic_launcher);
    titleIcon.setVisibility(View.VISIBLE);

    leftButton.setText(R.string.common_close);
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    rightButton.setVisibility(View.GONE);
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Every key-down event is consumed. On key-up only back closes the dialog; other keys are
    // passed on.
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
