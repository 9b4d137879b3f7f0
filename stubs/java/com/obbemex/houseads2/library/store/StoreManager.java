// Stand-in for the house ads store library (not served here): no billing. The user is never pro
// unless a test's own call to setPro says so.
package com.obbemex.houseads2.library.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StoreManager {
    public enum VERSION {
        LITE
    }

    public enum STORE {
        PLAY
    }

    private static boolean pro = false;

    public static void init(VERSION version, STORE store) {
    }

    public static boolean isPro() {
        return pro;
    }

    /**
     * For tests only: the app never calls it.
     */
    public static void setPro(boolean isPro) {
        pro = isPro;
    }

    /**
     * Opens the store page of the given package, or of the calling app when the name is empty.
     */
    public static void startProductPage(Activity activity, String packageName) {
        String name = packageName == null || packageName.isEmpty() ? activity.getPackageName() : packageName;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)));
    }
}
