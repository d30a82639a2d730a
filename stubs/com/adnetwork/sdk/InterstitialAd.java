// Stand-in for the ad network's SDK, which can't be had here: no network, the app key is the ad.
package com.adnetwork.sdk;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
    private String key = null;
    private boolean loaded = false;

    public InterstitialAd(String key) {
        this.key = key;
    }

    //fails when there is no app key
    public void load(AdListener listener) {
        if (key.isEmpty()) {
            listener.onAdFailed("interstitial: no app key");
            return;
        }
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    //a dialog showing the app key
    public void show(Context context) {
        new AlertDialog.Builder(context).setMessage(key).show();
    }
}
