/*
 * Robolectric tests of the ads library. The first test follows a caller through loading the
 * mediation, starting the full-screen ad activity for a result, and closing it with a touch, then
 * checks that the activity finishes at once when no ad is left. The second checks that the
 * controller keeps one map entry per placement and that handles for the same placement share
 * loading and a single supply of ads, sized by the first request.
 */
package com.obbemex.adsmediation.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.obbemex.adsmediation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsMediationTest {

    /** A caller's full screen ad, as an app that uses the library writes it. */
    public static class CallerAdActivity extends FBNativeAdsBaseActivity {
        /**
         * This is static because Robolectric builds the activity from an intent; the test hands it
         * the manager through this field before building it.
         */
        static FBNativeAdsBase ads;

        @Override
        public FBNativeAdsBase getFBNativeAds() {
            return ads;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The controller is a singleton, so it is reset before each test; otherwise placements
        // from an earlier test would remain in sMap.
        FBNativeAdsController.getInstance().reset();
    }

    @Test
    public void callerLoadsShowsAndClosesNativeAds() {
        FBAdsManager manager = FBNativeAdsController.getInstance().getAdsManager(context, "placement", 3);
        CallerAdActivity.ads = manager;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FBAdmobInterstitialMediation mediation = new FBAdmobInterstitialMediation(
                manager, CallerAdActivity.class, caller, "admob-unit", "device-1, device-2");
        // The mediation is not ready before load. Under this test, load completes at once, so
        // isReady is true on the next line.
        assertFalse(mediation.isReady());
        mediation.load();
        assertTrue(mediation.isReady());
        assertTrue(mediation.isFacebook());

        // Request code 7 must come back on the started activity, and the intent must target the
        // activity class given to the mediation.
        mediation.showFacebookInterstitial(caller, 7);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(CallerAdActivity.class.getName(), started.intent.getComponent().getClassName());

        CallerAdActivity ad = Robolectric.buildActivity(CallerAdActivity.class, started.intent).setup().get();
        assertNotNull(ad.findViewById(R.id.nativeAdMedia));
        assertFalse(ad.isFinishing());
        // A single ACTION_DOWN at (10, 10) is enough to finish the ad activity.
        ad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(ad.isFinishing());

        // Three ads were asked for. The first ad activity used one and these two calls take the
        // rest, so a new activity built from the same intent finds none.
        manager.nextNativeAds();
        manager.nextNativeAds();
        CallerAdActivity none = Robolectric.buildActivity(CallerAdActivity.class, started.intent).setup().get();
        assertTrue("no ad left: it closes at once", none.isFinishing());
    }

    @Test
    public void onePlacementSharesOneManagerThatHandsOutItsAdsOnce() {
        FBNativeAdsController controller = FBNativeAdsController.getInstance();
        FBAdsManager first = controller.getAdsManager(context, "a", 2);
        // This asks again for placement "a" with a different count, 5.
        FBAdsManager again = controller.getAdsManager(context, "a", 5);
        controller.getAdsManager(context, "b", 1);
        // Two entries result: "a" counts once despite two requests, plus "b".
        assertEquals(2, FBNativeAdsController.sMap.size());
        assertNotSame(first, again);

        // A one-element array lets the anonymous callback record that it ran.
        final boolean[] heard = new boolean[1];
        first.setCallback(new FBNativeAdsBase.FBNativeAdsCallback() {
            @Override
            public void onAdsLoaded() {
                heard[0] = true;
            }

            @Override
            public void onAdsError() {
            }
        });
        first.load();
        // The callback has already fired by the time load returns.
        assertTrue(heard[0]);
        assertTrue("the manager is shared by placement", again.isLoaded());
        assertNotNull(first.nextNativeAds());
        assertNotNull(again.nextNativeAds());
        // The third ad for "a" is null, so the limit follows the first request's 2 and not 5, and
        // both handles draw from one supply.
        assertNull("two ads were asked for the placement", first.nextNativeAds());
        assertSame(FBNativeAdsController.getInstance(), controller);
    }
}
