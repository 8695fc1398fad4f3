/*
 * Decides whether and where ads show for an activity, and leaves the actual ad calls to
 * subclasses. Each static helper builds a throwaway MediavAds bound to the given activity, then
 * reads or writes the local "ads_enabled" setting and remote flags. An instance is bound with
 * attachToActivity or attachToFragment. These look up the ad container and action bar views and
 * call refreshAds, which calls the protected showBanner and showPopup hooks. Those hooks are empty
 * here and overridden by MediavAds. release detaches the instance and empties the container.
 */
package com.bradevo.ads;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bradevo.AppConfig;
import com.bradevo.R;
import com.bradevo.config.RemoteConfig;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.activity.MainActivity;
import com.bradevo.ui.widget.ActionBar;

public class AdsController {
    protected Activity activity;

    protected ViewGroup adContainer;

    protected ActionBar actionBar;

    /**
     * Check only if allowed to be closed.
     * @return ads closeable switch
     */
    public static boolean isAdsCloseable(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
        return RemoteConfig.getBoolean(controller.activity.getApplicationContext(), "ads_closeable", true);
    }

    public static boolean isAdsEnabledFor(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
        return controller.isAdsEnabled();
    }

    /**
     * Stores the inverse of the combined value in the local setting. With local true and remote
     * false, the combined value is false, so true is written back and ads stay off.
     */
    public static void toggleAds(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
        boolean enabled = !controller.isAdsEnabled();

        Context context = controller.activity.getApplicationContext();
        SettingsStore.setBoolean(context, "ads_enabled", enabled);
    }

    /**
     * Always answers false, as isSplashAdsEnabled and isNativeAdsEnabled also do.
     */
    public static boolean isVideoAdsEnabled(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
        return false;
    }

    public static boolean isSplashAdsEnabled(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
        return false;
    }

    public static void showSplashAds(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
    }

    public static void showVideoAds(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
    }

    public static void hideSplashAds(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
    }

    public static boolean isNativeAdsEnabled(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
        return false;
    }

    public static void enablePopupAds(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
        AppConfig.popupAllowed = true;
    }

    public static void disableAds(Activity activity) {
        AdsController controller = new MediavAds();
        controller.activity = activity;
    }

    /**
     * Does nothing when the fragment has no activity; otherwise the views are looked up under v
     * rather than in the activity.
     */
    public final void attachToFragment(Fragment fragment, View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            this.activity = activity;
            this.adContainer = (ViewGroup) v.findViewById(R.id.ads_container);
            this.actionBar = (ActionBar) v.findViewById(R.id.action_bar);

            this.refreshAds();
        }
    }

    public final void attachToActivity(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            this.adContainer = (ViewGroup) activity.findViewById(R.id.ads_container);
            this.actionBar = (ActionBar) activity.findViewById(R.id.action_bar);

            this.refreshAds();
        }
    }

    /**
     * Empties the container and drops the activity reference. After this, a MediavAds load
     * callback that checks the activity skips showing its ad.
     */
    public final void release() {
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
            this.adContainer = null;
        }

        this.activity = null;
    }

    /**
     * Protected, so instances are made through subclasses such as MediavAds.
     */
    protected AdsController(){
    }

    /**
     * Ads count as enabled only when both the local setting and the remote flag are true. The
     * remote flag defaults to true, so without remote config the local setting decides.
     */
    private boolean isAdsEnabled() {
        Context context = this.activity.getApplicationContext();
        return SettingsStore.getBoolean(context, "ads_enabled") &&
                RemoteConfig.getBoolean(context, "ads_enabled", true);
    }

    /**
     * A banner needs a container view found at attach time. A popup is requested only for
     * activities other than MainActivity, only while AppConfig.popupAllowed holds, and only when
     * the remote "ads_popup_enabled" flag is set, since that flag defaults to false.
     */
    private void refreshAds() {
        if (this.isAdsEnabled()) {
            if (this.adContainer != null) {
                this.showBanner();
            }

            if (AppConfig.popupAllowed &&
                    !(this.activity instanceof MainActivity) &&
                    RemoteConfig.getBoolean(this.activity.getApplicationContext(), "ads_popup_enabled", false)) {
                this.showPopup();
            }
        }
    }

    protected void showBanner() {
    }

    protected void showPopup() {
    }
}
