// Stand-in for the ad mediation banner view (not served here): hidden until load(), then a plain
// grey strip that reads "Ad".
package com.obbemex.adsmediation.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class SandwichNativeAdsView extends TextView {

    public SandwichNativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(213, 219, 219));
        setTextColor(Color.BLACK);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void load() {
        setText("Ad");
        setVisibility(View.VISIBLE);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setVisibility(View.GONE);
    }
}
