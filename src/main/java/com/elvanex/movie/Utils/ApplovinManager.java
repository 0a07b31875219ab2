/*
 * Does the same job as the AdMob manager for the AppLovin SDK: one instance per activity name,
 * each keeping the callback from its first creation. reloadInterstitial sets LOADING and requests
 * the next interstitial; the load listener stores the received ad and sets LOADED, or sets NO_LOAD
 * on failure, and reports to the callback. The display dialog is made once, together with the
 * first load, and showInterstitial renders the stored ad through it; hiding the ad sets NO_LOAD
 * and reports a close.
 */
package com.elvanex.movie.Utils;

import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.elvanex.movie.Interface.InterstitalEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ApplovinManager {
  private static ApplovinManager adApplovinManager;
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

  private static final Map<String, ApplovinManager> instanceMap = new HashMap<>();
  public EAdStatus adStatus = EAdStatus.NO_LOAD;
  private InterstitalEvent event;
  private Context context;
  private AppLovinInterstitialAdDialog adDialog;
  /**
   * Holds the most recent ad from adReceived; each successful load replaces it, and it is the ad
   * passed to the dialog on show.
   */
  private AppLovinAd adApplovin;

  /**
   * A second check under the lock keeps a single manager per name when two callers create the same
   * new name at once.
   */
  public static ApplovinManager getInstance(String activityName, InterstitalEvent e) {
    if (!instanceMap.containsKey(activityName)) {
      try {
        createLock.lock();
        if (!instanceMap.containsKey(activityName)) {
          adApplovinManager = new ApplovinManager(e);
          instanceMap.put(activityName, adApplovinManager);
        }
      } finally {
        createLock.unlock();
      }
    }
    return instanceMap.get(activityName);
  }

  private ApplovinManager(InterstitalEvent e) {
    event = e;
  }

  /**
   * Only the first context is kept, and it must be set before reloadInterstitial, since the SDK
   * instance and dialog are obtained from it.
   */
  public void setContext(Context cont) {
    if (context == null) {
      context = cont;

    }
  }

  /**
   * The first load starts before the dialog exists; the dialog and its hide listener are attached
   * right after, and adDisplayed is empty, so showing an ad changes no state.
   */
  private void createInterstitial() {
    loadNextAd();
    adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
    adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
      @Override
      public void adDisplayed(AppLovinAd appLovinAd) {

      }

      @Override
      public void adHidden(AppLovinAd appLovinAd) {
        adStatus = EAdStatus.NO_LOAD;
        event.adClosed();
      }
    });
  }

  /**
   * Each call requests a fresh interstitial; the success and failure callbacks overwrite adStatus
   * whatever its earlier value.
   */
  private void loadNextAd() {
    AppLovinSdk.getInstance( context ).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
    {
      @Override
      public void adReceived(AppLovinAd ad) {
        Log.e("Ads Log", "Ads Applovin load Success");
        adApplovin = ad;
        adStatus = EAdStatus.LOADED;
        event.adLoaded();
      }

      @Override
      public void failedToReceiveAd(int errorCode) {
        adStatus = EAdStatus.NO_LOAD;
        event.adFailed();
      }
    });
  }

  public void reloadInterstitial() {
    adStatus = EAdStatus.LOADING;
    if (adDialog == null) {
      Log.e("Ads Log", "Create Ads Applovin ");
      createInterstitial();
    } else {
      Log.e("Ads Log", "Reload Ads Applovin");
      loadNextAd();
    }
  }

  /**
   * Readiness comes from the dialog's own check rather than adStatus; when that check fails, this
   * only logs.
   */
  public void showInterstitial() {
    if (adDialog != null && adDialog.isAdReadyToDisplay()) {
      adDialog.showAndRender(adApplovin);
    } else {
      Log.e("Ads Log", "Applovin - The interstitial wasn't loaded yet.");
    }
  }
}
