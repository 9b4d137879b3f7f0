/*
 * Checks the main activity's frame around its fragments. This covers the navigation drawer that
 * swaps the fragment in the container and sets the toolbar title, the custom typeface on drawer
 * titles, and the rotating promotion text that opens the store page. It also covers the order in
 * which Back acts: it closes the drawer, leaves the other screens, and finally shows an
 * interstitial ad before finishing. The helpers read the current fragment and title from the live
 * activity.
 */
package com.obbemex.loancalculator;

import static com.obbemex.loancalculator.AppTestSupport.click;
import static com.obbemex.loancalculator.AppTestSupport.idle;
import static com.obbemex.loancalculator.AppTestSupport.prefs;
import static com.obbemex.loancalculator.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.fragments.LoanFragment;
import com.obbemex.loancalculator.fragments.SavedCalcFragment;
import com.obbemex.loancalculator.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by each test at its start; the helpers below read through it.
     */
    private MainActivity main;

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private String title() {
        return main.getSupportActionBar().getTitle().toString();
    }

    /**
     * Runs the drawer menu action directly, as a tap on the item would, and then lets the fragment
     * transaction finish.
     */
    private void drawerItem(int id) {
        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void back() {
        main.onBackPressed();
        idle();
    }

    @Test
    public void drawerSwitchesScreensInTheAssetFontAndThePromotionCycles() throws Exception {
        main = startMain().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu();
        // Menu item 2 is hidden from the drawer.
        assertFalse(menu.findItem(R.id.navigation_item_2).isVisible());
        Spanned drawerTitle = (Spanned) menu.findItem(R.id.navigation_item_3).getTitle();
        CustomTypefaceSpan[] spans = drawerTitle.getSpans(0, drawerTitle.length(), CustomTypefaceSpan.class);
        assertEquals(1, spans.length);
        // A single span covers the whole title, so every character uses the asset font, and
        // drawing with it sets a typeface other than the default.
        assertEquals(drawerTitle.length(), drawerTitle.getSpanEnd(spans[0]));
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        assertNotEquals(Typeface.DEFAULT, paint.getTypeface());

        drawerItem(R.id.navigation_item_3);
        assertTrue(current() instanceof SavedCalcFragment);
        assertEquals("Saved calculations", title());
        drawerItem(R.id.navigation_item_4);
        assertTrue(current() instanceof SettingsFragment);
        assertEquals("Settings", title());
        drawerItem(R.id.navigation_item_1);
        assertTrue(current() instanceof LoanFragment);
        assertEquals("Loan Calculator", title());

        TextSwitcherText switcher = new TextSwitcherText(main.findViewById(R.id.change_subscription_plan));
        String shown = switcher.text();
        // Sleeps past the rotation interval so the switcher has moved on, then runs the queued
        // step on the main looper.
        Thread.sleep(3200);
        idle();
        assertNotEquals(shown, switcher.text());
        // A switcher built in code with one entry shows that entry as soon as its animation
        // starts.
        MyTextSwitcher builtInCode = new MyTextSwitcher(main);
        builtInCode.setData(new String[]{"Go pro"});
        builtInCode.startAnimation();
        assertEquals("Go pro", new TextSwitcherText(builtInCode).text());
        click(main.findViewById(R.id.change_subscription_plan));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obbemex.loancalculator", store.getDataString());
    }

    /** The text that the promotion switcher shows now. */
    private static final class TextSwitcherText {
        private final MyTextSwitcher switcher;

        TextSwitcherText(MyTextSwitcher switcher) {
            this.switcher = switcher;
        }

        String text() {
            // The switcher's current child is a TextView.
            return ((TextView) switcher.getCurrentView()).getText().toString();
        }
    }

    @Test
    public void backFollowsTheOrderOfOnBackPressed() throws Exception {
        main = startMain().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation and waits a second so it reports fully open.
        drawer.openDrawer(GravityCompat.START, false);
        idle(1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        back();
        // the drawer slides shut as frames are drawn
        Bitmap frame = Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888);
        // The drawer closes by sliding over drawn frames, so up to 40 frames are drawn 20 ms apart
        // until it is no longer visible; Back with the drawer open must leave the calculator in
        // place.
        for (int i = 0; i < 40 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            main.getWindow().getDecorView().draw(new Canvas(frame));
            idle(20);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(current() instanceof LoanFragment);

        drawerItem(R.id.navigation_item_4);
        // Back from Settings returns to the calculator.
        back();
        assertTrue(current() instanceof LoanFragment);

        SimpleLoan loan = new SimpleLoan("5000", "4", "12", "0");
        loan.setName("Bike");
        loan.insert();
        drawerItem(R.id.navigation_item_3);
        android.widget.ListView list = main.findViewById(R.id.lv_saved_calc);
        // Opening a saved loan puts the calculator over the saved list, so the first Back returns
        // to the list and the second returns to the calculator.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(current() instanceof LoanFragment);
        back();
        assertTrue(current() instanceof SavedCalcFragment);
        back();
        assertTrue(current() instanceof LoanFragment);

        // Settings opened over a loan from the saved list: Back leads to the calculator alone.
        drawerItem(R.id.navigation_item_3);
        list = main.findViewById(R.id.lv_saved_calc);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        drawerItem(R.id.navigation_item_4);
        back();
        assertTrue(current() instanceof LoanFragment);
        // Only one view remains in the container, so no earlier screen is left behind the
        // calculator.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragmentContainer)).getChildCount());
        assertEquals("Loan Calculator", title());

        // The ad field is private, so reflection reads it to check whether the ad was loaded.
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(main);
        assertTrue(ad.isAdLoaded());
        // With this flag false, Back on the calculator shows the loaded interstitial, sets the
        // flag back to true and finishes the activity.
        prefs().edit().putBoolean("pref_is_reset_calc", false).commit();
        back();
        assertFalse("the interstitial was shown", ad.isAdLoaded());
        assertTrue(prefs().getBoolean("pref_is_reset_calc", false));
        assertTrue(main.isFinishing());
    }
}
