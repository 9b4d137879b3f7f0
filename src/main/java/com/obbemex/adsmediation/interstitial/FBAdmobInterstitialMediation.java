/*
 * Chooses between a Facebook native ad shown as its own activity and an AdMob interstitial used
 * only as a fallback. load starts the Facebook ads, and only their failure callback loads AdMob.
 * isReady checks Facebook first, then AdMob, and stores the winner in mode, which isFacebook
 * reads, so isReady should be called before choosing a show method.
 */
package com.obbemex.adsmediation.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressWarnings("unused")
public class FBAdmobInterstitialMediation {

	public static final int MODE_FB = 1;
	public static final int MODE_ADMOB = 2;

	private String mAdmobId;
	private Activity activity;
	private String mTestDevices;
	/**
	 * Stays MODE_FB until isReady finds only AdMob loaded.
	 */
	private int mode = MODE_FB;

	private FBNativeAdsBase fbTemplate;
	private InterstitialAd mAdmobInterstitial;
	/**
	 * Activity class started to display the Facebook ad.
	 */
	private Class classType;

	public FBAdmobInterstitialMediation(FBNativeAdsBase fbAdmobInterstitial, Class activityType, Activity activity,
										String mAdmobID, String testDevices) {
		this.mAdmobId = mAdmobID;
		this.mTestDevices = testDevices;
		this.activity = activity;
		this.fbTemplate = fbAdmobInterstitial;
		this.classType = activityType;
	}

	public void showAdmobInterstitial(AdListener listener) {
		// Does nothing while the fallback was never requested or is still loading.
		if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
			mAdmobInterstitial.setAdListener(listener);
			mAdmobInterstitial.show();
		}
	}

	//show facebook template ads
	public void showFacebookInterstitial(Fragment fragment, int requestCode) {
		fragment.startActivityForResult(new Intent(fragment.getContext(), classType), requestCode);
	}
	public void showFacebookInterstitial(Activity activity, int requestCode){
		activity.startActivityForResult(new Intent(activity, classType), requestCode);
	}
	public boolean isFacebook(){
		return mode == MODE_FB;              //facebook default
	}

	public void destroy() {
	}

	public boolean isReady() {
		if (fbTemplate != null && fbTemplate.isLoaded()){
			mode = FBAdmobInterstitialMediation.MODE_FB;
			return true;
		} else if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()){
			mode = FBAdmobInterstitialMediation.MODE_ADMOB;
			return true;
		}

		return false;
	}

	public void load() {
		// Replaces any earlier callback and is set before load, so a failure reaches the fallback.
		fbTemplate.setCallback(new FBNativeAdsBase.FBNativeAdsCallback() {
			@Override
			public void onAdsLoaded() {
				//don't care
			}
			@Override
			public void onAdsError() {
				// facebook failed => fall back to Admob
				loadAdmobInterstitial();
			}
		});

		if (!fbTemplate.isLoaded()){
			fbTemplate.load();
		}
	}
	
	private void loadAdmobInterstitial() {
		// Each call builds a fresh InterstitialAd, replacing the previous one.
		mAdmobInterstitial = new InterstitialAd(activity);
		mAdmobInterstitial.setAdUnitId(mAdmobId);

		AdRequest.Builder adBuilder = new AdRequest.Builder();

		if (!TextUtils.isEmpty(mTestDevices)) {
			// IDs are comma-separated and trimmed, so "a, b" adds "a" and "b".
			String[] devices = mTestDevices.split(",");
			for (int i = 0; i < devices.length; i++) {
				adBuilder.addTestDevice(devices[i].trim());
			}
		}
		mAdmobInterstitial.loadAd(adBuilder.build());
	}

}
