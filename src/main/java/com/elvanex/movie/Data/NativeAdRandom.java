/*
 * Pairs two integers, a type tag and ir, in a mutable holder with getters and setters and no
 * checks on either value.
 */
package com.elvanex.movie.Data;

public class NativeAdRandom {
  int typeAds;
  int ir;

  public NativeAdRandom(int typeAds, int ir) {
    this.typeAds = typeAds;
    this.ir = ir;
  }

  public int getTypeAds() {
    return typeAds;
  }

  public void setTypeAds(int typeAds) {
    this.typeAds = typeAds;
  }

  public int getIr() {
    return ir;
  }

  public void setIr(int ir) {
    this.ir = ir;
  }
}
