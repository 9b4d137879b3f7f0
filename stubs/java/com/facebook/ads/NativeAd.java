// Stand-in for the Facebook Audience Network SDK (not served here): a plain native ad with no
// content, which never reports anything to its listener.
package com.facebook.ads;

public class NativeAd extends NativeAdBase {
    public void setAdListener(NativeAdListener listener) {
    }

    public void unregisterView() {
    }
}
