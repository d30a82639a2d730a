/*
 * Base class for banner adapters. A subclass's rotateBanner loads an ad for one ration and sets
 * bannerView. setAdVisible stores the requested visibility and applies it at once to any banner
 * already present.
 */
package org.cocos2dx.lib.adapters;

import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.filter.Ration;

public abstract class AdBannerAdapter {
    //null until rotateBanner has added it to the banner layout
    protected ViewGroup bannerView = null;
    private int adVisible = View.VISIBLE;

    public AdBannerAdapter() {
    }

    public ViewGroup getBannerView() {
        return bannerView;
    }

    public void setAdVisible(int visible) {
        adVisible = visible;
        if (bannerView != null) {
            bannerView.setVisibility(visible);
        }
    }

    public int isAdVisible() {
        return adVisible;
    }

    public abstract void rotateBanner(Ration ration);
}
