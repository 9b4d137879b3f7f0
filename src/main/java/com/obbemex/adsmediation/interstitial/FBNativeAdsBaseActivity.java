/*
 * Displays one Facebook native ad as a full-screen activity that closes on an unhandled tap. A
 * subclass supplies the ad source through getFBNativeAds, may change the layout through
 * getLayoutResourceId, and fills the bound views by overriding inflateAd. The ad sits in a static
 * field, so a recreated activity shows the same ad instead of taking another, and its view
 * registration is released before inflating and on destroy.
 */
package com.obbemex.adsmediation.interstitial;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.obbemex.adsmediation.R;

public abstract class FBNativeAdsBaseActivity extends AppCompatActivity {

    // UI Elements
    private ImageView nativeAdIcon;
    private TextView nativeAdSocialContext;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private Button nativeAdCallToAction;
    private RelativeLayout fbAdView;
    private TextView nativeAdSubTitle;
    private RatingBar nativeAdStarRating;
    private AdChoicesView adChoicesView;
    private MediaView nativeAdMedia;

    private FBNativeAdsBase mNativeAdsManager;
    /**
     * Shared by every instance of every subclass; the last ad taken replaces it.
     */
    private static NativeAd nativeAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        fbAdView = this.findViewById(R.id.adUnit);
        nativeAdIcon = this.findViewById(R.id.nativeAdIcon);
        nativeAdTitle = this.findViewById(R.id.nativeAdTitle);
        nativeAdSubTitle = this.findViewById(R.id.nativeAdSubTitle);
        nativeAdBody = this.findViewById(R.id.nativeAdBody);
        nativeAdCallToAction = this.findViewById(R.id.nativeAdCallToAction);
        nativeAdStarRating = this.findViewById(R.id.nativeAdStarRating);
        nativeAdMedia = this.findViewById(R.id.nativeAdMedia);
        nativeAdSocialContext = this.findViewById(R.id.nativeAdSocialContext);

        // Called on every creation, including recreation, so it must return non-null even when no
        // new ad is taken.
        mNativeAdsManager = getFBNativeAds();

        if (mNativeAdsManager == null){
            throw new NullPointerException("FB Native Ads Manager cannot be null");
        }
        if (savedInstanceState == null){
            nativeAd = mNativeAdsManager.nextNativeAds();
        }
        // Finishes at once when there is no ad, for example when nextNativeAds returned null on a
        // fresh start.
        if (nativeAd == null){
            finish();
            return;
        }
        // Detaches the ad from any views registered earlier before inflateAd binds the new ones.
        nativeAd.unregisterView();

        inflateAd(nativeAd);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {}
            @Override
            public void onError(Ad ad, AdError adError) {}
            @Override
            public void onAdLoaded(Ad ad) {}
            @Override
            public void onAdClicked(Ad ad) {}
            @Override
            public void onLoggingImpression(Ad ad) {}
        });
    }

    public int getLayoutResourceId(){
        return R.layout.facebook_full_native_layout;
    }
    public abstract FBNativeAdsBase getFBNativeAds();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by child views arrive here; the first press closes the ad.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            finish();
        }

        return super.onTouchEvent(event);
    }
    @Override
    protected void onDestroy() {
        if (nativeAd != null){
            nativeAd.unregisterView();
        }
        super.onDestroy();
    }

    /**
     * Does nothing here; a subclass overrides it to put the ad's content into the bound views.
     */
    protected void inflateAd(NativeAd nativeAd) {
    }

}
