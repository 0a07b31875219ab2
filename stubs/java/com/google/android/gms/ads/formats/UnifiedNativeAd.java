// Stand-in written for this project: Google Mobile Ads is served by no registry. The type of a
// native ad; none is ever loaded.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
