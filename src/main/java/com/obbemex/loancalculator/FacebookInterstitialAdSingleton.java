/*
 * Shows one interstitial ad and tells a Callback when the app may continue: it first uses a
 * Facebook interstitial, polling once a second until it is ready, and switches to an AdMob
 * interstitial when the Facebook ad reports any non-network error. initAds must run before show,
 * and setCallback before show if the caller wants onShowAds (ad closed or wait timed out) or
 * onNetworkError. A single Timer and the flags isRedirectAdMob, isToCancelTimer and isTimeout are
 * shared between the polling tasks and the ad listeners, which set the flags so the running task
 * stops itself on its next tick.
 */
package com.obbemex.loancalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obbemex.loancalculator.helpers.FacebookInterstialAd;

import java.util.Timer;
import java.util.TimerTask;

public class FacebookInterstitialAdSingleton {
    /**
     * Log tag used by the error and timer messages.
     */
    private String TAG = FacebookInterstitialAdSingleton.class.getSimpleName();
    private FacebookInterstialAd facebookInterstialAd;
    /**
     * The single instance is created eagerly when the class loads, so getInstance never returns
     * null.
     */
    private static FacebookInterstitialAdSingleton ourInstance = new FacebookInterstitialAdSingleton();
    /**
     * One Timer shared by the Facebook wait and the AdMob wait; it is set to null whenever a wait
     * ends so the next wait creates a fresh one.
     */
    private Timer timer;
    private int timerCount = 0;
    /**
     * The first check runs immediately, then every 1000 ms.
     */
    private final static int DELAY = 0;
    private final int INTERVAL_CHECK = 1000;
    private Context context;
    private InterstitialAd mInterstitialAdMob;
    private boolean isRedirectAdMob = false;
    private boolean isToCancelTimer = false;
    private boolean isTimeout = false;
    /**
     * A wait times out when timerCount exceeds 5: checks at 0, 1, 2, 3, 4 and 5 seconds give
     * counts 1 to 6, so the timeout fires at the sixth check, about 5 seconds in.
     */
    private int limitWaiting = 5;
    /**
     * Cached copy of the flag persisted under KEY_IS_FIRST_APP_LAUNCH, defaulting to true when it
     * was never written.
     */
    private boolean isFirstAppLaunch = true;
    private Callback mCallback;
    private final String KEY_IS_FIRST_APP_LAUNCH = "is_first_app_launch";
    private String admobInterstitialID = "";
    private String fbbInterstitialID = "";

    public interface Callback {
        void onShowAds();
        void onNetworkError();
    }

    public static FacebookInterstitialAdSingleton getInstance() {

        return ourInstance;
    }

    private FacebookInterstitialAdSingleton() {

    }

    /**
     * Resets every flag left from an earlier ad, reads both ad unit IDs from string resources,
     * registers the test device with the Facebook SDK and builds the Facebook ad wrapper with
     * listenerFB attached; the wrapper is returned so the caller can work with it directly.
     */
    public FacebookInterstialAd initAds(Context context) {
        this.context = context;
        isFirstAppLaunch = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_FIRST_APP_LAUNCH, true);
        isRedirectAdMob = false;
        isToCancelTimer = false;
        isTimeout = false;
        mInterstitialAdMob = null;
        fbbInterstitialID = context.getString(R.string.enter_fb_interstitial_ad_id);
        admobInterstitialID = context.getString(R.string.enter_admob_interstitial_ad_id);
        AdSettings.addTestDevice("a0922759-d30a-451c-8ea1-eb17b5741ede");

        facebookInterstialAd = new FacebookInterstialAd(context, fbbInterstitialID);
        facebookInterstialAd.setListener(listenerFB);

