/*
 * Builds the settings screen from stored values and rewrites them on click: the install mode
 * through a single-choice dialog, the ads switch through AdsController, and the font folder
 * through the result from DirectoryChooserActivity. Every change ends in refresh, which reads all
 * three values again rather than patching one view, so the screen shows what was stored. The
 * activity's tag is held in ProcessExitManager from onCreate to onDestroy.
 */
package com.bradevo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.collector.LocalFontCollector;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.dialog.FontInstallDialog;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.FontSettingsHelper;
import com.bradevo.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings screen: the font install mode, the remove-ads switch (when ads may be closed) and the
 * folder scanned for local fonts, picked through DirectoryChooserActivity.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * The request code that marks the directory chooser's result in onActivityResult.
     */
    private static final int REQUEST_LOCAL_PATH = 1;

    /**
     * Install modes in FontSettingsHelper's numbering (1 root replace, 2 package install, 3 MIUI
     * theme, 4 Huawei theme) and the label of each; a mode's label is at its number minus one.
     */
    private static final int[] INSTALL_MODE_LABELS = {
            R.string.font_install_mode_root_replace,
            R.string.font_install_mode_samsung_install,
            R.string.font_install_mode_miui_theme,
            R.string.font_install_mode_huawei_theme
    };

    Context context;

    private TextView installModeView;

    private CheckBox removeAdsBox;

    private TextView localPathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        installModeView = (TextView) findViewById(R.id.setting_font_install_mode);
        findViewById(R.id.setting_font_install_mode_container).setOnClickListener(this);

        removeAdsBox = (CheckBox) findViewById(R.id.setting_common_remove_ads_checkbox);
        // When ads cannot be closed, the row and its divider are hidden and get no listener, so
        // the toggle case in onClick is never reached.
        if (AdsController.isAdsCloseable(this)) {
            findViewById(R.id.setting_common_remove_ads_container).setOnClickListener(this);
        } else {
            findViewById(R.id.setting_common_remove_ads_container).setVisibility(View.GONE);
            findViewById(R.id.setting_common_remove_ads_divider).setVisibility(View.GONE);
        }

        localPathView = (TextView) findViewById(R.id.setting_font_local_path);
        findViewById(R.id.setting_font_local_path_container).setOnClickListener(this);

        // All the views must be found before refresh, which writes into each of them.
        refresh();
    }

    /**
     * Shows the stored values: the install mode's label, the ads box (checked while ads are off)
     * and the font folder.
     */
    final void refresh() {
        int mode = FontSettingsHelper.getFontInstallMode(context);
        // A mode outside 1..4, such as 0 or 5, has no label and leaves the text blank instead of
        // indexing past the array.
        if (mode >= 1 && mode <= INSTALL_MODE_LABELS.length) {
            installModeView.setText(INSTALL_MODE_LABELS[mode - 1]);
        } else {
            installModeView.setText("");
        }
        // Checked means ads are off for this activity.
        removeAdsBox.setChecked(!AdsController.isAdsEnabledFor(this));
        localPathView.setText(LocalFontCollector.getLocalDir(context));
    }

    /**
     * Lists every mode with the stored one preselected; choosing one writes its number under
     * font_install_mode, closes the dialog and redraws.
     */
    final void showInstallModeDialog() {
        final FontInstallDialog dialog = new FontInstallDialog(this);
        int current = FontSettingsHelper.getFontInstallMode(context);
        for (int i = 0; i < INSTALL_MODE_LABELS.length; i++) {
            // Copied into a final local on each pass, so each item's listener keeps its own
            // number; for example, the third item stores 3.
            final int mode = i + 1;
            dialog.addSingleChoiceItem(INSTALL_MODE_LABELS[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsStore.putInt(context, "font_install_mode", mode);
                    dialog.dismiss();
                    refresh();
                }
            }, mode == current);
        }
        // A dialog shown while the activity is finishing would have no live window to attach to.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.setting_font_install_mode_container:
                showInstallModeDialog();
                break;
            case R.id.setting_common_remove_ads_container:
                // The switch flips whatever state AdsController holds, and refresh then reads it
                // back into the checkbox.
                AdsController.toggleAds(this);
                refresh();
                break;
            case R.id.setting_font_local_path_container:
                startActivityForResult(new Intent(this, DirectoryChooserActivity.class), REQUEST_LOCAL_PATH);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or one that returns no data, leaves the stored folder as it is.
        if (requestCode == REQUEST_LOCAL_PATH && resultCode == RESULT_OK && data != null) {
            String directory = data.getStringExtra("extra_directory");
            // An empty or missing path is ignored too, so this step never stores a blank folder.
            if (!TextUtils.isEmpty(directory)) {
                SettingsStore.putString(context, "settings_font_local_path", directory);
                // Both lists read this folder: they rescan it at once.
                sendBroadcast(new Intent("com.bradevo.collector.LocalFontCollector.ACTION_ENTRY_CHANGED"));
                sendBroadcast(new Intent("com.bradevo.collector.BackupFontCollector.ACTION_ENTRY_CHANGED"));
                refresh();
            }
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
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
