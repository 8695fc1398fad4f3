/*
 * A centred vertical loading indicator, inflated with an icon, a label and a dots field. When its
 * window becomes visible, it starts the icon's frame animation and a self-repeating DotsHandler
 * message loop that rewrites the dots text. When the window is hidden again, it stops the
 * animation and removes the pending message, which ends the loop.
 */
package com.bradevo.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevo.R;

public class LoadingAnimView extends LinearLayout
{
  private Context appContext;
  /**
   * A Handler created with no arguments uses the looper of the constructing thread, so the dots
   * are updated on that thread.
   */
  final DotsHandler handler = new DotsHandler();
  private ImageView icon;
  private TextView loadingText;
  private TextView dotsText;

  public LoadingAnimView(Context context, AttributeSet attributes)
  {
    super(context, attributes);
    appContext = context.getApplicationContext();
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER);
    inflate(this.appContext, R.layout.view_loading_anim, this);
    this.icon = ((ImageView)findViewById(R.id.loading_icon));
    this.loadingText = ((TextView)findViewById(R.id.loading_text));
    this.dotsText = ((TextView)findViewById(R.id.loading_symbol));
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    // The loop starts at arg1 0, so one dot shows first.
    if (visibility == View.VISIBLE)
    {
      ((AnimationDrawable)this.icon.getDrawable()).start();
      // arg1 carries the step count through the loop.
      Message message = this.handler.obtainMessage(1, 0, 0);
      this.handler.sendMessage(message);
      return;
    }
    ((AnimationDrawable)this.icon.getDrawable()).stop();
    // Removing every pending what == 1 message breaks the loop, because each message is what
    // schedules the next one.
    this.handler.removeMessages(1);
  }

  // Cycles the dots text through ".", "..", "..." every 300 ms
  final class DotsHandler extends Handler
  {
    DotsHandler()
    {
    }

    @Override
    public final void handleMessage(Message message)
    {
      // Only what == 1 falls through to the update below. Any other message returns without
      // rescheduling.
      switch (message.what)
      {
      default:
        return;
      case 1:
      }
      // arg1 % 3 gives 0, 1 or 2 extra dots. For example, arg1 4 gives 1, so the text is "..".
      int extraDots = message.arg1 % 3;
      StringBuilder dots = new StringBuilder();
      dots.append(".");
      for (int index = 0; index < extraDots; ++index)
        dots.append(".");
      LoadingAnimView.this.dotsText.setText(dots);
      // The handler reposts itself with arg1 + 1, so it runs until removeMessages(1) is called.
      Message nextMessage = obtainMessage(1, message.arg1 + 1, 0);
      sendMessageDelayed(nextMessage, 300L);
    }
  }
}
