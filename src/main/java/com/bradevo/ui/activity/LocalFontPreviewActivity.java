/*
 * Previews a font found at the file path passed in the "extra_font_data" extra, and offers to
 * delete it or run an install-type action on it. onCreate shows a loading dialog and starts a
 * background thread. That thread builds a LocalFontEntry, loads its info, picks a FontAction
 * subclass from the mode in FontSettingsHelper, and calls checkInstalled(). It then stores the
 * entry in fontData and sends message 1 to PreviewHandler, which runs on the main thread: it
 * closes the dialog, sets the title and fills previewContainer with sample lines in the font's
 * typeface. Both buttons do nothing until fontData is set.
 */
package com.bradevo.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.ads.MediavAds;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.install.FontAction;
import com.bradevo.install.HwThemeExport;
import com.bradevo.install.LocalFontInstaller;
import com.bradevo.install.PackageInstallPreview;
import com.bradevo.install.SystemFontInstaller;
import com.bradevo.ui.dialog.ConfirmDialog;
import com.bradevo.ui.dialog.LoadingDialog;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.AppUtils;
import com.bradevo.util.FontSettingsHelper;
import com.bradevo.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

public class LocalFontPreviewActivity extends FragmentActivity implements OnClickListener {

    private static final String TAG = LocalFontPreviewActivity.class.getSimpleName();

    /**
     * Application context, used for process registration, the built TextViews, string formatting
     * and file deletion, so none of them holds this activity.
     */
    Context context;

    private LinearLayout previewContainer;

    private LoadingDialog loadingDialog;

    LocalFontEntry fontData;

    /**
     * Starts as a plain FontAction so onDestroy's stop() has an object before the worker thread
     * replaces it.
     */
    FontAction fontAction = new FontAction();

    /**
     * Attached to this activity in onCreate and released in onDestroy.
     */
    private AdsController adsController = new MediavAds();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activity_local_font_preview);
        Intent intent = getIntent();

        // With no intent, the screen closes before the dialog, ads or thread are set up. The null
        // check on loadingDialog in onDestroy covers this path.
        if (intent == null) {
            finish();
        } else {
            ActionBar actionbar = (ActionBar) findViewById(R.id.action_bar);
            actionbar.leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            });

            previewContainer = (LinearLayout) findViewById(R.id.font_preview_container);

            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);

            // Dialog
            loadingDialog = new LoadingDialog(this, R.string.font_online_preview_loading);
            loadingDialog.show();

            adsController.attachToActivity(this);

            // A missing extra gives null, which is passed to LocalFontEntry as it is.
            final String apkPath = intent.getStringExtra("extra_font_data");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Background priority keeps the file parsing and install check from competing
                    // with the UI thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // Build font entry
                    LocalFontEntry fontEntry = new LocalFontEntry(apkPath);
                    fontEntry.loadInfo();

                    // Modes 1 to 4 each pick a different action. Any other value, for example 0,
                    // falls to the default and gets the same SystemFontInstaller as mode 1.
                    switch (FontSettingsHelper.getFontInstallMode(context)) {
                        case 1:
                            // System font installer
                            fontAction = new SystemFontInstaller(LocalFontPreviewActivity.this, fontEntry);
                            break;
                        case 2:
                            // Package installation
                            fontAction = new PackageInstallPreview(LocalFontPreviewActivity.this, fontEntry);
                            break;
                        case 3:
                            // Local font installer
                            fontAction = new LocalFontInstaller(LocalFontPreviewActivity.this, fontEntry);
                            break;
                        case 4:
                            // Theme exporter
                            fontAction = new HwThemeExport(LocalFontPreviewActivity.this, fontEntry);
                            break;
                        default:
                            // Default: system font installer
                            fontAction = new SystemFontInstaller(LocalFontPreviewActivity.this, fontEntry);
                            break;
                    }
                    // Runs on the worker thread before fontData is assigned. Since onClick waits
                    // for fontData, the install check has always finished before either button
                    // does anything.
                    fontAction.checkInstalled();
                    // Assigned after the action is chosen and checked, so a non-null fontData
                    // means the whole load is done.
                    fontData = fontEntry;

                    // What 1 is the only message PreviewHandler acts on.
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        adsController.release();
        // Stops whichever action is current at this point. That is the initial plain FontAction if
        // the worker has not yet replaced it.
        fontAction.stop();
        // Closed with the window, so a load that ends later finds nothing to dismiss.
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the background load is running.
        if (fontData == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_left:
                // The font's name is formatted into the delete-confirmation text.
                final ConfirmDialog dialog = new ConfirmDialog(this, AppUtils.getFormattedString(context, R.string.common_delete_confirm, new String[]{fontData.name}));
                // The left button is "yes", styled as a warning, and the right button is "no",
                // styled grey.
                dialog.leftButton.setText(R.string.common_yes);
                dialog.leftButton.setBackgroundResource(R.drawable.selector_btn_warning);
                dialog.rightButton.setText(R.string.common_no);
                dialog.rightButton.setBackgroundResource(R.drawable.selector_btn_grey);
                dialog.rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.leftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Removes the font's files, then closes this screen with the same slide
                        // animation used for the other exits.
                        fontData.deleteFiles(context);
                        finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                });
                // Not cancelable, so neither touching outside nor the default back behaviour
                // closes it. The key listener below brings back only the back key, which dismisses
                // the dialog and consumes the event.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (KeyEvent.KEYCODE_BACK == keyCode) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                // Avoids attaching the dialog to a window that is already being closed.
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.btn_right:
                if (fontAction != null) {
                    fontAction.start();
                }
                break;
        }
    }

    /**
     * Created during instance setup on the main thread, so the no-argument Handler uses the main
     * looper. This lets the worker thread's message touch views safely.
     */
    final PreviewHandler handler = new PreviewHandler();

    final class PreviewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Dismissed before the fontData check, so the dialog closes even when nothing
                    // can be shown.
                    loadingDialog.dismiss();

                    if (fontData != null) {
                        // Load typeface
                        ActionBar actionbar = (ActionBar) findViewById(R.id.action_bar);
                        actionbar.titleView.setText(fontData.name);

                        // The typeface is loaded here on the main thread, after the entry's info
                        // was read in the background.
                        Typeface typeface = fontData.loadTypeface();

                        // Clears earlier lines, so a repeated message 1 does not duplicate the
                        // preview.
                        previewContainer.removeAllViews();

                        // Font preview
                        addPreviewLine(R.string.font_local_preview_font_line_name, 18, 0, typeface);
                        // The size is in scaled sp and the margin in raw pixels. This line shows
                        // the app name at 36sp with a 30px gap above it.
                        addPreviewLine(R.string.app_name, 36, 30, typeface);
                        addPreviewLine(R.string.font_local_preview_font_line_description, 18, 10, typeface);
                        addPreviewLine(R.string.font_local_preview_font_line_number, 24, 30, typeface);
                        addPreviewLine(R.string.font_local_preview_font_line_abc_lower, 18, 20, typeface);
                        addPreviewLine(R.string.font_local_preview_font_line_abc_upper, 18, 20, typeface);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends one wrap-content TextView to previewContainer. setTextSize(float) treats textSize as
     * sp, while topMargin is taken as pixels, and the colour comes from R.color.dark.
     */
    private void addPreviewLine(int textResId, int textSize, int topMargin, Typeface typeface) {
        String text = getString(textResId);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTypeface(typeface);
        textView.setTextColor(context.getResources().getColor(R.color.dark));
        previewContainer.addView(textView);
    }

}
