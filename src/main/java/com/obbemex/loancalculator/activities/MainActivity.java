/*
 * Hosts the loan calculator screens in one fragment container, with a navigation drawer, a search
 * field in the toolbar and an interstitial ad shown on exit for users who are not pro. Drawer taps
 * go through NavigationItemSelectedListener to selectItem, which empties the back stack, swaps in
 * the calculator, saved-calculations or settings fragment, and then updates the checked item and
 * the title. While the activity is resumed, an INTENT_SHOW_CALC broadcast pushes a calculator
 * carrying a SimpleLoan onto the back stack. onBackPressed reads the current fragment and the back
 * stack depth to choose between going home, going back to the saved list, exiting or popping.
 * Every edit to the search field is rebroadcast as INTENT_START_SEARCH, and the shared preferences
 * hold the loan type lock, the first-launch flag and the reset flag.
 */
package com.obbemex.loancalculator.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.transition.ChangeBounds;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.CustomTypefaceSpan;
import com.obbemex.loancalculator.MyTextSwitcher;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleLoan;
import com.obbemex.loancalculator.dialogfragments.SaveCalcDialogFragment;
import com.obbemex.loancalculator.fragments.BaseFragment;
import com.obbemex.loancalculator.fragments.LoanFragment;
import com.obbemex.loancalculator.fragments.SavedCalcFragment;
import com.obbemex.loancalculator.fragments.SettingsFragment;
import com.obbemex.promo.FacebookLinkDialog;

