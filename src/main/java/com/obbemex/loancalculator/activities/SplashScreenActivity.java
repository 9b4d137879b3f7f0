/*
 * Shows a splash screen and, on launches after the first, loads an interstitial through the shared
 * FacebookInterstitialAdSingleton before MainActivity is opened. onStart starts the load with
 * mCallback when there is no saved state and it is not the first app launch. redirectTask then
 * clears the first-launch flag and opens the main screen, opens it directly after a network error,
 * or asks the singleton to show the ad. The callback's onShowAds and onNetworkError both call
 * startMyActivity, and the second records NETWORK_ERROR first; state is kept across recreation
 * through the saved bundle.
 */
package com.obbemex.loancalculator.activities;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.houseads2.activities.ISplashScreenActivity;
import com.obbemex.loancalculator.FacebookInterstitialAdSingleton;

public class SplashScreenActivity extends ISplashScreenActivity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * state records whether ad loading hit a network error so redirectTask can skip showing the ad
     * after recreation.
     */
    private final String KEY_STATE = "interstitial_state";
    private final int NETWORK_ERROR = 2;
    /**
     * Starts at -1, meaning no error has been recorded, so redirectTask tries to show the ad.
     */
    private int state = -1;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FacebookInterstitialAdSingleton.Callback mCallback = new FacebookInterstitialAdSingleton.Callback() {

        @Override
        public void onShowAds() {
            startMyActivity();
        }

        @Override
        public void onNetworkError() {
            state = NETWORK_ERROR;
            startMyActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FacebookInterstitialAdSingleton.getInstance().setContext(this);
        if (savedInstanceState != null) {
            // A bundle without the key counts as a network error, so a recreated screen skips the
            // ad.
            state = savedInstanceState.getInt(KEY_STATE, NETWORK_ERROR);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STATE, state);
    }

    @Override
    protected void onStart() {

        // Loading starts only on a fresh start, so a recreated screen does not request a second
        // ad.
        if (savedInstanceState == null) {
            if (FacebookInterstitialAdSingleton.getInstance().getFirstAppLaunch()) {
                super.onStart();
                return;
            }

            if (!FacebookInterstitialAdSingleton.getInstance().getFirstAppLaunch()) {
                // get ads
                FacebookInterstitialAdSingleton.getInstance().setCallback(mCallback);
                // The callback is set before load so a result from this load reaches this
                // activity.
                FacebookInterstitialAdSingleton.getInstance().initAds(this).load();
            }
        }
        super.onStart();
    }

    @Override
    public long getDelay() {
        // Delay value handed to the base class.
        return 700;
    }

    @Override
    public Class getActivityToStart() {
        return MainActivity.class;
    }

    @Override
    public void redirectTask() {

        if (FacebookInterstitialAdSingleton.getInstance().getFirstAppLaunch()) {
            // The first launch never shows an ad; clearing the flag makes the next launch load
            // one.
            FacebookInterstitialAdSingleton.getInstance().setFirstAppLaunch(false);
            startMyActivity();
            return;
        }

        if (state == NETWORK_ERROR) {
            startMyActivity();
        } else {
            FacebookInterstitialAdSingleton.getInstance().show();
        }
    }
}
