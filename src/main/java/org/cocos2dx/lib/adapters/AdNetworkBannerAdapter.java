/*
 * Banner adapter that builds the network's banner from the ration's app key on FilterMgr's current
 * activity. When the banner loads, it goes into FilterMgr's banner layout. When it fails, the
 * reason is passed to FilterMgr.failBannerAd.
 */
package org.cocos2dx.lib.adapters;

import com.adnetwork.sdk.AdListener;
import com.adnetwork.sdk.BannerAd;

import org.cocos2dx.lib.filter.FilterMgr;
import org.cocos2dx.lib.filter.Ration;

//banner adapter for network type 1
public class AdNetworkBannerAdapter extends AdBannerAdapter {

    @Override
    public void rotateBanner(Ration ration) {
        final FilterMgr filterMgr = FilterMgr.getInstance();
        final BannerAd bannerAd = new BannerAd(filterMgr.getActivity(), ration.getKey());
        bannerAd.load(new AdListener() {
            @Override
            public void onAdLoaded() {
                filterMgr.getBannerLayout().addView(bannerAd);
                // bannerView is set only after the view is attached, and a failed load never
                // touches it.
                bannerView = bannerAd;
            }

            @Override
            public void onAdFailed(String reason) {
                filterMgr.failBannerAd(reason);
            }
        });
    }
}
