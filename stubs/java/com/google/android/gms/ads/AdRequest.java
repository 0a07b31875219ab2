// Stand-in written for this project: Google Mobile Ads is served by no registry. An ad request;
// no ad is ever filled from it.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
