// Stand-in for the ad service's ad event listener.
package com.mediav.ads.sdk.interfaces;

public interface IMvAdEventListener {
    void onAdviewIntoLandpage();

    void onAdviewDismissedLandpage();

    void onAdviewClicked();

    void onAdviewClosed();

    void onAdviewGotAdSucceed();

    void onAdviewDestroyed();

    void onAdviewGotAdFail();
}
