// Stand-in for the ad network's SDK, which can't be had here: no network, the app key is the ad.
package com.adnetwork.sdk;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(String reason);
}
