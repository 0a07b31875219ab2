// Stand-in written for this project: the AppLovin SDK is served by no registry. Load callbacks;
// with the stand-in only failedToReceiveAd is ever called.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
