/*
 * Shows the settings menu in a vertical RecyclerView driven by MenuSettingsAdapter. While the
 * fragment is resumed, a receiver listens for format changes and spinner changes and answers
 * either one by building a fresh adapter and attaching it, so every row is rebuilt.
 */
package com.obbemex.loancalculator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.adapters.MenuSettingsAdapter;

public class SettingsFragment extends BaseFragment {


    private MyReceiver broadcastReceiver;
    private RecyclerView rvSettings;
    private MenuSettingsAdapter adapter;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        broadcastReceiver = new MyReceiver();
        rvSettings = (RecyclerView) view.findViewById(R.id.rv_settings);
        // With nested scrolling off, the list does not take part in nested scrolling with its
        // parent.
        rvSettings.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvSettings.setLayoutManager(layoutManager);
        adapter = new MenuSettingsAdapter(getActivity());
        rvSettings.setAdapter(adapter);

        return view;
    }

    @Override
    public String getScreenName() {
        return SettingsFragment.class.getName();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so changes broadcast while the fragment is
        // paused do not refresh the list.
        IntentFilter intentFilter = new IntentFilter(Constants.INTENT_SETTINGS_FORMAT_CHANGE);
        intentFilter.addAction(Constants.INTENT_SETTINGS_SPINNERS_CHANGE);
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Constants.INTENT_SETTINGS_FORMAT_CHANGE)
                    || action.equals(Constants.INTENT_SETTINGS_SPINNERS_CHANGE)){
                // A new adapter, rather than a notify on the old one, rebuilds every row; both
                // actions get the same treatment.
                adapter = new MenuSettingsAdapter(getActivity());
                rvSettings.setAdapter(adapter);
            }
        }
    }
}
