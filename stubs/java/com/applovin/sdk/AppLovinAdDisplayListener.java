// Stand-in written for this project: the AppLovin SDK is served by no registry. Display
// callbacks; never called, since no ad is shown.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
