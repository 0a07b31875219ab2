// Stand-in written for this project: the AppLovin SDK is served by no registry. The type of a
// loaded ad; none is ever loaded.
package com.applovin.sdk;

public interface AppLovinAd {
}
