/*
 * Runs the app's main screen: a ViewPager whose pages come from a list of TabHolder entries, each
 * pairing a load-aware fragment with its bottom tab button. onCreate sets up analytics, updates
 * and ads, then fills the tab list with two fixed tabs plus one or two more chosen by the font
 * install mode, and selects tab 0. selectTab keeps the pager, the button highlight and fragment
 * loading in step, whether it is reached from a button click or a swipe. Lifecycle callbacks
 * forward start, stop and activity results to the tab named by currentTab. The back key either
 * finishes at once or shows an exit dialog whose kind is kept in settings, and that dialog's
 * buttons lead to share, rateApp or splash ads.
 */
package com.bradevo.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.config.RemoteConfig;
import com.bradevo.root.RootShell;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.dialog.ConfirmDialog;
import com.bradevo.ui.fontlist.BackupFontListFragment;
import com.bradevo.ui.fontlist.InstalledFontFragment;
import com.bradevo.ui.fontlist.LoadAwareFragment;
import com.bradevo.ui.fontlist.LocalFontListFragment;
import com.bradevo.ui.fontlist.MainMenuFragment;
import com.bradevo.ui.fontlist.OnlineFontFragment;
import com.bradevo.util.AppUtils;
import com.bradevo.util.FontSettingsHelper;
import com.bradevo.util.ProcessExitManager;
import com.bradevo.util.SignatureUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Reads the shared tabs list on every call, so page count and order follow whatever onCreate
     * added; notifyDataSetChanged must run after the list changes.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter{
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position is the page index, which is also the index in tabs and the tag on that
            // tab's button.
            return tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;
    /**
     * The list index is the page index and the button tag. onCreate adds entries in order 0, 1, 2
     * and maybe 3, so each add(i, ...) lands at the end of the list.
     */
    private ArrayList<TabHolder> tabs = new ArrayList<TabHolder>();
    /**
     * -1 means no tab has been selected yet, so the first selectTab(0) differs from it and runs.
     * While it is -1, the tabs.get(currentTab) calls below throw, and their catch blocks drop the
     * error.
     */
    private int currentTab = -1;


    /**
     * Application context taken in onCreate, used for settings, remote config, analytics and the
     * exit manager; dialogs and intents that need an activity use this instead.
     */
    Context context;
    /**
     * The exit dialog now shown by the back key, or null. Its dismiss listener resets it to null,
     * and a back press while it is showing only closes it.
     */
    ConfirmDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        // Registers this activity under TAG; onDestroy removes the same entry, so the two calls
        // must stay paired.
        ProcessExitManager.getInstance(context).addEntry(TAG);
        // finish() only schedules the close. onCreate does not return here, so the layout and tabs
        // below are still built.
        if (!SignatureUtils.hasValidSignature(context)) {
            finish();
        }
        setContentView(R.layout.activity_main);

        // All setup steps share one try, so an exception in any of them skips the rest of them, up
        // to and including the ads call, while the tab setup after the catch still runs.
        try {
            // 初始化各个服务
            RootShell.logCommands = false;
            com.umeng.a.a_2.b();
            com.umeng.a.a_2.a();
            com.umeng.b.b.a();

            // Channel name from manifest meta-data; when it is empty, the whole auto-update branch
            // is skipped.
            String channel = AppUtils.getMetaData(context, "UMENG_CHANNEL");
            if (!TextUtils.isEmpty(channel)) {
                String skipChannelsConf = RemoteConfig.getString(context, "close_auto_update_channels");
                // 指定特定渠道关闭自动更新
                if (TextUtils.isEmpty(skipChannelsConf)) {
                    skipChannelsConf = "googleplay";
                }
                // The remote value is matched with contains, so any substring counts: with
                // "googleplay,storea" and channel "storea" the call below is skipped, and a
                // channel whose name is part of a longer listed name is skipped too.
                if (!skipChannelsConf.contains(channel)) {
                    com.umeng.b.b.a(this);
                }
            }

            com.umeng.a.a_2.c(this);

            AdsController.enablePopupAds(this);
        } catch (Exception ignore) {}

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);

        // Tabs 0 and 1 are fixed. Mode 1 then adds the backup list at 2 and the menu at 3, and
        // mode 2 adds the installed list at 2 and the menu at 3. Modes 3 and 4 hide the third
        // button and put the menu at 2. Any other mode leaves two tabs. Each button's tag must
        // equal its index in tabs, because the click listener passes the tag to selectTab.
        TabHolder tabHolder;
        tabHolder = new TabHolder();
        tabHolder.fragment = new OnlineFontFragment();
        tabHolder.button = (RelativeLayout)findViewById(R.id.tab_btn_online);
        tabHolder.button.setOnClickListener(tabClickListener);
        tabHolder.button.setTag(0);
        tabs.add(0, tabHolder);

        tabHolder = new TabHolder();
        tabHolder.fragment = new LocalFontListFragment();
        tabHolder.button = (RelativeLayout)findViewById(R.id.tab_btn_local);
        tabHolder.button.setOnClickListener(tabClickListener);
        tabHolder.button.setTag(1);
        tabs.add(1, tabHolder);

        switch (FontSettingsHelper.getFontInstallMode(context)) {
            case 1:
                tabHolder = new TabHolder();
                tabHolder.fragment = new BackupFontListFragment();
                ((TextView) findViewById(R.id.tab_btn_third_text)).setText(R.string.font_tab_backup);
                tabHolder.button = (RelativeLayout)findViewById(R.id.tab_btn_third);
                tabHolder.button.setOnClickListener(tabClickListener);
                tabHolder.button.setTag(2);
                tabs.add(2, tabHolder);

                tabHolder = new TabHolder();
                tabHolder.fragment = new MainMenuFragment();
                tabHolder.button = (RelativeLayout)findViewById(R.id.tab_btn_more);
                tabHolder.button.setOnClickListener(tabClickListener);
                tabHolder.button.setTag(3);
                tabs.add(3, tabHolder);
                break;
            case 2:
                tabHolder = new TabHolder();
                tabHolder.fragment = new InstalledFontFragment();
                ((TextView) findViewById(R.id.tab_btn_third_text)).setText(R.string.font_tab_installed);
                tabHolder.button = (RelativeLayout)findViewById(R.id.tab_btn_third);
                tabHolder.button.setOnClickListener(tabClickListener);
                tabHolder.button.setTag(2);
                tabs.add(2, tabHolder);

                tabHolder = new TabHolder();
                tabHolder.fragment = new MainMenuFragment();
                tabHolder.button = (RelativeLayout)findViewById(R.id.tab_btn_more);
                tabHolder.button.setOnClickListener(tabClickListener);
                tabHolder.button.setTag(3);
                tabs.add(3, tabHolder);
                break;
            case 3:
            case 4:
                // 隐藏第三个tab
                tabHolder = new TabHolder();
                tabHolder.fragment = new MainMenuFragment();
                // The hidden button gets no listener or tag, and the more button takes index 2
                // instead of 3, so tags stay equal to list indexes.
                findViewById(R.id.tab_btn_third).setVisibility(View.GONE);

                tabHolder.button = (RelativeLayout) findViewById(R.id.tab_btn_more);
                tabHolder.button.setOnClickListener(tabClickListener);
                tabHolder.button.setTag(2);
                tabs.add(2, tabHolder);
                break;
            default:
                break;
        }

        // With currentTab at -1 this always runs: it requests loading for tab 0, selects its
        // button and sets currentTab to 0.
        selectTab(0);
        // Tells the adapter the list is now full, so the pager sees every page.
        pagerAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                // The tag is the tab index set in onCreate; a view without a tag gives null and is
                // ignored.
                Integer position = (Integer)v.getTag();
                if (position != null) {
                    selectTab(position);
                }
            }
        }
    };

    /**
     * Does nothing when targetTab already equals currentTab. Otherwise it walks every tab once:
     * the old tab's fragment stops loading, the target's starts, and only the target button stays
     * selected. Example: going from 0 to 2, tab 0 gets cancelLoad, tab 2 gets requestLoad, and
     * buttons 0, 1 and 3 are deselected. On the first call nothing is cancelled, because no index
     * equals -1.
     */
    private void selectTab(int targetTab) {
        if (currentTab != targetTab) {
            for (int i = 0; i < tabs.size(); i++) {
                TabHolder tab = tabs.get(i);
                if (i == currentTab) {
                    tab.fragment.cancelLoad();
                }
                if (i == targetTab) {
                    tab.fragment.requestLoad();
                    tab.button.setSelected(true);
                } else {
                    tab.button.setSelected(false);
                }
            }
            // Moves the pager when the call comes from a click; after a swipe the pager is already
            // on this page.
            pager.setCurrentItem(targetTab);
            currentTab = targetTab;
        }
    }

    /**
     * Swipes reach selectTab through here, so the button highlight and loading follow the page the
     * user swiped to.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            selectTab(position);
        }
    };

    /**
     * The fragment must be a LoadAwareFragment, because selectTab, onStart and onStop call
     * requestLoad and cancelLoad on it.
     */
    private final class TabHolder {
        LoadAwareFragment fragment;
        RelativeLayout button;
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Restarts loading for the visible tab when the activity comes back; any exception,
            // including an index out of range, is dropped.
            tabs.get(currentTab).fragment.requestLoad();
        } catch (Exception ignore) {}
    }

    @Override
    protected void onStop() {
        try {
            // Stops the visible tab's loading before super.onStop runs.
            tabs.get(currentTab).fragment.cancelLoad();
        } catch (Exception ignore) {}

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the selected tab's fragment gets the result; other tabs never see it.
            tabs.get(currentTab).fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignore) {}
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsController.disableAds(this);
        // Runs after disableAds, so it records what isAdsEnabledFor returns after that call.
        MobclickAgent.onEvent(context, "property_ads_enabled", AdsController.isAdsEnabledFor(this) ? "true" : "false");
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics session covers each span the
        // screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // true marks the key as handled. Only keys other than menu and back reach super, and menu
        // is swallowed with no action.
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        break;
                    }

                    // The stored type picks the behaviour: 3, also the default when unset, exits
                    // at once; 1 asks for support; 2 asks to share; 4 offers ads. Any other value
                    // shows nothing but still consumes the key.
                    switch (SettingsStore.getInt(context, "app_exit_dialog_type", 3)) {
                        case 3:
                            finish();
                            break;
                        case 1:
                            AdsController.isNativeAdsEnabled(this);
                            exitDialog = new ConfirmDialog(this, R.string.app_exit_dialog_type_support);
                            exitDialog.noRemindBox.setVisibility(View.VISIBLE);
                            exitDialog.noRemindBox.setText(R.string.app_exit_dialog_no_remind_text);
                            exitDialog.noRemindBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Checking the box stores 3, so later back presses exit
                                    // directly; unchecking puts back 1.
                                    SettingsStore.putInt(context, "app_exit_dialog_type", isChecked ? 3 : 1);
                                }
                            });
                            exitDialog.titleText.setText(R.string.app_exit_dialog_title);
                            exitDialog.leftButton.setText(R.string.app_exit_dialog_button_support);
                            exitDialog.leftButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // rateApp also stores type 2 when the store opens, so the next
                                    // back press shows the share dialog.
                                    rateApp();
                                }
                            });
                            exitDialog.rightButton.setText(R.string.app_exit_dialog_button_exit);
                            exitDialog.rightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The isShowing check means the activity finishes only if the
                                    // dialog was still open when the button was tapped.
                                    if (exitDialog != null && exitDialog.isShowing()) {
                                        exitDialog.dismiss();
                                        finish();
                                    }
                                }
                            });
                            // Clearing the field lets the next back press build a fresh dialog
                            // instead of only dismissing one.
                            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    exitDialog = null;
                                }
                            });
                            exitDialog.show();
                            break;
                        case 2:
                            exitDialog = new ConfirmDialog(this, R.string.app_exit_dialog_type_share);
                            exitDialog.noRemindBox.setVisibility(View.VISIBLE);
                            exitDialog.noRemindBox.setText(R.string.app_exit_dialog_no_remind_text);
                            exitDialog.noRemindBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Same rule as the support dialog: checked stores 3, unchecked
                                    // keeps 2.
                                    SettingsStore.putInt(context, "app_exit_dialog_type", isChecked ? 3 : 2);
                                }
                            });
                            exitDialog.titleText.setText(R.string.app_exit_dialog_title);
                            exitDialog.leftButton.setText(R.string.app_exit_dialog_button_share);
                            exitDialog.leftButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    share();
                                }
                            });
                            exitDialog.rightButton.setText(R.string.app_exit_dialog_button_exit);
                            exitDialog.rightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (exitDialog != null && exitDialog.isShowing()) {
                                        exitDialog.dismiss();
                                        finish();
                                    }
                                }
                            });
                            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    exitDialog = null;
                                }
                            });
                            exitDialog.show();
                            break;
                        case 4:
                            exitDialog = new ConfirmDialog(this, R.string.ads_recommend_dialog_content);
                            exitDialog.noRemindBox.setVisibility(View.VISIBLE);
                            exitDialog.noRemindBox.setText(R.string.app_exit_dialog_no_remind_text);
                            exitDialog.noRemindBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Checked stores 3, unchecked keeps 4.
                                    SettingsStore.putInt(context, "app_exit_dialog_type", isChecked ? 3 : 4);
                                }
                            });
                            exitDialog.titleText.setText(R.string.app_exit_dialog_title);
                            exitDialog.leftButton.setText(R.string.ads_recommend_btn_show);
                            exitDialog.leftButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Shows splash ads and closes the dialog without finishing, so
                                    // the app stays open.
                                    AdsController.showSplashAds(MainActivity.this);
                                    if (exitDialog != null && exitDialog.isShowing()) {
                                        exitDialog.dismiss();
                                    }
                                }
                            });
                            exitDialog.rightButton.setText(R.string.app_exit_dialog_button_exit);
                            exitDialog.rightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (exitDialog != null && exitDialog.isShowing()) {
                                        exitDialog.dismiss();
                                        finish();
                                    }
                                }
                            });
                            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    exitDialog = null;
                                }
                            });
                            exitDialog.show();
                            break;
                    }
                    break;
                default:
                    result = super.onKeyUp(keyCode, event);
                    break;
            }
        }

        return result;
    }

    public final void share() {
        try {
            // Remote text wins; when it is empty the default string is filled with the app name
            // and a site URL.
            String text = RemoteConfig.getString(context, "share_app_text");
            if (TextUtils.isEmpty(text)) {
                String url = "http://www.fontapp.example/";
                if (TextUtils.isEmpty(url)) {
                    url = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
                }
                text = getString(R.string.share_app_default_text, getString(R.string.app_name), url);
            }

            boolean isShared = false;
            // The WeChat path is tried unless remote config turns it off; it defaults to on.
            if (RemoteConfig.getBoolean(context, "weixin_support", true)) {
                String weixinId = RemoteConfig.getString(getApplicationContext(), "weixin_appid");
                // Without a remote app id a fixed fallback id is used.
                if (TextUtils.isEmpty(weixinId)) {
                    weixinId = "YOUR_WEIXIN_APP_ID";
                }

                IWXAPI api = WXAPIFactory.createWXAPI(this, weixinId);
                api.registerApp(weixinId);

                // Posts only when the installed client's API level reaches the timeline minimum;
                // otherwise isShared stays false.
                if (api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = text;

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = text;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Current time in milliseconds gives each request a distinct transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    // isShared takes sendReq's result, so a rejected request still falls through
                    // to the system chooser. The analytics event below is sent either way.
                    isShared = api.sendReq(req);

                    MobclickAgent.onEvent(context, "weixin_share_started");
                }
            }

            // The chooser lists every app that accepts text/plain. An exception anywhere above
            // skips this step too, so nothing is shared.
            if (!isShared) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, text);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent chooser = Intent.createChooser(share, getString(R.string.share_app_default_title));
                startActivity(chooser);
            }
        } catch (Exception ignore) {}
    }

    public final void rateApp() {
        try {
            // Opens the store listing through the market scheme. If no app handles it,
            // startActivity throws, the catch drops it, and the setting below is left unchanged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);

            SettingsStore.putInt(context, "app_exit_dialog_type", 2);
        } catch (Exception ignore) {}
    }
}
