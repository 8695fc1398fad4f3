/*
 * Offers to download and install an APK named by a remote config entry, and shows progress while
 * it downloads. The left button installs the file at once if it already sits at the download path;
 * otherwise it starts a Downloader with this dialog as its listener and reveals the progress
 * views. Each listener callback posts its view changes to the handler. Cancelling only sets the
 * flag that isCancelled returns, and the dialog closes once onFinish reports the outcome.
 */
package com.bradevo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.config.RemoteConfig;
import com.bradevo.download.Downloader;
import com.bradevo.download.Downloader.DownloadListener;
import com.bradevo.service.DownloadEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public final class RootDialog extends BaseDialog
    implements DialogInterface.OnKeyListener, View.OnClickListener, DownloadListener {

  private TextView messageView;

  private ProgressBar progressBar;

  private TextView percentView;

  public TextView sizeView;

  private int percent;

  private Downloader downloader;

  private long downloadedBytes;

  private long totalBytes;

  /**
   * Volatile, so a write from the click handler is seen by whichever thread calls isCancelled.
   */
  private volatile boolean canceled;

  /**
   * Created on the constructing thread's looper, so posted runnables change views on that thread.
   */
  private final Handler handler = new Handler();

  public RootDialog(Context context) {
    super(context);

    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setTitle(R.string.root_now_title);

    final View contentView = inflateContent(R.layout.dialog_progress_bar);
    messageView = (TextView) contentView.findViewById(R.id.message);
    progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
    percentView = (TextView) contentView.findViewById(R.id.progressbar_progress_percent);
    sizeView = (TextView) contentView.findViewById(R.id.progressbar_progress_size);

    setOnKeyListener(this);

    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);

    messageView.setText(R.string.root_now_hint_confirm);
    progressBar.setVisibility(View.GONE);
    percentView.setVisibility(View.GONE);
    sizeView.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    if (v != null)
      switch (v.getId()) {
        case R.id.btn_left:
          String path = getDownloadPath();
          final File file = new File(path);
          // A file left by an earlier download at the same path is reused and installed without
          // downloading again.
          if (file.exists()) {
            AppUtils.installApk(context, path);
            dismiss();
          }
          else {
            // 检查下载目录
            File dir = file.getParentFile();
            // If the folder is missing and can't be created, the dialog shows a failure toast and
            // closes instead of starting a download.
            if (!dir.exists() && !dir.mkdirs()) {
              AppUtils.showToast(context, R.string.root_now_hint_failed);
              dismiss();
              return;
            }

            final DownloadEntry downloadEntry = new DownloadEntry();
            downloadEntry.filePath = path;
            downloadEntry.url = RemoteConfig.getString(context, "root_now_url", "http://files.example/recommend/root.apk");

            downloader = new Downloader(context, downloadEntry, this);
            downloader.start();

            // Hiding the left button stops a second download from starting. The right button stays
            // as cancel.
            leftButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            percentView.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
          }
          break;

        case R.id.btn_right:
          cancelDownload();
          break;

        default:
          break;
      }
  }

  private void cancelDownload() {
    // Before a download starts there is nothing to stop, so the dialog just closes. After that, it
    // waits for onFinish to close it.
    if (downloader != null) {
      canceled = true;
      messageView.setText(R.string.dialog_progress_bar_canceling);
      buttonContainer.setVisibility(View.GONE);
    }
    else {
      dismiss();
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean handled = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      cancelDownload();
      handled = true;
    }
    return handled;
  }

  private String getDownloadPath() {
    String destPath = SettingsStore.getString(context, "settings_font_local_path", "");
    if (TextUtils.isEmpty(destPath)) {
      // With no saved local font path, the file goes to a fixed folder under external storage.
      destPath = Environment.getExternalStorageDirectory().getPath() + "/examplesoft/fonts/local/";
    }
    // The file name is a hash of the download URL, so a changed URL gets a new file, and the
    // exists check in onClick won't reuse the old one.
    destPath += AppUtils.hashString(RemoteConfig.getString(context, "root_now_url", "http://files.example/recommend/root.apk")) + ".apk";
    return destPath;
  }

  @Override
  public boolean isCancelled(int downloadId) {
    return this.canceled;
  }

  @Override
  public void onConnecting(int downloadId) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        messageView.setText(R.string.root_now_hint_connect);
      }
    });

  }

  @Override
  public void onStart(int downloadId) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        MobclickAgent.onEvent(context, "count_root_now_download_start");
        messageView.setText(R.string.root_now_hint_download);
      }
    });
  }

  @Override
  public void onProgress(int downloadId, long written, long total) {
    // Percent is capped at 100: 512 of 2048 bytes gives 25, and bytes written past total still
    // show 100. The values are kept in fields that the posted runnable reads later.
    percent = Math.min((int) (written * 100 / total), 100);
    downloadedBytes = written;
    totalBytes = total;
    handler.post(new Runnable() {
      @Override
      public void run() {
        progressBar.setProgress(percent);
        percentView.setText(percent + "%");
        sizeView.setText(AppUtils.formatSize(downloadedBytes) + "/" + AppUtils.formatSize(totalBytes));
      }
    });
  }

  @Override
  public void onFinish(int downloadId, int state) {
    // State 0 installs from the same path and closes, state 2 is counted as a cancel and closes,
    // and any other state shows a failure toast and closes.
    switch (state) {
      case 0:
        handler.post(new Runnable() {
          @Override
          public void run() {
            MobclickAgent.onEvent(context, "count_root_now_download_success");
            AppUtils.installApk(context, getDownloadPath());
            dismiss();
          }
        });
        break;

      case 2:
        handler.post(new Runnable() {
          @Override
          public void run() {
            MobclickAgent.onEvent(context, "count_root_now_download_canceled");
            dismiss();
          }
        });
        break;

      default:
        handler.post(new Runnable() {
          @Override
          public void run() {
            AppUtils.showToast(context, R.string.root_now_hint_failed);
            dismiss();
          }
        });
        break;
    }

  }
}
