package com.obbemex.loancalculator.helpers;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Wraps one Facebook interstitial for FacebookInterstitialAdSingleton: the listener is set before
 * load, and isReady tells whether the ad has loaded and can be shown.
 */
public class FacebookInterstialAd {

    private final InterstitialAd interstitialAd;

    public FacebookInterstialAd(Context context, String placementId) {
        interstitialAd = new InterstitialAd(context, placementId);
    }

    /**
     * Set before load() so that no callback of the load is missed.
     */
    public void setListener(InterstitialAdListener listener) {
        interstitialAd.setAdListener(listener);
    }

    public void load() {
        interstitialAd.loadAd();
    }

    public boolean isReady() {
        return interstitialAd.isAdLoaded();
    }

    /**
     * Follows isReady() returning true; this class does not check it itself.
     */
    public void show() {
        interstitialAd.show();
    }
}
