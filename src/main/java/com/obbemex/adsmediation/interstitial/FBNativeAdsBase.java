package com.obbemex.adsmediation.interstitial;

import com.facebook.ads.NativeAd;

/**
 * Wraps a Facebook native ad source and relays its load outcome to one optional callback.
 */
public abstract class FBNativeAdsBase {

	public interface FBNativeAdsCallback{
		void onAdsLoaded();
		void onAdsError();
	}
	/**
	 * Only one callback is kept; setting a new one drops the previous.
	 */
	private FBNativeAdsCallback mCallback;

	public void setCallback(FBNativeAdsCallback callback){
		mCallback = callback;
	}
	protected void onFBAdsLoaded(){
		if (mCallback != null){
			mCallback.onAdsLoaded();
		}
	}
	protected void onFBAdsError(){
		if (mCallback != null){
			mCallback.onAdsError();
		}
	}

	/**
	 *  handler facebook ads
	 * @return true if there is ads
	 */
	public abstract boolean isLoaded();
	/**
	 * load some ads
	 */
	public abstract void load();
	/**
	 * Get next ads
	 * @return the next native ad, or null if there is none
	 */
	public abstract NativeAd nextNativeAds();

}
