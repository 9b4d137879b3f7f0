package com.obbemex.loancalculator.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obbemex.loancalculator.R;

/**
 * Hosts one fragment in R.id.fragmentContainer of the layout that the subclass names. The fragment
 * is created only when the container holds none, so a recreated activity keeps its restored one.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    protected abstract int getLayoutResId();

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.fragmentContainer and be set before the lookup below.
        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // After a recreation the FragmentManager has already put the old fragment back here;
        // adding another one would stack two.
        if (fragment == null) {
            fm.beginTransaction().add(R.id.fragmentContainer, createFragment()).commit();
        }
    }
}
