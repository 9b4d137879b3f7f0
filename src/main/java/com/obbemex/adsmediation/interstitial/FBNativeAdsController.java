package com.obbemex.adsmediation.interstitial;

import android.content.Context;

import com.facebook.ads.NativeAdsManager;

import java.util.HashMap;

public class FBNativeAdsController {

	private static final String TAG = "FBNativeAdsController";
	/**
	 * One NativeAdsManager per placement id, shared by every FBAdsManager made for that placement;
	 * reset empties it.
	 */
	public static HashMap<String, NativeAdsManager> sMap = new HashMap<>();
	private static FBNativeAdsController sController;

	public static FBNativeAdsController getInstance() {
		if (sController == null) {
			sController = new FBNativeAdsController();
		}
		return sController;
	}

	public void reset() {
		sMap.clear();
	}

	/**
	 * Get an ads manager for the placement, reusing a cached NativeAdsManager if present.
	 * @param context  context
	 * @param placementId  placementId
	 * @param numberAds  number of ads
	 * @return FBAdsManager
	 */
	public FBAdsManager getAdsManager(Context context, String placementId, int numberAds) {

		NativeAdsManager nAdsManager;

		// A cached manager is reused as is, so a different numberAds for an already cached
		// placement has no effect.
		if (sMap.containsKey(placementId)) {
			nAdsManager = sMap.get(placementId);
		} else {
			// Uses the application context so the cached manager keeps no activity alive.
			nAdsManager = new NativeAdsManager(context.getApplicationContext(), placementId, numberAds);
			sMap.put(placementId, nAdsManager);
		}
		return new FBAdsManager(nAdsManager);
	}
}
