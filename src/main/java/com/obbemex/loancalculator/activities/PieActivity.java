/*
 * Shows PieFragment for one loan on its own screen, with a toolbar and an up button.
 * createFragment takes the SimpleLoan extra from the launching intent, or null when there is no
 * intent, and onCreate then sets up the toolbar, whose up button acts as Back.
 */
package com.obbemex.loancalculator.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleLoan;
import com.obbemex.loancalculator.fragments.PieFragment;

public class PieActivity extends SingleFragmentActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pie;
    }

    @Override
    protected Fragment createFragment() {
        SimpleLoan simpleLoan = getIntent() != null ?
                getIntent().getParcelableExtra(Constants.EXTRA_SIMPLE_LOAN) : null;
        return PieFragment.newInstance(simpleLoan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any other item is reported as unhandled, and the superclass is not asked.
        return false;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_pie);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
