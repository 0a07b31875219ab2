/*
 * Keeps one interstitial-ad controller per activity name, each bound to the event callback passed
 * when it was first created. A caller sets a context, calls reloadInterstitial to build or reload
 * the ad, and later calls showInterstitial; load, failure and close results update adStatus and
 * are forwarded to the callback. setContext must come before the first reload, because the ad
 * object is built from the stored context.
 */
package com.elvanex.movie.Utils;

import android.content.Context;
import android.util.Log;

import com.elvanex.movie.Interface.InterstitalEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobManager {
  private static AdmobManager adManager;
  private static final Lock createLock = new ReentrantLock();
  public enum EAdStatus {
    NO_LOAD(0),
    LOADING(1),
    LOADED(2);

    private final int val;

    public int getValue() {
      return val;
    }

    EAdStatus(int val) {
      this.val = val;
    }
  }

  /**
   * Keyed by activity name; a later getInstance call with a known name returns the stored manager
   * and ignores its callback argument.
   */
  private static final Map<String, AdmobManager> instanceMap = new HashMap<>();
  public EAdStatus adStatus = EAdStatus.NO_LOAD;
  private InterstitalEvent event;
  private final String interstitalId = "ca-app-pub-0000000000000000/0000000000";
  private Context context;
  private AdRequest bannerAd;
  private InterstitialAd interstitialAd;

  /**
   * The name is checked again after taking the lock, so two callers racing on a new name create
   * only one manager.
   */
  public static AdmobManager getInstance(String activityName, InterstitalEvent e) {
    if (!instanceMap.containsKey(activityName)) {
      try {
        createLock.lock();
        if (!instanceMap.containsKey(activityName)) {
          adManager = new AdmobManager(e);
          instanceMap.put(activityName, adManager);
        }
      } finally {
        createLock.unlock();
      }
    }
    return instanceMap.get(activityName);
  }

  private AdmobManager(InterstitalEvent e) {
    event = e;
  }

  /**
   * Only the first non-null context is kept; later calls leave it unchanged.
   */
  public void setContext(Context cont) {
    if (context == null) {
      context = cont;
    }
  }

  /**
   * Runs once per manager, on the first reload; failure and close both reset adStatus to NO_LOAD
   * so a later reload begins from that state.
   */
  private void createInterstitial() {
    interstitialAd = new InterstitialAd(context);
    interstitialAd.setAdUnitId(interstitalId);
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        .build();
    interstitialAd.loadAd(adRequest);
    interstitialAd.setAdListener(new AdListener() {
      public void onAdLoaded() {
        Log.e("Ads Log", "Ads load Success");
        adStatus = EAdStatus.LOADED;
        event.adLoaded();
      }

      public void onAdFailedToLoad(int errorCode) {
        Log.e("Ads Log", "Ads load Fail");
        adStatus = EAdStatus.NO_LOAD;
        event.adFailed();
      }

      public void onAdClosed() {
        adStatus = EAdStatus.NO_LOAD;
        event.adClosed();
      }
    });
  }

  /**
   * adStatus becomes LOADING at once, before any result arrives; the first call creates the ad,
   * and later calls reuse it with a fresh request.
   */
  public void reloadInterstitial() {
    adStatus = EAdStatus.LOADING;
    if (interstitialAd == null) {
      Log.e("Ads Log", "Create Ads ");
      createInterstitial();
    } else {
      Log.e("Ads Log", "Reload Ads ");
      AdRequest adRequest = new AdRequest.Builder()
          .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
          .build();
      interstitialAd.loadAd(adRequest);
    }
  }

  /**
   * When no ad exists or the loaded check fails, this only logs; adStatus is not consulted.
   */
  public void showInterstitial() {
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      interstitialAd.show();
    } else {
      Log.e("Ads Log", "The interstitial wasn't loaded yet.");
    }
  }
}
