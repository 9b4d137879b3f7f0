// Stand-in for the Facebook Audience Network SDK (not served here): a plain native ad with no content.
package com.facebook.ads;

public class NativeAd extends NativeAdBase {
    private NativeAdListener listener;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void unregisterView() {
    }
}
