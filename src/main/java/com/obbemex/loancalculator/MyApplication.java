/*
 * Sets up process-wide services when the app starts: multidex loading, repair of two integer
 * settings, the store library in LITE mode for Play, the analytics app tracker, the database
 * helper and the ad singleton. The database helper is held in a static field, so
 * getWritableDatabase and close work only after onCreate has run. Analytics trackers are created
 * lazily and cached one per TrackerName.
 */
package com.obbemex.loancalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.loancalculator.database.DatabaseHelper;

import java.util.HashMap;

public class MyApplication extends MultiDexApplication {

    /**
     * Shared by all callers through the static methods; assigned once in onCreate.
     */
    private static DatabaseHelper DBHelper;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Cache of created trackers, filled on first request for each TrackerName.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {

        try {
            // Loads the AsyncTask class from the thread running onCreate before other code uses
            // it; a failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {

        }
        super.onCreate();

        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getInt throws if the stored value has another type; the catch then overwrites it
            // with the integer 0 so later reads succeed.
            pref.getInt(Constants.KEY_PREF_LOAN_TERM_TYPE, 0);
        } catch (Exception nfe) {
            SharedPreferences.Editor editor= pref.edit();
            editor.putInt(Constants.KEY_PREF_LOAN_TERM_TYPE, 0).apply();
        }

        try {
            pref.getInt(Constants.KEY_PREF_PMT_TYPE, 0);
        } catch (Exception nfe) {
            SharedPreferences.Editor editor= pref.edit();
            editor.putInt(Constants.KEY_PREF_PMT_TYPE, 0).apply();
        }



        // Configures the store library for the LITE version distributed through the Play store.
        StoreManager.init(StoreManager.VERSION.LITE, StoreManager.STORE.PLAY);

        getTracker(TrackerName.APP_TRACKER);
        DBHelper = new DatabaseHelper(this);

        // Touching the singleton loads its class, which creates the single instance eagerly.
        FacebookInterstitialAdSingleton.getInstance();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return DBHelper.getWritableDatabase();
    }

    /**
     * Closes the shared helper; the return value is always null.
     */
    public static SQLiteDatabase close() {
        DBHelper.close();

        return null;
    }

    /**
     * Synchronized so two threads asking for the same tracker cannot both create one and overwrite
     * the cache.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;

            // APP_TRACKER uses the tracking ID from string resources, GLOBAL_TRACKER its XML
            // config, and every other name, here ECOMMERCE_TRACKER, the e-commerce XML config.
            if (trackerId == TrackerName.APP_TRACKER) {

                t = analytics.newTracker(getApplicationContext().getResources()
                        .getString(R.string.analytics_tracking_id));
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context exists, so classes in them
        // can load during onCreate.
        MultiDex.install(this);
    }
}
