// Stand-in for the Facebook Audience Network SDK (not served here): loadAds makes numberAds plain
// native ads at once and reports the load; nextNativeAd hands each out once, then null.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final int numberAds;
    private final Deque<NativeAd> ads = new ArrayDeque<>();
    private Listener listener;
    private boolean loaded;

    public NativeAdsManager(Context context, String placementId, int numberAds) {
        this.numberAds = numberAds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The real manager fetches ads over the network and reports later.
     */
    public void loadAds(NativeAdBase.MediaCacheFlag flag) {
        ads.clear();
        for (int i = 0; i < numberAds; i++) {
            ads.add(new NativeAd());
        }
        loaded = true;
        if (listener != null) {
            listener.onAdsLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        return ads.poll();
    }
}
