/*
 * Application startup that fills the shared AppConfig once in onCreate. The channel comes from a
 * manifest meta-data entry and the ads-hidden flag from FontSettingsHelper.
 */
package com.bradevo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bradevo.util.AppUtils;
import com.bradevo.util.FontSettingsHelper;

public class InitApp extends Application {
    private static final String TAG;

    static {
        TAG = InitApp.class.getSimpleName();
    }

    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();

        String channel = AppUtils.getMetaData(this.appContext, "UMENG_CHANNEL");
        // An empty or absent meta-data entry keeps the channel value AppConfig already holds.
        if (!TextUtils.isEmpty(channel)) {
            AppConfig.channel = channel;
        }

        AppConfig.adsHidden = FontSettingsHelper.shouldHideAds(this.appContext);
    }
}
