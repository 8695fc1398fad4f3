/*
 * Shows ads through the Mediav SDK for the two hooks AdsController calls from refreshAds. The
 * banner is placed into the attached container at once. The interstitial is requested, kept in a
 * field and shown only when its load succeeds.
 */
package com.bradevo.ads;

import android.view.View;

import com.bradevo.config.RemoteConfig;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvAdEventListener;
import com.mediav.ads.sdk.interfaces.IMvInterstitialAd;

public final class MediavAds extends AdsController {

    private IMvInterstitialAd interstitial;

    @Override
    protected final void showBanner() {
        super.showBanner();

        // The position id comes from remote config, falling back to the built-in default string.
        // adContainer is non-null here because refreshAds calls this only after checking it.
        String bannerPos = RemoteConfig.getString(this.activity.getApplicationContext(), "mediav_banner_id", "YOUR_MEDIAV_BANNER_ID");
        Mvad.showBanner(this.adContainer, this.activity, bannerPos, false);
        this.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void showPopup() {
        super.showPopup();

        // Kept in a field so the listener can show this same interstitial once it reports a
        // successful load.
        String interstitialPos = RemoteConfig.getString(this.activity.getApplicationContext(), "mediav_intersiitial_id", "YOUR_MEDIAV_INTERSTITIAL_ID");
        this.interstitial = Mvad.showInterstitial(this.activity, interstitialPos, false);
        this.interstitial.setAdEventListener(new IMvAdEventListener() {
            @Override
            public final void onAdviewIntoLandpage() {
            }

            @Override
            public final void onAdviewDismissedLandpage() {
            }

            @Override
            public final void onAdviewClicked() {
            }

            @Override
            public final void onAdviewClosed() {
            }

            @Override
            public final void onAdviewGotAdSucceed() {
                // Shows the ad only after a successful load, so a failed load shows nothing, and
                // only while the controller still has its activity (release drops it).
                if (MediavAds.this.activity != null) MediavAds.this.interstitial.showAds(MediavAds.this.activity);
            }

            @Override
            public final void onAdviewDestroyed() {
            }

            @Override
            public final void onAdviewGotAdFail() {
            }
        });
    }
}
