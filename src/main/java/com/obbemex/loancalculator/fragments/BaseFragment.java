/*
 * Base for screens that report a screen view to analytics: onCreate fetches the app tracker from
 * the application object, and each onStart sets the subclass's screen name and sends one
 * screen-view hit.
 */
package com.obbemex.loancalculator.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbemex.loancalculator.MyApplication;

public abstract class BaseFragment extends Fragment {
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication application = (MyApplication) getActivity().getApplication();
        tracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public void onStart() {
        super.onStart();
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Name reported with each screen-view hit; read in onStart.
     */
    public abstract String getScreenName();
}
