package com.obbemex.loancalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.database.DbAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Shared steps of the tests: start screens as the app does, wait, type and tap. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Used after each typed or clicked step.
        idle(300);
    }

    static void idle(long millis) {
        // Runs the main looper's tasks that fall due within this much looper time; it does not
        // sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * DbAdapter keeps its database in a static field for the life of the process; each test has a
     * new application and database, so the adapter is dropped before a test uses it.
     */
    static void newDatabase() {
        try {
            Field field = DbAdapter.class.getDeclaredField("dbAdapter");
            field.setAccessible(true);
            // The field is static, so the object argument is null.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** MainActivity as a later launch opens it: the drawer no longer opens by itself. */
    static ActivityController<MainActivity> startMain() {
        newDatabase();
        // Written before the activity is built, so it is already set when the activity opens.
        prefs().edit().putBoolean("pref_is_first_launch", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
        idle();
    }

    /** The loan most tests use: 10000 at 6 % over 2 years, typed into the calculator. */
    static void enterLoan(Activity activity) {
        type(activity, R.id.loan_amount, "10000");
        type(activity, R.id.interest_rate, "6");
        type(activity, R.id.loan_term, "2");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(View view) {
        // (1, 1) lies inside any view of at least 2 by 2 px.
        tapAt(view, 1, 1);
    }

    static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time make a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The button showing this text inside root, or null. */
    static Button button(View root, String label) {
        return (Button) textView(root, label, true);
    }

    /** The shown text view (a button if asked) with this text inside root, or null. */
    static TextView textView(View root, String label, boolean buttonOnly) {
        // Only shown views count, so a hidden view with the same label is passed over; case is
        // ignored.
        if (root instanceof TextView && root.isShown() && (!buttonOnly || root instanceof Button)
                && ((TextView) root).getText().toString().equalsIgnoreCase(label)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first; the first match in child order is returned.
                TextView found = textView(group.getChildAt(i), label, buttonOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
