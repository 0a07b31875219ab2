// Stand-in written for this project: the AppLovin SDK is served by no registry. A banner view for
// layouts that never shows an ad.
package com.applovin.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AppLovinAdView extends View {

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Never fills: the banner stays empty. */
    public void loadNextAd() {
    }
}
