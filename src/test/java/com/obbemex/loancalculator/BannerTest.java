/*
 * Checks the banner on four screens: the calculator, the saved list reached through the drawer,
 * the table and the chart. For a normal user each banner is VISIBLE; for a pro user no banner view
 * is found on any of them.
 */
package com.obbemex.loancalculator;

import static com.obbemex.loancalculator.AppTestSupport.idle;
import static com.obbemex.loancalculator.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.activities.PieActivity;
import com.obbemex.loancalculator.activities.TableActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Arguments are amount, rate, term in months and monthly payment.
     */
    private final SimpleLoan loan = new SimpleLoan("10000", "6", "24", "443.21");

    @After
    public void notPro() {
        // The pro flag is static, so it is cleared after each test so it cannot leak into later
        // ones.
        StoreManager.setPro(false);
    }

    /** How the banner of the calculator, saved list, table and chart screens shows as each opens. */
    private List<Integer> banners() {
        List<Integer> banners = new ArrayList<>();
        MainActivity main = startMain().get();
        banners.add(visibility(main.findViewById(R.id.adUnit)));
        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu()
                .performIdentifierAction(R.id.navigation_item_3, 0);
        idle();
        banners.add(visibility(main.findViewById(R.id.adUnit)));
        // 636.95 is the total interest of this loan, the same value ChartsTest reads on the chart
        // screen.
        loan.setTotInt("636.95");
        Intent intent = new Intent().putExtra("com.obbemex.loancalculator.extra_simple_loan", loan);
        for (Class<? extends Activity> screen : List.of(TableActivity.class, PieActivity.class)) {
            banners.add(visibility(Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.adUnit)));
        }
        return banners;
    }

    private static Integer visibility(View banner) {
        // Returning null tells a missing banner apart from a hidden one: the pro run expects null
        // on every screen.
        return banner == null ? null : banner.getVisibility();
    }

    @Test
    public void bannersLoadOnEachScreenUnlessTheUserIsPro() {
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), banners());
        StoreManager.setPro(true);
        assertEquals(Arrays.asList(null, null, null, null), banners());
    }
}