        return facebookInterstialAd;
    }

    public void setContext(Context context) {
        this.context = context;
        // Re-reads the persisted first-launch flag through the new context so the cached value
        // matches that context's preferences.
        isFirstAppLaunch = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_FIRST_APP_LAUNCH, true);

    }

    public void setFirstAppLaunch(boolean isFirstAppLaunch) {
        this.isFirstAppLaunch = isFirstAppLaunch;

        // Needs context already set by initAds or setContext; commit writes the flag synchronously
        // before returning.
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_IS_FIRST_APP_LAUNCH, isFirstAppLaunch).commit();
    }

    public boolean getFirstAppLaunch() {
        return isFirstAppLaunch;
    }


    public void show() {
        // Once switched to AdMob, show only starts the AdMob flow if no AdMob ad exists yet; the
        // AdMob listener shows it when loaded.
        if(isRedirectAdMob) {

            if(mInterstitialAdMob==null) {
                initAdMobInterstitial();
            }
            return;
        }

        if (facebookInterstialAd.isReady()) {
            facebookInterstialAd.show();
        } else {
            // The Facebook ad is not ready, so a polling wait decides later whether to show it or
            // give up.
            startTimer();
        }
    }

    private void startTimer() {

        // Reuses an existing timer, purging its cancelled tasks, or creates a daemon timer so it
        // does not keep the process alive.
        if (timer!=null) {
            timer.purge();
        } else {
            timer = new Timer("adsTimer", true);
        }

        // Counters and flags are reset so a previous wait's timeout or stop request does not end
        // this one at once.
        timerCount=0;
        isTimeout=false;
        isToCancelTimer=false;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (timer) {
                    try {
                        // Checks run in order: redirect to AdMob, stop request, timeout, then
                        // readiness, so a stop or redirect set by a listener wins over showing the
                        // Facebook ad.
                        if (isRedirectAdMob) {

                            // Only this task stops: the shared timer now also runs the AdMob wait.
                            cancel();

                            if(mInterstitialAdMob==null) {
                                initAdMobInterstitial();
                            }

                            return;
                        }

                        if (isToCancelTimer) {
                            // A listener asked this wait to end; the whole timer is cancelled and
                            // dropped.
                            timer.cancel();
                            timer = null;

                            return;
                        }

                        timerCount++;

                        // After the wait limit the caller is told to proceed via onShowAds, and
                        // isTimeout keeps a later dismissal from calling it again.
                        if(timerCount > limitWaiting) {
                            isTimeout = true;
                            timer.cancel();
                            timer = null;

                            if(mCallback!=null) {
                                mCallback.onShowAds();
                            }

                            return;
                        }

                        // The ad became ready during the wait; the timer is stopped before showing
                        // so no further tick can show it twice.
                        if (facebookInterstialAd.isReady()) {
                            timer.cancel();
                            timer = null;
                            isToCancelTimer = true;

                            facebookInterstialAd.show();


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, DELAY, INTERVAL_CHECK);
    }

    private InterstitialAdListener listenerFB = new InterstitialAdListener
            () {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // A timeout already reported onShowAds, so a dismissal after it is ignored to avoid a
            // second callback.
            if(isTimeout) {
                return;
            }

            if (mCallback != null) {
                mCallback.onShowAds();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {

            try {
                Log.d(TAG, "adError: " + adError.getErrorMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A network error ends the wait on its next tick and reports onNetworkError; any
                // other error switches to AdMob and starts loading it right away.
                if (adError.getErrorCode() == AdError.NETWORK_ERROR_CODE) {
                    isToCancelTimer = true;

                    if (mCallback != null) {
                        mCallback.onNetworkError();
                    }

                }
                else {
                    isRedirectAdMob = true;
                    initAdMobInterstitial();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    /**
     * Starts the AdMob wait first so the timeout covers the whole load, then initializes the SDK,
     * creates the ad with its listener and requests an ad with a test device registered.
     */
    public void initAdMobInterstitial() {
        startSecondTimer();

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mInterstitialAdMob = new InterstitialAd(context);
        mInterstitialAdMob.setAdUnitId(admobInterstitialID);
        mInterstitialAdMob.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Closing the AdMob ad lets the caller continue, as with the Facebook dismissal.
                if (mCallback != null) {
                    mCallback.onShowAds();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // A failed load stops the AdMob wait and is reported as a network error whatever
                // the error code.
                isToCancelTimer = true;

                if (mCallback != null) {
                    mCallback.onNetworkError();
                }
            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                // If the wait already timed out and onShowAds was sent, the late ad is not shown.
                if (isTimeout) {
                    return;
                }

                try {
                    if (mInterstitialAdMob.isLoaded()) {
                        // Stops the wait before showing so the timer cannot also report a timeout
                        // while the ad is on screen.
                        isToCancelTimer = true;

                        mInterstitialAdMob.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("69A4E596E61A48A58A333F95D70A288D").build();
        mInterstitialAdMob.loadAd(adRequest);

        mInterstitialAdMob.isLoaded();

    }

    /**
     * Same polling as startTimer but for AdMob: it stops on request, reports onShowAds on timeout,
     * and when the ad is loaded only cancels itself, leaving the showing to the AdMob listener.
     */
    private void startSecondTimer() {

        isToCancelTimer=false;
        isTimeout = false;

        // When called from startTimer's task the timer is still alive, so the AdMob wait is
        // scheduled on that same timer after only the calling task is cancelled.
        if (timer!=null) {
            timer.purge();
        } else {
            timer = new Timer("adsTimer2", true);
        }

        timerCount=0;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (timer) {

                    timerCount++;

                    Log.d(TAG, "startSecondTimer: " + timerCount);
                    try {
                        if (isToCancelTimer) {
                            timer.cancel();
                            timer = null;

                            return;
                        }

                        if(timerCount > limitWaiting) {
                            isTimeout = true;
                            timer.cancel();
                            timer = null;

                            if (mCallback != null) {
                                mCallback.onShowAds();
                            }

                            return;
                        }

                        if (mInterstitialAdMob.isLoaded()) {
                            timer.cancel();
                            timer = null;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, DELAY, INTERVAL_CHECK);
    }

    /**
     * The callback is kept on the singleton, so a later call replaces the one set before.
     */
    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }
}
