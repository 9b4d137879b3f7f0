// Stand-in for the Facebook Audience Network SDK (not served here).
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        ALL
    }
}
