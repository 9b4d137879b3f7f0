// Stand-in for the promo library (not served here): follow() opens the page with ACTION_VIEW.
package com.obbemex.promo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class FacebookLinkDialog {

    public interface FacebookLinkCallback {
        void onLater();

        void onFollow();
    }

    public static void follow(Activity activity, String url, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
    }
}
