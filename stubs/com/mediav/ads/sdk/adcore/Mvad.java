// Stand-in for the ad service: no ad ever comes; a banner shows nothing and an interstitial reports that no ad came.
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import com.mediav.ads.sdk.interfaces.IMvAdEventListener;
import com.mediav.ads.sdk.interfaces.IMvInterstitialAd;

public class Mvad {

    /** Shows nothing in the container. */
    public static void showBanner(ViewGroup container, Activity activity, String slotId, boolean test) {
    }

    /** @return an interstitial whose load fails: its listener hears onAdviewGotAdFail */
    public static IMvInterstitialAd showInterstitial(Activity activity, String slotId, boolean test) {
        return new IMvInterstitialAd() {
            private IMvAdEventListener listener;

            @Override
            public void setAdEventListener(IMvAdEventListener listener) {
                this.listener = listener;
                listener.onAdviewGotAdFail();
            }

            @Override
            public void showAds(Activity activity) {
            }
        };
    }
}
