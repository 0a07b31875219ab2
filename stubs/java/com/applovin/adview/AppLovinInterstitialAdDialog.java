// Stand-in written for this project: the AppLovin SDK is served by no registry. An interstitial
// dialog that is never ready and shows nothing.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void showAndRender(AppLovinAd ad) {
    }
}