public class MainActivity extends SingleFragmentActivity implements InterstitialAdListener,
        View.OnFocusChangeListener, FacebookLinkDialog.FacebookLinkCallback {


    /**
     * Passed to FacebookLinkDialog.follow as the request code when the user chooses to follow the
     * page.
     */
    private static final int REQUEST_CODE = 10;
    public static final String FACEBOOK_URL = "https://www.facebook.com/ExamplePage/";
    public static final int DEFAULT_FACEBOOK_MAXIMUM_COUNT = 3;


    private SharedPreferences sp;
    private FrameLayout mPremium;

    private DrawerLayout mDrawerLayout;
    private NavigationView leftDrawer;
    private EditText etSearch;
    private Toolbar mToolbar;

    private ActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Drawer titles, indexed by the NAV_ITEM_* positions in selectItem and by the fixed indices 0
     * and 1 in onBackPressed, so each position used must be inside this array.
     */
    private String[] navDrawerItems;

    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd interstitialAd;

    private MyReceiver broadcastReceiver;
    private MyTextSwitcher promotionTextSwitcher;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected Fragment createFragment() {
        // The preferences are read here as well as in onCreate, because this may run before
        // onCreate assigns sp; the loan type falls back to 3 when no lock is stored.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        int loanTypeId = sp.getInt(Constants.KEY_PREF_LOCK, 3);
        return LoanFragment.newInstance(loanTypeId, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These run before super.onCreate because requestFeature fails once content has been added
        // to the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementExitTransition(new ChangeBounds());
            getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        broadcastReceiver = new MyReceiver();
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        setupToolbar();
        setupNavigationView();
        loadInterstitialAd();
        checkFirstLaunch();

        // Only a fresh start forces the home item to be checked; on recreation the drawer's check
        // is left alone.
        if (savedInstanceState == null) {
            leftDrawer.setCheckedItem(getMenuItemId(Constants.NAV_ITEM_HOME));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_main);

        etSearch = (EditText) findViewById(R.id.et_search);
        // The focus listener shows the keyboard when the field gains focus and hides it when the
        // field loses focus.
        etSearch.setOnFocusChangeListener(this);
        etSearch.setVisibility(View.GONE);
        etSearch.addTextChangedListener(mTextWatcher);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
    }

    public void showSearchBar(boolean searchVisible) {

        if (searchVisible) {
            etSearch.setVisibility(View.VISIBLE);
            etSearch.requestFocus(); // request focus in order to to show the keyboard
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            // Clearing the text fires mTextWatcher, so hiding the bar also broadcasts an empty
            // search keyword.
            etSearch.setText("");
            etSearch.setVisibility(View.GONE);
            etSearch.clearFocus();
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    private void setupNavigationView() {

        leftDrawer = (NavigationView) findViewById(R.id.left_drawer);
        navDrawerItems = getResources().getStringArray(R.array.nav_drawer_items);

        mPremium = (FrameLayout) findViewById(R.id.promo_panel);

        if (StoreManager.isPro()) {
            mPremium.setVisibility(View.GONE);
        } else {
            mPremium.setVisibility(View.VISIBLE);
        }

        mPremium.setVisibility(View.GONE);

        promotionTextSwitcher = (MyTextSwitcher) findViewById(R.id.change_subscription_plan);
        promotionTextSwitcher.setVisibility(View.VISIBLE);
        promotionTextSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubscriptionPage();
            }
        });

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        Menu menu = leftDrawer.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            SpannableString mNewTitle = new SpannableString(menu.getItem(i).getTitle());
            // The span covers the whole title, from 0 to its length, so every drawer entry is
            // drawn in the bold asset font.
            mNewTitle.setSpan(new CustomTypefaceSpan("", typeface), 0, mNewTitle.length()
                    , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menu.getItem(i).setTitle(mNewTitle);
        }

        leftDrawer.setNavigationItemSelectedListener(new NavigationItemSelectedListener());
        try {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar
                    , R.string.drawer_open, R.string.drawer_close) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };

            mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
            // syncState matches the toolbar's drawer icon to whether the drawer is open right now.
            mActionBarDrawerToggle.syncState();
        } catch (NullPointerException npe) {
        }
    }


    private void showSubscriptionPage() {
        try {
            StoreManager.startProductPage(this, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitialAd() {
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_interstitial_id));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    private void checkFirstLaunch() {
        if(sp.getBoolean(Constants.KEY_PREF_IS_FIRST_LAUNCH, true)){
            // Opening the drawer is posted to the message queue so it runs after the current setup
            // has finished, not during onCreate.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(leftDrawer);
                }
            });

            // The flag is written at once, so the drawer opens by itself only on the very first
            // launch.
            sp.edit().putBoolean(Constants.KEY_PREF_IS_FIRST_LAUNCH, false).apply();
        }
    }

    /**
     * Builds the fragment for a drawer position, swaps it in with the back stack emptied, and then
     * syncs the drawer and the title; for example, NAV_ITEM_SAVED_CALC creates SavedCalcFragment
     * with loan type 4 and uses navDrawerItems[NAV_ITEM_SAVED_CALC] as the title.
     */
    private void selectItem(int position) {
        // The search bar is closed first, so the text it held is cleared and an empty search is
        // broadcast before the fragment changes.
        showSearchBar(false);
        BaseFragment fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (position) {

            case Constants.NAV_ITEM_HOME: { // Standard Loan Fragment
                // The calculator uses the stored loan type lock, or 3 when none is stored, and
                // starts with no loan.
                int loanTypeId = sp.getInt(Constants.KEY_PREF_LOCK, 3);
                fragment = LoanFragment.newInstance(loanTypeId, null);
            } break;

            case Constants.NAV_ITEM_SAVED_CALC: { // Saved Fragment
                int loanTypeId = 4;
                fragment = SavedCalcFragment.newInstance(loanTypeId);
            } break;

            case Constants.NAV_ITEM_SETTINGS: { // Settings Fragment
                fragment = new SettingsFragment();
            } break;

            default: {
                // Any position without a case gets a calculator built with the no-argument
                // constructor, and no loan type is passed to it.
                fragment = new LoanFragment();
            } break;
        }

        // Settings also clears the back stack, so Back from it returns to the calculator, and
        // returns early, so the checked item and drawer state are left as the caller set them.
        if (position == Constants.NAV_ITEM_SETTINGS) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.replace(R.id.fragmentContainer, fragment).commitNow();
            setTitle(navDrawerItems[position]);
            return;
        } else {
            try {
                // Popping everything first removes calculators pushed by the broadcast receiver,
                // so the new fragment becomes the only content; commitNow applies the change
                // before the drawer and title are updated, and an IllegalStateException, such as
                // after the state has been saved, is printed and the method goes on.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.replace(R.id.fragmentContainer, fragment).commitNow();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }

        leftDrawer.setCheckedItem(getMenuItemId(position));
        setTitle(navDrawerItems[position]);

        try {
            mDrawerLayout.closeDrawers();
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes taps on the toolbar's navigation icon and opens or closes the
        // drawer.
        if (mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        int id = view.getId();
        if (id == R.id.et_search) {
            if (hasFocus) {
                showSoftKeyboard();
            } else {
                hideSoftKeyboard();
            }
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    private void showSoftKeyboard() {
        View view = getCurrentFocus();
        // The keyboard is requested only when the focused view is an EditText, and etSearch is the
        // view passed to the input method manager.
        if (view != null && view instanceof EditText) {
            InputMethodManager imgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imgr.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onLater() {
    }

    @Override
    public void onFollow() {
        FacebookLinkDialog.follow(this, FACEBOOK_URL, REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentToReceiveFilter = new IntentFilter(Constants.INTENT_SHOW_CALC);
        // The receiver is registered only while the activity is resumed and is unregistered in
        // onPause, so show-calculator broadcasts sent at other times are not seen.
        registerReceiver(broadcastReceiver, intentToReceiveFilter);

        promotionTextSwitcher.startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
        // The promotion animation is stopped on both pause and stop, and it restarts in onResume.
        promotionTextSwitcher.removeAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        promotionTextSwitcher.removeAnimation();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first Back press and only closes itself.
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {

            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

            // A screen other than the calculator at the root, such as saved or settings, goes back
            // to the home calculator instead of leaving the app.
            if (!(fragment instanceof LoanFragment) && fm.getBackStackEntryCount() == 0) {
                selectItem(Constants.NAV_ITEM_HOME);
            } else if (fragment instanceof LoanFragment && fm.getBackStackEntryCount() != 0) {
                selectItem(Constants.NAV_ITEM_SAVED_CALC);
            } else if (fm.getBackStackEntryCount() == 0) {
                sp.edit().putBoolean(Constants.KEY_PREF_IS_RESET_CALC, true).apply();
                if (!StoreManager.isPro()) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                    // finish runs straight after show, without waiting for the ad's dismissal
                    // callback.
                    finish();
                } else {
                    super.onBackPressed();
                }
            } else {
                // Any other case pops one entry and sets the title to navDrawerItems[0], or to
                // navDrawerItems[1] when the container holds a SaveCalcDialogFragment.
                int titleIndex = 0;

                if (!(fragment instanceof LoanFragment) && (fragment instanceof SaveCalcDialogFragment)) {
                    titleIndex = 1;
                }

                setTitle(navDrawerItems[titleIndex]);
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d(MainActivity.class.getSimpleName(), adError.getErrorMessage() + ":" + adError.getErrorCode());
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

    @Override
    protected void onDestroy() {
        // The loaded interstitial is destroyed before the activity itself.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Opens the calculator with the loan carried by the broadcast
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Comparing against the action keeps the receiver limited to INTENT_SHOW_CALC even if
            // more actions are added to the filter.
            if (intent.getAction().equals(Constants.INTENT_SHOW_CALC)) {
                showSearchBar(false);
                leftDrawer.setCheckedItem(getMenuItemId(Constants.NAV_ITEM_HOME));
                // The loan is null when the extra is missing, and it is passed to
                // LoanFragment.newInstance in that form.
                SimpleLoan simpleLoan = intent.getParcelableExtra(Constants.EXTRA_SIMPLE_LOAN);
                int loanTypeId = sp.getInt(Constants.KEY_PREF_LOCK, 3);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                LoanFragment calcFrag = LoanFragment.newInstance(loanTypeId, simpleLoan);
                try {
                    // Unlike selectItem, this adds the calculator to the back stack and uses
                    // commit, so it is applied later; that entry is what lets onBackPressed return
                    // to the saved list.
                    ft.replace(R.id.fragmentContainer, calcFrag).addToBackStack(null).commit();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        }
    }

    private class NavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {

            int id = menuItem.getItemId();
            // The tapped item is checked before the switch, so navigation_item_2 and unknown ids
            // are also shown as checked and only close the drawer.
            menuItem.setChecked(true);
            switch (id) {
                case R.id.navigation_item_1: {
                    // Choosing home stores the reset flag before the calculator is rebuilt.
                    sp.edit().putBoolean(Constants.KEY_PREF_IS_RESET_CALC, true).apply();
                    selectItem(Constants.NAV_ITEM_HOME);
                } break;

                case R.id.navigation_item_2: {
                } break;

                case R.id.navigation_item_3: {
                    selectItem(Constants.NAV_ITEM_SAVED_CALC);
                } break;

                case R.id.navigation_item_4:
                    selectItem(Constants.NAV_ITEM_SETTINGS);
                    break;
                default:
                    break;
            }
            try {
                mDrawerLayout.closeDrawers();
            } catch (NullPointerException npe) {
            }
            return true;
        }
    }

    /**
     * Maps a NAV_ITEM_* position to its drawer menu id, falling back to the first item for unknown
     * positions.
     */
    private int getMenuItemId(int index) {
        switch (index) {
            case Constants.NAV_ITEM_HOME:
                return R.id.navigation_item_1;

            case Constants.NAV_ITEM_ANNUITY_CALC:
                return R.id.navigation_item_2;

            case Constants.NAV_ITEM_SAVED_CALC:
                return R.id.navigation_item_3;

            case Constants.NAV_ITEM_SETTINGS:
                return R.id.navigation_item_4;

            default:
                return R.id.navigation_item_1;
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {

            // The full current text, not only the change, is broadcast after every edit, including
            // an empty string when the field is cleared.
            String keyword = s.toString();
            Intent intent = new Intent(Constants.INTENT_START_SEARCH);
            intent.putExtra(Constants.EXTRA_STRING, keyword);
            sendBroadcast(intent);
        }
    };
}
