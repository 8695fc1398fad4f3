/*
 * Shows a preview of a backed-up font and lets the user delete it or install it into the system
 * font directories. The preview lines are built in onCreate from the entry that the launching
 * intent describes. The delete and install buttons share onClick, which does nothing while an
 * InstallFontTask is still running. That task asks which languages to install, copies the chosen
 * files through a root shell in the background, and then shows a reboot dialog or a no-root
 * dialog. The static copyFont and dialog helpers use no instance state, so any activity can call
 * them.
 */
package com.bradevo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.ads.MediavAds;
import com.bradevo.config.RemoteConfig;
import com.bradevo.entry.BackupFontEntry;
import com.bradevo.root.RootShell;
import com.bradevo.ui.dialog.ConfirmDialog;
import com.bradevo.ui.dialog.LanguageDialog;
import com.bradevo.ui.dialog.LoadingDialog;
import com.bradevo.ui.dialog.RootDialog;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.AppUtils;
import com.bradevo.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class BackupFontPreviewActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = BackupFontPreviewActivity.class.getSimpleName();

    Context context;

    private LinearLayout previewContainer;

    private BackupFontEntry fontData;

    /**
     * The languages to install. They keep their values between openings of the language dialog,
     * because the checkboxes start from them and write back to them. Only
     * InstallFontTask.doInBackground reads them.
     */
    private boolean showEnglish = true;
    private boolean showChinese = true;


    private AdsController adsController = new MediavAds();

    /**
     * Non-null from the moment an install is started until onPostExecute clears it. While it is
     * set, onClick returns at once, so a second install or a delete cannot start.
     */
    private InstallFontTask installTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        // Registers this screen with the process exit manager under TAG. onDestroy removes the
        // same entry.
        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.activity_backup_font_preview);

        Intent intent = getIntent();
        // Finishing here, before fontData is assigned, keeps the code below from running without
        // an entry.
        if (intent == null) {
            finish();
            return;
        }

        // The entry is built from the string extra, and loadInfo runs before its name, paths or
        // typeface are read below.
        fontData = new BackupFontEntry(intent.getStringExtra("extra_font_data"));
        fontData.loadInfo();

        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        actionBar.titleView.setText(fontData.name);

        previewContainer = (LinearLayout) findViewById(R.id.font_preview_container);
        // Clearing the container first makes the six lines below its only children, in the order
        // they are added.
        previewContainer.removeAllViews();

        Typeface typeface = fontData.loadTypeface();

        // The second number is the text size in scaled pixels and the third is the top margin in
        // raw pixels. The app name line is the largest at 36.
        addLineFromResource(R.string.font_local_preview_font_line_name, 18, 0, typeface);
        addLine(getString(R.string.app_name), 36, 30, typeface);
        addLineFromResource(R.string.font_local_preview_font_line_description, 18, 10, typeface);
        addLineFromResource(R.string.font_local_preview_font_line_number, 24, 30, typeface);
        addLineFromResource(R.string.font_local_preview_font_line_abc_lower, 18, 20, typeface);
        addLineFromResource(R.string.font_local_preview_font_line_abc_upper, 18, 20, typeface);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        adsController.attachToActivity(this);
    }

    private void addLineFromResource(int resId, int size, int topMargin, Typeface typeface) {
        addLine(getString(resId), size, topMargin, typeface);
    }

    /**
     * Builds one wrap-content TextView in the preview typeface and dark colour and appends it to
     * previewContainer. Lines stack in call order.
     */
    private void addLine(String text, int size, int topMargin, Typeface typeface) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTypeface(typeface);
        textView.setTextColor(context.getResources().getColor(R.color.dark));
        previewContainer.addView(textView);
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
        // The ads controller is released before the activity is torn down, mirroring
        // attachToActivity in onCreate.
        adsController.release();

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
        // An install is in progress, so clicks are ignored until InstallFontTask.onPostExecute
        // resets the field.
        if (installTask != null) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_left:
                // Delete confirmation. Yes deletes the entry's files and closes this screen. No or
                // the back key only closes the dialog.
                final ConfirmDialog dialog = new ConfirmDialog(this,
                        AppUtils.getFormattedString(context, R.string.common_delete_confirm, new String[] { fontData.name }));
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
                        fontData.deleteFiles(context);
                        finish();
                    }
                });

                // The dialog is not cancelable, but the key listener still lets back dismiss it.
                // It returns true only for back, so every other key is passed on.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            handled = true;
                        }
                        return handled;
                    }
                });

                // The dialog is skipped once the activity is finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.btn_right:
                final LanguageDialog languageDialog = new LanguageDialog(this);
                // Each checkbox writes straight into its field. A change stays in effect even if
                // the dialog is closed without installing.
                languageDialog.addCheckBoxItem(R.string.font_language_english, showEnglish, new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showEnglish = isChecked;
                    }
                });
                languageDialog.addCheckBoxItem(R.string.font_language_chinese, showChinese, new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showChinese = isChecked;
                    }
                });
                languageDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // At least one language must stay checked. Otherwise a toast is shown and
                        // the dialog stays open for another choice.
                        if (!showChinese && !showEnglish) {
                            AppUtils.showToast(context, R.string.common_at_least_one);
                        } else {
                            // installTask is assigned before execute, so the guard in onClick
                            // takes effect before the background work starts.
                            installTask = new InstallFontTask();
                            installTask.execute();

                            languageDialog.dismiss();
                        }
                    }
                });

                if (!isFinishing()) {
                    languageDialog.show();
                }
                break;
        }
    }

    /**
     * The loading dialog opens on the UI thread, the file copies run in doInBackground, and
     * onPostExecute maps the result code to a dialog and clears installTask.
     */
    final class InstallFontTask extends AsyncTask<Integer, Integer, Integer> {

        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(BackupFontPreviewActivity.this, R.string.font_local_message_installing_font);
            loadingDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The result is a code: 10 means no root shell, 0 means the copies were attempted.
            // onPostExecute switches on these two values.
            if (!RootShell.isRooted()) {
                return 10;
            } else {

                // Remount /system/fonts/ as rw.
                RootShell.remount("/system/fonts/", "RW");
                // For one device brand the Chinese font overwrites two system font files.
                // Elsewhere it replaces DroidSansFallback.ttf, unless the config route below
                // applies.
                if (showChinese) {
                    if (AppUtils.isDeviceBrand("vivo")) {
                        copyFont(fontData.chineseFontPath, "/system/fonts/DroidSansFallback.ttf");
                        copyFont(fontData.chineseFontPath, "/system/fonts/NanumGothic.ttf");

                    } else {

                        // The config route needs the system fallback XML, checked through the root
                        // shell, and the entry's own config file, checked locally. The font then
                        // goes in as an extra file and the entry's config replaces the system XML.
                        if (RootShell.fileExists("/system/etc/fallback_fonts.xml")
                                && fontData.configPath != null && new File(fontData.configPath).exists()) {
                            copyFont(fontData.chineseFontPath, "/system/fonts/whatsfont.ttf");
                            copyFont(fontData.configPath, "/system/etc/fallback_fonts.xml");
                        } else {
                            copyFont(fontData.chineseFontPath, "/system/fonts/DroidSansFallback.ttf");
                        }
                    }
                }

                // The English font replaces DroidSans.ttf. Its sibling is found by replacing every
                // "en.ttf" in the path, so "/a/en.ttf" becomes "/a/rcr.ttf" and replaces
                // RobotoCondensed-Regular.ttf. copyFont skips the sibling if that file does not
                // exist.
                if (showEnglish) {
                    copyFont(fontData.englishFontPath, "/system/fonts/DroidSans.ttf");
                    copyFont(fontData.englishFontPath.replace("en.ttf", "rcr.ttf"),
                            "/system/fonts/RobotoCondensed-Regular.ttf");
                }

                return 0;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The loading dialog is closed before either result dialog can open.
            loadingDialog.dismiss();

            // Any code other than 0 or 10 opens no dialog, but installTask is still cleared so the
            // buttons work again.
            switch (result) {
                case 0:
                    showInstallSuccessDialog(BackupFontPreviewActivity.this);
                    break;
                case 10:
                    showNoRootDialog(BackupFontPreviewActivity.this);
                    break;
            }

            installTask = null;
        }
    }

    /**
     * Copies one font file over a system path through the root shell. It does nothing unless
     * fontPath is non-null and names an existing file.
     */
    public static boolean copyFont(String fontPath, String toPath) {
        if (fontPath != null && new File(fontPath).exists()) {
            // An existing target is resolved to its canonical path, which follows symlinks, so the
            // truncate, copy and chmod reach the real file. If that fails, the given path is kept.
            if (new File(toPath).exists()) {
                try {
                    toPath = new File(toPath).getCanonicalPath();

                } catch (Exception ignore) {

                }
            }

            // The target is truncated first, then the copy runs. Each call gets a file length
            // divided by 100: the old target's length for truncate (0 if it is missing) and the
            // source's length for the copy. A 2,500,000-byte source passes 25,000.
            RootShell.truncate(toPath, new File(toPath).length() / 100);
            RootShell.copyFile(fontPath, toPath, new File(fontPath).length() / 100);
            // Mode 644 gives the owner read-write access and everyone else read access. The path
            // is single-quoted for the shell command.
            RootShell.execute("chmod 644 '" + toPath + "'", 2000L);
        }
        return false;
    }

    /**
     * The dialog shown once the fonts are written: reboot now through the root shell, or later.
     */
    public static void showInstallSuccessDialog(final Activity activity) {
        final ConfirmDialog successDialog = new ConfirmDialog(activity,
                R.string.font_dialog_message_install_success);
        successDialog.setTitle(R.string.common_hint);
        successDialog.getLeftButton().setText(R.string.font_button_reboot_now);
        successDialog.getRightButton().setText(R.string.font_button_reboot_later);
        // Only the reboot button gets a listener here. It sends "reboot" through the root shell
        // before dismissing the dialog.
        successDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RootShell.execute("reboot", 1000L);
                successDialog.dismiss();
            }
        });

        if (!activity.isFinishing()) {
            successDialog.show();
        }
    }

    /**
     * The dialog shown when there is no root: root help, or root now.
     */
    public static void showNoRootDialog(final Activity activity) {
        // The application context is used for the package lookups and launches below, which can
        // run after the dialog is gone.
        final Context context = activity.getApplicationContext();
        final ConfirmDialog noRootDialog = new ConfirmDialog(activity,
                R.string.root_dialog_message_no_root_access);
        noRootDialog.setTitle(R.string.common_warning);
        noRootDialog.rightButton.setText(R.string.common_i_know);
        noRootDialog.leftButton.setText(R.string.root_help_title);
        noRootDialog.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RootHelpActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                noRootDialog.dismiss();
            }
        });

        // This label replaces the one set a few lines above, so the right button offers rooting
        // now.
        noRootDialog.rightButton.setText(R.string.root_now_title);
        noRootDialog.rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noRootDialog.dismiss();

                // The package to launch comes from remote config, with a default. If that package
                // is not installed, the fixed list below is tried in order, and a RootDialog is
                // shown if none of them is installed.
                String rootPackage = RemoteConfig.getString(activity,
                        "root_now_package", "com.zhiqupk.root");

                if (!AppUtils.isPackageInstalled(context, rootPackage)) {
                    // The list is split on ";" and empty entries are skipped. The method returns
                    // after the first installed package is launched, so at most one is started.
                    for (String candidate : "com.kingroot.RushRoot;com.zhiqupk.root;com.qihoo.permroot;com.baidu.easyroot".split(";")) {
                        if (!TextUtils.isEmpty(candidate) && AppUtils.isPackageInstalled(context, candidate)) {
                            AppUtils.launchPackage(context, candidate);
                            return;
                        }
                    }
                    new RootDialog(activity).show();
                } else {
                    AppUtils.launchPackage(context, rootPackage);
                }
            }
        });

        if (!activity.isFinishing()) {
            noRootDialog.show();
        }
    }
}
