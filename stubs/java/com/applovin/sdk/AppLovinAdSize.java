// Stand-in written for this project: the AppLovin SDK is served by no registry. The size of an
// ad to load.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
