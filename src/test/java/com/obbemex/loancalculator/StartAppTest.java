/*
 * Times the splash screen's hand-off by advancing the main looper's clock by hand, then starts
 * each next activity itself from the intent the splash fired, since Robolectric records started
 * activities without launching them. Both launches share one method because the second depends on
 * the first having happened: only later launches take the ad path. The fixed 360×640 dp screen and
 * native graphics make the saved picture a real rendering of a fixed size.
 */
package com.obbemex.loancalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.activities.SplashScreenActivity;
import com.obbemex.loancalculator.fragments.LoanFragment;
import com.obbemex.loancalculator.helpers.FacebookInterstialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The app's start: launches the splash screen as the launcher does, follows it to MainActivity and
 * saves a picture of that screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    /**
     * Sends what a launcher would, ACTION_MAIN with CATEGORY_LAUNCHER, and setup() carries the
     * splash through create, start and resume.
     */
    private static SplashScreenActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obbemex.loancalculator",
                        "com.obbemex.loancalculator.activities.SplashScreenActivity");
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
    }

    /**
     * Runs delayed work posted to the main looper whose time falls within the given span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the private facebookInterstialAd field by reflection; renaming that field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private static FacebookInterstialAd splashAd() throws Exception {
        Field field = FacebookInterstitialAdSingleton.class.getDeclaredField("facebookInterstialAd");
        field.setAccessible(true);
        return (FacebookInterstialAd) field.get(FacebookInterstitialAdSingleton.getInstance());
    }

    @Test
    public void firstLaunchOpensMainWithoutAdAndLaterLaunchesShowTheAdFirst() throws Exception {
        SplashScreenActivity splash = launch();
        idle(600);
        // Nothing has started at 600 ms but MainActivity has by 800 ms, which puts the splash
        // delay between the two.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets work that MainActivity posts with a delay run before the drawer is read.
        idle(500);
        DrawerLayout drawer = first.findViewById(R.id.drawer_layout);
        assertTrue("the drawer opens by itself on the first launch",
                drawer.isDrawerOpen(GravityCompat.START));

        SplashScreenActivity second = launch();
        FacebookInterstialAd ad = splashAd();
        // The stub InterstitialAd reports its load at once, so the ad can be ready before any time
        // passes.
        assertTrue("the interstitial is loaded during the splash", ad.isReady());
        assertNull(shadowOf(second).getNextStartedActivity());
        idle(800);
        // The stub's show() clears its loaded flag and reports displayed and dismissed together,
        // so a false isReady shows the ad ran.
        assertFalse("the interstitial was shown", ad.isReady());
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(500);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout))
                .isDrawerOpen(GravityCompat.START));
        assertEquals(main.getString(R.string.app_name),
                ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof LoanFragment);
        assertNotNull(main.findViewById(R.id.checkbox_monthly_payment));
        saveScreenshot(main.getWindow().getDecorView(), new File("target/main-screen.png"));
    }

    /**
     * Draws the laid-out view into a bitmap and writes it as PNG, where the quality 100 has no
     * effect. A zero width or height makes createBitmap throw, and the folder must already exist.
     */
    static void saveScreenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
