/*
 * Interstitial adapter that loads the network's interstitial under the ration's app key and sends
 * any failure to FilterMgr.failInstlAd. The calls must come in order: loadAdInstl first, then
 * isInstlLoaded or showAdInstl, because both of those use the ad that load created.
 */
package org.cocos2dx.lib.adapters;

import com.adnetwork.sdk.AdListener;
import com.adnetwork.sdk.InterstitialAd;

import org.cocos2dx.lib.filter.FilterMgr;
import org.cocos2dx.lib.filter.Ration;

//interstitial adapter for network type 1
public class AdNetworkInstlAdapter extends AdInstlAdapter {
    private InterstitialAd interstitialAd = null;

    @Override
    public void loadAdInstl(Ration ration) {
        final FilterMgr filterMgr = FilterMgr.getInstance();
        // Each load replaces the previous ad, so a later isInstlLoaded or showAdInstl always
        // refers to the newest one.
        interstitialAd = new InterstitialAd(ration.getKey());
        interstitialAd.load(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(String reason) {
                filterMgr.failInstlAd(reason);
            }
        });
    }

    @Override
    public boolean isInstlLoaded() {
        // If loadAdInstl has not run yet, interstitialAd is still null and this throws
        // NullPointerException.
        return interstitialAd.isLoaded();
    }

    @Override
    public void showAdInstl() {
        //on the activity current now, which refreshActivity may have changed since the load
        interstitialAd.show(FilterMgr.getInstance().getActivity());
    }
}
