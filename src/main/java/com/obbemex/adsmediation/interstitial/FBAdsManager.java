/*
 * Adapts a Facebook NativeAdsManager to FBNativeAdsBase: load attaches a listener that turns
 * success and failure into the base class callbacks, and nextNativeAds hands out the manager's ads
 * one at a time.
 */
package com.obbemex.adsmediation.interstitial;

import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdsManager;

public class FBAdsManager extends FBNativeAdsBase {

	private static final String TAG = "FBNativeAdsInterstitial";
	private NativeAdsManager nAManager;
	private int currentCount = 0;

	public FBAdsManager(NativeAdsManager originalManager) {
		nAManager = originalManager;
	}

	@Override
	public boolean isLoaded() {
		return nAManager.isLoaded();
	}
	@Override
	public void load() {
		// The listener is set before loadAds so no result is missed.
		nAManager.setListener(new NativeAdsManager.Listener() {
			@Override
			public void onAdsLoaded() {
				currentCount = nAManager.getUniqueNativeAdCount();
				FBAdsManager.this.onFBAdsLoaded();
			}
			@Override
			public void onAdError(AdError adError) {
				currentCount = 0;
				Log.d(TAG, "onAdError: " + adError.getErrorMessage());
				FBAdsManager.this.onFBAdsError();
			}
		});
		nAManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);

	}
	@Override
	public NativeAd nextNativeAds() {
		NativeAd nativeAd = nAManager.nextNativeAd();

		// A null ad means none is left to show.
		if (nativeAd == null) {
			currentCount = 0;
		} else {
			currentCount--;
		}
		return nativeAd;
	}
}
