// Stand-in for the ad network's SDK, which can't be had here: no network, the app key is the ad.
package com.adnetwork.sdk;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerAd extends FrameLayout {
    private String key = null;

    public BannerAd(Context context, String key) {
        super(context);
        this.key = key;
    }

    //shows the app key as the ad text, or fails when there is none
    public void load(AdListener listener) {
        if (key.isEmpty()) {
            listener.onAdFailed("banner: no app key");
            return;
        }
        TextView text = new TextView(getContext());
        text.setText(key);
        addView(text);
        listener.onAdLoaded();
    }
}
