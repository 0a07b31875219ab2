/*
 * Holds one loaded native ad together with an integer type tag, with plain getters and setters for
 * both; nothing here reads or checks the tag's value.
 */
package com.elvanex.movie.Data;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdData {
  UnifiedNativeAd unifiedNativeAd;
  int typeAds;

  public NativeAdData(UnifiedNativeAd unifiedNativeAd, int typeAds) {
    this.unifiedNativeAd = unifiedNativeAd;
    this.typeAds = typeAds;
  }

  public UnifiedNativeAd getUnifiedNativeAd() {
    return unifiedNativeAd;
  }

  public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
    this.unifiedNativeAd = unifiedNativeAd;
  }

  public int getTypeAds() {
    return typeAds;
  }

  public void setTypeAds(int typeAds) {
    this.typeAds = typeAds;
  }
}
